/*
 * Shares a document folder with companies, departments, receivers and groups by posting a signed
 * JSON request to a file server off the UI thread. A progress dialog is shown before the request
 * and dismissed once it finishes. The background step builds the timestamp and signature, sends
 * the request and parses the reply. The UI-thread step then picks a toast from the outcome.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

	public class DocumentFolderShareTask extends AsyncTask<Void, Void, JSONObject> {
		private String userId;
		private String folderid;
		private String companyIds;
		private String dapartIds;
		private String groupIds;
		private String receiverIds;
		private ProgressDialog delpd;
		private Activity context;
		
		public DocumentFolderShareTask(Activity context,String userId,String folderid,String companyIds,String dapartIds,String receiverIds,String groupIds){
			this.context=context;
			this.userId=userId;
			this.folderid=folderid;
			this.companyIds=companyIds;
			this.receiverIds=receiverIds;
			this.dapartIds=dapartIds;
			this.groupIds=groupIds;
		}
		
		 @Override
		 protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created lazily on first use and then shown.
			if(delpd==null){
				delpd=new ProgressDialog(context);
				delpd.setMessage("正在加载...");
			}
			delpd.show();
		 }
		 
		 @Override
		protected JSONObject doInBackground(Void... params) {
				String formatTimestamp=Util.formatTimeString();
				
				String formatTimestamp_base64=Base64Utils.encode(formatTimestamp.getBytes());
				// The signature uses the raw timestamp, not its Base64 form. So the receiver must
				// decode the timestamp before recomputing the MD5 of the prefix plus timestamp,
				// uppercased and then Base64-encoded.
				String sign_start="server"+formatTimestamp;
				String signMd5=Util.md5(sign_start).toUpperCase();
				String signBase64=Base64Utils.encode(signMd5.getBytes());
	
				JSONObject paramJson=new JSONObject();
				
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "CFileService");
					paramJson.put("service_Method", "shareFolder");
					paramJson.put("id", userId);
					paramJson.put("fileFolderId", folderid);
					// Each target list is sent only when non-empty, so null or empty lists are
					// left out of the request entirely.
					if(!StringUtils.isEmpty(companyIds)){
						paramJson.put("companyIds",companyIds);
					}
					if(!StringUtils.isEmpty(dapartIds)){
						paramJson.put("dapartIds", dapartIds);
					}
					if(!StringUtils.isEmpty(receiverIds)){
						paramJson.put("receiverIds", receiverIds);
					}
					if(!StringUtils.isEmpty(groupIds)){
						paramJson.put("groupIds",groupIds);
					}
					paramJson.put("deviceType", "4");
				} catch (JSONException e) {
					e.printStackTrace();
					// Returning null here sends onPostExecute down the generic-error branch.
					return null;
				}
			JSONObject json=null;
			try {
				// A network or parse failure leaves json null and takes that same error branch.
				json = new JSONObject(ReqServer._postJson("http://fileserver.example:12544",paramJson));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		 }
		 
		 protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// The dialog is dismissed first, whatever the outcome.
				if (delpd != null) {
					delpd.dismiss();
				}
				if(result!=null){
					try {

						// getString throws when "result" is absent, which shows the failure toast;
						// any value other than "0" shows no toast.
						if(result.getString("result").equals("0")){
							Toast.makeText(context, "共享成功", Toast.LENGTH_SHORT).show();
						}
						
					} catch (Exception e) {
						Toast.makeText(context, "共享失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "发生其他异常", Toast.LENGTH_SHORT).show();
				}
		}
	}
