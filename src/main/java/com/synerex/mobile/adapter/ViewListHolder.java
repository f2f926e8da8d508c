/*
 * Holds the name, round avatar, creation time, title and source views of one list row for reuse.
 */
package com.synerex.mobile.adapter;

import android.widget.TextView;

import com.synerex.mobile.util.RoundImage;

class ViewListHolder {
	// 姓名
	TextView comment_list_name;

	// 头像
	RoundImage note_single_image;

	// 创建时间
	TextView note_createtime_tv;

	// 标题
	TextView noteText_tv;

	// 来源
	TextView from_client_tv;
}
