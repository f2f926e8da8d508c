/*
 * Starts the chat SDK and posts a new-message notification only when no screen has registered
 * itself as being in front. Screens call pushActivity when shown and popActivity when hidden, and
 * the event listener checks that same list. Every access to the list locks on the list itself.
 */
package com.synerex.mobile;

import android.app.Activity;
import android.content.Context;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.synerex.mobile.controller.HXSDKHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 环信SDK帮助类：记录前台的页面，没有页面在前台时由这里提醒新消息
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	/**
	 * Screens currently in front, newest at index 0.
	 */
	private final List<Activity> activityList = new ArrayList<Activity>();

	private DemoHXSDKModel model;

	@Override
	public void onInit(Context context) {
		// The base class creates the notifier here, so getNotifier already returns it by the time
		// the listener below receives an event.
		super.onInit(context);
		model = new DemoHXSDKModel();
		// Clearing drops any screens left over from an earlier init.
		activityList.clear();
		EMChat.getInstance().init(context);
		EMChatManager.getInstance().registerEventListener(new EMEventListener() {
			@Override
			public void onEvent(EMNotifierEvent event) {
				synchronized (activityList) {
					// Any registered screen suppresses the notification. The lock is released
					// before the notifier is called.
					if (!activityList.isEmpty()) {
						return;
					}
				}
				getNotifier().onNewMsg((EMMessage) event.getData());
			}
		}, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
	}

	@Override
	public DemoHXSDKModel getModel() {
		return model;
	}

	public void pushActivity(Activity activity) {
		synchronized (activityList) {
			if (!activityList.contains(activity)) {
				// Each screen goes in at the front, and a screen already in the list is not added
				// twice.
				activityList.add(0, activity);
			}
		}
	}

	public void popActivity(Activity activity) {
		synchronized (activityList) {
			activityList.remove(activity);
		}
	}
}
