// Stand-in for the WeChat SDK's request/response handler.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);
	void onResp(BaseResp resp);
}
