/*
 * Adapts a list of ContactPeople organizations to a two-level expandable list. Each group row
 * shows an organization's company name and head count. Its children are the entries of that
 * organization's department list, each showing a department name and count. Group rows toggle
 * their own expansion on the ExpandableListView given to the constructor. Tapping a department row
 * opens SelectOrganMemberActivity with that department passed as a serialized extra.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.ui.SelectOrganMemberActivity;

import java.util.List;

public class EListAdapter extends BaseExpandableListAdapter {

	private List<ContactPeople> groups;

	private Context context;

	/**
	 * Kept so group rows can expand or collapse themselves; it must be the view this adapter is
	 * set on, or the toggles act on another list.
	 */
	private ExpandableListView organ_elv;
	public EListAdapter(Context context, List<ContactPeople> groups,
			ExpandableListView list) {
		this.context = context;
		this.groups = groups;
		this.organ_elv = list;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getDepartmentList().get(childPosition);
	}

	/**
	 * Ids are plain positions, and hasStableIds returns false to match, so the list does not
	 * assume an id still names the same item after a data change.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getDepartmentList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		
			GroupHolder gholder = null;
			
			// Reuses a recycled row and its holder when one is given; only a new row inflates
			// organ_item and looks up its views.
			if (convertView == null) {
				gholder = new GroupHolder();
				
				LayoutInflater infalInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(
						R.layout.organ_item, null);
				
				gholder.organ_layout = (RelativeLayout)convertView.findViewById(R.id.organ_layout);
				gholder.organ_name = (TextView)convertView.findViewById(R.id.organ_name);
				gholder.organ_number = (TextView)convertView.findViewById(R.id.organ_number);
				
				convertView.setTag(gholder);
			} else {
				gholder = (GroupHolder) convertView.getTag();
			}
			final ContactPeople group = (ContactPeople) getGroup(groupPosition);
			gholder.organ_name.setText(group
					.getCompanyName());
			// The count is shown in parentheses followed by 人; a count of 12 reads (12人).
			gholder.organ_number.setText("(" + group.getNum() + "人)");
			// A new listener is bound on each call so it captures the current position and
			// expansion state; clicking a collapsed group expands it, and clicking an expanded one
			// collapses it.
			gholder.organ_layout.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					if(isExpanded){
						organ_elv.collapseGroup(groupPosition);
					}else{
						organ_elv.expandGroup(groupPosition);
					}
				}
				
			});
			return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder cholder = null;
		
			if (convertView == null) {
				cholder = new ChildHolder();
				
				LayoutInflater infalInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(
						R.layout.organ_child_item, null);
				cholder.organ_child_layout = (RelativeLayout)convertView.findViewById(R.id.organ_child_layout);
				cholder.organ_child_name = (TextView)convertView.findViewById(R.id.organ_child_name);
				cholder.organ_child_number = (TextView)convertView.findViewById(R.id.organ_child_number);
				
				convertView.setTag(cholder);
			} else {
				cholder = (ChildHolder) convertView.getTag();
			}
			
			// Children come from the group's department list, so the same ContactPeople type
			// serves both levels of the list.
			final ContactPeople child = (ContactPeople)getChild(groupPosition, childPosition);
			cholder.organ_child_name.setText(child.getDepartmentName());
			cholder.organ_child_number.setText("(" + child.getNum() + "人)");
			cholder.organ_child_layout.setOnClickListener(new View.OnClickListener(){

				public void onClick(View arg0) {
					Intent intent = new Intent();
					Bundle bundleContact = new Bundle();
					// The whole department object is passed under the key member, so ContactPeople
					// must stay Serializable for the extra to be stored.
					bundleContact.putSerializable("member", child);
					intent.putExtras(bundleContact);
					intent.setClass(context, SelectOrganMemberActivity.class);
					context.startActivity(intent);
				}
				
			});
			return convertView;
	}

	/**
	 * Holders are stored as view tags so that recycled rows skip repeated findViewById lookups.
	 */
	class GroupHolder {
		TextView organ_name;
		TextView organ_number;
		RelativeLayout organ_layout;
		ExpandableListView organ_child_list;
	}
	class ChildHolder {
		TextView organ_child_name;
		TextView organ_child_number;
		RelativeLayout organ_child_layout;
		ListView organ_child_list;
	}

}
