/*
 * Formats the current time and gives a date's weekday name in Chinese.
 */
package com.synerex.mobile.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 日期工具 */
public class DateUtil {
	private static final String[] WEEK_NAMES = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public static String getCurrentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String getWeekOfDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes WEEK_NAMES from 星期日.
		return WEEK_NAMES[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
