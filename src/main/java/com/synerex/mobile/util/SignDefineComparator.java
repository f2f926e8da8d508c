/*
 * Orders Signdefine items by their curTime strings in reverse, so the larger string comes first.
 */
package com.synerex.mobile.util;

import com.synerex.mobile.entity.Signdefine;

import java.util.Comparator;

/**
 * 比较类
 * 
 * @category 实现方法，按时间降序排序
 */
public class SignDefineComparator implements Comparator<Signdefine> {
	
	@Override
	public int compare(Signdefine o1, Signdefine o2) {
		return compareByDate(o1, o2);
	}
	
	/**
	 * 按时间降序排序
	 * @param o1
	 * @param o2
	 * @return
	 */
	private int compareByDate(Signdefine o1, Signdefine o2) {
		String date1 = o1.getCurTime();
		String date2 = o2.getCurTime();
		// Plain string comparison, which matches time order only when both strings share one
		// zero-padded layout.
		int temp = date2.compareTo(date1);
		if(temp == 0){
			temp = 1;
		}
		return temp;
	}
}
