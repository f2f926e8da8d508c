/*
 * Reuses the invite screen inside the guide flow, adding a "完成" button that opens
 * GoindexendActivity, passes on the caller's isHuanxinUser flag (false if absent) and closes this
 * screen.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.view.View;

/** 引导流程中的邀请页: 邀请后点"完成"进入引导结束页 */
public class IndexReceiveJoinActivity extends ReceiveJoinActivity {

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		addRightButton().setText("完成");
		tv_finish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(IndexReceiveJoinActivity.this, GoindexendActivity.class);
				intent.putExtra("isHuanxinUser", getIntent().getBooleanExtra("isHuanxinUser", false));
				startActivity(intent);
				finish();
			}
		});
	}
}
