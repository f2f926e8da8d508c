/*
 * Caches the views of one sign_dept_item row; SigndeptAdapter stores it in the row's tag so
 * recycled rows skip findViewById.
 */
package com.synerex.mobile.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

class SignHolder {
	LinearLayout sign_dept_ll;
	TextView sign_workon_time_tv;
	TextView sign_workoff_time_tv;
	TextView sign_weekday_tv;
	TextView sign_setting_effect_hint; //设置待生效状态
	TextView sign_dept_name;
}
