/*
 * Caches an activity-content row's creation-time and record text views.
 */
package com.synerex.mobile.adapter;

import android.widget.TextView;

class ContentListHolder {
	TextView activity_content_createtime_tv;
	TextView record_tv;
}
