/*
 * Registers a meeting-related group chat with the server in two chained requests. The outer task
 * posts UserService setGroupStatus with the user, server group and IM group ids. Only when that
 * reply's result is "0" does onPostExecute start the nested CommitMeetingRelatedToServer task,
 * which posts the same ids plus the outer objectId to MettingRoomService. Both requests use the
 * same date-based sign, and neither shows anything to the user.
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

public class CommitMeetingChatToServer extends AsyncTask<Void, Void, JSONObject> {

	private String userId;
	private String groupId;
	private String imGroupId;
	/**
	 * Not used by the outer request; the inner task reads it through its enclosing instance.
	 */
	private String objectId;

	public CommitMeetingChatToServer(String userid, String groupId,
			String imGroupId, String objectId) {
		this.userId = userid;
		this.groupId = groupId;
		this.imGroupId = imGroupId;
		this.objectId = objectId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		// Date-only timestamp: the sign is Base64 of the MD5 string of "server" plus yyyyMMdd, so
		// it changes once per day.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String formatTimestamp = dateFormat.format(new Date());
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
				.getBytes());
		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "UserService");
			paramJson.put("service_Method", "setGroupStatus");
			paramJson.put("id", userId);
			paramJson.put("groupId", groupId);
			paramJson.put("imGroupId", imGroupId);

			// A network or parse failure returns null, which makes onPostExecute skip the second
			// request.
			try {
				return new JSONObject(ReqServer
						._postJson("http://server.example:12544", paramJson));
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
				// The second request is chained only on a "0" result; a missing key is swallowed
				// by the empty catch.
				if (result.getString("result").equals("0")) {

					new CommitMeetingRelatedToServer(userId, groupId, imGroupId)
							.execute();
				}

			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Non-static inner class, so it can read objectId from the CommitMeetingChatToServer that
	 * created it.
	 */
	class CommitMeetingRelatedToServer extends
			AsyncTask<Void, Void, JSONObject> {

		private String userId;
		private String groupId;
		private String imGroupId;

		public CommitMeetingRelatedToServer(String userid, String groupId,
				String imGroupId) {
			this.userId = userid;
			this.groupId = groupId;
			this.imGroupId = imGroupId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = dateFormat.format(new Date());
			String formatTimestamp_base64 = Base64Utils
					.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				// Same method name as the first request, but addressed to the meeting service and
				// carrying objectId.
				paramJson.put("service_Type", "MettingRoomService");
				paramJson.put("service_Method", "setGroupStatus");
				paramJson.put("id", userId);
				paramJson.put("groupId", groupId);
				paramJson.put("imGroupId", imGroupId);
				paramJson.put("objectId", objectId);

				try {
					return new JSONObject(ReqServer
							._postJson("http://server.example:12544", paramJson));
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
					result.getString("result").equals("0");
				} catch (JSONException e) {
				}
			}

		}

	}
}
