package com.synerex.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A month calendar of 6 weeks (Sunday first) with the ends of the months around it in grey. Dates are "yyyy-MM-dd";
 * marked dates get a dot, and a day can be given a background. Months are counted from 1.
 */
public class CalendarWeight extends LinearLayout {

	public interface OnCalendarClickListener {
		public void onCalendarClick(int row, int col, String dateFormat);
	}

	public interface OnCalendarDateChangedListener {
		public void onCalendarDateChanged(int year, int month);
	}

	public interface OnAddMarkListener {
		public void addMark(int year, int month);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Six weeks always fit a month: a 31-day month starting on Saturday needs 6 + 31 = 37 cells.
	 */
	private final TextView[][] cells = new TextView[6][7];
	private final String[][] dates = new String[6][7];
	private final Set<String> marks = new HashSet<String>();
	private final Map<String, Integer> bgs = new HashMap<String, Integer>();
	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int year, month, focusBgRes;
	private OnCalendarClickListener clickListener;
	private OnCalendarDateChangedListener dateChangedListener;
	private OnAddMarkListener addMarkListener;

	public CalendarWeight(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		markPaint.setColor(Color.RED);
		// Header row first, with the six date rows after it.
		addView(row(-1));
		for (int r = 0; r < 6; r++)
			addView(row(r));
		// Fills dates before the first click or draw.
		showCalendar();
	}

	private LinearLayout row(final int r) {
		LinearLayout row = new LinearLayout(getContext());
		for (int c = 0; c < 7; c++) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 16, 0, 16);
			// Header cells show week names and are neither kept in cells nor clickable.
			if (r < 0)
				tv.setText(WEEK[c]);
			else {
				final int col = c;
				cells[r][c] = tv;
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (clickListener != null)
							clickListener.onCalendarClick(r, col, dates[r][col]);
					}
				});
			}
			// Width 0 with weight 1 gives seven equal columns.
			row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		return row;
	}

	public int getCalendarYear() {
		return year;
	}

	public int getCalendarMonth() {
		return month;
	}

	public String format(Date date) {
		return dateFormat.format(date);
	}

	public void showCalendar() {
		Calendar c = Calendar.getInstance();
		showCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
	}

	public void showCalendar(int year, int month) {
		this.year = year;
		this.month = month;
		Calendar c = Calendar.getInstance();
		// clear() drops time fields so every cell date starts at midnight.
		c.clear();
		c.set(year, month - 1, 1);
		// DAY_OF_WEEK is 1 for Sunday, so a 1st on Wednesday (4) moves back 3 days; a 1st on
		// Sunday stays put.
		c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));
		String today = format(new Date());
		for (int r = 0; r < 6; r++)
			for (int col = 0; col < 7; col++, c.add(Calendar.DAY_OF_MONTH, 1)) {
				TextView tv = cells[r][col];
				dates[r][col] = format(c.getTime());
				tv.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
				// Days of the neighbouring months are grey.
				tv.setTextColor(c.get(Calendar.MONTH) == month - 1 ? Color.BLACK : Color.LTGRAY);
				Integer bg = bgs.get(dates[r][col]);
				// A date's own background wins; today gets the focus background only when one is
				// set.
				if (bg == null && focusBgRes != 0 && today.equals(dates[r][col]))
					bg = focusBgRes;
				// Every cell is reset, so backgrounds from the previous month do not linger.
				tv.setBackgroundResource(bg == null ? 0 : bg);
			}
		invalidate();
	}

	private void changeMonth(int step) {
		// Counts months from year 0: January of year Y with step -1 gives 12Y - 1, i.e. year Y -
		// 1, month 12.
		int m = year * 12 + month - 1 + step;
		showCalendar(m / 12, m % 12 + 1);
		// Listeners run after the redraw and get the new year and month.
		if (dateChangedListener != null)
			dateChangedListener.onCalendarDateChanged(year, month);
		if (addMarkListener != null)
			addMarkListener.addMark(year, month);
	}

	public void lastMonth() {
		changeMonth(-1);
	}

	public void nextMonth() {
		changeMonth(1);
	}

	public void setFocuseBgRes(int res) {
		focusBgRes = res;
		showCalendar(year, month);
	}

	public void setCalendarDayBgColor(String date, int res) {
		bgs.put(date, res);
		showCalendar(year, month);
	}

	public void removeAllBgColor() {
		bgs.clear();
		showCalendar(year, month);
	}

	/** Marks a date with a dot; id is the mark's kind, 0 being the plain dot. */
	public void addMark(String date, int id) {
		// Dates must be "yyyy-MM-dd" to match a cell; marks stay across month changes and show
		// only while their date is in the grid.
		marks.add(date);
		invalidate();
	}

	public void addMarks(List<String> dates, int id) {
		marks.addAll(dates);
		invalidate();
	}

	public void removeAllMarks() {
		marks.clear();
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Dots are drawn after the children so they sit above cell backgrounds.
		super.dispatchDraw(canvas);
		for (int r = 0; r < 6; r++)
			for (int c = 0; c < 7; c++)
				if (marks.contains(dates[r][c])) {
					TextView tv = cells[r][c];
					View row = (View) tv.getParent();
					// Cell bounds are relative to its row, so the row's offset is added; a 4 px
					// dot 6 px above the cell bottom.
					canvas.drawCircle(row.getLeft() + tv.getLeft() + tv.getWidth() / 2f, row.getTop() + tv.getBottom() - 6, 4, markPaint);
				}
	}

	public void setOnCalendarClickListener(OnCalendarClickListener l) {
		clickListener = l;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener l) {
		dateChangedListener = l;
	}

	public void setOnAddMarkListener(OnAddMarkListener l) {
		addMarkListener = l;
	}
}
