/*
 * Shows one text field with a title, cancel and OK. Cancel only dismisses. OK rejects blank input
 * with an optional toast and otherwise dismisses and hands the text to the right listener. The
 * setters adjust the inflated views directly, so they can be called before or after show().
 */
package com.synerex.mobile.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;

/** A dialog asking for one line of text; OK with an empty line shows the toast text, else closes and calls back. */
public class NewEditDialog extends Dialog {

	public interface RightListener {
		public void OnRightClickListener(String content);
	}

	private final TextView title;
	private final EditText edit;
	private String toastText;
	private RightListener rightListener;

	public NewEditDialog(Context context) {
		super(context, R.style.edit_dialog_tran);
		// The content view must be set before the findViewById calls below, which read from it.
		setContentView(R.layout.new_edit_dialog);
		title = (TextView) findViewById(R.id.new_edit_title);
		edit = (EditText) findViewById(R.id.new_edit_et);
		findViewById(R.id.new_edit_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.new_edit_right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = getEditContent();
				// Trimming makes whitespace-only input count as empty, and the dialog stays open;
				// the listener still gets the untrimmed text.
				if (TextUtils.isEmpty(content.trim())) {
					// With no toast text set, blank input is rejected silently.
					if (toastText != null)
						Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT).show();
					return;
				}
				// Dismisses before the callback, so the listener may show another dialog without
				// this one still open.
				dismiss();
				if (rightListener != null)
					rightListener.OnRightClickListener(content);
			}
		});
	}

	/**
	 * Overloads Dialog's CharSequence version and writes to the layout's title view, not to the
	 * window title.
	 */
	public void setTitle(String text) {
		title.setText(text);
	}

	public void setHint(String hint) {
		edit.setHint(hint);
	}

	public void setToastText(String text) {
		toastText = text;
	}

	public void setMaxInputLenth(int max) {
		// Replaces every filter on the field with this one length cap.
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
	}

	public String getEditContent() {
		return edit.getText().toString();
	}

	public void setRightListener(RightListener listener) {
		rightListener = listener;
	}
}
