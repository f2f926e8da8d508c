/*
 * Shows the sign-setting screen with a titled top bar whose left button finishes the activity, and
 * binds the layout's option row and three text views to fields after setContentView loads the
 * sign_setting_member layout.
 */
package com.synerex.mobile.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synerex.mobile.R;

public class SignsettingmemberActivity extends WrapActivity{
	private LinearLayout sign_auto_ll;
	private TextView sign_weekday_tv,sign_workon_time_tv,sign_workoff_time_tv,sign_setting_effect_hint;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_setting_member);
		findView();
	}
	
	@Override
	protected void initTopMenu(){
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("设置");
		Button leftbutton = addLeftButton();
		leftbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				SignsettingmemberActivity.this.finish();
			}
		});
	}
	
	/**
	 * The lookups only work after setContentView has set sign_setting_member, so onCreate calls
	 * this afterwards.
	 */
	private void findView(){
		sign_auto_ll=(LinearLayout) findViewById(R.id.sign_auto_ll);
		sign_weekday_tv=(TextView) findViewById(R.id.sign_weekday_tv);
		sign_workon_time_tv=(TextView) findViewById(R.id.sign_workon_time_tv);
		sign_workoff_time_tv=(TextView) findViewById(R.id.sign_workoff_time_tv);
	}
}
