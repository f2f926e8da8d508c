/*
 * Uploads stored user action logs to the server in batches of up to 20 and clears the local log
 * table after the upload. doInBackground converts each UserLog into a JSON object and posts the
 * full batches first, then one final partial batch. It returns "0" when it reaches the end without
 * an exception. onPostExecute calls the DAO's deleteUserLog for any non-null result, so the logs
 * are kept only when the list is null or an exception cut the upload short.
 */
package com.synerex.mobile.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommitOpetationLogtask extends AsyncTask<Void, Void, String> {

	private AppContext context;
	List<UserLog> userLogs;
	/**
	 * Used only after the upload, to delete the stored logs.
	 */
	private UserLogDao dao_loacl;

	public CommitOpetationLogtask(AppContext context, List<UserLog> userLogs,
			UserLogDao dao) {
		this.context = context;
		this.userLogs = userLogs;
		dao_loacl = dao;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = dateFormat.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "UserActionLogService");
			paramJson.put("service_Method", "userActionLog");
			JSONArray jsonarray;
			// A null list skips every post and returns null, so nothing is deleted.
			if (userLogs != null) {
				// logs are sent in batches of 20, then the remainder
				int div = userLogs.size() / 20;
				for (int j = 0; j < div && userLogs.size() >= 20; j++) {
					List<UserLog> tempLogs = userLogs.subList(j * 20, j * 20 + 20);
					jsonarray = new JSONArray();
					for (int i = 0; i < tempLogs.size(); i++) {
						JSONObject obj = new JSONObject();
						UserLog userLog = tempLogs.get(i);
						obj.put("code", userLog.getCode());
						obj.put("codeName", userLog.getCodeName());
						obj.put("userId", userLog.getUserId());
						obj.put("username", userLog.getUsername());
						obj.put("startDate", userLog.getStartDate());
						obj.put("endDate", userLog.getEndDate());
						obj.put("result", userLog.getResult());
						if (!TextUtils.isEmpty(userLog.getRemark()))
							obj.put("remark", userLog.getRemark());
						if (!TextUtils.isEmpty(userLog.getContent()))
							obj.put("content", userLog.getContent());
						obj.put("deviceType", userLog.getDeviceType());
						jsonarray.put(obj);

					}
					// paramJson is reused, so each put replaces the previous batch's list and
					// count; the sign fields stay the same.
					paramJson.put("userActionList", jsonarray);
					paramJson.put("userActionListCount", String.valueOf(jsonarray.length()));
					// The reply is not read; an exception from any post skips the remaining
					// batches and leads to a null result.
					ReqServer._postJson("http://server.example:12544", paramJson);
					for (int h = 0; h < 5000; h++);
				}

				// The remainder after the full batches; 40 logs give mod 0, and the method returns
				// "0" without a further post.
				int mod = userLogs.size() - div * 20;
				if (mod > 0) {
					jsonarray = new JSONArray();
					for (int i = 0; i < mod; i++) {
						JSONObject obj = new JSONObject();
						UserLog userLog = userLogs.get(div * 20 + i);
						obj.put("code", userLog.getCode());
						obj.put("codeName", userLog.getCodeName());
						obj.put("userId", userLog.getUserId());
						obj.put("username", userLog.getUsername());
						obj.put("startDate", userLog.getStartDate());
						obj.put("endDate", userLog.getEndDate());
						obj.put("result", userLog.getResult());
						if (!TextUtils.isEmpty(userLog.getRemark()))
							obj.put("remark", userLog.getRemark());
						if (!TextUtils.isEmpty(userLog.getContent()))
							obj.put("content", userLog.getContent());
						obj.put("deviceType", userLog.getDeviceType());
						jsonarray.put(obj);

					}
					paramJson.put("userActionList", jsonarray);
					paramJson.put("userActionListCount", String.valueOf(jsonarray.length()));
					ReqServer._postJson("http://server.example:12544", paramJson);
					return "0";
				}
				return "0";
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Both branches delete, so any non-null result clears the local logs.
		if (result != null) {
			if (result.equals("0")) {
				dao_loacl.deleteUserLog();
			} else {
				dao_loacl.deleteUserLog();
			}
		}
	}
}
