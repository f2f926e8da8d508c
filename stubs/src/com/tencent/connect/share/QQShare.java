// Stand-in for the QQ SDK's share to friends: records the shares asked for; answers nothing.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQShare {
	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1, SHARE_TO_QQ_TYPE_IMAGE = 5;
	public static final int SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN = 1, SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE = 2;
	public static final String SHARE_TO_QQ_TITLE = "title", SHARE_TO_QQ_TARGET_URL = "targetUrl",
			SHARE_TO_QQ_SUMMARY = "summary", SHARE_TO_QQ_IMAGE_URL = "imageUrl",
			SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl", SHARE_TO_QQ_APP_NAME = "appName",
			SHARE_TO_QQ_KEY_TYPE = "req_type", SHARE_TO_QQ_REQ_TYPE = "req_type", SHARE_TO_QQ_EXT_INT = "cflag";

	public QQShare(Context context, String token) {
	}

	/**
	 * Records the params in Tencent.shared; QQ never opens and the listener is never called.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) { Tencent.shared.add(params); }
}
