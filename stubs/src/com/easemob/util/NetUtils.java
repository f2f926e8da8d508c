// Stand-in for the chat service SDK: network checks through ConnectivityManager.
package com.easemob.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
	private static NetworkInfo active(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean hasNetwork(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.isAvailable();
	}

	public static boolean hasDataConnection(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.isConnected();
	}
}
