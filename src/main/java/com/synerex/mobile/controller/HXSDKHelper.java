/*
 * Base class for the chat helper. It records the most recently constructed helper for static
 * access, and creates the notifier once onInit is called.
 */
package com.synerex.mobile.controller;

import android.content.Context;

import com.synerex.mobile.DemoHXSDKModel;

/**
 * 环信SDK帮助类的基类：初始化与新消息通知
 */
public abstract class HXSDKHelper {

	private static HXSDKHelper me;

	protected Context appContext;

	protected HXNotifier notifier;

	public HXSDKHelper() {
		// Each new instance replaces the static one, so getInstance returns the latest helper
		// built, or null before any exists.
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public void onInit(Context context) {
		appContext = context;
		// The notifier exists only after onInit, and getNotifier returns null until then.
		notifier = new HXNotifier(context);
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public abstract DemoHXSDKModel getModel();
}
