/*
 * Inflates a confirm layout, fills the title, message and both button labels, and sends button
 * taps to one listener set after construction. Neither button closes the dialog on its own, so the
 * listener must dismiss it.
 */
package com.synerex.mobile.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synerex.mobile.R;

/** A dialog with a title, a message and a confirm and a cancel button; an empty cancel text hides that button. */
public class ConfirmDialog extends Dialog {

	public interface ClickListenerInterface {
		public void doConfirm();

		public void doCancel();
	}

	private ClickListenerInterface clickListenerInterface;

	/**
	 * Any of the texts may be null; only a null or empty cancelText changes the layout, by hiding
	 * the cancel button.
	 */
	public ConfirmDialog(Context context, String title, String content, String confirmText, String cancelText) {
		super(context, R.style.customDialog);
		setContentView(R.layout.confirm_dialog);
		((TextView) findViewById(R.id.confirm_title)).setText(title);
		((TextView) findViewById(R.id.confirm_content)).setText(content);
		Button ok = (Button) findViewById(R.id.confirm_ok);
		Button cancel = (Button) findViewById(R.id.confirm_cancel);
		ok.setText(confirmText);
		cancel.setText(cancelText);
		// TextUtils.isEmpty is true for both null and "", so either hides cancel.
		if (TextUtils.isEmpty(cancelText))
			cancel.setVisibility(View.GONE);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps before setClicklistener is called, or after it is given null, do nothing
				// and leave the dialog open.
				if (clickListenerInterface != null)
					clickListenerInterface.doConfirm();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (clickListenerInterface != null)
					clickListenerInterface.doCancel();
			}
		});
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}
}
