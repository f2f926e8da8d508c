/*
 * Caches the two text views of a record row: creation time and content.
 */
package com.synerex.mobile.adapter;

import android.widget.TextView;

class Holder {

	TextView activity_record_createTime_tv;

	TextView activity_record_content_tv;

}
