// Stand-in for the WeChat SDK's share request.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public WXMediaMessage message;
		public int scene;

		public int getType() { return 2; }
	}
}
