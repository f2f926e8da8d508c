/*
 * Orders ContactPeople by sortLetters so "@" heads the list, "#" ends it, and other letters fall
 * in String.compareTo order.
 */
package com.synerex.mobile.util;

import com.synerex.mobile.entity.ContactPeople;

import java.util.Comparator;

/**
 * 比较类
 * 
 * @category 实现方法，按照首字符a-z进行排序
 */
public class PinyinComparator implements Comparator{

	@Override
	public int compare(Object o1, Object o2) {
		ContactPeople cp1 = (ContactPeople) o1;
		ContactPeople cp2 = (ContactPeople) o2;
		if (cp1.getSortLetters().equals(cp2.getSortLetters()))
		{
			return 0;
		} else if (cp1.getSortLetters().equals("@")|| cp2.getSortLetters().equals("#")) 
		{
			return -1;
		} else if (cp1.getSortLetters().equals("#") || cp2.getSortLetters().equals("@")) 
		{
			return 1;
		} else 
		{
			return cp1.getSortLetters().compareTo(cp2.getSortLetters());
		}
	}

}
