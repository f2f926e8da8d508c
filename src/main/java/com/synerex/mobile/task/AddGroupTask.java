/*
 * Creates a group chat on the server and, if that succeeds, opens the chat screen and sends a
 * second request that links the new server group to its IM group. The constructor shows a wait
 * dialog straight away, so the task should be executed soon after it is built. doInBackground
 * posts a signed createGroup request. onPostExecute closes the dialog on every path and shows a
 * toast. On success it also starts ChatActivity and runs the nested CommitHuanxinGroupToServer
 * task with the group id returned by the server.
 */
package com.synerex.mobile.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.ui.ChatActivity;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupTask extends AsyncTask<Void, Void, JSONObject> {

	/**
	 * IM-side group id; it is not sent with createGroup and is only passed on to ChatActivity and
	 * to the follow-up request.
	 */
	private String imGroupId;

	private Activity activity;

	private String groupName;

	private String partIds;

	/**
	 * Handed to ChatActivity unchanged as the "groupHeads" extra.
	 */
	private String groupHeadsIds;
	
	private WaitDialog waitDlg;
	
	private AppContext cta;
	
	/**
	 * The activity's application context must be an AppContext, or the cast throws; the dialog
	 * appears here, before execute is called.
	 */
	public AddGroupTask(Activity acti, String groupname, String partIds, String imGroupId, String groupHeadsIds) {
		this.activity = acti;
		this.groupName = groupname;
		this.partIds = partIds;
		this.imGroupId = imGroupId;
		this.groupHeadsIds = groupHeadsIds;
		cta = (AppContext) acti.getApplicationContext();
		
		if (waitDlg == null) {
			waitDlg = new WaitDialog(activity);
			waitDlg.setStyle(1);
		}
		waitDlg.setText("正在发起群聊，请稍等");
		waitDlg.show();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		JSONObject object = null;
		// The timestamp has day granularity, so every request made on the same calendar day
		// carries the same Base64 date and the same sign (Base64 of the MD5 string of "server"
		// plus that date).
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
			paramJson.put("service_Method", "createGroup");
			// If no login id is stored, an empty id is sent instead of failing locally.
			paramJson.put("id", cta.sharedPreferences.getString(
					cta.LOGIN_USER_ID, ""));
			paramJson.put("groupname", groupName);
			paramJson.put("partIds", partIds);

			// A failed post or an unparsable reply lands in the catch, leaving object null so
			// onPostExecute only closes the dialog.
			object = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));

		} catch (Exception e) {
			e.printStackTrace();
			if (waitDlg.isShowing())
				waitDlg.close();
		}
		return object;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (result != null) {
			try {
				// Only the string "0" counts as success; any other value shows the failure toast,
				// and a missing key goes to the JSONException branch with the same toast.
				if (result.getString("result").equals("0")) {
					String groupId = result.getString("groupId");
					if (waitDlg.isShowing())
						waitDlg.close();
					Toast.makeText(activity, "添加群组成功", Toast.LENGTH_SHORT).show();

					// The chat screen gets both ids: "groupId_local" is the server id from the
					// reply and "groupId" is the IM id from the constructor.
					Intent intent = new Intent(activity, ChatActivity.class);
					intent.putExtra("groupId_local", groupId);
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId", imGroupId);
					intent.putExtra("groupHeads", groupHeadsIds);
					activity.startActivity(intent);
					// Runs after the chat screen has been launched, and only when the server
					// returned a group id.
					new CommitHuanxinGroupToServer(
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_ID, ""), groupId, imGroupId).execute();
				} else {
					if (waitDlg.isShowing())
						waitDlg.close();
					Toast.makeText(activity, "添加群组失败", Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				if (waitDlg.isShowing())
					waitDlg.close();
				Toast.makeText(activity, "添加群组失败", Toast.LENGTH_SHORT).show();
			}

		} else {
			if (waitDlg.isShowing())
				waitDlg.close();
		}
	}

	/**
	 * Non-static inner task that posts setGroupStatus under UserService, linking the server group
	 * id to the IM group id for the given user.
	 */
	class CommitHuanxinGroupToServer extends AsyncTask<Void, Void, JSONObject> {

		private String userId;
		private String groupId;
		private String imGroupId;

		public CommitHuanxinGroupToServer(String userid, String groupId,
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
				paramJson.put("service_Type", "UserService");
				paramJson.put("service_Method", "setGroupStatus");
				paramJson.put("id", userId);
				paramJson.put("groupId", groupId);
				paramJson.put("imGroupId", imGroupId);

				// A network or parse failure returns null here; the outer catch covers
				// JSONException from building the parameters.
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
			if (result != null) {
				try {
					result.getString("result").equals("0");
				} catch (JSONException e) {
				}
			}
		}

	}

}
