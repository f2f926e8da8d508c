// Stand-in for the QQ SDK's Qzone share keys (the share goes through Tencent.shareToQzone).
package com.tencent.connect.share;

public class QzoneShare {
	public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type", SHARE_TO_QQ_TITLE = "title",
			SHARE_TO_QQ_SUMMARY = "summary", SHARE_TO_QQ_TARGET_URL = "targetUrl", SHARE_TO_QQ_IMAGE_URL = "imageUrl";
}
