/*
 * Shows meetings as rows with title, code, start time and end time, reusing inflated rows through
 * a MeetingHolder stored as the view tag. Callers either append with addMeetings or replace the
 * list with setDateList, which also refreshes.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.Meeting;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the meeting list. It is backed by the meetings list, which is public and can be
 * replaced.
 */
public class MeetingAdapter extends BaseAdapter {

	private Context context;
	public List<Meeting> meetings = new ArrayList<Meeting>();

	public MeetingAdapter(Context context) {
		this.context = context;
	}
	
	public void clear() {
		// clear and addMeetings change the list without notifyDataSetChanged, so the caller must
		// refresh afterwards.
		this.meetings.clear();
	}

	public void addMeetings(List<Meeting> list) {
		for (Meeting meeting : list) {
			this.meetings.add(meeting);
		}
	}

	public void setDateList(List<Meeting> list) {
		// Keeps the given reference rather than copying it, so later clear and addMeetings calls
		// act on the caller's list.
		this.meetings = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return meetings.size();
	}

	@Override
	public Meeting getItem(int position) {
		return meetings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MeetingHolder holder;
		// Only a fresh row inflates the layout and looks up its four text views; a recycled row
		// gets them back from its tag.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.meeting_listview_item,
					null);
			holder = new MeetingHolder();
			holder.title = (TextView) contentView.findViewById(R.id.meeting_title);		
			holder.code = (TextView) contentView.findViewById(R.id.meeting_code);
			holder.starttime = (TextView) contentView.findViewById(R.id.start_time);
			holder.endtime = (TextView) contentView.findViewById(R.id.end_time);
			contentView.setTag(holder);
		} else {
			holder = (MeetingHolder) contentView.getTag();
		}
		Meeting meeting = meetings.get(position);

		holder.title.setText(meeting.getTitle());
		holder.code.setText(meeting.getCode());
		// Times longer than 16 characters are cut to their first 16, so a 19-character yyyy-MM-dd
		// HH:mm:ss value loses its seconds; null or shorter values are shown unchanged.
		if(meeting.getStarttime()!=null&&meeting.getStarttime().length()>16){
			holder.starttime.setText(meeting.getStarttime().substring(0, 16));
		}
		else{
			holder.starttime.setText(meeting.getStarttime());
		}
		if(meeting.getEndtime()!=null&&meeting.getEndtime().length()>16){
			holder.endtime.setText(meeting.getEndtime().substring(0, 16));
		}
		else{
			holder.endtime.setText(meeting.getEndtime());
		}
		
		return contentView;
	}

	/**
	 * Caches the four text views of one row.
	 */
	class MeetingHolder {
		TextView title;
		TextView code;
		TextView starttime;
		TextView endtime;
	}

}
