/*
 * Shows a date picker and a 24-hour time picker in one alert dialog. On OK it reports the values
 * to an OnDateTimeSetListener. The time starts at the current hour and minute, and the range
 * constructor also limits the date to whole years. Cancel only closes the dialog.
 */
package com.synerex.mobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.synerex.mobile.R;

import java.util.Calendar;

/** A dialog picking a date and a time (or only a date); OK gives the month counted from 1. */
public class MyDateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateTimeSetListener {
		/**
		 * monthOfYear runs from 1 to 12, unlike DatePicker's 0-based months.
		 */
		public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute);
	}

	private final DatePicker datePicker;
	private final TimePicker timePicker;
	private final OnDateTimeSetListener callBack;

	public MyDateTimePickerDialog(Context context, OnDateTimeSetListener callBack) {
		super(context);
		this.callBack = callBack;
		View view = LayoutInflater.from(context).inflate(R.layout.my_date_time_picker_dialog, null);
		datePicker = (DatePicker) view.findViewById(R.id.dtp_date);
		timePicker = (TimePicker) view.findViewById(R.id.dtp_time);
		timePicker.setIs24HourView(true);
		Calendar c = Calendar.getInstance();
		// Only the time is preset here; the date picker keeps its own default.
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		setView(view);
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
	}

	public MyDateTimePickerDialog(Context context, int minYear, int maxYear, OnDateTimeSetListener callBack) {
		this(context, callBack);
		Calendar c = Calendar.getInstance();
		// Allows from 1 January of minYear to 31 December of maxYear, e.g. 2020 and 2022 allow
		// three whole years. The time of day in both limits comes from now.
		c.set(minYear, Calendar.JANUARY, 1);
		datePicker.setMinDate(c.getTimeInMillis());
		c.set(maxYear, Calendar.DECEMBER, 31);
		datePicker.setMaxDate(c.getTimeInMillis());
	}

	public void hideHourAndMin() {
		// The hidden picker still reports values, so callers of a date-only dialog receive the
		// preset hour and minute and should ignore them.
		timePicker.setVisibility(View.GONE);
	}

	public void onClick(DialogInterface dialog, int which) {
		if (callBack != null) {
			// Clearing focus commits any value still being typed into a picker before it is read.
			datePicker.clearFocus();
			timePicker.clearFocus();
			// Adds 1 to convert DatePicker's 0-based month; null callBack means OK simply closes.
			callBack.onDateTimeSet(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
					timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		}
	}
}
