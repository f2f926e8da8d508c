/*
 * Fetches a file's share QR link from the server and opens a share dialog with it. A progress
 * dialog shows while the request runs. The background step builds a signed JSON request with the
 * user id and file id and posts it. The UI step then shows ShareLinkDialog when the reply has
 * result "0" and a non-empty qrcode, and a toast otherwise.
 */
package com.synerex.mobile.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.ui.ShareLinkDialog;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取文档的分享链接并显示分享对话框
 */
public class SharePersonaldocTask extends AsyncTask<Void, Void, JSONObject> {

	private String fileId;// 文件（文档）Id
	private String name;// 文件（文档）名称
	private Activity activity;

	private ProgressDialog sharepd;
	
	private AppContext cta;
	private String userId;

	public SharePersonaldocTask(Activity activity, String fileId,
			String name) {
		this.name = name;
		this.fileId = fileId;
		this.activity = activity;
		cta = (AppContext) activity.getApplicationContext();
		// When no login user id is stored, the request is sent with an empty id.
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (sharepd == null) {
			sharepd = new ProgressDialog(activity);
			sharepd.setMessage("正在获取分享链接...");
		}
		sharepd.show();

	}

	@Override
	protected JSONObject doInBackground(Void... params) {

		// Only the day is used, so the timestamp and the signature below stay the same for every
		// request made on that day.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String formatTimestamp = dateFormat.format(new Date());
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
				.getBytes());
		// 签名信息为 "server" + 时间这样的组成字符串的md5值再进行Base64编码。
		String sign_start = new StringBuilder("server").append(formatTimestamp)
				.toString();
		// The signature is the MD5 of "server" plus the eight-digit date, and it is Base64-encoded
		// after hashing.
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());

		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "CFileSearchService");
			paramJson.put("service_Method", "qrcode");
			paramJson.put("id", userId);
			paramJson.put("fileId", fileId);

			try {
				// Network and parse errors are caught here, and the method returns null.
				String resultJsonString = ReqServer._postJson(
						"http://www.appserver.example:12544", paramJson);
				return new JSONObject(resultJsonString);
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
		// The progress dialog is closed before the reply is checked, so it closes on every
		// outcome.
		if (sharepd != null)
			sharepd.dismiss();
		try {
			// A null result, or a result other than "0", ends silently with no message.
			if (result != null
					&& result.getString("result").equals(
							"0")) {
				String qrcode = result.getString("qrcode");
				if (!qrcode.equals("")) {
					String desc = "";
					ShareLinkDialog dialog = new ShareLinkDialog(activity,
							R.style.customDialog, R.layout.share_doc, name,
							qrcode, "http://www.appserver.example/resource/img/share_attach.png", desc);
					dialog.show();
				} else {
					// A successful reply with an empty qrcode gets this toast instead of a dialog.
					Toast.makeText(activity, "暂未获取到分享链接地址", Toast.LENGTH_SHORT)
							.show();
				}
			}
		} catch (Exception e) {
			// A missing "result" or "qrcode" key throws a JSONException, which lands here and
			// shows the failure toast.
			Toast.makeText(activity, "生成二维码失败", Toast.LENGTH_SHORT).show();
		}
	}

}
