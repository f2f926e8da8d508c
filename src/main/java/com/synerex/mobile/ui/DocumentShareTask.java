/*
 * Sends a request to share files and/or folders with companies, departments, employees and groups,
 * and reports the outcome in a toast. onPreExecute shows a progress dialog on the UI thread.
 * doInBackground builds a signed JSON request and posts it. onPostExecute closes the dialog and
 * picks the message. Any network or parse failure becomes a null result, which shows the generic
 * error toast.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentShareTask extends AsyncTask<Void, Void, JSONObject> {

	private Activity context;
	private ProgressDialog delpd;
	private String userId;
	private String fileId;
	private String fileFolderId;
	private String companyIds;
	private String receiverIds;
	private String dapartIds;
	private String groupIds;

	public DocumentShareTask(Activity context,String userId, String fileId,String fileFolderId,String companyIds,
			String dapartIds,String receiverIds,String groupIds) {
		this.context = context;
		this.userId = userId;
		this.fileId = fileId;
		this.fileFolderId = fileFolderId;
		this.companyIds = companyIds;
		this.receiverIds = receiverIds;
		this.dapartIds = dapartIds;
		this.groupIds = groupIds;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is created once per task instance and reused if onPreExecute runs again.
		if(delpd == null)
		{
			delpd = new ProgressDialog(context);
			delpd.setMessage("正在加载...");
		}
		delpd.show();
	}

	@Override
	protected JSONObject doInBackground(Void... params) {

		String formatTimestamp =Util.formatTimeString();
		// The timestamp goes out Base64-encoded. The sign is the MD5 of "server" plus the raw
		// timestamp, uppercased and then Base64-encoded, so both values come from the same
		// timestamp.
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
		String sign_start = "server"+formatTimestamp;
		String signMd5 = Util.md5(sign_start).toUpperCase();
		String signBase64 = Base64Utils.encode(signMd5.getBytes());

		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp",formatTimestamp_base64);
			paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "CFileService");
			paramJson.put("service_Method", "share");
			paramJson.put("id", userId);

			// Each id field is added only when it is non-empty, so absent targets are left out of
			// the request rather than sent as empty strings.
			if(!TextUtils.isEmpty(fileId))
			{
				paramJson.put("fileId", fileId);//文件ids
			}
			if(!TextUtils.isEmpty(fileFolderId))
			{
				paramJson.put("fileFolderId", fileFolderId);//文件夹ids
			}

			if(!StringUtils.isEmpty(companyIds))
			{
				paramJson.put("companyIds", companyIds);//公司ids	
			}
			if(!StringUtils.isEmpty(dapartIds))
			{
				paramJson.put("dapartIds", dapartIds);//部门ids
			}
			if(!StringUtils.isEmpty(receiverIds))
			{
				paramJson.put("receiverIds",receiverIds);//员工ids
				
			}
			if(!StringUtils.isEmpty(groupIds))
			{
				paramJson.put("groupIds", groupIds);//分组ids
			}
			paramJson.put("deviceType", "4");
			String base64Data;
			try {
				base64Data = ReqServer._postJson("http://www.server.example:12544", paramJson);
				return new JSONObject(base64Data);
			} catch (Exception e) {				
				e.printStackTrace();
			}

		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject jsonObject) {
		super.onPostExecute(jsonObject);
		if(delpd != null)
		{
			delpd.dismiss();
		}
		if(jsonObject != null)
		{
			try {
				String result = jsonObject.getString("result");
				// Only the result "0" shows a toast; any other value shows nothing. A missing
				// "result" key throws, which shows the failure toast.
				if(result.equals("0"))
				{
					Toast.makeText(context, "共享成功", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(context, "共享失败", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(context, "发生其他异常", Toast.LENGTH_SHORT).show();
		}
	}
}
