/*
 * Orders ContactBean items by sortLetters: "@" goes before every other value, "#" after every
 * other value, and the rest follow String.compareTo.
 */
package com.synerex.mobile.util;

import com.synerex.mobile.entity.ContactBean;

import java.util.Comparator;

/**
 * 比较类
 * 
 * @category 实现方法，按照首字符a-z进行排序
 */
public class LocalPinyinComparator implements Comparator {
	
	@Override
	public int compare(Object o1, Object o2) {
		ContactBean cp1 = (ContactBean) o1;
		ContactBean cp2 = (ContactBean) o2;
		if (cp1.getSortLetters().equals(cp2.getSortLetters())) {
			return 0;
		} else if (cp1.getSortLetters().equals("@") || cp2.getSortLetters().equals("#")) {
			return -1;
		} else if (cp1.getSortLetters().equals("#") || cp2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return cp1.getSortLetters().compareTo(cp2.getSortLetters());
		}
	}
}
