/*
 * Caches one row's avatar and three text views for NeedPositionpeopleAdapter, kept as the row's
 * tag.
 */
package com.synerex.mobile.adapter;

import android.widget.TextView;

import com.synerex.mobile.util.RoundImage;

class NeedPositionPeopleHolder{
	RoundImage people_head_iv;
	TextView peopleName_tv;
	TextView department_tv;
	TextView request_time_tv;
}
