/*
 * Converts dp values to pixels for the device's display density.
 */
package com.synerex.mobile.util;

import android.content.Context;

/** dp与px转换 */
public class DimenUtil {
	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 gives 28 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip(Context context, float dp) {
		return dip2px(context, dp);
	}
}
