// Stand-in for the QQ SDK's user info query: answers only with the info a test set (default: nothing).
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

public class UserInfo {
	public static JSONObject info;

	public UserInfo(Context context, String token) {
	}

	public void getUserInfo(IUiListener listener) {
		if (info != null) listener.onComplete(info);
	}
}
