/*
 * Receives a broadcast whose "NoticeArray" extra holds a NoticeArray and posts one system
 * notification per record, each opening FragmentChangeActivity when tapped. onReceive stores the
 * context, looks up the notification service and creates one Notification. showNotification then
 * mutates and reposts that same object for every record, so it relies on onReceive having run
 * first. An extra of any other type, or no extra, is ignored.
 */
package com.synerex.mobile.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.NoticeArray;
import com.synerex.mobile.entity.Notices;
import com.synerex.mobile.entity.TixingNotices;
import com.synerex.mobile.ui.fragments.FragmentChangeActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 
 * 广播接受者，接收弹出通知
 * 
 */

public class PushTixingReceiver extends BroadcastReceiver {

	private Notices msg;
	private HashMap<String, Object> params;

	/**
	 * Supplies notification ids, so successive posts usually show as separate entries rather than
	 * replacing one another.
	 */
	private Random random = new Random();
	/**
	 * Shared by every record in one broadcast. Fields set for one record carry over to the next
	 * unless overwritten.
	 */
	private Notification messageNotification;
	private NotificationManager messageNotificatioManager = null;

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		 
		this.context = context;
		messageNotificatioManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		messageNotification = new Notification();
		if (intent != null) {
			// Any exception while reading the extra or posting notifications lands in the catch
			// below, so processing stops quietly partway through the records.
			try {
				// 接整条消息
				if (intent.getSerializableExtra("NoticeArray") instanceof NoticeArray) {
					showNotification(this.context,
							(NoticeArray) intent
									.getSerializableExtra("NoticeArray"));
				}
			} catch (Exception e1) {
				intent.clone();
			}
		}
	}

	public void showNotification(Context context, final NoticeArray msgs) {

		System.out.println("msgs.getRecords():" + msgs.getRecords().size());

		// An empty record list posts nothing.
		if (msgs.getRecords().size() >= 1) {

			List<TixingNotices> tixingList = msgs.getRecords();
			for (TixingNotices tn : tixingList) {

				// 设置显示图标
				messageNotification.icon = R.drawable.icon;
				// 设置显示文字
				messageNotification.tickerText = tn.getNoticeDetail();

				// 设置通知的事件消息

				messageNotification.defaults |= Notification.DEFAULT_SOUND;
				// These OR into the shared object, so after the first record the defaults stay set
				// for all following records.
				messageNotification.defaults |= Notification.DEFAULT_VIBRATE;
				messageNotification.defaults |= Notification.DEFAULT_LIGHTS;

				messageNotification.flags |= Notification.FLAG_INSISTENT;
				// 点击自动消失
				messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				messageNotification.flags |= Notification.FLAG_NO_CLEAR;

				// 设置通知跳转
				Intent intent = new Intent();
				intent.setClass(context, FragmentChangeActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is not an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// Request code 0 and an equivalent intent for every record give the same
				// PendingIntent each time, so all notifications open the activity the same way.
				PendingIntent mContentIntent = PendingIntent.getActivity(
						context, 0, intent, 0);

				// 设置通知内容
				messageNotification.setLatestEventInfo(context, context
						.getResources().getString(R.string.app_name), tn
						.getNoticeDetail(), mContentIntent);

				messageNotification.flags = Notification.FLAG_AUTO_CANCEL;

				// Ids range from 0 to 9998. Two records drawing the same id make the later
				// notification replace the earlier one.
				messageNotificatioManager.notify(random.nextInt(9999),
						messageNotification);
			}

		}
	}
}
