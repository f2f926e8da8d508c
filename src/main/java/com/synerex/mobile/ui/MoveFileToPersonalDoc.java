/*
 * Asks a server, off the UI thread, to move a file into a user's personal documents. The
 * constructor stores the file and user ids, doInBackground builds a signed JSON request from them
 * and posts it, and the parsed reply reaches onPostExecute. A JSON or request failure yields null
 * instead.
 */
package com.synerex.mobile.ui;

import android.os.AsyncTask;

import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 面板移动文档到我的文档用的类
 */
public class MoveFileToPersonalDoc extends AsyncTask<Void, Void, JSONObject> {

	private String fileId;
	private String userId;

	public MoveFileToPersonalDoc(String fileId, String userId) {
		this.fileId = fileId;
		this.userId = userId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		// 生成签名start
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		// Day-precision local date, so the signature stays the same for a whole calendar day.
		String timestamp = simpleDateFormat.format(new Date());// 时间戳（格式为yyyyMMdd）
		String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());// 对时间戳进行base64加密
		// The signature is taken over the fixed prefix plus the plain date, not its Base64 form,
		// and the resulting digest string is then Base64-encoded.
		String sign_start = "server" + timestamp;// 签名（md5）：md5（key+时间戳）
		String sign_md5 = Util.md5(sign_start);
		String sign_base64 = Base64Utils.encode(sign_md5.getBytes());
		// 生成签名end
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp", timestamp_base64);
			paramJson.put("sign", sign_base64);
			paramJson.put("service_Type", "CFileService");
			paramJson.put("service_Method", "moveFileTomy");
			paramJson.put("id", userId);
			paramJson.put("fileId", fileId);
			paramJson.put("deviceType", "4");
			// A failed post or unparseable reply is printed and falls through to return null.
			try {
				return new JSONObject(
						ReqServer._postJson("http://www.service.example:12544", paramJson));
			} catch (Exception te) {
				te.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Null here means the request or its parsing failed.
		if (result != null) {
			try {
				result.getString("result").equals("0");
			} catch (JSONException e) {
			}
		}
	}

}
