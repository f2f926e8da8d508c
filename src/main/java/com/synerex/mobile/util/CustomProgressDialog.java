package com.synerex.mobile.util;

import android.app.Dialog;
import android.content.Context;

import com.synerex.mobile.R;

/** A loading spinner shown as a dialog in the given theme. */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.custom_progress_dialog);
		// Taps outside do not close it. The back key still can, since a Dialog is cancelable by
		// default.
		setCanceledOnTouchOutside(false);
	}
}
