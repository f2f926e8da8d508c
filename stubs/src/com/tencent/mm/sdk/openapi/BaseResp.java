// Stand-in for the WeChat SDK's response base.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0, ERR_USER_CANCEL = -2;
	}

	public int errCode = ErrCode.ERR_USER_CANCEL;
}
