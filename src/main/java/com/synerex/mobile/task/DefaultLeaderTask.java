/*
 * Fetches the default leader for a business type for the logged-in user and shows it in whichever
 * view the chosen constructor supplied. doInBackground stores the leader in the shared
 * Util.cp_default and returns only the server's result code. onPostExecute then reads that global,
 * not a field, to fill a TextView, an optional head ImageView or a ModuleAddpeopleAdapter list, so
 * it shows whatever cp_default holds when it runs.
 */
package com.synerex.mobile.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.ui.ModuledefineActivity;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取默认负责人信息
 */
public class DefaultLeaderTask extends AsyncTask<Void, Void, String> {

	private String businessType;
	private Context context;
	private AppContext cta;
	private TextView showTextView = null;
	private BaseAdapter adapter = null;
	private ImageView iv_cp;
	/**
	 * When true, a success writes a fixed one-person count into showTextView instead of the
	 * leader's name.
	 */
	private boolean isShowCount = false;

	public DefaultLeaderTask(Context context, String businessType, BaseAdapter adapter) {
		this.context = context;
		this.businessType = businessType;
		cta = (AppContext) context.getApplicationContext();
		this.adapter = adapter;
	}

	public DefaultLeaderTask(Context context, String businessType, TextView showTv) {
		this.context = context;
		this.businessType = businessType;
		cta = (AppContext) context.getApplicationContext();
		this.showTextView = showTv;
	}
	
	/**
	 * The head image is updated only when showTextView is also non-null, because that update sits
	 * inside the TextView branch of onPostExecute.
	 */
	public DefaultLeaderTask(Context context, String businessType, TextView showTv,ImageView iv) {
		this.context = context;
		this.businessType = businessType;
		cta = (AppContext) context.getApplicationContext();
		this.showTextView = showTv;
		this.iv_cp = iv;
	}

	public DefaultLeaderTask(Context context,String businessType, TextView showTv, boolean isShowCount) {
		this.context = context;
		this.businessType = businessType;
		cta = (AppContext) context.getApplicationContext();
		this.showTextView = showTv;
		this.isShowCount = isShowCount;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		String formatTimestamp = Util.formatTimeString();
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());

		JSONObject paramJson = new JSONObject();
		ContactPeople cp = new ContactPeople();
		// The global is replaced with an empty ContactPeople before the request, so after any
		// failure it holds no leader from an earlier run; on success this same object is filled in
		// below.
		Util.cp_default = cp; //将默认负责人存入全局
		try {
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "GetDefaultLeaderSearchService");
			paramJson.put("service_Method", "getDefaultLeader");
			// The login user id comes from shared preferences, with an empty string sent when none
			// is stored.
			paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
			paramJson.put("type", businessType);
			try {
				String result = ReqServer._postJson("http://server.example:12544", paramJson);
				JSONObject resultJson = new JSONObject(result);
				// If the code is "0" but userId, username or headId is missing, getString throws,
				// the catch below returns null, and the adapter gets a blank entry instead.
				if ("0".equals(resultJson.getString("result"))) {
					cp.setUserId(resultJson.getString("userId"));
					cp.setUserName(resultJson.getString("username"));
					cp.setHeadId(resultJson.getString("headId"));
				}
				return resultJson.getString("result");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Null means the request or parsing failed. Like any code other than "0", it adds one
		// blank ContactPeople to the adapter so the list still gains a row, and it leaves the
		// TextView untouched.
		if(result == null)
		{
			if (adapter!=null&&adapter instanceof ModuledefineActivity.ModuleAddpeopleAdapter) {
				((ModuledefineActivity.ModuleAddpeopleAdapter) adapter).arr.add(new ContactPeople());
				((ModuledefineActivity.ModuleAddpeopleAdapter) adapter).notifyDataSetChanged();
			}
		} else if ("0".equals(result)) {
			if(showTextView!=null)
			{
				if(isShowCount)
				{
					showTextView.setText("1人");
				}
				else
				{
					showTextView.setText(Util.cp_default.getUserName());
				}
				if(iv_cp!=null)
				{
					Util.updateUserHead(iv_cp, Util.cp_default);
				}
			}
			if (adapter!=null&&adapter instanceof ModuledefineActivity.ModuleAddpeopleAdapter) {
				((ModuledefineActivity.ModuleAddpeopleAdapter) adapter).arr.add(Util.cp_default);
				((ModuledefineActivity.ModuleAddpeopleAdapter) adapter).notifyDataSetChanged();
			}
		}
		else
		{
			if (adapter!=null&&adapter instanceof ModuledefineActivity.ModuleAddpeopleAdapter) {
				((ModuledefineActivity.ModuleAddpeopleAdapter) adapter).arr.add(new ContactPeople());
				((ModuledefineActivity.ModuleAddpeopleAdapter) adapter).notifyDataSetChanged();
				
			}
		}
	}
}
