/*
 * Uploads one file as a multipart POST in the background, posts status notifications, and
 * refreshes the launching list screen on success. The constructor records the file length that the
 * progress listener divides by and prepares a notification builder. onPreExecute announces the
 * start, and doInBackground sends the file under the part name "uploadFile" to the first URL
 * argument, turning the reply into "1", "0" or null. onPostExecute maps that result to a success
 * or failure notification. All notifications share one id, so each replaces the one before.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.widget.RemoteViews;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.util.Util;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DocumentHttpMultipartUploadPost extends AsyncTask<String, Integer, String> {
	/**
	 * This is the notification id for every notify call, so the start, success and failure
	 * messages overwrite each other, even across separate instances of this task.
	 */
	private int uploadFlag = 100;
	private Notification messageNotification;
	private NotificationManager messageNotificatioManager;
	private File uploadFile;
	long totalSize;
	private Context activity;
	private AppContext ctx;
	private Notification.Builder mBuilder;

	public DocumentHttpMultipartUploadPost(Context activity, File uploadFileArg) {
		this.activity = activity;
		uploadFile = uploadFileArg;
		totalSize = uploadFile.length();
		ctx = (AppContext) activity.getApplicationContext();
		messageNotificatioManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new Notification.Builder(activity).setSmallIcon(R.drawable.icon);
		
		try {// ，此处解决办法捕捉到异常时再初始化对象，但是根本原因是系统的raw版本太低，如果无法升级，则可以作如下处理：
			messageNotification = mBuilder.build();
		} catch (NoSuchMethodError e) {
			messageNotification = new Notification();
		 }
		//build()是API16才引入的
		//如果要求支持API16以下， 应该使用getNotification()
		messageNotification.contentView = new RemoteViews(ctx.getPackageName(), R.layout.notification);
		// The progress view built here is lost once onPreExecute calls showNotification, which
		// replaces messageNotification with a freshly built notification that lacks it.
		messageNotification.contentView.setProgressBar(R.id.pb, 100, 0, false);
	}

	protected void onPreExecute() {
		showNotification(this.ctx, "正在上传文件:" + uploadFile.getName());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected String doInBackground(String... urls) {
		String result = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		// 允许在当前线程中进行网络操作
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		HttpPost httpPost = new HttpPost(urls[0]);
		try {
			MyMultipartEntity mpEntity = new MyMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
					Charset.forName(HTTP.UTF_8));
			mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener() {
				@Override
				public void transferred(long num) {
					// This is the percentage of the length measured at construction: 512000 of
					// 1024000 bytes gives 50. For a zero-length file this integer division throws
					// ArithmeticException.
					int progress = (int) ((num * 100l) / totalSize);
					publishProgress(progress, (int) num);
				}
			});
			mpEntity.addPart("uploadFile", new FileBody(uploadFile));
			// 设置待提交文件
			httpPost.setEntity(mpEntity);
			HttpResponse response = httpclient.execute(httpPost);
			String serverResponse = EntityUtils.toString(response.getEntity());
			JSONObject json = new JSONObject(serverResponse);
			// 解析上传返回Json
			String r_reason = json.getString("result");
			int statusCode = response.getStatusLine().getStatusCode();
			// Success needs both HTTP 200 and a JSON "result" field equal to "0". A non-JSON body,
			// a missing field or any network error lands in the catch and leaves result null,
			// which onPostExecute treats the same as "0".
			if (statusCode == 200 && r_reason.equals("0")) {
				result = "1";
			} else {
				result = "0";
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}

	@Override
	protected void onPostExecute(String result) {
		// 如果状态码为1，则上传成功
		if ("1".equals(result)) {
			// This is a static counter reached through Util, and it goes up once per successful
			// upload.
			++Util.docuploadFileCount;
			showNotification(this.ctx, "文件:" + uploadFile.getName() + "上传成功");
			// Only the three listed activity types reload their lists with getDatas(1, 5); any
			// other Context gets only the notification.
			if (activity instanceof DocumentFolderActivity) {
				((DocumentFolderActivity) activity).getDatas(1, 5);
			} else if (activity instanceof DocumentTrainActivity) {
				((DocumentTrainActivity) activity).getDatas(1, 5);
			} else if (activity instanceof DocumentPersonActivity) {
				((DocumentPersonActivity) activity).getDatas(1, 5);
			}
		} else {
			showNotification(this.ctx, "文件:" + uploadFile.getName() + "上传失败");
		}
	}

	// 显示Notification
	@SuppressWarnings("deprecation")
	public void showNotification(Context context, String message) {
		
		// The builder is reused across calls, so each call overwrites the title and text set by
		// the previous one.
		if(mBuilder==null){
		mBuilder = new Notification.Builder(activity).setSmallIcon(R.drawable.icon);}
		
		try {// ，此处解决办法捕捉到异常时再初始化对象，但是根本原因是系统的raw版本太低，如果无法升级，则可以作如下处理：
			messageNotification = mBuilder.setContentTitle(context.getResources().getString(R.string.app_name))
					.setContentText(message).build();
		} catch (NoSuchMethodError e) {
			messageNotification = new Notification();
		}
		//build()是API16才引入的
		//如果要求支持API16以下， 应该使用getNotification()
		
		
		messageNotification.tickerText = message;
		// These defaults are added to a notification built fresh in this call, so sound, vibration
		// and lights fire for every message.
		messageNotification.defaults |=Notification.DEFAULT_SOUND;   //添加声音提示
		messageNotification.defaults |=Notification.DEFAULT_VIBRATE;  //添加振动
		messageNotification.defaults |=Notification.DEFAULT_LIGHTS; //添加呼吸灯闪烁
		messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;//设置该标记 点击通知推拉可以使通知消失
	    messageNotification.flags |= Notification.FLAG_NO_CLEAR;   //设置该标记 点击alearm 和  clear all按钮 ，通知推拉不能被删除
		messageNotification.flags |=Notification.FLAG_INSISTENT;
		messageNotification.flags =Notification.FLAG_AUTO_CANCEL;// 只保留点击后通知消失的标记
		messageNotificatioManager.notify(uploadFlag, messageNotification);
		
		
	}

}
