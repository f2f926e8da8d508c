/*
 * Caches the views of one booking row (start and end times, status label, avatar, remark and
 * booker name); MeetingRoomBookAdapter stores it as the row's tag.
 */
package com.synerex.mobile.adapter;

import android.widget.TextView;

import com.synerex.mobile.util.RoundImage;

class MeetingRoomBookHolder {
	TextView meeting_detail_item_start_time_tv;

	TextView meeting_detail_item_end_time_tv;

	TextView meeting_detail_item_status_tv;

	RoundImage meeting_detail_header;

	TextView meeting_detail_item_remark;

	TextView meeting_detail_bookUserName_tv;
}
