/*
 * Shows the export screen with its own layout. When initTopMenu runs, it replaces the base title
 * bar content with the title 导出报表 and a back button that finishes the activity.
 */
package com.synerex.mobile.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.util.DimenUtil;

/**
 * 部门考勤的导出报表
 */
public class SignReportExportActivity extends WrapActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_report_export_layout);
		initView();
	}

	private void initView() {
		
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title areas are cleared and only the back button is added back, so no right-side
		// button is shown.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("导出报表");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
