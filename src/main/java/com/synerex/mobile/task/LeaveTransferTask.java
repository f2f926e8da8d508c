/*
 * Fetches one leave request's details from the server in the background and opens a screen for it.
 * The approval screen opens when the logged-in user is the leave's auditor; otherwise
 * LeavesDetailActivity opens. doInBackground signs and posts the request, fills mLeaves only when
 * the response's result field is "0", and returns that code. onPostExecute, on the UI thread,
 * compares mLeaves against the login id captured at construction. A null return from a network or
 * parse failure shows nothing.
 */
package com.synerex.mobile.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.entity.Leaves;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.ui.LeavesApprovalActivity;
import com.synerex.mobile.ui.LeavesDetailActivity;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveTransferTask extends AsyncTask<Void, Void, String>{
	
	private Context context;
	private String objectId;
	private AppContext cta;
	private String loginUserId;
	private Leaves mLeaves;
	
	public LeaveTransferTask(Context context, String objectId) {
		
		this.context = context;
		this.objectId = objectId;
		this.cta = (AppContext) context.getApplicationContext();
		// Read once here and later compared with the auditor id. The request itself re-reads the
		// preference at send time.
		this.loginUserId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
	 
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}
	
	@Override
	protected String doInBackground(Void... params) {
		
		//构建签名参数
		String s = Util.formatTimeString();
		// The signature follows the same scheme as the other server calls. The timestamp string is
		// Base64-encoded, and the sign is the Base64 of Util.md5 applied to "server" followed by
		// the timestamp.
		String formatTimestamp_base64 = Base64Utils.encode(s.getBytes());
		String sign_start = "server" + s;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());
		
		JSONObject paramJson = new JSONObject();
		
		try {
			
			//填充参数
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "LeaveSearchService");
			paramJson.put("service_Method", "detail");
			paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
			paramJson.put("leaveId", objectId);
			// Blocks this worker thread until the server replies. A non-JSON reply throws
			// JSONException, which makes the method return null.
			JSONObject result = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
			// "0" means success, and only then is mLeaves built.
			if("0".equals(result.getString("result")))
			{
				mLeaves = new Leaves();
				// getString throws if any of these keys is absent. A success reply missing one
				// field therefore ends with a null return and no screen opens.
				mLeaves.setUserid(result.getString("userId"));
				mLeaves.setId(result.getString("leaveId"));
				mLeaves.setUsername(result.getString("username"));
				mLeaves.setUserHeadId(result.getString("headId"));
				mLeaves.setStartDate(result.getString("startDate"));
				mLeaves.setEndDate(result.getString("endDate"));
				mLeaves.setTotal_days(result.getString("num"));
				mLeaves.setSurplue_days(result.getString("remaindays"));
				mLeaves.setTypeId(result.getString("typeId"));
				mLeaves.setTypename(result.getString("typename"));
				mLeaves.setContent(result.getString("content"));
				mLeaves.setState(result.getString("status"));
				mLeaves.setAuditId(result.getString("auditId"));
				mLeaves.setAuditName(result.getString("auditName"));
				mLeaves.setComment(result.getString("comment"));
				mLeaves.setTypeColor(result.getString("typeColor"));
				mLeaves.setCreateTime(result.getString("createTime"));
				mLeaves.setPos(result.getString("pos"));
			}
			// A non-"0" code is passed on with mLeaves left null, and the UI shows a failure
			// toast.
			return result.getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		super.onPostExecute(result);
		
		// Null means an exception happened in the background, and the user gets no feedback.
		if(result != null)
		{
			if("0".equals(result))
			{
				// Only the auditor named on the leave gets the approval screen. Everyone else,
				// including its author, gets the detail screen.
				if(mLeaves != null && mLeaves.getAuditId().equals(loginUserId))
				{
					Intent intent_approve = new Intent(context, LeavesApprovalActivity.class);
					intent_approve.putExtra("LeavesDetail", mLeaves);
					// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
					intent_approve.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent_approve);
				}
				else
				{
					Intent intent_approve = new Intent(context, LeavesDetailActivity.class);
					intent_approve.putExtra("LeavesDetail", mLeaves);
					intent_approve.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent_approve);
				}
			}
			else{
				// Uses the application context so the toast does not depend on the caller's
				// Activity still being alive.
				Toast.makeText(cta, "获取详情失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	
}
