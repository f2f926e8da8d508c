/*
 * Form for creating a planned payment-receipt entry against a contract passed in as the "Contract"
 * extra. onCreate reads the contract, and initComponents binds the views and shows the contract's
 * name, customer, total and remaining amount. The title bar's right button runs addGatheringMoney.
 * That method validates the inputs, copies them into the shared gatherMoney field, saves a local
 * user-action log and starts AddGatherMoneyTask, but only when the device is online. The task
 * posts the plan as signed JSON on a background thread. On a "0" result it stores the returned
 * objectId, sets RESULT_OK and closes the screen.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContractBean;
import com.synerex.mobile.entity.GatheringMoney;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.ui.MyDateTimePickerDialog.OnDateTimeSetListener;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.text.DecimalFormat;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewGatheringmoneyActivity extends WrapActivity {

	/**
	 * Holds the contract from the launching intent. It stays null without the "Contract" extra,
	 * and then the header fields keep their layout text.
	 */
	private ContractBean contractBean;
	private TextView contractname_tv, customer_tv, contract_num_tv,contract_left_tv,
	gathering_time_tv  ,billing_time_tv,pay_time_tv;
	private EditText gathering_name_et,gathering_money_et,
				gathering_remark_et, billing_account_et, pay_account_et;
	private InputMethodManager inputMethodManager;
	/**
	 * Rebuilt on each submit attempt and later read by the background task, so the task sends the
	 * values from the latest submit.
	 */
	private GatheringMoney gatherMoney;
	/**
	 * Shared by both tasks. A dialog is created and shown only while this field is still null.
	 */
	private WaitDialog waitDlg;
	
	
	UserLog userLog = null;
	UserLogDao userLogDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_gathering_money);
		
		// cta comes from WrapActivity. Its DAO stores the user-action log entry written on submit.
		userLogDao = cta.getUserLogDao(this);

		Intent intent = this.getIntent();
		
		if (intent.getSerializableExtra("Contract") != null) {
			contractBean = (ContractBean) intent.getSerializableExtra("Contract");
		}
		
		initComponents();

	}

	private void initComponents() {
		contractname_tv = (TextView) findViewById(R.id.contractname_tv);
		customer_tv = (TextView) findViewById(R.id.customer_tv);
		
		contract_num_tv = (TextView) findViewById(R.id.contract_num_tv);
		contract_left_tv = (TextView) findViewById(R.id.contract_left_tv);
		gathering_time_tv = (TextView) findViewById(R.id.gathering_time_tv);
		billing_time_tv = (TextView) findViewById(R.id.billing_time_tv);
		pay_time_tv = (TextView) findViewById(R.id.pay_time_tv);
		
		
		gathering_name_et = (EditText) findViewById(R.id.gathering_name_et);
		gathering_money_et = (EditText) findViewById(R.id.gathering_money_et);
		gathering_remark_et = (EditText) findViewById(R.id.gathering_remark_et);
		
		billing_account_et = (EditText) findViewById(R.id.billing_account_et);
		pay_account_et = (EditText) findViewById(R.id.pay_account_et);
		
		
		gathering_time_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				

				// The picked date-time replaces this TextView's text. addGatheringMoney treats the
				// placeholder "点击选择时间" as no time chosen.
				openDateTimepickerDlg(gathering_time_tv);
			}
		});

		// 输入控件
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Any touch on the scroll view hides the keyboard. Returning false lets the scroll view
		// still handle the touch itself.
		findViewById(R.id.scrollview_sv).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
								&& getCurrentFocus() != null) {
							inputMethodManager.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}

						return false;
					}
				});
		
		if (contractBean != null) {
			contractname_tv.setText(contractBean.getName());
			customer_tv.setText(contractBean.getCustomerName());
			
			contract_num_tv.setText(contractBean.getNum()+" 元");
			// Shows the remaining amount for display only. The limit check later reads
			// contractBean.getLeft() directly; it uses this text only to decide whether the check
			// runs.
			contract_left_tv.setText(contractBean.getLeft()+" 元");
			
		}
	}
	
	public void addGatheringMoney() {
		
		
		// Replaced before validation, so a rejected attempt still leaves a new, empty object in
		// the field.
		gatherMoney = new GatheringMoney();
		
		// Checks run in order and stop at the first failure with a toast: name, then amount, then
		// amount format and size, then time, then the remaining-amount limit.
		if (TextUtils.isEmpty(gathering_name_et.getText().toString())) {
			Toast.makeText(this, "请填写计划回款名称", 1500).show();
			return;
		}else if (TextUtils.isEmpty(gathering_money_et.getText().toString())) {
			Toast.makeText(this, "请填写计划回款金额", 1500).show();
			return;
		}else{
			
			String number = gathering_money_et.getText().toString();
			
			try {
				
				if (TextUtils.isEmpty(number)) {
					Toast.makeText(this, "计划回款金额不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// DecimalFormat.parse reads the leading number and does not round to the pattern's
				// two decimals. String.valueOf then re-renders it, so "1500" becomes "1500.0" and
				// "12.345" stays "12.345". Text with no leading number throws ParseException.
				DecimalFormat df = new DecimalFormat("########0.00");
				number = String.valueOf(df.parse(number).doubleValue());

				// Re-parses the normalized string. Amounts above 1,000,000,000 are rejected, while
				// exactly 1,000,000,000 passes.
				if (df.parse(number).doubleValue() > 1000000000) {
					Toast.makeText(this, "输入小于1000000000的数字", Toast.LENGTH_SHORT).show();
					return;
				}
				
			} catch (ParseException e) {
				Toast.makeText(this, "您输入数字不合法", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The placeholder text means the date picker has not been used yet.
			if (gathering_time_tv != null && gathering_time_tv.getText().toString().equals("点击选择时间")) {
				
				Toast.makeText(this, "请填写计划回款时间", 1500).show();
				return;
			}
			
			// Example: a remaining amount of 5000 and an amount of "6000.0" give 6000.0 > 5000.0,
			// so the plan is rejected. An equal amount is accepted. This branch calls getLeft() on
			// contractBean, so the contract must be present when the label has text.
			if (!TextUtils.isEmpty(contract_left_tv.getText().toString())) {
				Double left = Double.valueOf(contractBean.getLeft());
			
				Double gather_money = Double.valueOf(number);
				
				if (gather_money > left) {
					Toast.makeText(this, "计划回款金额不能大于未分配额", 1500).show();
					return;
				}
				
			}
			
			
			gatherMoney.setName(gathering_name_et.getText().toString());
			// Stores the normalized string from the parse above, not the raw input.
			gatherMoney.setNum(number);
			// The picker's formatted text is sent to the server as createTime.
			gatherMoney.setCreateTime(gathering_time_tv.getText().toString());
			gatherMoney.setContent(gathering_remark_et.getText().toString());
			
			PhoneState phoneState = new PhoneState(cta);

			// When offline, the method only shows a toast: nothing is logged or sent.
			if (phoneState.isConnectedToInternet() == true) {
				// The log entry is saved locally before the request starts, so it is kept even if
				// the upload later fails.
				userLog = new UserLog("911015", "点击右上角提交回款计划", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), 
						"1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				
				new AddGatherMoneyTask().execute();
			}else {
				Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();;
			}
		}
		
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		TextView tv_title = (TextView) findViewById(R.id.title_maintitle);
		tv_title.setText("新建回款计划");

		Button btn = addLeftButton();
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard before closing, the same way the scroll-view touch listener
				// does.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						&& getCurrentFocus() != null) {
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				finish();
			}
		});

		TextView tv_faqi = addRightButton();
		tv_faqi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The right button is the only trigger for validation and upload.
				addGatheringMoney();
			}
		});
	}
	
	private void openDateTimepickerDlg(final View view){
		
		OnDateTimeSetListener listener = new OnDateTimeSetListener(){
			
			@Override
			public void onDateTimeSet(int year, int monthOfYear,
					int dayOfMonth, int hour, int min) {
				// Each part below 10 gets a leading zero. For example, month 3, day 7, hour 9 and
				// minute 5 become "-03-07 09:05:00" after the year. Seconds are always 00.
				String monthOfYearStr = String.valueOf(monthOfYear);
				String dayOfMonthStr = String.valueOf(dayOfMonth);
				String hourStr = String.valueOf(hour);
				String minStr = String.valueOf(min);
				
				if (monthOfYearStr.length() == 1) {
					monthOfYearStr = "0"+monthOfYearStr;
				}
				if (dayOfMonthStr.length() == 1) {
					dayOfMonthStr = "0"+dayOfMonthStr;
				}
				if (hourStr.length() == 1) {
					hourStr = "0"+hour;
				}
				if (minStr.length() == 1) {
					minStr = "0"+min;
				}
				
				String dateStr = year + "-" + monthOfYearStr + "-" + dayOfMonthStr
						+" " + hourStr + ":" + minStr + ":00";
				
				((TextView)view).setText(dateStr);
			}
			
		};
		
		MyDateTimePickerDialog dp = new MyDateTimePickerDialog(this, listener);
		dp.show();
	}
	
	@Override
	public TextView addRightButton() {
		// tv_finish comes from WrapActivity. This method relabels it as the submit button and adds
		// it to the right title slot.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("提交");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);

		this.setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		// The left padding is 10dp converted to pixels, while the other three sides are raw pixel
		// values.
		leftTitle.setPadding(DimenUtil.dip(this, 10.0F), 4, 10, 4);
		leftTitle.addView(backBtn);

		backBtn.setGravity(Gravity.LEFT);

		return backBtn;

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	
	private class AddBillingAccountTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (waitDlg == null) {
				waitDlg = new WaitDialog(NewGatheringmoneyActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在提交数据");
				waitDlg.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {

			String timestamp = Util.formatTimeString();
			String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());

			String sign_start = "server" + timestamp;
			String sign = Util.md5(sign_start);
			String sign_base64 = Base64Utils.encode(sign.getBytes());

			JSONObject paramObject = new JSONObject();

			try {
				paramObject.put("timestamp", timestamp_base64);
				paramObject.put("sign", sign_base64);

				paramObject.put("service_Type", "ReceiveService");
				paramObject.put("service_Method", "edit");
				paramObject.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));

				paramObject.put("contractId", contractBean.getObjectId());
				paramObject.put("name", gatherMoney.getName());
				paramObject.put("num", gatherMoney.getNum());
				paramObject.put("createTime", gatherMoney.getCreateTime());
				paramObject.put("remark", gatherMoney.getContent());

				String url = "http://server.example:12544";
				String result = ReqServer._postJson(url, paramObject);
				
				JSONObject reJsonObject = new JSONObject(result);

				if ("0".equals(reJsonObject.get("result"))) {
					gatherMoney.setObjectId(reJsonObject.getString("objectId"));
				}
				return reJsonObject.getString("result");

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
			
			if (result == null) {
				
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}
				
			}else if ("0".equals(result)) {			
				
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}

				Intent intent2 = getIntent();

				setResult(RESULT_OK, intent2);
				finish();
								
				Toast.makeText(NewGatheringmoneyActivity.this, "新建回款计划成功", 1000).show();

			}else {
				
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}
				Toast.makeText(NewGatheringmoneyActivity.this, "新建回款计划失败", 1000).show();
				
			}
		}
	}
	
	/**
	 * Performs the actual submit. onPreExecute shows the wait dialog on the UI thread,
	 * doInBackground posts the form, and onPostExecute closes the dialog and acts on the result
	 * code.
	 */
	private class AddGatherMoneyTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (waitDlg == null) {
				waitDlg = new WaitDialog(NewGatheringmoneyActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在提交数据");
				waitDlg.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {

			// Both the timestamp field and the sign field come from this one timestamp. The
			// timestamp is sent Base64-encoded. The sign is the MD5 of a fixed prefix plus the
			// same timestamp, also Base64-encoded.
			String timestamp = Util.formatTimeString();
			String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());

			String sign_start = "server" + timestamp;
			String sign = Util.md5(sign_start);
			String sign_base64 = Base64Utils.encode(sign.getBytes());

			JSONObject paramObject = new JSONObject();

			try {
				paramObject.put("timestamp", timestamp_base64);
				paramObject.put("sign", sign_base64);

				paramObject.put("service_Type", "ReceiveService");
				paramObject.put("service_Method", "edit");
				// The logged-in user's id from shared preferences, or an empty string if none is
				// stored.
				paramObject.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));

				paramObject.put("contractId", contractBean.getObjectId());
				paramObject.put("name", gatherMoney.getName());
				paramObject.put("num", gatherMoney.getNum());
				paramObject.put("createTime", gatherMoney.getCreateTime());
				paramObject.put("remark", gatherMoney.getContent());

				String url = "http://server.example:12544";
				String result = ReqServer._postJson(url, paramObject);
				
				JSONObject reJsonObject = new JSONObject(result);

				// The result is compared as a string, and only "0" counts as success. Only then is
				// objectId copied into gatherMoney.
				if ("0".equals(reJsonObject.get("result"))) {
					gatherMoney.setObjectId(reJsonObject.getString("objectId"));
				}
				return reJsonObject.getString("result");

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached after any JSON or other exception. onPostExecute treats null as a silent
			// failure: the dialog closes and no toast is shown.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (result == null) {
				
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}
				
			}else if ("0".equals(result)) {			
				
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}

				// Hands the launching intent back with RESULT_OK so the caller can tell that a
				// plan was created.
				Intent intent2 = getIntent();

				setResult(RESULT_OK, intent2);
				finish();
								
				Toast.makeText(NewGatheringmoneyActivity.this, "新建回款计划成功", 1000).show();

			}else {
				
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}
				// Any non-null result other than "0" is reported to the user as a failure.
				Toast.makeText(NewGatheringmoneyActivity.this, "新建回款计划失败", 1000).show();
				
			}
		}
	}

}
