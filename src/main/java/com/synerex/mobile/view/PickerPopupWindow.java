/*
 * Builds a bottom-width popup with a date picker, an hour picker from 0 to 23, and a minute picker
 * showing steps of space minutes. Both pickers start at the current time. OK formats the picked
 * values into the target text view and closes the window.
 */
package com.synerex.mobile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synerex.mobile.R;

import java.util.Calendar;
import java.util.Locale;

/** A bottom window picking a date and a time whose minutes step by the given space; OK writes "yyyy-MM-dd HH:mm" into the text view. */
public class PickerPopupWindow extends PopupWindow {

	public PickerPopupWindow(Context context, final TextView target, final int space) {
		super(LayoutInflater.from(context).inflate(R.layout.picker_popup_window, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View v = getContentView();
		final DatePicker date = (DatePicker) v.findViewById(R.id.picker_date);
		final NumberPicker hour = (NumberPicker) v.findViewById(R.id.picker_hour);
		final NumberPicker minute = (NumberPicker) v.findViewById(R.id.picker_minute);
		// One entry per step: space 15 gives 60 / 15 = 4 labels, "00", "15", "30" and "45"; each
		// index i shows i * space minutes.
		final String[] minutes = new String[60 / space];
		for (int i = 0; i < minutes.length; i++)
			minutes[i] = String.format(Locale.US, "%02d", i * space);
		Calendar c = Calendar.getInstance();
		hour.setMinValue(0);
		hour.setMaxValue(23);
		hour.setValue(c.get(Calendar.HOUR_OF_DAY));
		minute.setMinValue(0);
		// The maximum is set before the displayed labels because NumberPicker needs the label
		// array to cover the whole min to max range.
		minute.setMaxValue(minutes.length - 1);
		minute.setDisplayedValues(minutes);
		// Integer division rounds the current minute down to a step: 37 minutes with space 15
		// gives index 2, shown as "30".
		minute.setValue(c.get(Calendar.MINUTE) / space);
		v.findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
		v.findViewById(R.id.picker_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// DatePicker months count from 0, hence the + 1; the minute text is read back from
				// the label array by the picker's index.
				target.setText(String.format(Locale.US, "%d-%02d-%02d %02d:%s", date.getYear(), date.getMonth() + 1,
						date.getDayOfMonth(), hour.getValue(), minutes[minute.getValue()]));
				dismiss();
			}
		});
	}
}
