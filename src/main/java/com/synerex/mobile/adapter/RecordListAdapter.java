/*
 * Shows activity records, one per row with their content and creation time. It reads the caller's
 * list directly, so a change to that list appears after the next redraw.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ActivityRecord;

import java.util.List;

/** 活动记录列表：内容与时间 */
public class RecordListAdapter extends BaseAdapter {
	private Context context;
	private List<ActivityRecord> records;

	public RecordListAdapter(Context context, List<ActivityRecord> records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		// Counts the caller's list directly; it is never copied.
		return records.size();
	}

	@Override
	public ActivityRecord getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the root layout parameters of record_list_item are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.record_list_item, null);
		}
		// Recycled views are filled again from scratch, so nothing from the previous record
		// remains.
		ActivityRecord record = records.get(position);
		((TextView) convertView.findViewById(R.id.content_tv)).setText(record.getContent());
		((TextView) convertView.findViewById(R.id.time_tv)).setText(record.getCreateTime());
		return convertView;
	}
}
