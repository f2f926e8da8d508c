/*
 * Orders DocumentFolder items by createTime, newest first, for use with a sort call. Each compare
 * parses both times with the "yyyy-MM-dd HH:mm:ss" pattern and compares their millisecond values.
 */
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
	
	@Override
	public int compare(Object o1, Object o2) {
		int i = 0;
		DocumentFolder p1 = (DocumentFolder) o1;
		DocumentFolder p2 = (DocumentFolder) o2;
		String createTime1 = p1.getCreateTime();
		String createTime2 = p2.getCreateTime();
		// Both dates start null; if either string fails to parse they stay null and the pair
		// compares as equal (0). The second parse is skipped when the first throws.
		Date createDate1 = null, createDate2 = null;
		try {
			createDate1 = df.parse(createTime1);
			createDate2 = df.parse(createTime2);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (createDate1 != null && createDate2 != null) {
			long createMillis1 = createDate1.getTime();
			long createMillis2 = createDate2.getTime();

			// The reversed sign gives descending order: millis 2000 against 1000 returns -1, so
			// the later folder sorts first.
			if (createMillis1 > createMillis2) {
				i = -1;
			} else if (createMillis1 < createMillis2) {
				i = +1;
			}
		}
		return i;
	}
}
