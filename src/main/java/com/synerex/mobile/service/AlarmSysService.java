/*
 * Runs in the background and, once created, asks the server every minute for task reminders,
 * broadcasting any non-empty result. onCreate builds the request parameters once and starts a
 * Timer whose ticks call NoticeArray.getData. The results are expected to come back to
 * handlerNotice as a message with what equal to 2 and a NoticeArray as obj. onDestroy cancels the
 * Timer.
 */
package com.synerex.mobile.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.entity.NoticeArray;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 系统后台服务：每分钟获取一次任务提醒，有提醒时发送广播弹出通知
 */
public class AlarmSysService extends Service {

	private static final String TAG = "AlarmSysService";
	private AlarmManager alarm;
	private AppContext cta;
	private Date startDate = null;
	private Timer timer;

	/**
	 * Created at field initialization, so it is bound to the thread that constructs the service,
	 * and the broadcast is sent from that thread.
	 */
	private Handler handlerNotice = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				if(msg.obj instanceof NoticeArray) {
					NoticeArray data = (NoticeArray) msg.obj;
	
					// An empty reminder list is dropped, so no broadcast and no notification
					// happen.
					if(data.getTotalRecords()>0) {
						
						// The action must match the receiver's intent filter. The extra key
						// "NoticeArray" is the one PushTixingReceiver reads.
						Intent intent = new Intent().setAction("com.synerex.mobile.push.PushReceiver");
						intent.putExtra("NoticeArray", data);
						sendBroadcast(intent);
					}
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.cta = (AppContext) getApplicationContext();
		doGetTixingNotification();
	}
	
	/**
	 * 创建获取消息提醒时间的接口参数
	 */
	private JSONObject createTixingTaskParams() {
		// A yyyyMMdd day stamp is Base64-encoded as "timestamp". The "sign" is the Base64 of the
		// Util.md5 string of "server" followed by that same stamp.
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
		String formatTimestamp = s.format(new Date());

		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
				.getBytes());
		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "TaskSearchService");
			paramJson.put("service_Method", "taskRemindTimeList");
			// An empty string is sent when no login user id is stored.
			paramJson.put("id",
					cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
		} catch (Exception e) {
		}
		// If a put failed, the object goes out with only the keys added before the failure.
		return paramJson;
	}
	
	private void doGetTixingNotification() {
		
		// Built once in onCreate. The day stamp, sign and user id stay fixed for every tick while
		// the service lives.
		final JSONObject jsonpara = createTixingTaskParams();
		timer = new Timer();
		// First run is immediate, then every 60000 ms, on the Timer's own background thread rather
		// than the main thread.
		timer.schedule(new TimerTask() {
			 
				@Override
				public void run() {
					new NoticeArray(handlerNotice, cta).getData(5,jsonpara);

				}
			}, 0, 1*60*1000);

	}

	public void doAlarmTask() {
	}

	@Override
	public void onDestroy() {
		// Guards against onDestroy running when onCreate never scheduled the Timer.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
