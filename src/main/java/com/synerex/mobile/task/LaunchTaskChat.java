/*
 * Creates a group chat for a task through three server calls run one after another. The outer task
 * asks the user service to create the group. On success it opens ChatActivity with the server's
 * group id and the caller's IM group id, finishes the calling activity, and starts
 * CommitHuanxinGroupToServer. That task records the pairing of the two ids with the user service
 * and, only if it succeeds, starts CommitTaskRelatedToServer, which links the group to taskId
 * through the task service. Both inner classes are non-static, so the last one reads taskId from
 * the outer instance.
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

/**
 * 创建群聊
 */
public class LaunchTaskChat extends AsyncTask<Void, Void, JSONObject> {

	private Activity activity;
	private String groupName;
	private String partIds;
	private String taskId;
	private AppContext cta;
	private WaitDialog waitDlg;
	private String imGroupId;
	private String groupHeadsIds;

	/**
	 * The constructor shows the wait dialog at once, so the task must be built on the UI thread;
	 * onPostExecute closes the dialog whatever the outcome.
	 */
	public LaunchTaskChat(Activity activity, String groupname, String partids, String imgroupid, String groupheads, String taskid) {
		this.activity = activity;
		groupName = groupname;
		partIds = partids;
		imGroupId = imgroupid;
		groupHeadsIds = groupheads;
		taskId = taskid;
		cta = (AppContext) activity.getApplicationContext();
		if (waitDlg == null) {
			waitDlg = new WaitDialog(this.activity);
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
			paramJson.put("service_Type", "UserService");
			paramJson.put("service_Method", "createGroup");
			// Only the user id, group name and participant ids are sent here; imGroupId and the
			// head ids are kept for the chat screen and the later calls.
			paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
			paramJson.put("groupname", groupName);
			paramJson.put("partIds", partIds);
			try {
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
		// Closing first ensures the dialog is gone on every path below, including the early return
		// for a null reply.
		if (waitDlg.isShowing()) {
			waitDlg.close();
		}
		// A null reply, a code other than "0", and a missing result or groupId key all end in the
		// same failure toast and leave the activity open.
		if (null == result) {
			Toast.makeText(activity, "发起群聊失败", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			String resultCode = result.getString("result");
			if (resultCode.equals("0")) {
				// groupId is the server's own id for the new group, separate from the imGroupId
				// passed in by the caller; both go to ChatActivity and to the follow-up calls.
				String groupId = result.getString("groupId");
				if (waitDlg.isShowing()) {
					waitDlg.close();
				}
				Toast.makeText(activity, "添加群组成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(activity, ChatActivity.class);
				intent.putExtra("groupId_local", groupId);
				intent.putExtra("chatType", 2);
				intent.putExtra("groupId", imGroupId);
				intent.putExtra("groupHeads", groupHeadsIds);
				activity.startActivity(intent);
				// The activity is finished right after the chat starts, so the follow-up tasks run
				// with no screen to report to and show nothing.
				activity.finish();
				new CommitHuanxinGroupToServer(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), groupId, imGroupId).execute();
			} else {
				Toast.makeText(activity, "发起群聊失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(activity, "发起群聊失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Second step of the chain: reports the new group's id pair to the user service under
	 * setGroupStatus.
	 */
	class CommitHuanxinGroupToServer extends AsyncTask<Void, Void, JSONObject> {

		private String userId;
		private String groupId;
		private String imGroupId;

		public CommitHuanxinGroupToServer(String userid, String groupId, String imGroupId) {
			userId = userid;
			this.groupId = groupId;
			this.imGroupId = imGroupId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Each call builds its own timestamp and sign from the current date, so a chain that
			// crosses midnight signs its later calls with the new day.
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
				paramJson.put("service_Type", "UserService");
				paramJson.put("service_Method", "setGroupStatus");
				paramJson.put("id", userId);
				paramJson.put("groupId", groupId);
				paramJson.put("imGroupId", imGroupId);
				try {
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
			if (null == result)
				return;
			try {
				String resultCode = result.getString("result");
				if (resultCode.equals("0")) {
					// The task-link call is made only after this one returns "0"; a failure here
					// ends the chain silently, and the task is never linked.
					new CommitTaskRelatedToServer(userId, groupId, imGroupId).execute();
				}
			} catch (JSONException e) {
			}
		}

	}

	/**
	 * Last step: sends the same ids plus the outer taskId to the task service under
	 * setGroupStatus; its reply is parsed but changes nothing.
	 */
	class CommitTaskRelatedToServer extends AsyncTask<Void, Void, JSONObject> {

		private String userId;
		private String groupId;
		private String imGroupId;

		public CommitTaskRelatedToServer(String userid, String groupId, String imGroupId) {
			userId = userid;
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
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "TaskService");
				paramJson.put("service_Method", "setGroupStatus");
				paramJson.put("id", userId);
				paramJson.put("groupId", groupId);
				paramJson.put("imGroupId", imGroupId);
				paramJson.put("taskId", taskId);
				try {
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
			if (null == result)
				return;
			try {
				String resultCode = result.getString("result");
				if (resultCode.equals("0")) {
				}
			} catch (JSONException e) {
			}
		}

	}

}
