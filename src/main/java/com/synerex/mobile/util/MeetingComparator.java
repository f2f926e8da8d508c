/*
 * Orders Meeting items by starttime, latest start first; both strings are parsed with the
 * "yyyy-MM-dd HH:mm:ss" pattern and their millisecond values compared.
 */
package com.synerex.mobile.util;

import android.annotation.SuppressLint;

import com.synerex.mobile.entity.Meeting;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * 比较类
 * 
 * @category 实现方法，按照会议开始时间排序
 */
public class MeetingComparator implements Comparator {
	
	/** 格式化时间对象 **/
	@SuppressLint("SimpleDateFormat")
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@Override
	public int compare(Object o1, Object o2) {
		int i = 0;
		Meeting p1 = (Meeting) o1;
		Meeting p2 = (Meeting) o2;
		String startTime1 = p1.getStarttime();
		String startTime2 = p2.getStarttime();
		// If either start time fails to parse, the dates stay null and the result remains 0, so
		// such a meeting compares as equal to any other; a failure on the first skips parsing the
		// second.
		Date startDate1 = null, startDate2 = null;
		try {
			startDate1 = df.parse(startTime1);
			startDate2 = df.parse(startTime2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (startDate1 != null && startDate2 != null) {
			long startMillis1 = startDate1.getTime();
			long startMillis2 = startDate2.getTime();

			// Descending order: a meeting starting at 5000 ms sorts before one at 3000 ms, since
			// compare returns -1.
			if (startMillis1 > startMillis2) {
				i = -1;
			} else if (startMillis1 < startMillis2) {
				i = +1;
			}
		}
		return i;
	}
}
