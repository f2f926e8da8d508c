/*
 * Feeds the day's work report lines to a list, one line per row, using the platform's single-text
 * row layout.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The day's work report items of the calendar, one content text per row. */
public class WorkReportAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty, so getCount is 0 until setDateList is called.
	 */
	private List<String> list = new ArrayList<String>();

	public WorkReportAdapter(Context context) {
		this.context = context;
	}

	public void setDateList(List<String> list) {
		// Only swaps the reference. The adapter does not call notifyDataSetChanged itself, so the
		// caller has to.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false applies the list's layout params without attaching the row
			// twice.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getItem(position));
		return convertView;
	}
}
