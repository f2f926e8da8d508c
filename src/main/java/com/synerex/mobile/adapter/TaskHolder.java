/*
 * Caches the four child views of one record_task_item row, so TaskAdapter looks them up only once
 * per inflated row.
 */
package com.synerex.mobile.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class TaskHolder {
	// 个人头像
	public ImageView record_task_single_image;

	// 任务名称
	public TextView record_task_name;

	// 创建时间
	public TextView record_task_createday_tv;

	// 任务来源
	public TextView record_task_from_tv;
}
