/*
 * Backs a list of sales opportunities; each row shows a head image, the opportunity name,
 * customer, owner, record count and creation time from the adapter's list. setDateList swaps the
 * list and refreshes, but addChances and clear change it without notifying, so callers must call
 * notifyDataSetChanged after them.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.Chance;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChanceAdapter extends BaseAdapter {
	private Context localContext;

	public ChanceAdapter(Context context) {
		this.localContext = context;
	}

	/**
	 * Starts as a CopyOnWriteArrayList, but setDateList replaces it with the caller's list, so
	 * later adds and clears act on that list.
	 */
	public List<Chance> chances = new CopyOnWriteArrayList<Chance>();

	public void setDateList(List<Chance> chances) {

		this.chances = chances;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return chances.size();
	}

	@Override
	public Object getItem(int position) {
		return chances.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids shift when items are added or removed ahead of a row.
		return position;
	}

	public void addChances(List<Chance> newChances) {
		for (Chance l : newChances) {
			chances.add(l);
		}
	}
	
	public void clear(){
		chances.clear();
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		Holder holder = null;
		// A row is inflated only when no recycled view is given; the Holder kept in the tag avoids
		// repeating findViewById calls.
		if (contentView == null) {
			LayoutInflater inflater = (LayoutInflater) localContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			contentView = inflater
					.inflate(R.layout.chance_list_item, null);
			holder = new Holder();
			holder.logo = (ImageView) contentView.findViewById(R.id.head_iv);
			holder.chancename = (TextView) contentView.findViewById(R.id.chancename_tv);
			holder.customer = (TextView) contentView.findViewById(R.id.customer_tv);
			holder.username = (TextView) contentView.findViewById(R.id.username_tv);
			holder.recordNum = (TextView) contentView.findViewById(R.id.record_num_tv);
			holder.createTime = (TextView) contentView.findViewById(R.id.createtime_tv);
			contentView.setTag(holder);
		} else {
			holder = (Holder) contentView.getTag();
		}
		Chance chance = chances.get(position);
		// With no head id the row falls back to the blank drawable, so a recycled row doesn't keep
		// the previous item's image.
		if (!StringUtils.isNullOrEmpty(chance.getHeadId())) {
			Util.updateImageView(holder.logo, chance.getHeadId(), R.drawable.blank);
		} else {
			holder.logo.setImageResource(R.drawable.blank);
		}
		holder.chancename.setText(chance.getChanceName());
		holder.customer.setText(chance.getCustomerName());
		holder.username.setText(chance.getUserName());
		// Shows the first 16 characters of the timestamp; a shorter or null string throws instead
		// of rendering.
		holder.createTime.setText(chance.getCreateTime().substring(0, 16));
		holder.recordNum.setText(chance.getRecordNum());
		return contentView;
	}
	public class Holder {
		ImageView logo;		
		TextView chancename;		
		TextView customer;		
		TextView username;
		TextView createTime;
		TextView recordNum;
	}
}
