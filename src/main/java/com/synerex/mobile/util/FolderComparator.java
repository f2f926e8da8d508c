package com.synerex.mobile.util;

import android.annotation.SuppressLint;

import com.synerex.mobile.entity.DocumentFolder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * 比较类
 * 
 * @category 实现方法，按照时间大小进行排序
 */
public class FolderComparator implements Comparator {
	
	/** 格式化时间对象 **/
	@SuppressLint("SimpleDateFormat")
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Sorts newest first by creation time; if either time fails to parse, the pair compares as
	 * equal.
	 */
	@Override
	public int compare(Object o1, Object o2) {
		int i = 0;
		DocumentFolder p1 = (DocumentFolder) o1;
		DocumentFolder p2 = (DocumentFolder) o2;
		String str1_enddate = p1.getCreateTime();
		String str2_enddate = p2.getCreateTime();
		Date birthdayDate1 = null, birthdayDate2 = null;
		try {
			// The shared SimpleDateFormat makes an instance unsuited to concurrent sorts.
			birthdayDate1 = df.parse(str1_enddate);
			birthdayDate2 = df.parse(str2_enddate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (birthdayDate1 != null && birthdayDate2 != null) {
			long endDateL_1 = birthdayDate1.getTime();
			long endDateL_2 = birthdayDate2.getTime();

			if (endDateL_1 > endDateL_2) {
				i = -1;
			} else if (endDateL_1 < endDateL_2) {
				i = +1;
			}
		}
		return i;
	}
}
