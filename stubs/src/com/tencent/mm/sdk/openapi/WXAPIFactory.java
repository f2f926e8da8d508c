// Stand-in for the WeChat SDK's factory: the API records the requests sent and answers only with the response a test set (default: nothing; WeChat not installed).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {
	public static boolean installed;
	public static BaseResp resp;
	public static final List<BaseReq> sent = new CopyOnWriteArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean check) {
		return new IWXAPI() {
			public boolean registerApp(String id) { return true; }
			public boolean isWXAppInstalled() { return installed; }
			public boolean isWXAppSupportAPI() { return installed; }
			public boolean sendReq(BaseReq req) { sent.add(req); return installed; }

			// Ignores the intent, which the SDK decodes the response from.
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp r = resp;
				resp = null;
				if (r != null) handler.onResp(r);
				return r != null;
			}
		};
	}
}
