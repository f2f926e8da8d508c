/*
 * Orders tasks by the text of their end dates, with null or empty end dates placed after all
 * others.
 */
package com.synerex.mobile.util;

import com.synerex.mobile.entity.Task;

import java.util.Comparator;

/** 按结束时间先后排序，无结束时间的排在最后 */
public class TaskEndDateComparator implements Comparator<Task> {
	@Override
	public int compare(Task t1, Task t2) {
		String e1 = t1.getEndDate() == null ? "" : t1.getEndDate();
		String e2 = t2.getEndDate() == null ? "" : t2.getEndDate();
		if (e1.isEmpty() || e2.isEmpty())
			return e1.isEmpty() == e2.isEmpty() ? 0 : (e1.isEmpty() ? 1 : -1);
		// Plain string comparison, which is chronological only for fixed-width, zero-padded dates
		// such as the yyyy-MM-dd HH:mm:ss form.
		return e1.compareTo(e2);
	}
}
