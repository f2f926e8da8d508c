/*
 * Shows a static help layout under a titled top bar whose back button closes the screen; findView
 * does nothing, so the layout is shown as it is.
 */
package com.synerex.mobile.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synerex.mobile.R;

public class HelpActivity extends WrapActivity {

	 @Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.help);
			findView();
		}
	
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView tv_title = (TextView) findViewById(R.id.title_maintitle);
		tv_title.setText("帮助");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void findView()
	{
		
	}
}
