/*
 * Shows the sign_auto screen with a titled top bar whose left button closes it, and attaches click
 * listeners to its two option rows, neither of which takes any action in this code.
 */
package com.synerex.mobile.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synerex.mobile.R;

public class SignautoActivity extends WrapActivity{
	private LinearLayout sign_auto_ll,sign_not_auto_ll;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_auto);
		findView();
	}
	
	@Override
	protected void initTopMenu(){
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("自动打卡");
		Button leftbutton = addLeftButton();
		leftbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				SignautoActivity.this.finish();
			}
		});
		
	}
	
	/**
	 * Runs after setContentView, because both row lookups depend on the sign_auto layout already
	 * being set.
	 */
	private void findView(){
		sign_auto_ll =(LinearLayout) findViewById(R.id.sign_auto_ll);
		sign_not_auto_ll=(LinearLayout) findViewById(R.id.sign_not_auto_ll);
		sign_auto_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		sign_not_auto_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

}
