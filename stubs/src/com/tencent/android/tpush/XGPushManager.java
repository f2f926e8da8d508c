// Stand-in for the XG push SDK: records the account registered and the callback set; answers nothing.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
	public static String account;
	public static XGPushNotifactionCallback notifactionCallback;

	/**
	 * The callback is never called, unlike the XG SDK.
	 */
	public static void registerPush(Context context, String acc, XGIOperateCallback callback) { account = acc; }
	public static void unregisterPush(Context context) { account = null; }
	public static void setNotifactionCallback(XGPushNotifactionCallback c) { notifactionCallback = c; }
}
