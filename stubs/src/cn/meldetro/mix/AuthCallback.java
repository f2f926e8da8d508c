// Stand-in for the card SDK's sign-in callback: holds the request; the stand-in service never answers it.
package cn.meldetro.mix;

import cn.meldetro.uploadSdk.MkxBackAuth;
import cn.meldetro.uploadSdk.MkxServer;

public class AuthCallback {
	public final MkxServer server;
	public final String org, user;
	public final MkxBackAuth back;

	public AuthCallback(MkxServer server, String org, String user, MkxBackAuth back) {
		this.server = server;
		this.org = org;
		this.user = user;
		this.back = back;
	}
}
