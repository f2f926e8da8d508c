/*
 * Stores the display width in pixels in a static field, which stays 0 until getSystemInfo is
 * called with an Activity.
 */
package com.synerex.mobile.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/** 屏幕信息 */
public class SystemScreenInfo {
	public static int SYS_SCREEN_WIDTH = 0;

	public static void getSystemInfo(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		SYS_SCREEN_WIDTH = dm.widthPixels;
	}
}
