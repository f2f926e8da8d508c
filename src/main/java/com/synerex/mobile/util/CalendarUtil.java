/*
 * Date helpers built on Calendar, with a new SimpleDateFormat for each call. String dates are
 * parsed through field, which trims the default pattern to the input's length and returns null on
 * failure, so the getters return 0 for unparseable text. The week helpers convert Calendar's
 * Sunday-first DAY_OF_WEEK to a Monday-first numbering from 1 to 7.
 */
package com.synerex.mobile.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 日历工具 */
public class CalendarUtil {
	public static final String defaultDateFormat = "yyyy-MM-dd HH:mm:ss";
	private static CalendarUtil instance = new CalendarUtil();

	public static CalendarUtil getInstance() {
		return instance;
	}

	public static Date parse(String date, String format) throws ParseException {
		return new SimpleDateFormat(format).parse(date);
	}

	public String dateFormat(Date date) {
		return dateFormat(date, defaultDateFormat);
	}

	public String dateFormat(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	public String transFormat(String date, String from, String to) throws ParseException {
		return dateFormat(parse(date, from), to);
	}

	public Date getNextDay(Date date) {
		return addDays(date, 1);
	}

	public Date getPreviousDay(Date date) {
		return addDays(date, -1);
	}

	private static Date addDays(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}

	/** 今天是星期几，Calendar.DAY_OF_WEEK（周日为1） */
	public int getDayOfWeek() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	/** 本周第i天（周一为1）的日期 yyyy-MM-dd */
	public String getDayOfCurrentWeek(int i) {
		Calendar cal = Calendar.getInstance();
		// (DAY_OF_WEEK+5)%7+1 maps Monday to 1 and Sunday to 7. On a Wednesday (3), i=1 moves back
		// two days to Monday.
		cal.add(Calendar.DAY_OF_MONTH, i - ((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1));
		return dateFormat(cal.getTime(), "yyyy-MM-dd");
	}

	public int getWeekOfYeas() {
		return Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
	}

	/** yyyy-MM 月的天数 */
	public int getCalDayByYearAndMonth(String yearMonth) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Characters 0–4 are the year and 5–7 the month, which Calendar counts from 0. clear()
		// first drops the current time fields so only year, month and day 1 remain.
		cal.set(Integer.parseInt(yearMonth.substring(0, 4)), Integer.parseInt(yearMonth.substring(5, 7)) - 1, 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private static Calendar field(String date) {
		Calendar cal = Calendar.getInstance();
		try {
			// The pattern is cut to the input's length, so a 10-character "yyyy-MM-dd" value
			// parses with the date part alone; longer input uses the full 19-character pattern.
			cal.setTime(parse(date, defaultDateFormat.substring(0, Math.min(date.length(), 19))));
		} catch (Exception e) {
			return null;
		}
		return cal;
	}

	public static int getHour(String date) {
		Calendar cal = field(date);
		return cal == null ? 0 : cal.get(Calendar.HOUR_OF_DAY);
	}

	/** 星期几，周一为1，周日为7 */
	public static int DateToWeek(String date) {
		Calendar cal = field(date);
		return cal == null ? 0 : (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
	}

	public static int getdayofMonth(String date) {
		Calendar cal = field(date);
		return cal == null ? 0 : cal.get(Calendar.DAY_OF_MONTH);
	}

	public static int getMonthofDate(String date) {
		Calendar cal = field(date);
		return cal == null ? 0 : cal.get(Calendar.MONTH) + 1;
	}

	public static int getWeekofYear(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.WEEK_OF_YEAR);
	}

	private static String weekDay(int week, int day) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.WEEK_OF_YEAR, week);
		cal.set(Calendar.DAY_OF_WEEK, day);
		// When the locale's week begins on Sunday, that Sunday falls before the Monday of the same
		// week. It is moved forward 7 days so it ends the week instead.
		if (day == Calendar.SUNDAY && cal.getFirstDayOfWeek() == Calendar.SUNDAY)
			cal.add(Calendar.DAY_OF_MONTH, 7);
		return new SimpleDateFormat("MM-dd").format(cal.getTime());
	}

	/** 当年第week周的周一 MM-dd */
	public static String getMondayDate(int week) {
		return weekDay(week, Calendar.MONDAY);
	}

	/** 当年第week周的周日 MM-dd */
	public static String getSundayDate(int week) {
		return weekDay(week, Calendar.SUNDAY);
	}
}
