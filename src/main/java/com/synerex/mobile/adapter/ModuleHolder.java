/*
 * Caches a row's views: a name label, numeric and text inputs, and a date label.
 */
package com.synerex.mobile.adapter;

import android.widget.EditText;
import android.widget.TextView;

class ModuleHolder {

	TextView module_name_tv;
	EditText module_name_digital_et;
	EditText module_name_text_et;
	TextView module_date_tv;

}
