/*
 * Caches a department row's views so recycled rows skip lookups.
 */
package com.synerex.mobile.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

class SignnodeptHolder {
	 LinearLayout sign_dept_ll;
	 TextView sign_dept_name;
}
