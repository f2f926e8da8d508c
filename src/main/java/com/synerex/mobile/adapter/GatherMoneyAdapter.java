/*
 * Lists GatheringMoney payment records with name, contract, invoice state, customer, creator,
 * date, amount and a head image. The adapter holds the caller's list itself: setDataList replaces
 * it and redraws, while clear and addGatherMoneys edit it in place and leave redrawing to the
 * caller. getView builds each row once, caches its views in a GatherHolder kept as the view tag,
 * and refills every field on each call so recycled rows carry no earlier data.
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
import com.synerex.mobile.entity.GatheringMoney;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

public class GatherMoneyAdapter extends BaseAdapter {
	Context context;
	public List<GatheringMoney> lists = new ArrayList<GatheringMoney>();

	public GatherMoneyAdapter(Context context, List<GatheringMoney> gatheringMoneyList) {
		this.context = context;
		this.lists = gatheringMoneyList;
	}

	public void clear() {
		lists.clear();
	}

	public void setDataList(List<GatheringMoney> gathers) {
		this.lists = gathers;
		super.notifyDataSetChanged();
	}

	public void addGatherMoneys(List<GatheringMoney> gathers) {
		if (gathers != null) {
			this.lists.addAll(gathers);
		}
	}


	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		final GatherHolder holder;
		if (convertView == null) {
			holder = new GatherHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.gathering_money_item, null);
			holder.head_icon_iv = (ImageView) convertView.findViewById(R.id.head_icon_iv);
			holder.gatheringname_tv = (TextView) convertView.findViewById(R.id.gatheringname_tv);
			holder.contractname_tv = (TextView) convertView.findViewById(R.id.contractname_tv);
			holder.status_tv = (TextView) convertView.findViewById(R.id.status_tv);
			holder.customer_tv = (TextView) convertView.findViewById(R.id.customer_tv);
			holder.createtime_tv = (TextView) convertView.findViewById(R.id.createtime_tv);
			holder.username_tv = (TextView) convertView.findViewById(R.id.username_tv);
			holder.total_account_tv = (TextView) convertView.findViewById(R.id.total_account_tv);
			convertView.setTag(holder);
		} else {
			holder = (GatherHolder) convertView.getTag();
		}
		final GatheringMoney gatheringMoney = lists.get(position);
		holder.gatheringname_tv.setText(gatheringMoney.getName());
		holder.contractname_tv.setText(gatheringMoney.getContractName());
		// A status of "1" shows the invoiced label in red; any other status shows the not-invoiced
		// label in light green.
		if(gatheringMoney.getStatus().equals("1")){
			holder.status_tv.setText("【已开票】");
			holder.status_tv.setTextColor(context.getResources().getColor(R.color.red));
		}else{
			holder.status_tv.setText("【未开票】");
			holder.status_tv.setTextColor(context.getResources().getColor(R.color.lightgreen));
		}
		// With a head id the image is loaded through Util.updateImageView with a blank
		// placeholder; without one the blank drawable is set directly, which also clears an image
		// left on a recycled row.
		if(!StringUtils.isNullOrEmpty(gatheringMoney.getHeadId())){
			Util.updateImageView(holder.head_icon_iv, gatheringMoney.getHeadId(), R.drawable.blank);
		}else{
			holder.head_icon_iv.setImageResource(R.drawable.blank);
		}
		holder.customer_tv.setText(gatheringMoney.getCustomerName());
		// Only the first 11 characters of the creation time are shown, so the value must be at
		// least 11 characters long.
		holder.createtime_tv.setText(gatheringMoney.getCreateTime().substring(0, 11));
		holder.username_tv.setText(gatheringMoney.getUsername());
		// The amount is shown with the yuan suffix appended.
		holder.total_account_tv.setText(gatheringMoney.getNum()+"元");
		return convertView;
	}

	class GatherHolder {
		View view;
		ImageView head_icon_iv;
		TextView gatheringname_tv;
		TextView contractname_tv;
		TextView status_tv;
		TextView customer_tv;
		TextView createtime_tv;
		TextView username_tv;
		TextView total_account_tv;
	}
}
