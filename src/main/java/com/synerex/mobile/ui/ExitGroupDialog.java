/*
 * Dialog screen for leaving a group; a "deleteToast" extra replaces the default prompt text. Both
 * buttons finish the screen, and only OK sets RESULT_OK, so the caller sees a canceled result
 * otherwise.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synerex.mobile.R;

/** A dialog screen asking to leave (or, given "deleteToast", dissolve) a group; OK returns RESULT_OK. */
public class ExitGroupDialog extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_group_dialog);
		String toast = getIntent().getStringExtra("deleteToast");
		if (toast != null)
			((TextView) findViewById(R.id.exit_group_text)).setText(toast);
		findViewById(R.id.exit_group_ok).setOnClickListener(this);
		findViewById(R.id.exit_group_cancel).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.exit_group_ok)
			setResult(RESULT_OK);
		finish();
	}
}
