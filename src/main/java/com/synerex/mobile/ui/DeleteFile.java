/*
 * Asks the server to delete one file on a background thread and reports the outcome on the UI
 * thread. doInBackground builds a signed JSON request from the user id and file id and posts it,
 * returning null on any failure. onPostExecute shows a toast and, when the server answers "0",
 * reloads the list of the document activity that started the task.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFile extends AsyncTask<Void, Void, JSONObject>{
	private Activity content;
	private String fileId;
	private String userId;
	
	public DeleteFile(Activity content, String userId, String fileId) {
		super();
		this.content = content;
		this.userId=userId;
		this.fileId = fileId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(Void... params) {

		// The eight-digit yyyyMMdd string is sent Base64-encoded as the timestamp and also goes
		// into the signature, so both change once per calendar day.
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
			paramJson.put("service_Type", "CFileService");
			paramJson.put("service_Method", "cfileDelete");
			paramJson.put("id", userId);// 用户id
			paramJson.put("fileId", fileId);
			paramJson.put("deviceType", "4");// 设备类型
			try {
				return new JSONObject(ReqServer._postJson(
						"http://www.api-host.example:12544", paramJson));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when filling the JSON or the request fails; onPostExecute treats null as a
		// request error.
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (result!=null) {
			try {
				if (result.getString("result").equals("0")) {
					Toast.makeText(content, "删除成功", Toast.LENGTH_SHORT).show();
					// Identity checks against each activity's static activity field pick the
					// screen to reload; if content matches none, only the toast appears.
					if (content==DocumentPersonActivity.activity) {
						((DocumentPersonActivity)content).getDatas(1, 6);
					}else if (content==DocumentTrainActivity.activity) {
						((DocumentTrainActivity)content).getDatas(1, 6);
					}else if (content==DocumentShareActivity.activity) {
						((DocumentShareActivity)content).getDatas(1, 6);
					}else if (content==DocumentFolderActivity.activity) {
						((DocumentFolderActivity)content).getDatas(1, 6);
					}
				}
			} catch (JSONException e) {
				// Thrown when the reply has no "result" string; any result other than "0" shows
				// nothing.
				Toast.makeText(content, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(content, "请求参数出错", Toast.LENGTH_SHORT).show();
		}
	}

	
}
