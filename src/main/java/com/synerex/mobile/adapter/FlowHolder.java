/*
 * Caches a flow row's label and both input fields to skip repeated lookups.
 */
package com.synerex.mobile.adapter;

import android.widget.EditText;
import android.widget.TextView;

class FlowHolder {
	TextView module_name_tv;
	EditText module_name_digital_et;
	EditText module_name_text_et;

}
