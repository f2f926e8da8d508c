// Stand-in for the chat service SDK: the SDK's entry; the app tells it when its UI is ready.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();
	boolean appInited;

	public static EMChat getInstance() {
		return instance;
	}

	private Context app;

	/** A new application is a new process: the in-memory chat state starts empty. */
	public void init(Context context) {
		if (context.getApplicationContext() != app) {
			app = context.getApplicationContext();
			EMChatManager.getInstance().reset();
		}
	}

	public void setAppInited() {
		appInited = true;
	}
}
