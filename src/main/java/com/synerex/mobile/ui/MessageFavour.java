/*
 * Sends a "favour" request for one message to MessageService in the background, then acts on the
 * reply on the UI thread. The request is signed from today's date. A reply whose "result" is "0"
 * makes a DynamicsActivity reload its data, and a missing reply shows an error toast.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFavour extends AsyncTask<Void, Void, JSONObject>{
	private Context context;
	private String userId;
	private String msgId;
	public MessageFavour(Context context, String userId, String msgId) {
		this.context = context;
		this.userId = userId;
		this.msgId = msgId;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
	    String formatTimestamp = s.format(new Date());
	    // The timestamp is the local date as yyyyMMdd, sent Base64-encoded; the sign is Base64 of
	    // Util.md5 of "server" plus that same date string, so both change only when the day
	    // changes.
	    String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
		String sign_start = "server" + formatTimestamp;
	    String signMd5 = Util.md5(sign_start);
	    String signBase64 = Base64Utils.encode(signMd5.getBytes());
	    JSONObject paramJson = new JSONObject();
	    try {
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);
	    	paramJson.put("service_Type", "MessageService");
			paramJson.put("service_Method", "favour");
			paramJson.put("id", userId);
			paramJson.put("msgId", msgId);
			paramJson.put("deviceType", "4");

			try {
				// Any failure while posting or parsing the reply falls through to return null,
				// which onPostExecute reports as a parameter error.
				return new JSONObject(ReqServer._postJson("http://www.service.example:12544", paramJson));
			} catch (Exception e) {
			e.printStackTrace();
			}
	    } catch (JSONException e) {
			
			e.printStackTrace();
		}
		// Also reached when building paramJson throws JSONException.
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		try {
			if (result!=null){
				// getString throws JSONException when "result" is absent; that is caught below, so
				// no toast appears then.
				String resultStr = result.getString("result");
				// Results other than "0" are ignored, and only a DynamicsActivity context is
				// refreshed, via getDatas(1, 6).
				if (resultStr.equals("0")){//成功
					//重新获取动态数据
						if (context instanceof DynamicsActivity){
							((DynamicsActivity) context).getDatas(1, 6);						
						}
				}				
			}else{//没有数据
				Toast.makeText(context, "请求参数出错", Toast.LENGTH_SHORT).show();				
			}
						
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
}
