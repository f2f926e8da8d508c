/*
 * Collects an outing registration (address, reason, companions, copy-to recipients, departure and
 * return times) and submits it to a server. Views are bound and the copy-to default is filled at
 * creation. Contact choices come back through onActivityResult, and times come from a picker
 * dialog that checks each against the other. On submit, newRegister validates the form, fills
 * goOutRegister and, if online, starts ReleaseGoOutRegTask. That task posts signed JSON off the
 * main thread and, on success, returns the registration to the caller before finishing.
 * copyPeopleIds and goOutRegister are shared between the form code and the background task.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.GoOut_Register;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.task.DefaultLeaderTask;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CalendarUtil;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewGoOutRegActivity extends WrapActivity {

	/**
	 * The text of out_date_tv and back_date_tv, not the Date fields, is what gets submitted as
	 * start and end dates.
	 */
	private TextView withPerson_tv, copyToPerson_tv, out_date_tv, back_date_tv;
	private EditText goout_addr_et, goout_causer_et;
	private LinearLayout withPerson_ll, copyToPerson_ll;
	private InputMethodManager inputMethodManager;

	// 随行人员
	private List<ContactPeople> withPersonList = null;

	// 抄送人
	private List<ContactPeople> copyPersonList = null;
	// 抄送人id
	private String copyPeopleIds;

	// 选择随行人员--1、抄送人--2、
	private final int SELECTWITHPERSON = 1, SELECTCOPYTOPERSON = 2;

	//动画加载
	private WaitDialog waitDlg;

	// 外出时间
	private Date outTime;
	// 回来时间
	private Date backTime;
	/**
	 * Created on the first valid submit and reused on later attempts; onPostExecute writes the
	 * server id into it.
	 */
	private GoOut_Register goOutRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_goout_reg);
		// 初始化组件
		initComponents();
		// 添加监听
		addListener();
	}

	private void initComponents() {
		withPerson_ll = (LinearLayout) findViewById(R.id.withPerson_ll);
		copyToPerson_ll = (LinearLayout) findViewById(R.id.copyToPerson_ll);
		goout_addr_et = (EditText) findViewById(R.id.goout_addr_et);
		goout_causer_et = (EditText) findViewById(R.id.goout_causer_et);

		withPerson_tv = (TextView) findViewById(R.id.withPerson_tv);
		copyToPerson_tv = (TextView) findViewById(R.id.copyToPerson_tv);

		out_date_tv = (TextView) findViewById(R.id.out_date_tv);
		back_date_tv = (TextView) findViewById(R.id.back_date_tv);

		goout_addr_et.setFocusable(true);
		goout_addr_et.setFocusableInTouchMode(true);
		goout_addr_et.requestFocus();

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Touching the scroll area hides the soft keyboard. Returning false lets the touch still
		// reach the view, so scrolling keeps working.
		findViewById(R.id.content_sv).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
							if (getCurrentFocus() != null)
								inputMethodManager.hideSoftInputFromWindow(
										getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
						}
						return false;
					}
				});
		// 从缓存的用户信息中设置抄送人默认值
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			// Only when the cached user has both an audit id and an audit name are they used as
			// the copy-to default. Otherwise the text view is handed to DefaultLeaderTask.
			ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			if (!TextUtils.isEmpty(contact.getAuditId())
					&& !TextUtils.isEmpty(contact.getAuditName())) {

				copyPeopleIds = contact.getAuditId();
				copyToPerson_tv.setText(contact.getAuditName());
			} else
				new DefaultLeaderTask(NewGoOutRegActivity.this, "2", copyToPerson_tv)
						.execute();

		}

	}

	/**
	 * The out and back date rows open the same picker; flag 0 marks departure and 1 marks return.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.out_date_ll:// 外出时间选择
			openDateTimepickerDlg(0);
			break;
		case R.id.back_date_ll:// 回来时间选择
			openDateTimepickerDlg(1);
			break;
		}
	}

	private void addListener() {
		// 选择随行人员
		withPerson_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_takepart = new Intent(NewGoOutRegActivity.this,
						NewSelectContactActivity.class);
				Bundle bundle_takepart = new Bundle();
				bundle_takepart.putString("whichSelect", "takepart");
				// Earlier companions are passed only when the list is non-empty. The picker's
				// answer arrives under "listContacts" with code SELECTWITHPERSON.
				if (withPersonList != null && !withPersonList.isEmpty())
					bundle_takepart.putSerializable("CONTACT",
							(Serializable) withPersonList);
				bundle_takepart.putString("dojob", "chat");
				intent_takepart.putExtras(bundle_takepart);
				startActivityForResult(intent_takepart, SELECTWITHPERSON);
			}
		});
		// 选择抄送人
		copyToPerson_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_takepart = new Intent(NewGoOutRegActivity.this,
						NewSelectContactActivity.class);
				Bundle bundle_takepart = new Bundle();
				bundle_takepart.putString("whichSelect", "takepart");
				// Unlike the companion picker, copyPersonList is passed even when it is still
				// null.
				bundle_takepart.putSerializable("CONTACT",
						(Serializable) copyPersonList);
				bundle_takepart.putSerializable("selectself", "selectself");
				intent_takepart.putExtras(bundle_takepart);
				startActivityForResult(intent_takepart, SELECTCOPYTOPERSON);
			}
		});
	}

	/**
	 * 检测外出时间
	 * */
	private void checkOutTimes(Date date) {
		// A departure that is not strictly before backTime is rejected with a toast. In that case
		// the previous outTime and its text stay unchanged, so equal times (difference 0) are also
		// refused.
		if (date == null)
			return;
		if (backTime != null) {
			long diff = date.getTime() - backTime.getTime();
			if (diff >= 0) {
				Toast.makeText(this, "外出时间必须小于回来时间", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}
		outTime = date;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		out_date_tv.setText(df.format(outTime));
	}

	/**
	 * 检测回来时间
	 * */
	private void checkBackTimes(Date date) {
		// Mirrors checkOutTimes: a return that is not strictly after outTime is refused and the
		// old value kept.
		if (date == null)
			return;
		if (outTime != null) {
			long diff = outTime.getTime() - date.getTime();
			if (diff >= 0) {
				Toast.makeText(this, "回来时间必须大于外出时间", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}
		backTime = date;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		back_date_tv.setText(df.format(backTime));
	}

	/**
	 * 选择时间
	 * 
	 * @param flag
	 *            0——外出时间 1——回来时间
	 * */
	private void openDateTimepickerDlg(final int flag) {
		new MyDateTimePickerDialog(this,
				new MyDateTimePickerDialog.OnDateTimeSetListener() {
					@Override
					public void onDateTimeSet(int year, int monthOfYear,
							int dayOfMonth, int hour, int minute) {
						// Single-digit parts get a leading zero so the string matches yyyy-MM-dd
						// HH:mm:ss. For example, month 3 and minute 5 become "03" and "05". The
						// month is used unchanged, so the dialog's value is taken as the calendar
						// month number.
						String monthOfYearStr = String.valueOf(monthOfYear);
						String dayOfMonthStr = String.valueOf(dayOfMonth);
						String hourStr = String.valueOf(hour);
						String minuteStr = String.valueOf(minute);

						if (monthOfYearStr.length() == 1)
							monthOfYearStr = "0" + monthOfYearStr;
						if (dayOfMonthStr.length() == 1)
							dayOfMonthStr = "0" + dayOfMonthStr;
						if (hourStr.length() == 1)
							hourStr = "0" + hour;
						if (minuteStr.length() == 1)
							minuteStr = "0" + minute;

						String dateStr = new StringBuilder()
								.append(year).append("-").append(monthOfYearStr)
								.append("-").append(dayOfMonthStr).append(" ")
								.append(hourStr).append(":").append(minuteStr)
								.append(":00").toString();
						DateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						// A parse failure is only logged, and the chosen time is simply not
						// applied.
						try {
							if (flag == 0) {
								Date date = df.parse(dateStr);
								checkOutTimes(date);
							} else {
								Date date = df.parse(dateStr);
								checkBackTimes(date);
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}

				}).show();

	}

	/**
	 * 新建一个登记
	 * */
	private void newRegister() {
		//抄送人默认部门负责人
		if(TextUtils.isEmpty(copyPeopleIds)){
			// When no copy-to id is set, the default leader in Util.cp_default is used. Failing
			// that, the copy-to text is cleared so the check below stops the submit.
			if(Util.cp_default!=null && !TextUtils.isEmpty(Util.cp_default.getUserId())){
				copyPeopleIds = Util.cp_default.getUserId();
			}else
				copyToPerson_tv.setText("");
			
		}
		
		// Fields are checked in order and only the first failure is reported. The copy-to check
		// reads the displayed text, not copyPeopleIds.
		if (StringUtils.isNullOrEmpty(goout_addr_et.getText().toString())) {
			Toast.makeText(NewGoOutRegActivity.this, "地址不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isNullOrEmpty(goout_causer_et.getText()
				.toString())) {
			Toast.makeText(NewGoOutRegActivity.this, "外出事由不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isNullOrEmpty(back_date_tv.getText().toString())) {
			Toast.makeText(NewGoOutRegActivity.this, "回来时间不能为空",
					Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(copyToPerson_tv.getText().toString())){
			Toast.makeText(NewGoOutRegActivity.this, "请填写抄送人",
					Toast.LENGTH_SHORT).show();
		} else {
			if (goOutRegister == null) {
				goOutRegister = new GoOut_Register();
			}
			goOutRegister.setGoOur_addr(goout_addr_et.getText().toString());
			goOutRegister.setContent(goout_causer_et.getText().toString());
			// With no companions chosen, partName is sent as an empty string.
			if (!StringUtils.isNullOrEmpty(withPerson_tv.getText().toString()))
				goOutRegister.setPartName(withPerson_tv.getText().toString());
			else
				goOutRegister.setPartName("");
			goOutRegister.setStartDate(out_date_tv.getText().toString());
			goOutRegister.setEndDate(back_date_tv.getText().toString());

			// Without a connection no task is started; the form stays as filled, so the user can
			// retry.
			PhoneState state = new PhoneState(cta);
			if (state.isConnectedToInternet())
				new ReleaseGoOutRegTask().execute();
			else
				Toast.makeText(NewGoOutRegActivity.this, "请检查网络状态是否正常",
						Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Clears the inherited title areas. The left button hides the keyboard and finishes without
	 * setting a result; the right button submits.
	 */
	@Override
	protected void initTopMenu() {
		// 初始化顶部菜单栏
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("新建登记");

		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (getCurrentFocus() != null)
						inputMethodManager.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				}
				finish();
			}
		});

		TextView tijiao = addRightButton();
		tijiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newRegister();
			}
		});
	}

	@Override
	public TextView addRightButton() {
		// Reuses tv_finish as the submit button labelled 提交.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("提交");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A picker closed without returning data gives null, and the current selections are kept.
		// resultCode itself is not checked.
		if (data == null)
			return;
		if (requestCode == SELECTWITHPERSON) {
			// Names are comma-joined in list order; A then B gives "A,B". A null list leaves the
			// companion text cleared.
			withPersonList = (ArrayList<ContactPeople>) data
					.getSerializableExtra("listContacts");
			// 绑定随行人员列表
			withPerson_tv.setText("");
			if (withPersonList == null)
				return;
			for (ContactPeople c : withPersonList) {
				if ("".equals(withPerson_tv.getText()))
					withPerson_tv.setText(c.getUserName());
				else
					withPerson_tv.setText(withPerson_tv.getText() + ","
							+ c.getUserName());
			}
		}

		if (requestCode == SELECTCOPYTOPERSON) {
			copyPersonList = (ArrayList<ContactPeople>) data
					.getSerializableExtra("listContacts");
			//手动清空抄送人，取消默认部门负责人
			if (copyPersonList != null) {
				StringBuilder copyIds = new StringBuilder();
				StringBuilder copyNames = new StringBuilder();
				// An explicitly empty selection clears both ids and text, dropping any default
				// leader. The validation in newRegister then demands a copy-to again.
				if (copyPersonList.isEmpty()) {
					copyPeopleIds = "";
					copyToPerson_tv.setText("");
				} else {
					for (ContactPeople c : copyPersonList) {
						copyIds.append(c.getUserId() + ",");
						copyNames.append(c.getUserName() + ",");
					}
					// The trailing comma is cut off. For example, ids 7 and 9 become "7,9", and
					// names are joined the same way.
					copyPeopleIds = copyIds.substring(0, copyIds.length() - 1);
					copyToPerson_tv.setText(copyNames.substring(0,
							copyNames.length() - 1));
				}
			} else
				copyToPerson_tv.setText("");
		}
	}

	class ReleaseGoOutRegTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			// The wait dialog is built once and reused on later submits.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(NewGoOutRegActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在上传数据");
			}

			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			// 签名
			String formatTimestamp = Util.formatTimeString();
			// The timestamp is sent Base64-encoded. The sign is Base64 of the Util.md5 result over
			// a fixed prefix plus the same plain timestamp, so both values must come from one
			// formatTimestamp.
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "YOUR_SIGN_KEY" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);

				paramJson.put("service_Type", "OutAttendanceService");
				paramJson.put("service_Method", "outAttendance");
				// Holds the logged-in user id from shared preferences, or an empty string if none
				// is stored.
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("startDate", goOutRegister.getStartDate());
				paramJson.put("endDate", goOutRegister.getEndDate());
				paramJson.put("content", goOutRegister.getContent());
				paramJson.put("address", goOutRegister.getGoOur_addr());
				paramJson.put("partName", goOutRegister.getPartName());
				paramJson.put("hrId", copyPeopleIds);

				// Any failure, including a reply that is not JSON, is logged and turned into a
				// null result.
				String str = ReqServer._postJson(
						"http://www.tasksite.example:12544", paramJson);
				return new JSONObject(str);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is closed first so it never stays up. A null result then ends silently,
			// leaving the form for another try.
			if (waitDlg != null && waitDlg.isShowing())
				waitDlg.close();
			if (result == null)
				return;
			try {
				// A result of "0" means success. The returned outId and the local creation time
				// are stored, and the registration goes back under "GoOutRegister" with RESULT_OK.
				// Any other code shows 登记失败 and is logged; a missing key throws JSONException,
				// which is caught.
				if ("0".equals(result.getString("result"))) {
					Toast.makeText(NewGoOutRegActivity.this, "登记成功",
							Toast.LENGTH_SHORT).show();
					goOutRegister.setId(result.getString("outId"));
					goOutRegister
							.setCreatTime(CalendarUtil.getInstance().dateFormat(
									new Date(),
									CalendarUtil.defaultDateFormat));

					Intent data = new Intent();
					data.putExtra("GoOutRegister", goOutRegister);
					setResult(RESULT_OK, data);
					finish();
				} else {
					Toast.makeText(NewGoOutRegActivity.this, "登记失败",
							Toast.LENGTH_SHORT).show();
					Log.v("TAG", result.getString("result"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
