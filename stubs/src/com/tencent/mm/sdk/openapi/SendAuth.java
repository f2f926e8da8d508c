// Stand-in for the WeChat SDK's sign-in request and response.
package com.tencent.mm.sdk.openapi;

public class SendAuth {
	public static class Req extends BaseReq {
		public String scope, state;

		public int getType() { return 1; }
	}

	public static class Resp extends BaseResp {
		public String token;
	}
}
