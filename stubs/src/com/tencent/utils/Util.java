// Stand-in for the QQ SDK's string helper.
package com.tencent.utils;

public class Util {
	public static boolean isEmpty(String s) { return s == null || s.length() == 0; }
}
