/*
 * Posts one request in the background to the meeting-room service, asking it to move one of the
 * user's files up into the meeting given at construction. The request carries a date-based
 * timestamp and sign, and the parsed JSON reply goes to onPostExecute, which reads only the result
 * code and shows nothing to the user.
 */
package com.synerex.mobile.task;

import android.os.AsyncTask;

import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 复制会议资料
 */
public class CopyMeetingfile extends AsyncTask<Void, Void, JSONObject> {
	
	private String meetingId;
	private String fileId;
	private String userId;
	
	public CopyMeetingfile(String taskid, String fileId, String userid){
		meetingId = taskid;
		this.fileId = fileId;
		userId = userid;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected JSONObject doInBackground(Void... params) {
		// Both timestamp and sign come from today's date in yyyyMMdd form: the timestamp is the
		// Base64 of the date, and the sign is the Base64 of the Util.md5 digest of a fixed prefix
		// joined to that date, so every request made on one day carries the same pair.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String formatTimestamp = dateFormat.format(new Date());
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());
		
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "MettingRoomService");
			paramJson.put("service_Method", "moveMyFileUp");
			paramJson.put("objectId", meetingId);
			paramJson.put("id", userId);
			paramJson.put("fileId", fileId);
			try {
				// Any network or parse failure lands in the catch below and yields null, and
				// onPostExecute then returns at once.
				String result = ReqServer._postJson("http://server.example:12544", paramJson);
				return new JSONObject(result);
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
		if(null == result)
			return;
		try {
			String resultCode = result.getString("result");
			if(resultCode.equals("0")){
			}
		} catch (JSONException e) {
		}
	}
	
}
