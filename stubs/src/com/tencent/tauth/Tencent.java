// Stand-in for the QQ SDK: records shares; sign-in answers only with the result a test set (default: nothing).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQAuth;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tencent {
	public static JSONObject loginResult;
	public static final List<Bundle> shared = new CopyOnWriteArrayList<Bundle>();

	public static Tencent createInstance(String appId, Context context) { return new Tencent(); }

	public void login(Activity activity, String scope, IUiListener listener) {
		JSONObject r = loginResult;
		if (r == null) return;
		QQAuth.openId = r.optString("openid");
		listener.onComplete(r);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) { shared.add(params); }
}
