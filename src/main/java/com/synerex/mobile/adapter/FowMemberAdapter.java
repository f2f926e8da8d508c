/*
 * Lists FlowMember records as rows showing creation time, number and remaining number. The adapter
 * works directly on the list it is given, so setDataList swaps that list and redraws, while clear
 * and addFlowMembers change the same list in place without redrawing. getView inflates a row once
 * and reuses its GatherHolder from the view tag.
 */
package com.synerex.mobile.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.FlowMember;

import java.util.ArrayList;
import java.util.List;

public class FowMemberAdapter extends BaseAdapter {
	Activity context;
	public List<FlowMember> lists = new ArrayList<FlowMember>();

	public FowMemberAdapter(Activity context, List<FlowMember> users) {
		this.context = context;
		// The caller's list is kept, not copied, so later changes made through either reference
		// show up in the other.
		this.lists = users;
	}

	public void clear() {
		lists.clear();
	}

	public void setDataList(List<FlowMember> flowMembers) {
		this.lists = flowMembers;
		super.notifyDataSetChanged();
	}

	/**
	 * A null argument is ignored; callers must call notifyDataSetChanged afterward for the new
	 * rows to appear.
	 */
	public void addFlowMembers(List<FlowMember> flowMembers) {
		if (flowMembers != null) {
			this.lists.addAll(flowMembers);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.admin_memberflow_item, null);
			holder.member_time_tv = (TextView) convertView.findViewById(R.id.member_time_tv);
			holder.num_tv = (TextView) convertView.findViewById(R.id.num_tv);
			holder.leftnum_tv = (TextView) convertView.findViewById(R.id.leftnum_tv);
			holder.memberflow_ll = (LinearLayout) convertView.findViewById(R.id.memberflow_ll);
			convertView.setTag(holder);
		} else {
			holder = (GatherHolder) convertView.getTag();
		}
		final FlowMember flowMember = lists.get(position);
		holder.member_time_tv.setText(flowMember.getCreateTime());
		holder.num_tv.setText(flowMember.getNum());
		holder.leftnum_tv.setText(flowMember.getLeftnum());
		return convertView;
	}

	class GatherHolder {
		TextView member_time_tv;
		TextView num_tv;
		TextView leftnum_tv;
		LinearLayout memberflow_ll;
	}
}
