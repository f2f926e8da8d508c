/*
 * Turns a byte count into a short string with at most one decimal place. The unit is picked by
 * strict greater-than thresholds and gets a localized abbreviation from resources.
 */
package com.synerex.mobile.helper;

import android.content.Context;

import com.synerex.mobile.R;

public class SizeFormatter {

    public static String formatSize(Context context, long size) {
    	String resultStr = "";
        if (size > 1024000000L) {
        	resultStr = (size / 102400000L / 10f) + context.getString(R.string.abbrev_gigabytes);
        } else if (size > 1024000L) {
        	// Integer division truncates before the float divide. For example, 1500000 / 102400 =
        	// 14, then 14 / 10f = 1.4, giving "1.4" plus the megabyte abbreviation.
        	resultStr = (size / 102400L / 10f) + context.getString(R.string.abbrev_megabytes);
        } else if (size > 1024L) {
        	resultStr = (size / 102L / 10f) + context.getString(R.string.abbrev_kilobytes);
        } else {
        	resultStr = size + context.getString(R.string.abbrev_bytes);
        }
        return resultStr;
    }
}
