/*
 * Sends one user action log entry to the remote service from a background thread. doInBackground
 * builds a JSON request and posts it. The request carries a day-based signature, the logged-in
 * user id, the given business code, name, result and remark, and a start and end time.
 * onPostExecute only reads the reply's result code, and shows a toast if that read throws. The
 * start time comes from the shared static Util.logStartDate, which this task sets to now when it
 * is still null.
 */
package com.synerex.mobile.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CommitLogTask extends AsyncTask<Void, Void, JSONObject> {
	private AppContext cta;
	private String logcode;
	private String logname;
	private String actionState;
	private String remarkInf;

	public CommitLogTask(AppContext ct, String code, String name, String state, String remark) {
		this.cta = ct;
		this.logcode = code;
		this.logname = name;
		this.actionState = state;
		this.remarkInf = remark;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		// The timestamp has day precision, so the signature built below is the same for every log
		// sent on the same calendar day: the MD5 of "server" followed by the eight yyyyMMdd
		// digits.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");//设置显示格式
		String formatTimestamp = dateFormat.format(new Date());//当前时间
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());//base64编码
		//md5
		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		//base64
		String signBase64 = Base64Utils.encode(signMd5.getBytes());
		
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "UserActionLogService");
			paramJson.put("service_Method", "userActionLog");
			paramJson.put("userId", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
			paramJson.put("code", logcode);//业务代码
			paramJson.put("codeName", logname);//业务名称
			// The username is added only when a cached login user object exists; otherwise the
			// request has no username field.
			if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
				ContactPeople cp = (ContactPeople) Util.webUtil
						.readObject(CommonData.SAVE_LOGIN_USER_DATA);
				paramJson.put("username", cp.getUserName());
			}
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// When no start time has been recorded yet, this call records now, so later logs
			// report this same start while startDate and endDate here fall within the same moment.
			if(Util.logStartDate != null){
				paramJson.put("startDate", df.format(Util.logStartDate));
			}else{
				Util.logStartDate = new Date();
				paramJson.put("startDate", df.format(Util.logStartDate));
			}
			Date endDate = new Date();
			paramJson.put("endDate", df.format(endDate));
			paramJson.put("result", actionState);
			paramJson.put("remark", remarkInf);
			paramJson.put("deviceType", "4");
			
			try {
				// Any network or reply-parsing failure is caught here and the method falls through
				// to return null.
				return new JSONObject(ReqServer._postJson("http://www.service-host.example:12544", paramJson));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		try {
			if(result != null){
				if(result.getString("result").equals("0")){
					//提交成功
				}else{
					//提交失败
				}
			}
		} catch (Exception e) {
			// Reached when the reply has no result string, because getString throws JSONException;
			// a null reply skips the check and shows no toast.
			Toast.makeText(cta, "提交日志失败", Toast.LENGTH_SHORT).show();
		}
	}
}
