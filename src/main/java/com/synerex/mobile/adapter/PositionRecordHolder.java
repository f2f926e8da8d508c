/*
 * Holds the four text views of one position record row; PositionrecordAdapter caches it in the
 * row's tag.
 */
package com.synerex.mobile.adapter;

import android.widget.TextView;

class PositionRecordHolder {

	TextView record_peoplename_tv;
	TextView address_tv;
	TextView record_person_pos_tv;
	TextView record_time_tv;
}
