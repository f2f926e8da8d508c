/*
 * Sorts MessageFile items by createTime in descending order, parsing both strings with the
 * "yyyy-MM-dd HH:mm:ss" pattern before comparing milliseconds.
 */
package com.synerex.mobile.util;

import android.annotation.SuppressLint;

import com.synerex.mobile.entity.MessageFile;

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
public class TaskFileComparator implements Comparator {
	
	/** 格式化时间对象 **/
	@SuppressLint("SimpleDateFormat")
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@Override
	public int compare(Object o1, Object o2) {
		int i = 0;
		MessageFile p1 = (MessageFile) o1;
		MessageFile p2 = (MessageFile) o2;
		String createTime1 = p1.getCreateTime();
		String createTime2 = p2.getCreateTime();
		// If either time cannot be parsed the dates stay null and the pair returns 0; a failure on
		// the first time skips the second parse.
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

			// Newer first: createTime millis 9000 against 4000 returns -1, so the 9000 file comes
			// first.
			if (createMillis1 > createMillis2) {
				i = -1;
			} else if (createMillis1 < createMillis2) {
				i = +1;
			}
		}
		return i;
	}
}
