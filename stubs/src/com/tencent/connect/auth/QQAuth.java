// Stand-in for the QQ SDK's session: valid once a sign-in succeeded.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	public static String openId;

	public static QQAuth createInstance(String appId, Context context) { return new QQAuth(); }

	public boolean isSessionValid() { return openId != null; }
	public String getQQToken() { return openId; }
}
