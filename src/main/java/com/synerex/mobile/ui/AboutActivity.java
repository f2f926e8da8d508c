/*
 * Shows a static About screen: onCreate inflates the about layout, and initTopMenu replaces the
 * inherited title bar contents with the title "关于" and a back button that closes the activity.
 */
package com.synerex.mobile.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synerex.mobile.R;

public class AboutActivity extends WrapActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findView();
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
        // Both title containers are emptied first, so only this screen's back button remains.
        leftTitle.removeAllViews();
        rightTitle.removeAllViews();
        
        TextView mainTitle = (TextView) findViewById(R.id.title_maintitle);
        mainTitle.setText("关于");
        
        Button backBtn = addLeftButton();
        backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AboutActivity.this.finish();
			}
		});
	}

	private void findView() {

	}
}
