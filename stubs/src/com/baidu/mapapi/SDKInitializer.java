// Stand-in for the Baidu map SDK initializer: nothing to set up here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/**
	 * Empty; Baidu's sets up the map SDK.
	 */
	public static void initialize(Context context) {
	}
}
