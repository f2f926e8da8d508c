/*
 * Binds a list of Task objects to list rows, one record_task_item layout per row. Callers fill the
 * public list through setList, addList or clear, and the list view then calls getCount, getItem
 * and getView. getView inflates a row only when no recycled view is offered, and keeps that row's
 * child views in a TaskHolder stored as the row's tag.
 */
package com.synerex.mobile.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends BaseAdapter {

	/**
	 * Public and mutable; setList swaps in the caller's own list, so later addList and clear calls
	 * change that list.
	 */
	public List<Task> list = new ArrayList<Task>();
	private Activity context;
	String userId;

	public TaskAdapter(Activity act, String userId) {
		context = act;
		this.userId = userId;
	}

	public int getCount() {
		return list.size();
	}

	public void clear() {
		list.clear();
	}

	public void setList(List<Task> list) {
		this.list = list;
	}

	public void addList(List<Task> list) {
		for (Task task : list) {
			this.list.add(task);
		}
	}

	public Object getItem(int arg) {
		return list.get(arg);
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Fields are rebound on each call because convertView may be a recycled row that still holds
	 * another task's values.
	 */
	public View getView(final int position, View convertView, ViewGroup arg2) {
		TaskHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new TaskHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.record_task_item, null);
			// 初始化组件
			viewHolder.record_task_single_image = (ImageView) convertView
					.findViewById(R.id.record_task_single_image);

			viewHolder.record_task_name = (TextView) convertView
					.findViewById(R.id.record_task_name);

			viewHolder.record_task_createday_tv = (TextView) convertView
					.findViewById(R.id.record_task_createday_tv);

			viewHolder.record_task_from_tv = (TextView) convertView
					.findViewById(R.id.record_task_from_tv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TaskHolder) convertView.getTag();
		}
		Task task = list.get(position);
		viewHolder.record_task_name.setText(task.getTaskName());
		// The shared ImageLoader fetches the avatar from a fixed download address ending in the
		// task's header id, and places it in the image view.
		ImageLoader.getInstance().displayImage(
				"http://www.teamapp.example/rest/download/"+ task.getHeaderId().toString(),
				viewHolder.record_task_single_image,
				Util.getContactsViewPagerOption());
		if(!TextUtils.isEmpty(task.getCreateTime())){
			// Only values of at least 16 characters are shown, cut to their first 16, so a
			// 19-character time loses its last 3 characters; a shorter value leaves the text as it
			// was.
			if(task.getCreateTime().length()>=16){
				viewHolder.record_task_createday_tv.setText(task.getCreateTime().substring(0, 16));
				}
		}
		// Device codes 1 to 5 each map to a fixed label; any other code leaves the label
		// unchanged.
		if (task.getDeviceType().equals("4")) {
			viewHolder.record_task_from_tv.setText("android");
		} else if (task.getDeviceType().equals("5")) {
			viewHolder.record_task_from_tv.setText("web");
		} else if (task.getDeviceType().equals("1")) {
			viewHolder.record_task_from_tv.setText("phone");
		} else if (task.getDeviceType().equals("2")) {
			viewHolder.record_task_from_tv.setText("ipad");
		} else if (task.getDeviceType().equals("3")) {
			viewHolder.record_task_from_tv.setText("ipadmini");
		}

		return convertView;
	}
}
