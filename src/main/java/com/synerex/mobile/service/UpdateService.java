/*
 * Downloads an update package from the URL in the start intent to a fixed file on external
 * storage. It shows progress in a notification and then opens the package installer.
 * onStartCommand reads the extras, prepares the notification manager and builder, and starts a
 * worker thread running UpdateRunnable. That thread calls downloadUpdateFile, which streams the
 * response to the file and rebuilds the notification after each buffer. Afterwards it posts
 * DOWNLOAD_COMPLETE or DOWNLOAD_FAIL to updateHandler, which runs on the thread that created the
 * service. Each message that handler receives stops the service.
 */
package com.synerex.mobile.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.synerex.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

@TargetApi(11)
@SuppressLint("NewApi")
public class UpdateService extends Service {
	private File updateFile = null;
	private Notification.Builder mBuilder;
	private String downloadurl;
	private String titlename;
	/** 通知栏 **/
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	/** 通知栏跳转Intent **/
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	private static final int DOWNLOAD_COMPLETE = 1;
	private static final int DOWNLOAD_FAIL = 2;

	/**
	 * A fixed name, so each download overwrites the same file in the external storage root.
	 */
	public static final String UPDATE_SAVENAME = "cootask.apk";

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both extras are read here without checks; the title is only used until the first
		// progress update.
		titlename = intent.getStringExtra("titlename");
		downloadurl = intent.getStringExtra("downloadurl");
		updateFile = new File(Environment.getExternalStorageDirectory(),
				UPDATE_SAVENAME);
		updateNotificationManager = (NotificationManager) this
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		updateIntent = new Intent();
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0);
		mBuilder = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(titlename).setContentIntent(updatePendingIntent);
		// The download loop replaces this object with fresh builds, so the ticker, auto-cancel and
		// lights set below last only until the first progress update.
		updateNotification = mBuilder.build();
		// 设置通知显示的参数
		updateNotification.tickerText = "库塔思";
		updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		updateNotification.defaults = Notification.DEFAULT_LIGHTS;

		new Thread(new UpdateRunnable()).start();// 这个是下载的重点，是下载的过程
		Toast.makeText(this, "正在下载 ...", Toast.LENGTH_SHORT).show();
		// START_NOT_STICKY: if the process is killed, the system does not restart the service.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	// 下载更新文件
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public long downloadUpdateFile(String downloadUrl, File saveFile)
			throws Exception {
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		double fileSizeMb = 0;

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection
					.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			updateTotalSize = httpConnection.getContentLength();
			// Bytes to MB rounded half-up to two places, e.g. 3,500,000 bytes gives 3.3378… and
			// then 3.34.
			double fileSize = updateTotalSize / 1024.0 / 1024.0;
			BigDecimal bg = new BigDecimal(fileSize);
			fileSizeMb = bg.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();

			// Only 404 is rejected explicitly here; the exception goes up to UpdateRunnable, which
			// reports a failure.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			// false truncates any existing file rather than appending to it.
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;

			if (mBuilder == null)
				mBuilder = new Notification.Builder(this)
						.setSmallIcon(android.R.drawable.stat_sys_download);
			Intent updateIntent = new Intent();
			PendingIntent updatePendingIntent = PendingIntent.getActivity(this,
					0, updateIntent, 0);

			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// Cumulative percentage, e.g. 2,048,000 of 4,096,000 bytes gives 50.
				int percent = (int) (totalSize * 100 / updateTotalSize);
				if (percent == 100) {
					// At 100% the icon switches to the finished download icon before the final
					// rebuild.
					mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
					updateNotification = mBuilder.build();
				}
				mBuilder
						.setContentTitle("正在下载")
						.setContentText(
								"文件大小：" + fileSizeMb + "MB 下载进度：" + percent + "%")
						.setContentIntent(updatePendingIntent);
				updateNotification = mBuilder.build();
				// The id R.string.app_name makes each update replace the same entry; the
				// completion path cancels it by the same id.
				updateNotificationManager.notify(R.string.app_name,
						updateNotification);

			}
			return totalSize;
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	class UpdateRunnable implements Runnable {
		public void run() {
			long filesize = 0;
			try {
				// The file is deleted or created beforehand; either way, the stream opened later
				// writes it from scratch.
				if (updateFile.exists()) {
					updateFile.delete();
				} else {
					updateFile.createNewFile();
				}
				filesize = downloadUpdateFile(downloadurl, updateFile);
				// A download of zero bytes sends no message, so the handler neither installs nor
				// stops the service.
				if (filesize > 0) {
					Message message = new Message();
					message.what = UpdateService.DOWNLOAD_COMPLETE;
					updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Message message = new Message();
				message.what = UpdateService.DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}

	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// 打开下载的安装包进行安装
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				// Needed because the activity is started from a service, not from an activity.
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				startActivity(installIntent);
				updateNotificationManager.cancel(R.string.app_name);
				UpdateService.this.stopSelf();
				break;
			case DOWNLOAD_FAIL:
				// The last built notification is re-posted with sound under id 0, a different id
				// from the progress entry, which stays visible.
				updateNotification.defaults = Notification.DEFAULT_SOUND;
				updateNotificationManager.notify(0, updateNotification);
				UpdateService.this.stopSelf();
				break;
			default:
				UpdateService.this.stopSelf();
				break;
			}
		}
	};
}
