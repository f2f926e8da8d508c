/*
 * Sends a request to create a folder for a user, optionally inside a parent folder and with a
 * share flag, and on success refreshes the document screen that launched it. onPreExecute shows a
 * progress dialog. doInBackground builds and posts a signed JSON request and returns the parsed
 * reply, or null. onPostExecute closes the dialog and chooses a message from that reply.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNewFolder extends AsyncTask<Void, Void, JSONObject> {

	private Activity content;
	private String userId;
	private String foldername;
	private String fileFolderId;
	private int tag;
	private ProgressDialog createFolderDialog;

	public CreateNewFolder(Activity activity, String userId, String foldername,
			String fileFolderId, int tag) {
		this.content = activity;
		this.userId = userId;
		this.foldername = foldername;
		this.fileFolderId = fileFolderId;
		this.tag = tag;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (createFolderDialog == null) {
			createFolderDialog = new ProgressDialog(content);
			createFolderDialog.setMessage("正在新建文件夹...");
		}
		createFolderDialog.show();
	}

	// 需要生产一个新的文件夹
	@Override
	protected JSONObject doInBackground(Void... params) {

		// The timestamp holds only the date, as eight digits in year-month-day order, so the sign
		// derived from it stays the same for a whole day.
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
		// 得到精确到天的时间戳
		String formatTimestamp = s.format(new Date());
		// 经过BASE64编码的 timestamp
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
				.getBytes());
		// 服务器和客服端双签证，并进行MD5加密
		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());

		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "CFileService");// 服务逻辑类
			paramJson.put("service_Method", "addFolder");// 服务方法
			paramJson.put("id", userId);
			paramJson.put("fileFolderName", foldername);

			// A tag of 20 sends isshare "0" and 21 sends "1"; any other value leaves isshare out.
			if (tag == 20) {
				paramJson.put("isshare", "0");
			} else if (tag == 21) {
				paramJson.put("isshare", "1");
			}

			// A null or empty id means no parent folder is sent.
			if (fileFolderId != null && !fileFolderId.equals("")) {
				paramJson.put("fileFolderId", fileFolderId);
			}
			paramJson.put("deviceType", "4");
			try {
				return new JSONObject(
						ReqServer._postJson(
								"http://api.server.example:12544",
								paramJson));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached when building the JSON, sending the request or parsing its reply throws;
		// onPostExecute reports null as a request error.
		return null;
	}

	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		if (createFolderDialog != null) {
			createFolderDialog.dismiss();
		}
		if (result != null) {
			try {
				// A non-"0" result shows no message and refreshes nothing; a reply without a
				// result field throws and shows the failure message instead.
				if (result.getString("result").equals("0")) {
					// On success the launching activity is matched by identity against each
					// screen's static activity field and reloaded with getDatas(1, 6); an
					// unmatched activity gets only this toast.
					Toast.makeText(content, "创建文件夹成功", Toast.LENGTH_SHORT).show();
					// 刷新当前页面
					if (content == DocumentPersonActivity.activity) {
						((DocumentPersonActivity) content).getDatas(1, 6);
					} else if (content == DocumentTrainActivity.activity) {
						((DocumentTrainActivity) content).getDatas(1, 6);
					} else if (content == DocumentShareActivity.activity) {
						((DocumentShareActivity) content).getDatas(1, 6);
					} else if (content == DocumentFolderActivity.activity) {
						((DocumentFolderActivity) content).getDatas(1, 6);
					}
				}
			} catch (JSONException e) {
				Toast.makeText(content, "创建文件夹失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(content, "请求参数出错", Toast.LENGTH_SHORT).show();
		}
	}
}
