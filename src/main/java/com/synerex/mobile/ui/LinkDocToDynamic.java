/*
 * Sends one CFileService moveMyFileUp request off the main thread with the message id, user id and
 * file id passed to the constructor. doInBackground adds the current date as a Base64 timestamp
 * and a sign built from the MD5 of a fixed prefix plus that date. It returns the parsed reply, or
 * null when building, sending or parsing the request fails.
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
 * 文档关联到协作
 */
public class LinkDocToDynamic extends AsyncTask<Void, Void, JSONObject>{

	private String msgId_var;
	private String fileId_var;
	private String userId_var;
	public LinkDocToDynamic(String msgid,String fileId,String userid){
		msgId_var = msgid;
		fileId_var = fileId;
		userId_var = userid;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected JSONObject doInBackground(Void... params) {
			// The timestamp has day resolution, so every call on the same date sends the same
			// timestamp and sign.
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String timeStamp = s.format(new Date());
			String timeStamp_base64 = Base64Utils.encode(timeStamp.getBytes());
			String sign_start = "server"+timeStamp;
			String sign_md5 = Util.md5(sign_start);
			String sign_base64 = Base64Utils.encode(sign_md5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", timeStamp_base64);
				paramJson.put("sign", sign_base64);
				paramJson.put("service_Type", "CFileService");
				paramJson.put("service_Method", "moveMyFileUp");
				paramJson.put("msgId", msgId_var);
				paramJson.put("id", userId_var);
				paramJson.put("fileId", fileId_var);
				try {
					// A failure in the post or in parsing the reply is caught here and ends in a
					// null result.
					return new JSONObject(ReqServer._postJson("http://www.server.example:12544", paramJson));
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
		if(result != null){
			try {
				result.getString("result").equals("0");
			} catch (JSONException e) {
			}
		}
	}
}
