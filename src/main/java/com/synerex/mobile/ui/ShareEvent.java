/*
 * Background task that asks the server for a share QR code for one event. On success it opens a
 * ShareLinkDialog with the event name, that code and a short description built from the end date.
 * The requesting user id is read from the application's shared preferences when the task is built,
 * and a missing stored id becomes an empty string. Each failure is shown as a toast.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareEvent extends AsyncTask<Void, Void, JSONObject> {

	private AppContext cta;
	private String userId;

	private Activity activity;

	private String name;
	private String eventId;
	private String endDate;

	/**
	 * act's application context must be an AppContext; act itself is kept for building the dialog.
	 */
	public ShareEvent(Activity act, String eventId, String name, String endData) {

		activity = act;
		cta = (AppContext) act.getApplicationContext();
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		this.name = name;
		this.eventId = eventId;
		this.endDate = endData;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
		String formatTimestamp = s.format(new Date());
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
				.getBytes());
		// Same signing as the other service calls: Base64 of the date, and Base64 of the md5 of
		// the prefix plus the date.
		String sign_start = "server" + formatTimestamp;
		String sign_md5 = Util.md5(sign_start);
		String sign_base64 = Base64Utils.encode(sign_md5.getBytes());
		JSONObject paramJson = new JSONObject();

		try {
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", sign_base64);
			paramJson.put("service_Type", "ActivitySearchService");
			paramJson
					.put("service_Method",
							"qrcode");
			paramJson.put("id", userId);
			paramJson.put("activityId", eventId);
			// A failed request returns null instead of throwing, and onPostExecute reports that as
			// a parameter error toast.
			try {
				return new JSONObject(ReqServer._postJson("http://api.example:12544", paramJson));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (result != null) {
			try {
				// A result code other than "0" is dropped with no message; an empty qrcode shows a
				// toast instead of the dialog.
				if (result.getString("result").equals("0")) {

					String qrcode = result.getString("qrcode");
					if (!qrcode.equals("")) {

						StringBuilder sb_desc = new StringBuilder();
						sb_desc.append("时间:");
						// An end date containing the sentinel string is shown as unlimited;
						// otherwise its first 16 characters are kept, e.g. "yyyy-MM-dd HH:mm:ss"
						// is cut to minutes.
						if (endDate != null && endDate.indexOf("2050-01-01 00:00:00") > -1) {
							sb_desc.append("无限期");
						} else {
							sb_desc.append(endDate.substring(0, 16));
						}
						sb_desc.append("\n");
						sb_desc.append("马上报名!");
						String desc = sb_desc.toString();

						ShareLinkDialog dialog = new ShareLinkDialog(activity,
								R.style.customDialog, R.layout.share_doc,
								name, qrcode, "2", desc);
						dialog.show();
					} else {
						Toast.makeText(cta, "暂未获取到分享链接地址", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				// Any exception while reading the result or building the text, such as a missing
				// key, ends in the QR failure toast.
				Toast.makeText(cta, "生成二维码失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(cta, "请求参数出错", Toast.LENGTH_SHORT).show();
		}
	}
}
