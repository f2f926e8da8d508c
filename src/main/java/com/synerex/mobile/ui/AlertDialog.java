/*
 * Shows a dialog-style screen whose message, title visibility and cancel button are set by intent
 * extras. OK sets RESULT_OK before finishing. Cancel finishes without setting a result, so the
 * caller gets the default canceled result.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synerex.mobile.R;

/**
 * 对话框样式的提示页面 (msg, cancel: 显示取消按钮, titleIsCancel: 不显示标题); 确定时返回 RESULT_OK
 */
public class AlertDialog extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("msg"));
		if (getIntent().getBooleanExtra("titleIsCancel", false))
			findViewById(R.id.title).setVisibility(View.GONE);
		if (getIntent().getBooleanExtra("cancel", false))
			findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
	}

	public void ok(View view) {
		setResult(RESULT_OK);
		finish();
	}

	public void cancel(View view) {
		finish();
	}
}
