/*
 * Asks the server to delete one folder on a background thread, then reports the outcome on the UI
 * thread. doInBackground signs a JSON request with the current date, posts it with the user and
 * folder ids, and returns the parsed reply or null on any failure. onPostExecute maps the reply's
 * result code to a toast and, on "0", reloads the list of whichever document activity launched the
 * task.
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

public class DeleteFolder extends AsyncTask<Void, Void, JSONObject>{
	private Activity content;
	private String folderId;
	private String userId;
	
	public DeleteFolder(Activity content,String userId, String folderId) {
		super();
		this.content = content;
		this.userId = userId;
		this.folderId = folderId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(Void... params) {

		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
		String formatTimestamp = s.format(new Date());
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
				.getBytes());
		// The signature input is the literal "server" followed by the yyyyMMdd date; it is hashed
		// with Util.md5 and the hash string is then Base64-encoded.
		String sign_start = "server" + formatTimestamp;

		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "CFileService");
			paramJson.put("service_Method", "deleteFolder");
			paramJson.put("id", userId);// 用户id
			// The request differs from a file delete only in the method name and in sending the id
			// under fileFolderId.
			paramJson.put("fileFolderId", folderId);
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
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (result!=null) {
			try {
				// Codes "0", "1" and "99" each show a toast; any other code shows nothing.
				if (result.getString("result").equals("0")) {
					Toast.makeText(content, "删除成功", Toast.LENGTH_SHORT).show();
					if (content==DocumentPersonActivity.activity) {
						((DocumentPersonActivity)content).getDatas(1, 6);
					}else if (content==DocumentShareActivity.activity) {
						((DocumentShareActivity)content).getDatas(1, 6);
					}else if (content==DocumentFolderActivity.activity) {
						((DocumentFolderActivity)content).getDatas(1, 6);
					}else if (content==DocumentTrainActivity.activity) {
						((DocumentTrainActivity)content).getDatas(1, 6);
					}
				}else if (result.getString("result").equals("1")) {
					// Code "1" means the folder still holds documents, so the user is told to
					// delete those first.
					Toast.makeText(content, "请先删除文件夹的文档", Toast.LENGTH_SHORT).show();
				}else if (result.getString("result").equals("99") ) {		
					Toast.makeText(content, "删除文件夹失败,errorCode:"+result.getString("result"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A reply without a "result" string is only logged, with no toast.
				e.printStackTrace();
			}
		}else {
			// Null means building the request or the network call failed in doInBackground.
			Toast.makeText(content, "请求参数出错", Toast.LENGTH_SHORT).show();
		}
	}

	
}
