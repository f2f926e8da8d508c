// Stand-in for the XG push SDK's pending notification: doNotify shows it.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class XGNotifaction {
	private final Context context;
	private final int id;
	private final Notification notification;

	public XGNotifaction(Context context, int id, Notification notification) {
		this.context = context;
		this.id = id;
		this.notification = notification;
	}

	public void doNotify() {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
