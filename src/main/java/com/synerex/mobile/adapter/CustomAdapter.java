/*
 * Shows a list of Customer records as rows built from the custom_item layout. Each new row gets a
 * Holder that inflates the layout and looks up its views once; the Holder is stored as the row's
 * tag so recycled rows skip both steps. getView then fills in the name, creation time, avatar and
 * a type label for the customer at that position.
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
import com.synerex.mobile.entity.Customer;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Rows are drawn from whatever list this field points to at draw time. Replacing it through
	 * setList or appending through add changes what getCount and getItem see.
	 */
	public List<Customer> customs = new ArrayList<Customer>();

	public CustomAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Appends without calling notifyDataSetChanged, so an attached list view only redraws after
	 * the caller notifies it.
	 */
	public void add(Customer c) {
		customs.add(c);
	}

	public void setList(List<Customer> c) {
		// Keeps the caller's list object, not a copy, so later edits the caller makes to that list
		// show up on the next redraw.
		customs = c;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return customs.size();
	}

	@Override
	public Customer getItem(int position) {
		return customs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no row is free for reuse, so a Holder builds a fresh one.
		// Otherwise the Holder saved in the tag still points at that row's child views.
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = holder.view;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Customer pm = getItem(position);

		holder.customName_tv.setText(pm.getName());
		String createTime = pm.getCreateTime();
		// An empty or null time leaves the text view as it is.
		if (!StringUtils.isNullOrEmpty(createTime)) {
			holder.time_tv.setText(createTime);
		}
		// With a file id the avatar is loaded through Util.updateImageView, with custom_icon as
		// its fallback image. Without one, custom_icon is set directly.
		if (!StringUtils.isNullOrEmpty(pm.getFileId())) {
			Util.updateImageView(holder.custom_head_iv, pm.getFileId(),
					R.drawable.custom_icon);
		} else {
			holder.custom_head_iv.setImageResource(R.drawable.custom_icon);
		}
		// Type "2" and "3" each pick their own label. Any other value falls through to the third
		// label.
		if(pm.getType().equals("2")){//2:民营企业 3:个体 其他:国有企业
			holder.type_tv.setText("民营企业");
		}else if(pm.getType().equals("3")){
			holder.type_tv.setText("个体");
		}else{
			holder.type_tv.setText("国有企业");
		}

		return convertView;

	}

	class Holder {
		View view;
		TextView type_tv;
		ImageView custom_head_iv;
		TextView customName_tv;
		TextView time_tv;

		/**
		 * Inflates with a null parent and keeps direct references to the four child views that
		 * getView fills.
		 */
		public Holder() {
			view = LayoutInflater.from(context)
					.inflate(R.layout.custom_item, null);
			type_tv = (TextView) view.findViewById(R.id.type_tv);
			custom_head_iv = (ImageView) view.findViewById(R.id.custom_head_iv);
			customName_tv = (TextView) view.findViewById(R.id.customName_tv);
			time_tv = (TextView) view.findViewById(R.id.time_tv);

		}
	}
}
