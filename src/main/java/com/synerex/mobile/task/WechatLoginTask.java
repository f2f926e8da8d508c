/*
 * Shows a wait dialog as soon as it is constructed. When the task completes with a result JSON
 * whose result field is "0", it closes the dialog, shows a success toast and opens ChatActivity
 * with the returned groupId and chatType 2. It then finishes the calling activity. A null result
 * leaves the dialog showing. getAuthCode sends a WeChat SendAuth request with scope
 * snsapi_userinfo through the application's wxapi.
 */
package com.synerex.mobile.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.ui.ChatActivity;
import com.synerex.mobile.view.WaitDialog;
import com.tencent.mm.sdk.openapi.SendAuth;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatLoginTask extends AsyncTask<Void, Void, JSONObject> {
	
	private Activity activity;
	private AppContext cta;
	private WaitDialog waitDlg;
	
	public WechatLoginTask(Activity activity) {
		this.activity = activity;
		this.cta = (AppContext) activity.getApplicationContext();
		
		if (waitDlg == null) {
			waitDlg = new WaitDialog(activity);
			waitDlg.setStyle(1);
		}
		waitDlg.setText("正在微信登录，请稍等");
		// The dialog is shown from the constructor, so the task must be created on the UI thread.
		// Creating it displays the dialog even if execute is never called.
		waitDlg.show();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	private String getAuthCode()
	{
		 final SendAuth.Req req = new SendAuth.Req();
	     req.scope = "snsapi_userinfo";
	     req.state = "wechat_sdk_demo_test";
	     cta.wxapi.sendReq(req);
	     
	     // Always returns null. Any reply from WeChat is not delivered through this method.
	     return null;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		

		return null;
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		
		super.onPostExecute(result);
		
		if(result != null)
		{
			try {
				// A missing key throws JSONException, which is caught and ignored, so the dialog
				// stays open.
				if(result.getString("result").equals("0"))
				{
					String groupId = result.getString("groupId");
					
					if (waitDlg.isShowing()){
						waitDlg.close();
					}
					Toast.makeText(activity, "添加群组成功", Toast.LENGTH_SHORT).show();
					
					Intent intent = new Intent(activity, ChatActivity.class);
					intent.putExtra("groupId_local", groupId);
					intent.putExtra("chatType", 2);
					activity.startActivity(intent);
					// Finishing the caller means Back from the chat does not return to it.
					activity.finish();
				}
			} catch (JSONException e) {
				
			}
		}
	}
	
}
