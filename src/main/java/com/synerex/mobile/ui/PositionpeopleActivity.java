/*
 * Shows the about layout under a title bar with the title text and a back button that finishes the
 * activity.
 */
package com.synerex.mobile.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synerex.mobile.R;

public class PositionpeopleActivity extends WrapActivity {
 

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
        findView(); 
	}

	
private void findView(){
		
	}
	
	@Override
	protected void initTopMenu() {
			// Clears both title containers before adding the title text and a back button that
			// calls finish().
			super.initTopMenu();
				leftTitle.removeAllViews();
				rightTitle.removeAllViews();
				TextView textView = (TextView) findViewById(R.id.title_maintitle);
				textView.setText("允许查看人员");
				
				Button button = addLeftButton();
				button.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) { 
					finish();
				}
			});
		}
}
