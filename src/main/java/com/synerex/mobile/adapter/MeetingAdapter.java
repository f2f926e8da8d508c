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
 * Adapter for the meeting list. It is backed by the rooms list, which is public and can be
 * replaced.
 */
public class MeetingAdapter extends BaseAdapter {

	private Context context;
	public List<Meeting> rooms = new ArrayList<Meeting>();

	public MeetingAdapter(Context context) {
		this.context = context;
	}
	
	public void clear() {
		this.rooms.clear();
	}

	/**
	 * Neither addMeetings nor clear calls notifyDataSetChanged, so the caller must call it.
	 */
	public void addMeetings(List<Meeting> list) {
		for (Meeting meeting : list) {
			this.rooms.add(meeting);
		}
	}

	public void setDateList(List<Meeting> list) {
		// The list is stored as given, so passing null makes getCount throw.
		this.rooms = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rooms.size();
	}

	@Override
	public Meeting getItem(int position) {
		return rooms.get(position);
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
		Meeting room = rooms.get(position);

		holder.title.setText(room.getTitle());
		holder.code.setText(room.getCode());
		// Times longer than 16 characters are cut to the minute. A null or short value is shown
		// unchanged.
		if(room.getStarttime()!=null&&room.getStarttime().length()>16){
			holder.starttime.setText(room.getStarttime().substring(0, 16));
		}
		else{
			holder.starttime.setText(room.getStarttime());
		}
		if(room.getEndtime()!=null&&room.getEndtime().length()>16){
			holder.endtime.setText(room.getEndtime().substring(0, 16));
		}
		else{
			holder.endtime.setText(room.getEndtime());
		}
		
		return contentView;
	}

	class MeetingHolder {
		TextView title;
		TextView code;
		TextView starttime;
		TextView endtime;
	}

}
