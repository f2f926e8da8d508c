package com.synerex.mobile.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/** The message input box; its length can be capped. */
public class PasteEditText extends EditText {

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxInputLenth(int max) {
		// setFilters replaces every earlier filter, including one set by maxLength in the layout.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
	}
}
