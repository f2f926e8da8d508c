/*
 * Shows one planned payment-collection record and lets the user submit its invoice and received
 * amounts. onCreate reads a GatheringMoney and a mode string from the launching Intent, then
 * LoadGatheringDetailTask fetches the record from the server, copies the fields into that same
 * shared gatherMoney object and fills the labels. The submit button in the top bar runs
 * addBillingAccount, which validates the form, writes the values back into gatherMoney and starts
 * AddBillingTask. Both tasks share one lazily created waitDlg, and a success reply closes the
 * screen with RESULT_OK.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.GatheringMoney;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GatheringmoneyDetailActivity extends WrapActivity {

	private TextView contractname_tv;
	private TextView customer_tv;
	private TextView gathering_name_tv;
	private TextView gathering_money_tv;
	private TextView gathering_time_tv;

	private EditText billing_account_et;
	private EditText pay_account_et;
	private LinearLayout billing_account_ll;

	private TextView billing_time_tv;
	private TextView pay_time_tv;

	/**
	 * Created by whichever task runs first and reused by the other, so both show the same dialog.
	 */
	private WaitDialog waitDlg;
	/**
	 * Holds the last formatted value from the date-time picker, for either time field.
	 */
	private String dateStr;

	/**
	 * Shared by the UI thread and both background tasks; the load task overwrites its fields and
	 * the submit path reads them.
	 */
	private GatheringMoney gatherMoney;
	/**
	 * "2" switches the screen to a view-only mode in initComponents.
	 */
	String type;

	UserLogDao userLogDao;
	UserLog userLog = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gathering_money_detail);

		userLogDao = cta.getUserLogDao(this);

		Intent intent = getIntent();
		if (intent != null) {
			gatherMoney = (GatheringMoney) intent.getSerializableExtra("GatheringMoney");
			type = intent.getStringExtra("type");
		}

		initComponents();
		// The detail load only starts when the Intent carried a record; without one the labels
		// stay as laid out.
		if (gatherMoney != null)
			initDetail(gatherMoney.getObjectId());
	}

	/**
	 * Needs a network connection and a non-empty objectId; with no network only a toast is shown,
	 * and with an empty id nothing happens.
	 */
	public void initDetail(String objectId) {
		if (NetUtils.hasNetwork(GatheringmoneyDetailActivity.this)) {
			if (!TextUtils.isEmpty(objectId)) {
				new LoadGatheringDetailTask(objectId).execute();
			}
		} else {
			Toast.makeText(GatheringmoneyDetailActivity.this, "请检查网络连接状况！ ", 1000)
					.show();
		}
	}

	private void initComponents() {
		contractname_tv = (TextView) findViewById(R.id.contractname_tv);
		customer_tv = (TextView) findViewById(R.id.customer_tv);
		gathering_name_tv = (TextView) findViewById(R.id.gathering_name_tv);
		gathering_money_tv = (TextView) findViewById(R.id.gathering_money_tv);
		gathering_time_tv = (TextView) findViewById(R.id.gathering_time_tv);

		billing_account_et = (EditText) findViewById(R.id.billing_account_et);
		pay_account_et = (EditText) findViewById(R.id.pay_account_et);
		billing_time_tv = (TextView) findViewById(R.id.billing_time_tv);
		pay_time_tv = (TextView) findViewById(R.id.pay_time_tv);
		billing_account_ll = (LinearLayout) findViewById(R.id.billing_account_ll);
		// In mode "2" both the billing-account block and the submit button are hidden, so nothing
		// can be submitted from this screen.
		if (type != null && type.equals("2")) {
			billing_account_ll.setVisibility(View.GONE);
			tv_finish.setVisibility(View.GONE);
		}

		billing_time_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDateTimepickerDlg(billing_time_tv);
			}
		});
		pay_time_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDateTimepickerDlg(pay_time_tv);
			}
		});

	}

	/**
	 * Writes the picked value into the given label as "yyyy-MM-dd HH:mm:00", so its text stops
	 * matching the prompt that the validation checks for.
	 */
	private void openDateTimepickerDlg(final TextView view) {
		MyDateTimePickerDialog.OnDateTimeSetListener callBack = new MyDateTimePickerDialog.OnDateTimeSetListener() {

			@Override
			public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute)
			{
				String monthOfYearStr = String.valueOf(monthOfYear);
				String dayOfMonthStr = String.valueOf(dayOfMonth);
				String hourStr = String.valueOf(hour);
				String minuteStr = String.valueOf(minute);
				// Pads single-digit parts to two digits, so a picked hour 7 and minute 5 become
				// "07:05"; seconds are always fixed at 00.
				if (monthOfYearStr.length() == 1) {
					monthOfYearStr = "0" + monthOfYearStr;
				}
				if (dayOfMonthStr.length() == 1) {
					dayOfMonthStr = "0" + dayOfMonthStr;
				}
				if (hourStr.length() == 1) {
					hourStr = "0" + hour;
				}
				if (minuteStr.length() == 1) {
					minuteStr = "0" + minute;
				}
				dateStr = new StringBuilder().append(year).append("-")
						.append(monthOfYearStr).append("-")
						.append(dayOfMonthStr).append(" ")
						.append(hourStr)
						.append(":").append(minuteStr)
						.append(":00")
						.toString();
				view.setText(dateStr);
			}
		};

		MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(this, callBack);
		dialog.show();
	}

	/**
	 * The invoice amount is optional, but it and the invoice time must be given together. The
	 * received amount and received time are both required. Each amount must parse as a number, be
	 * at most 1000000000 and not exceed the planned amount from gatherMoney.getNum(). Any failed
	 * check shows a toast and returns before anything is sent.
	 */
	public void addBillingAccount() {
		String kpnum = billing_account_et.getText().toString();
		if (!TextUtils.isEmpty(kpnum)) {
			// While a time field still shows its fixed prompt text, no time counts as chosen.
			if(billing_time_tv.getText().toString().equals("点击选择时间"))
			{
				Toast.makeText(GatheringmoneyDetailActivity.this, "请填写开票时间", 1500)
				.show();
				return;
			}
			try {
				// DecimalFormat.parse reads a leading number and ignores any trailing text, so
				// "12abc" is accepted as 12 and only input with no leading digits such as "abc"
				// raises ParseException.
				DecimalFormat df = new DecimalFormat("########0.00");
				// Replaces the typed text with its double form, so "12.50" is sent as "12.5".
				kpnum = String.valueOf(df.parse(kpnum).doubleValue());
				
				if (df.parse(kpnum).doubleValue() > 1000000000) {
					Toast.makeText(GatheringmoneyDetailActivity.this,
							"输入小于1000000000的数字", Toast.LENGTH_SHORT).show();
					return;
				}
				if (Double.valueOf(gatherMoney.getNum()) < df.parse(kpnum).doubleValue()) {
					Toast.makeText(GatheringmoneyDetailActivity.this,
							"开票金额不能大于计划回款金额", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (java.text.ParseException e) {
				Toast.makeText(GatheringmoneyDetailActivity.this, "请输入数字",
						Toast.LENGTH_SHORT).show();
				return;
			}
		} else if(!billing_time_tv.getText().toString().equals("点击选择时间"))
		{
			Toast.makeText(GatheringmoneyDetailActivity.this, "请填写开票金额", 1500)
			.show();
			return;
		}

		if (TextUtils.isEmpty(pay_account_et.getText().toString())) {
			Toast.makeText(GatheringmoneyDetailActivity.this, "请填写实收金额", 1500)
					.show();
		} else {
			String shnum = pay_account_et.getText().toString();
			try {
				DecimalFormat df = new DecimalFormat("########0.00");
				shnum = String.valueOf(df.parse(shnum).doubleValue());
				if (df.parse(shnum).doubleValue() > 1000000000) {
					Toast.makeText(GatheringmoneyDetailActivity.this,
							"输入小于1000000000的数字", Toast.LENGTH_SHORT).show();
					return;
				}
				if (Double.valueOf(gatherMoney.getNum()) < df.parse(shnum).doubleValue()) {
					Toast.makeText(GatheringmoneyDetailActivity.this,
							"实收金额不能大于计划回款金额", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (java.text.ParseException e) {
				Toast.makeText(GatheringmoneyDetailActivity.this, "请输入数字",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if(pay_time_tv.getText().toString().equals("点击选择时间"))
			{
				Toast.makeText(GatheringmoneyDetailActivity.this, "请填写实收时间", 1500)
				.show();
			}else {
				if(gatherMoney!=null)
				{
					// An empty invoice amount is stored as "" and the prompt text as the invoice
					// time; AddBillingTask leaves both out of the request.
					gatherMoney.setKpnum(kpnum);
					gatherMoney.setKptime(billing_time_tv.getText().toString());
					gatherMoney.setShnum(shnum);
					gatherMoney.setShtime(pay_time_tv.getText().toString());

					if (NetUtils.hasNetwork(GatheringmoneyDetailActivity.this)) {
						new AddBillingTask().execute();
					} else {
						Toast.makeText(GatheringmoneyDetailActivity.this, "请检查网络连接状况！ ", 1000)
								.show();
					}
				}

			}
		}
	}

	/**
	 * Reuses the base class tv_finish as the submit button and makes it visible again.
	 */
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("提交");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	//初始化顶部按钮
	@Override
	protected void initTopMenu() {
		// Both title areas are cleared first so that only this screen's back and submit buttons
		// remain.
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView tv_title = (TextView) findViewById(R.id.title_maintitle);
		tv_title.setText("收款详情");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Going back reports RESULT_OK, the same result the finish override sets.
				Intent date = new Intent();
				setResult(RESULT_OK, date);
				finish();
			}
		});
		TextView submitButton = addRightButton();
		submitButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The click is logged before validation, so a log entry is saved even when
				// addBillingAccount rejects the form.
				userLog = new 
						UserLog("911020","点击提交完成收款",cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),
								DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
				addBillingAccount();
			}
		});
	}

	//重写finish，添加回调
	@Override
	public void finish() {
		// Every finish call reports RESULT_OK with an empty Intent, so the caller cannot tell a
		// submit from a plain close by the result code.
		Intent date = new Intent();
		setResult(RESULT_OK, date);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		Intent date = new Intent();
		setResult(RESULT_OK, date);
		super.onDestroy();
	}

	/**
	 * Fetches the record details and returns the server's "result" flag, where "0" means success;
	 * returns null if the request or JSON parsing throws.
	 */
	class LoadGatheringDetailTask extends AsyncTask<Void, Void, String> {
		String objectId = "";

		public LoadGatheringDetailTask(String objectId) {
			this.objectId = objectId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(GatheringmoneyDetailActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据");
			}
			waitDlg.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				// The request is signed by Base64-encoding the timestamp and, separately, the
				// Util.md5 digest of "server" plus that same timestamp; the server gets both.
				String timestamp = Util.formatTimeString();
				String timestamp_base64 = Base64Utils
						.encode(timestamp.getBytes());
				String sign_start = "server" + timestamp;
				String sign_str = Util.md5(sign_start);
				String sign_base64 = Base64Utils.encode(sign_str.getBytes());
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", timestamp_base64);
				paramJson.put("sign", sign_base64);
				paramJson.put("service_Type", "ReceiveSearchService");
				paramJson.put("service_Method", "detail");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("objectId", objectId);
				result = ReqServer._postJson(
						"http://www.server.example:12544", paramJson);
				JSONObject jsonObj = new JSONObject(result);
				String flag = jsonObj.getString("result");
				// On a non-zero flag the record is left untouched and the flag is passed on to
				// onPostExecute.
				if (!"0".equals(flag)) {
					return jsonObj.getString("result");
				}

				// Overwrites the shared record, including the planned amount num that
				// addBillingAccount later checks against; any missing key throws JSONException and
				// the task returns null.
				gatherMoney.setCustomerName(jsonObj.getString(
						"customerName"));
				gatherMoney.setContractName(jsonObj.getString(
						"contractName"));
				gatherMoney.setName(jsonObj.getString(
						"name"));
				gatherMoney.setNum(
						jsonObj.getString("num"));
				gatherMoney.setCreateTime(jsonObj.getString(
						"createTime"));
				gatherMoney.setContent(jsonObj.getString(
						"remark"));

				gatherMoney.setKpnum(jsonObj.getString("kpnum"));
				gatherMoney.setKptime(jsonObj.getString("kptime"));
				gatherMoney.setShnum(jsonObj.getString("shnum"));
				gatherMoney.setShtime(jsonObj.getString("shtime"));
				return jsonObj.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}

			// A null result, meaning the request or parsing failed, closes the dialog and shows no
			// message.
			if (result != null) {
				if ("0".equals(result)) {
					contractname_tv.setText(gatherMoney.getContractName());
					customer_tv.setText(gatherMoney.getCustomerName());
					gathering_name_tv.setText(gatherMoney.getName());
					gathering_money_tv.setText(gatherMoney.getNum() + " 元");
					// Shows the first 11 characters, so a "yyyy-MM-dd HH:mm:ss" value shows only
					// its date part plus the trailing space; a shorter string would throw.
					gathering_time_tv.setText(gatherMoney.getCreateTime()
							.subSequence(0, 11));
				} else {
					Toast.makeText(GatheringmoneyDetailActivity.this,
							"加载详情失败", Toast.LENGTH_SHORT).show();
					Log.e("TAG", "AnnDetail______==" + result);
				}
			}
		}

	}

	/**
	 * Sends the values that addBillingAccount stored in gatherMoney and returns the server's
	 * "result" flag, or null when an exception is thrown.
	 */
	class AddBillingTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(GatheringmoneyDetailActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据");
			}
			waitDlg.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				String timestamp = Util.formatTimeString();
				String timestamp_base64 = Base64Utils
						.encode(timestamp.getBytes());
				String sign_start = "server" + timestamp;
				String sign_str = Util.md5(sign_start);
				String sign_base64 = Base64Utils.encode(sign_str.getBytes());
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", timestamp_base64);
				paramJson.put("sign", sign_base64);
				paramJson.put("service_Type", "ReceiveService");
				paramJson.put("service_Method", "addReceive");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("objectId", gatherMoney.getObjectId());
				// The invoice fields are optional; each is only sent when it was filled in,
				// matching the pairing rule in addBillingAccount.
				if (!TextUtils.isEmpty(gatherMoney.getKpnum())) {
					paramJson.put("kpnum", gatherMoney.getKpnum());
				}
				if (!gatherMoney.getKptime().equals("点击选择时间")) {
					paramJson.put("kptime", gatherMoney.getKptime());
				}
				paramJson.put("shnum", gatherMoney.getShnum());
				paramJson.put("shtime", gatherMoney.getShtime());
				
				result = ReqServer._postJson(
						"http://www.server.example:12544", paramJson);
				JSONObject jsonObj = new JSONObject(result);
				String flag = jsonObj.getString("result");
				if (!"0".equals(flag)) {
					return jsonObj.getString("result");
				}

				return jsonObj.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}

			if (result != null) {
				if ("0".equals(result)) {
					Toast.makeText(GatheringmoneyDetailActivity.this,
							"开票成功", Toast.LENGTH_SHORT).show();
					// Only a "0" reply closes the screen; any other flag leaves the form open so
					// the user can try again.
					setResult(RESULT_OK);
					finish();

				} else {
					Toast.makeText(GatheringmoneyDetailActivity.this,
							"开票失败", Toast.LENGTH_SHORT).show();
					Log.e("TAG", "AnnDetail______==" + result);
				}
			}
		}

	}
}
