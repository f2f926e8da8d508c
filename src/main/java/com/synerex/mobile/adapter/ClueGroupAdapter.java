/*
 * Backs a list of lead groups, showing the group name, creator, creation date, member count and an
 * avatar loaded through Universal Image Loader. setDateList replaces the list and refreshes;
 * addClueGroups and clear grow or empty it without refreshing. Each row's Holder is created once
 * and reused through the view tag.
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
import com.synerex.mobile.entity.ClueGroup;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClueGroupAdapter extends BaseAdapter {
	private Context localContext;

	public ClueGroupAdapter(Context context) {
		this.localContext = context;
	}

	/**
	 * Thread-safe by default, but setDateList swaps in whatever list it is given.
	 */
	public List<ClueGroup> clueGroups = new CopyOnWriteArrayList<>();

	public void setDateList(List<ClueGroup> clueGroups) {

		this.clueGroups = clueGroups;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return clueGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return clueGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addClueGroups(List<ClueGroup> newClueGroups) {
		for (ClueGroup l : newClueGroups) {
			clueGroups.add(l);
		}
	}
	
	public void clear(){
		clueGroups.clear();
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		Holder holder = null;
		if (contentView == null) {
			LayoutInflater inflater = (LayoutInflater) localContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			contentView = inflater
					.inflate(R.layout.clue_group_item, null);
			holder = new Holder();
			holder.groupname = (TextView) contentView.findViewById(R.id.groupname_tv);
			holder.username = (TextView) contentView.findViewById(R.id.username_tv);
			holder.createTime = (TextView) contentView.findViewById(R.id.createtime_tv);
			holder.head = (ImageView) contentView.findViewById(R.id.head_iv);
			holder.count = (TextView) contentView.findViewById(R.id.count_tv);
			contentView.setTag(holder);
		} else {
			holder = (Holder) contentView.getTag();
		}
		ClueGroup clueGroup = clueGroups.get(position);
		holder.groupname.setText(clueGroup.getName());
		holder.username.setText(clueGroup.getUsername());
		// Shows the first ten characters of the creation time; a shorter string throws
		// StringIndexOutOfBoundsException.
		holder.createTime.setText(clueGroup.getCreateTime().substring(0, 10));
		holder.count.setText(clueGroup.getCount());
		// A null or empty head id takes the else branch; otherwise the image is fetched by
		// appending the id to a fixed download base, using the shared display options.
		if (clueGroup.getHeadId()!=null&&!clueGroup.getHeadId().equals("")) {
			ImageLoader.getInstance().displayImage("http://www.files.example/rest/download/"+clueGroup.getHeadId(), holder.head, Util.getMaleContactsViewPagerOption());
		} else {
			// Cancelling first keeps a still-running load for the row's previous item from landing
			// on the reused view after its drawable is cleared.
			ImageLoader.getInstance().cancelDisplayTask(holder.head);
			holder.head.setImageDrawable(null);
		}
		return contentView;
	}
	public class Holder {
		TextView groupname;
		ImageView head;
		TextView createTime;		
		TextView username;
		TextView count;
	}
}
