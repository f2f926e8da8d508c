/*
 * String emptiness checks and a lenient int parse.
 */
package com.synerex.mobile.util;

/** 字符串工具 */
public class StringUtils {
	public static boolean isNullOrEmpty(String s) {
		// The literal text "null" also counts as empty.
		return s == null || s.length() == 0 || "null".equals(s);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		try {
			// " 12 " gives 12; "1.5" or any other non-integer gives 0.
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
