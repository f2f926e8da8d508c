// Stand-in for the chat service SDK: the SDK's sound/vibration alert on a new message; it alerts nothing here.
package com.easemob.chat;

import android.content.Context;

public class EMNotifier {
	private static final EMNotifier instance = new EMNotifier();

	public static EMNotifier getInstance(Context context) {
		return instance;
	}

	public void notifyOnNewMsg() {
	}
}
