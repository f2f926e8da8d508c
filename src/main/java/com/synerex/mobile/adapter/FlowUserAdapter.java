/*
 * Shows each approver of a flow as a list row with name, opinion text and approval state, binding
 * ContactPeople items held by the ArrayAdapter base class. getView inflates a row once, caches its
 * views in a FlowuserHolder stored as the view tag, and refills those views each time the row is
 * reused. The userId given at construction marks which person's pending entry is hidden.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;

public class FlowUserAdapter extends ArrayAdapter<ContactPeople>{
	private Context localContext;
	private String userId;
	public FlowUserAdapter(Context context, int textViewResourceId,String userId) {
		super(context, textViewResourceId);
		localContext = context;
		// Compared against each item's user id in getView to find the current user's own pending
		// row.
		this.userId = userId;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FlowuserHolder holder;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// views are looked up once; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) localContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.flow_usershenpi_item_layout, null);
			holder = new FlowuserHolder();
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.user_name_tv = (TextView) convertView.findViewById(R.id.user_name_tv);
			holder.flow_state_tv = (TextView) convertView.findViewById(R.id.flow_state_tv);
			holder.flow_opnion_et = (EditText) convertView.findViewById(R.id.flow_opnion_et);
			convertView.setTag(holder);
		}else{
			holder= (FlowuserHolder) convertView.getTag();
		}
		ContactPeople contactPeople = getItem(position);
		holder.user_name_tv.setText(contactPeople.getUserName());
		// An empty content clears the field, so a recycled row does not keep another person's
		// opinion.
		if(!TextUtils.isEmpty(contactPeople.getContent())){
			holder.flow_opnion_et.setText(contactPeople.getContent());
		}else{
			holder.flow_opnion_et.setText("");
		}
		// Every view is made visible first because a recycled row may have been hidden when it
		// last showed the current user's pending entry.
		holder.user_name_tv.setVisibility(View.VISIBLE);
		holder.flow_opnion_et.setVisibility(View.VISIBLE);
		holder.flow_state_tv.setVisibility(View.VISIBLE);
		holder.user_name.setVisibility(View.VISIBLE);
		// Status "1" and "2" each get a fixed label and color; any other value falls into the
		// pending branch.
		if(contactPeople.getStatus().equals("1")) {
			holder.flow_state_tv.setText("同意");
			holder.flow_state_tv.setTextColor(localContext.getResources().getColor(R.color.state_ok_color));
		}else if(contactPeople.getStatus().equals("2")){
			holder.flow_state_tv.setText("拒绝");
			holder.flow_state_tv.setTextColor(localContext.getResources().getColor(R.color.state_reject_color));
		}else {
			holder.flow_state_tv.setText("审批中");
			// the current user's own pending entry is hidden
			if(contactPeople.getUserId().equals(userId)){
				holder.flow_state_tv.setVisibility(View.GONE);
				holder.user_name_tv.setVisibility(View.GONE);
				holder.flow_opnion_et.setVisibility(View.GONE);
				holder.user_name.setVisibility(View.GONE);
			}else{
				holder.user_name_tv.setVisibility(View.VISIBLE);
				holder.flow_opnion_et.setVisibility(View.VISIBLE);
				holder.flow_state_tv.setVisibility(View.VISIBLE);
				holder.user_name.setVisibility(View.VISIBLE);
			}
			holder.flow_state_tv.setTextColor(localContext.getResources().getColor(R.color.leaves_approve_color));
		}
		return convertView;
	}
}
