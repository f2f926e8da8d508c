package com.synerex.mobile.util;

import java.util.Comparator;
import java.util.Map;

public class SignReportOrderBy implements Comparator<Map<String, String>> {
	
	@Override
	public int compare(Map<String, String> o1, Map<String, String> o2) {
		return compareByDate(o1, o2);
	}
	/**
	 * 按时间降序排序
	 * @param o1
	 * @param o2
	 * @return
	 */
	private int compareByDate(Map<String, String> o1, Map<String, String> o2) {
		String date1 = o1.get("date");
		String date2 = o2.get("date");
		// Compares the "date" strings in reverse for a newest-first order; a missing "date" in
		// date2 throws NullPointerException.
		int temp = date2.compareTo(date1);
		if(temp == 0){
			// Ties return 0, so equal dates compare as equal.
			temp = 0;
		}
		return temp;
	}
}
