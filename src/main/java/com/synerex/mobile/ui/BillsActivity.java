/*
 * Shows the signed-in user's income and cost totals overall and for today, this week, this month
 * and this year, all fetched from a server. GetDatasTask runs when the screen is created and again
 * when a bookkeeping or bill-list screen returns RESULT_OK, but only if PhoneState reports an
 * internet connection. doInBackground stores the totals in the string fields. onPostExecute then
 * calls initComponents, which copies them into the TextViews. Each handled click first saves a
 * UserLog through userLogDao and then starts a child activity for a result.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单
 */
public class BillsActivity extends WrapActivity {

	// 录入账单
	private final int BOOKKEEP = 1;
	// 账单列表
	private final int BILLSLIST = 2;
	
	/**
	 * Raw amount strings as the server sends them, null until a load succeeds. They are written on
	 * the background thread and read in initComponents after onPostExecute.
	 */
	private String incomeAll;
	private String costAll;
	private String incomeToday;
	private String costToday;
	private String incomeWeek;
	private String costWeek;
	private String incomeMonth;
	private String costMonth;
	private String incomeYear;
	private String costYear;
	
	// 等待框
	private WaitDialog waitDlg;
	
	/**
	 * Set in onCreate before any click can use it.
	 */
	UserLogDao userLogDao ;
	/**
	 * Reused for each click. Only the latest log entry stays referenced.
	 */
	UserLog userLog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bills_activity);
	
		// Must happen before any click, because every handled case in Onclick saves through this
		// DAO.
		userLogDao = cta.getUserLogDao(this);
		
		//检查网络是否畅通
		if (new PhoneState(cta).isConnectedToInternet()) {
			new GetDatasTask().execute();
		}else {
			Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	* 初始画面值
	*/
	private void initComponents() {
		//总收入
		if (!StringUtils.isNullOrEmpty(incomeAll)) {
			((TextView) findViewById(R.id.incomeAll_tv)).setText(incomeAll);
		}
		//总花费
		if (!StringUtils.isNullOrEmpty(costAll)) {
			((TextView) findViewById(R.id.costAll_tv)).setText(costAll);
		}
		//赚或亏
		if (!StringUtils.isNullOrEmpty(incomeAll) && !StringUtils.isNullOrEmpty(costAll)) {
			// Both totals are parsed as BigDecimal, so non-numeric text throws here. For example,
			// income "120.50" and cost "80.25" give 40.25.
			BigDecimal count = new BigDecimal(incomeAll).subtract(new BigDecimal(costAll));
			// Zero or a negative value is shown as is, since a negative already carries its minus
			// sign, so 50 minus 80 shows "-30". A positive value gets a "+ " prefix, so the
			// example above shows "+ 40.25".
			if (count.signum() <= 0) {
				((TextView) findViewById(R.id.count_tv)).setText("" + count);
			}else if (count.signum() > 0){
				((TextView) findViewById(R.id.count_tv)).setText("+ " + count);
			}
		}
		//今日收入
		if (!StringUtils.isNullOrEmpty(incomeToday)) {
			((TextView) findViewById(R.id.totalIncome_tv)).setText(incomeToday);
		}
		//今日花费
		if (!StringUtils.isNullOrEmpty(costToday)) {
			((TextView) findViewById(R.id.cast_tv)).setText(costToday);
		}
		//本周收入
		if (!StringUtils.isNullOrEmpty(incomeWeek)) {
			((TextView) findViewById(R.id.week_totalIncome_tv)).setText(incomeWeek);
		}
		//本周花费
		if (!StringUtils.isNullOrEmpty(costWeek)) {
			((TextView) findViewById(R.id.week_cast_tv)).setText(costWeek);
		}
		//本月收入
		if (!StringUtils.isNullOrEmpty(incomeMonth)) {
			((TextView) findViewById(R.id.month_totalIncome_tv)).setText(incomeMonth);
		}
		//本月花费
		if (!StringUtils.isNullOrEmpty(costMonth)) {
			((TextView) findViewById(R.id.month_cast_tv)).setText(costMonth);
		}
		//今年收入
		if (!StringUtils.isNullOrEmpty(incomeYear)) {
			((TextView) findViewById(R.id.year_totalIncome_tv)).setText(incomeYear);
		}
		//今年花费
		if (!StringUtils.isNullOrEmpty(costYear)) {
			((TextView) findViewById(R.id.year_cast_tv)).setText(costYear);
		}
	}

	/**
	 * 按钮点击事件
	 */
	public void Onclick(View view) {
		// Each handled case records a UserLog with its own code. That code is 900010, 900011 or
		// 900012, and the log uses the stored login id and username, which fall back to "". The
		// matching screen is then launched.
		switch (view.getId()) {
		// 记一笔
		case R.id.takeakeeping_tv:
			userLog = new UserLog("900010", "点击记一笔新建记账", 
					cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
					DateUtil.getCurrentDateTime(), 
					DateUtil.getCurrentDateTime(), 
					"1", null, null, "4");
			userLogDao.saveUserLog(userLog);
			
			// BOOKKEEP as the request code lets onActivityResult know to reload the totals
			// afterwards.
			Intent intent = new Intent(this, BookkeepingActivity.class);
			startActivityForResult(intent, BOOKKEEP);
			break;
		// 今天
		case R.id.days_rl:
			userLog = new UserLog("900011", "点击今天", 
					cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
					DateUtil.getCurrentDateTime(), 
					DateUtil.getCurrentDateTime(), 
					"1", null, null, "4");
			userLogDao.saveUserLog(userLog);
			
			// No extra is passed here, while the week case adds BILLS=WEEK. How BillsListActivity
			// reads that difference is decided there.
			Intent intent2 = new Intent(this, BillsListActivity.class);			
			startActivityForResult(intent2, BILLSLIST);
			break;
		// 本周
		case R.id.week_rl:
			userLog = new UserLog("900012", "点本周", 
					cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
					DateUtil.getCurrentDateTime(), 
					DateUtil.getCurrentDateTime(), 
					"1", null, null, "4");
			userLogDao.saveUserLog(userLog);
			
			Intent intent3 = new Intent(this, BillsListActivity.class);
			intent3.putExtra("BILLS", "WEEK");
			startActivityForResult(intent3, BILLSLIST);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears whatever the parent placed in the title bars before adding this screen's single
		// back button.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		TextView title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("账单");

		Button btnLeft = addLeftButton();
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	* 录入账单或账单列表返回后重新加载数据
	*/
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK triggers a reload, and only for the two request codes started from
		// Onclick. A cancelled child screen leaves the shown figures untouched.
		switch(resultCode){
		case RESULT_OK:	
			if (BOOKKEEP == requestCode || BILLSLIST == requestCode){
				//检查网络是否畅通
				if (new PhoneState(cta).isConnectedToInternet()) {
					new GetDatasTask().execute();
				}else {
					Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
				break;
		}
	}
	
	//初始化数据
		private class GetDatasTask extends AsyncTask<Void, Void, String> {
			protected void onPreExecute() {
				//等待框
				if (null == waitDlg) {
					// The dialog is built and shown only while the field is still null.
					// onPostExecute closes it but keeps the reference.
					waitDlg = new WaitDialog(BillsActivity.this);
					waitDlg.setStyle(1);
					waitDlg.setText("正在加载数据,请稍等");
					waitDlg.show();
				}
				super.onPreExecute();
			}
			protected String doInBackground(Void... params) {
				// The sign is the MD5 of a fixed prefix joined with the raw timestamp. The
				// timestamp and the sign are each Base64-encoded before they are sent.
				String timestamp = Util.formatTimeString();
				//timestamp Base64
				String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());
				String sign_start = "server" + timestamp;
				String sign_md5 = Util.md5(sign_start);

				// sign Base64
				String sign_base64 = Base64Utils.encode(sign_md5.getBytes());
				
				JSONObject paramJson = new JSONObject();
				JSONObject loginObj = null;
				try {
					paramJson.put("timestamp", timestamp_base64);
					paramJson.put("sign", sign_base64);
					paramJson.put("service_Type", "AccountSearchService");
					paramJson.put("service_Method", "home");
					paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
					
					// A blocking network call, which is why it runs in doInBackground.
					loginObj = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
					
					// "0" means success. getString throws JSONException when a key is absent, so
					// totals read before the missing key keep their new values and the method
					// returns null.
					if ("0".equals(loginObj.getString("result"))) {
						incomeAll = loginObj.getString("incomeAll");
						costAll = loginObj.getString("costAll");
						incomeToday = loginObj.getString("incomeToday");
						costToday = loginObj.getString("costToday");
						incomeWeek = loginObj.getString("incomeWeek");
						costWeek = loginObj.getString("costWeek");
						incomeMonth = loginObj.getString("incomeMonth");
						costMonth = loginObj.getString("costMonth");
						incomeYear = loginObj.getString("incomeYear");
						costYear = loginObj.getString("costYear");
					}
					// Any non-"0" result is returned unchanged so that onPostExecute can show the
					// failure toast.
					return loginObj.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Reached only after an exception, including network or parse failures.
				return null;
			}
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (null != waitDlg && waitDlg.isShowing()) {
					waitDlg.close();
				}
				
				// A null result only writes a log line and shows no message. This is the case
				// after an exception.
				if (null == result) { 
					Log.v("TAG", "==____________________result is null");
				} else if("0".equals(result)){
					//控件初始化
					initComponents();
				} else{
					Toast.makeText(BillsActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
					Log.v("TAG", "==_______result is " + result);
				}
			}
		}
}
