/*
 * Screen that shows the circle_detail layout, looks up its creator image and details field, and
 * replaces the inherited top bar with a fixed title and one left button that closes the screen.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.util.RoundImage;

/**部门圈设置*/
@SuppressLint("NewApi")
public class CircleDetailActivity extends WrapActivity {
	private EditText circle_details_et;
	private RoundImage creater_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_detail);
		initComponents();
	}

	/**
	 * Must run after setContentView, since findViewById returns null until the layout is inflated.
	 */
	private void initComponents() {
		creater_iv = (RoundImage) findViewById(R.id.creater_iv);
		circle_details_et = (EditText) findViewById(R.id.circle_details_et);
	}

	@Override
	protected void initTopMenu() {
		
		super.initTopMenu();
		// Clearing both sides drops any views already placed there, leaving the right side empty
		// and only the back button on the left.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("部门圈");

		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
