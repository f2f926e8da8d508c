/*
 * Posts a single new-message notification for chat messages. Messages from groups on the
 * do-not-disturb list are skipped, and a tap on the notification opens the app's launch screen.
 */
package com.synerex.mobile.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.easemob.chat.EMMessage;

import java.util.List;

/**
 * 新消息通知栏提醒，免打扰的群组不提醒
 */
public class HXNotifier {

	/**
	 * One fixed id, so each new message replaces the previous notification and reset removes it.
	 */
	private static final int NOTIFY_ID = 341;

	private static final String CHANNEL_ID = "chat";

	private final Context appContext;

	private final NotificationManager notificationManager;

	public HXNotifier(Context context) {
		// The application context is kept rather than the caller's, so no screen is held by this
		// object.
		appContext = context.getApplicationContext();
		notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** 去掉通知栏中的消息 */
	public void reset() {
		notificationManager.cancel(NOTIFY_ID);
	}

	/** 提示新消息 */
	public synchronized void onNewMsg(EMMessage message) {
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			// The list comes from the model set up by the helper, and it may be null. In a group
			// chat getTo is the group id, which is what the list holds.
			List<String> disabled = HXSDKHelper.getInstance().getModel().getDisabledGroups();
			if (disabled != null && disabled.contains(message.getTo())) {
				return;
			}
		}
		Notification.Builder builder = new Notification.Builder(appContext);
		// From Android 8 onward, a notification needs a channel. Creating the channel again with
		// the same id is allowed, so doing it on every call is fine.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL_ID);
		}
		// The launch intent may be null, and in that case the notification is posted with no tap
		// action.
		Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		// Android 6 and later accept FLAG_IMMUTABLE, and newer versions require it or FLAG_MUTABLE
		// on every PendingIntent.
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
		CharSequence appName = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager());
		builder.setSmallIcon(appContext.getApplicationInfo().icon).setContentTitle(appName).setContentText("您有新的消息").setTicker("您有新的消息")
				.setAutoCancel(true).setWhen(System.currentTimeMillis());
		if (intent != null) {
			// NOTIFY_ID also serves as the request code, so each call updates the same
			// PendingIntent.
			builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent, flags));
		}
		notificationManager.notify(NOTIFY_ID, builder.getNotification());
	}
}
