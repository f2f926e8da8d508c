/*
 * Shows a spinner dialog whose message can be set and hidden, and that a touch outside does not
 * close.
 */
package com.synerex.mobile.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.synerex.mobile.R;

/** A progress dialog with a message; style 1 shows the message, 0 only the spinner. */
public class WaitDialog extends Dialog {
	private TextView text;

	public WaitDialog(Context context) {
		super(context, R.style.custom_dialog_background_style);
		setContentView(R.layout.wait_dialog);
		setCanceledOnTouchOutside(false);
		text = (TextView) findViewById(R.id.wait_dialog_text);
	}

	public void setStyle(int style) {
		// Any value other than 0 shows the message.
		text.setVisibility(style == 0 ? View.GONE : View.VISIBLE);
	}

	public void setText(String msg) {
		text.setText(msg);
	}

	public void close() {
		// Checking isShowing lets close() be called more than once, or before show(), without side
		// effects.
		if (isShowing())
			dismiss();
	}
}
