/*
 * Caches a flow row's four views so FlowUserAdapter looks them up once per inflated row.
 */
package com.synerex.mobile.adapter;

import android.widget.EditText;
import android.widget.TextView;

class FlowuserHolder{
	TextView user_name;
	TextView user_name_tv;
	TextView flow_state_tv;
	EditText flow_opnion_et;
}
