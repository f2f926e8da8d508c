// Stand-in for the chat service SDK: the SDK's entry; the app tells it when its UI is ready.
package com.easemob.chat;

public class EMChat {
	private static final EMChat instance = new EMChat();
	boolean appInited;

	public static EMChat getInstance() {
		return instance;
	}

	public void setAppInited() {
		appInited = true;
	}
}
