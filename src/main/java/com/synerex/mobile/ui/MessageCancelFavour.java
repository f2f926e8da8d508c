/*
 * Sends a background "favourCancel" request to MessageService for the user and message given to
 * the constructor. It uses the same day-based timestamp and MD5 sign as the other requests. On the
 * UI thread a null response, from a JSON or request failure, shows a toast. A "0" result makes the
 * context, when it is a DynamicsActivity, reload through getDatas(1, 6). Callers construct it with
 * a context, user id and message id and then call execute().
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCancelFavour extends AsyncTask<Void, Void, JSONObject> {

	private Context context;
	private String userId;
	private String msgId;

	public MessageCancelFavour(Context context, String userId, String msgId) {
		this.context = context;
		this.userId = userId;
		this.msgId = msgId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Returns the parsed server response, or null if building the JSON, the request or parsing its
	 * reply throws.
	 */
	@Override
	protected JSONObject doInBackground(Void... params) {
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
		String formatTimestamp = s.format(new Date());
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());

		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "MessageService");
			paramJson.put("service_Method", "favourCancel");
			paramJson.put("id", this.userId);
			paramJson.put("msgId", this.msgId);
			paramJson.put("deviceType", "4");
			try {
				return new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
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
		// A non-null result that is not "0" is ignored silently, and a "0" result from a context
		// that is not a DynamicsActivity changes nothing on screen.
		if (result != null) {
			try {
				if (result.getString("result").equals("0")) {
					if (context instanceof DynamicsActivity) {

						DynamicsActivity daActivity = (DynamicsActivity) context;
						daActivity.getDatas(1, 6);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(context, "请求参数出错", Toast.LENGTH_SHORT).show();
		}
	}
}
