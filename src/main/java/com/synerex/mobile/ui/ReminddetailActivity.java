/*
 * Shows and edits one reminder passed in the launching intent under "remind". On creation the form
 * views are bound and, if a reminder arrived, LoadRemindDetailTask posts a signed detail request
 * and fills the title, address, time, note and level from the reply. The time is picked through a
 * date-time dialog that rejects past times, and the level comes from a popup list whose adapter
 * reports choices back through handleMessage on the shared Handler. The right title button copies
 * the form into the reminder, builds a signed edit request and runs AskRemindsTask, which on a "0"
 * result returns the reminder to the caller with RESULT_OK and finishes.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.RemindDegreeAdapter;
import com.synerex.mobile.entity.Reminds;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReminddetailActivity extends WrapActivity implements Handler.Callback {
	/**
	 * Created by the first upload and reused for later ones.
	 */
	private WaitDialog waitDlg;
	/**
	 * Null when the intent has no extras, which blocks both loading and saving.
	 */
	private Reminds remind;
	private TextView tixing_time_tv,remindDegree_tv;
	/**
	 * Last picked time that passed the future-time check.
	 */
	private Date startTime;
	private EditText remind_address_et,remind_title_et;
	private EditText remind_conten_et;
	private LinearLayout remind_degree_ll;
	private PopupWindow selectPopupWindow = null;
	private RemindDegreeAdapter optionsAdapter = null;
	/**
	 * Level options "1" to "3"; the adapter shows this list and handleMessage indexes into the
	 * same list.
	 */
	private ArrayList<String> datas = new ArrayList<String>();
	private ListView listView_degree = null;
	/**
	 * Receives selections from the popup adapter; the activity is its callback, so they arrive in
	 * handleMessage.
	 */
	private Handler handler ;
	private LinearLayout parent;
	/**
	 * Copied from the level row's measured width so the dropdown is as wide as the row.
	 */
	private int pwidth ; 
	/**
	 * Set after the first focus gain; it stops the popup being rebuilt and gates the row click so
	 * the popup cannot be shown before it exists.
	 */
	private boolean flag = false;
	/**
	 * Level sent as "levels"; starts at "1" and is replaced by the loaded value and by each pick.
	 */
	private String degree_value="1";
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The degree popup is built once the layout has been measured
		while (!flag) {
			initWedget();
			// Setting the flag ends the loop after one pass, so later focus changes leave the
			// popup untouched.
			flag = true;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_detail);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing "remind" key also leaves remind null.
			remind = (Reminds) bundle.getSerializable("remind");
		}
		
		// Must follow setContentView, since findView looks up views in that layout.
		findView();
	}
	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}
	public void Onclick (View v){
		switch (v.getId()) {
		// Only the time row reacts; other ids are ignored.
		case R.id.remind_time_ll:
			openStartDateTimepickerDlg();
			break;

		default:
			break;
		}
	}
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView titleMain = (TextView) findViewById(R.id.title_maintitle);
		titleMain.setText("提醒详情");

		Button returnButton = addLeftButton();
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView saveButton = addRightButton();
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkStatus copies the form into remind first, so the request carries the edited
				// values.
				if (checkStatus()) {
					askReminds();
				}
				
			}
		});

	}
	/**
	 * Returns false only when no reminder was passed in. Time, title and level are always copied
	 * even if blank; note and address only when non-empty, so clearing either keeps the earlier
	 * value.
	 */
	private boolean checkStatus() {
		boolean flag = false;
		if (remind == null) {
			flag = false;
		}else {
			remind_conten_et = (EditText) findViewById(R.id.remind_content_et);
			remind.setTixingTime(tixing_time_tv.getText().toString());
			remind.setTitle(remind_title_et.getText().toString());
			remind.setDegree(degree_value);
			if (!TextUtils.isEmpty(remind_conten_et.getText().toString())) {
				remind.setNote(remind_conten_et.getText().toString());
			}
			if (!TextUtils.isEmpty(remind_address_et.getText())) {
				remind.setTixingAddress(remind_address_et.getText().toString());
			}
			flag = true;
		}
		return flag;
	}
	private void openStartDateTimepickerDlg() {
		MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(this,
				new MyDateTimePickerDialog.OnDateTimeSetListener() {
					public void onDateTimeSet(int year, int monthOfYear,
							int dayOfMonth, int hour, int minute) {

						// Each part is padded to two digits, e.g. month 3, day 7, hour 9, minute 5
						// become "03", "07", "09", "05".
						String monthstr = String.valueOf(monthOfYear);
						String daystr = String.valueOf(dayOfMonth);
						String hourstr = String.valueOf(hour);
						String minutestr = String.valueOf(minute);
						if (monthstr.length() == 1) {
							monthstr = "0" + monthstr;
						}
						if (daystr.length() == 1) {
							daystr = "0" + daystr;
						}
						if (hourstr.length() == 1) {
							hourstr = "0" + hour;
						}
						if (minutestr.length() == 1) {
							minutestr = "0" + minute;
						}

						String dateStr = new StringBuilder()
								.append(year).append("-").append(monthstr)
								.append("-").append(daystr).append(" ")
								.append(hourstr).append(":").append(minutestr)
								.append(":").append("59").toString();

						DateFormat fmt = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date bd = null;
						try {
							bd = fmt.parse(dateStr);
							// A parse failure is only logged and the time field keeps its old
							// text.
							checkStartTimes(bd);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				});
		dialog.show();
	}

	private void checkStartTimes(Date bd) {
		if (bd != null) {
			Date date_now = new Date();
			// Milliseconds until the picked time; zero or less means now or earlier, which shows a
			// toast and keeps the previous time.
			long compare_time = bd.getTime() - date_now.getTime();
			if (compare_time <= 0) {
				Toast.makeText(this, "开始时间必须大于当前时间", Toast.LENGTH_SHORT)
						.show();
			} else {
				this.startTime = bd;
				DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Written with the same pattern the picker string used, and checkStatus later
				// copies this text into the reminder.
				tixing_time_tv.setText(fmt.format(this.startTime));
			}
		}
	}

	private void findView() {
		tixing_time_tv = (TextView) findViewById(R.id.tixing_time_tv);
		remind_address_et = (EditText) findViewById(R.id.remind_address_et);
		remindDegree_tv = (TextView) findViewById(R.id.remindDegree_tv);
		remind_degree_ll = (LinearLayout) findViewById(R.id.remind_degree_ll);
		remind_title_et = (EditText) findViewById(R.id.remind_title_et);
		remind_conten_et = (EditText) findViewById(R.id.remind_content_et);
		if (remind != null) {
			// Without a reminder the fields stay blank.
			new LoadRemindDetailTask(remind).execute();
		}
	}
	private void initWedget() {
		// Created here so it exists before initPopuWindow hands it to the adapter.
		handler = new Handler(this);
		parent = (LinearLayout) findViewById(R.id.remind_degree_ll);
		// Read after the first focus change because the row has been laid out by then; earlier it
		// could still be zero.
		int width = parent.getWidth();
		pwidth = width;
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag) {
					popupWindwShowing();
				}
			}
		});
		initPopuWindow();
	}

	private void initDatas() {
		datas.clear();
		datas.add("1");
		datas.add("2");
		datas.add("3");
	}

	private void initPopuWindow() {
		initDatas();
		View loginwindow = getLayoutInflater().inflate(
				R.layout.degree_options, null);
		listView_degree = (ListView) loginwindow
				.findViewById(R.id.list_degree);
		optionsAdapter = new RemindDegreeAdapter(ReminddetailActivity.this, handler,
				datas);
		listView_degree.setAdapter(optionsAdapter);
		// The popup is focusable, so it takes input while shown.
		selectPopupWindow = new PopupWindow(loginwindow, pwidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setOutsideTouchable(true);
	}

	public void popupWindwShowing() {
		// Opens just below the level row, shifted up 3 pixels.
		selectPopupWindow.showAsDropDown(parent, 0, -3);
	}

	public void dismiss() {
		selectPopupWindow.dismiss();
	}


	@Override
	public boolean handleMessage(Message msg) {
		Bundle data = msg.getData();
		switch (msg.what) {
		case 1:
			int selIndex = data.getInt("selIndex");
			if (datas.get(selIndex).equals("1")) {
				remindDegree_tv.setText("一级");
				degree_value = "1";
			}else if (datas.get(selIndex).equals("2")){
				remindDegree_tv.setText("二级");
				degree_value = "2";
			}else{
				remindDegree_tv.setText("三级");
				degree_value = "3";
			}
			dismiss();
		default:
			break;
		}
		return false;
	}
	private void askReminds(){
		if (remind != null) {
			PhoneState state = new PhoneState(this);
			if (state.isConnectedToInternet()) {
				
				// Timestamp and sign both derive from the same time string: Base64 of the time,
				// and Base64 of the MD5 of "server" plus that time.
				String time = Util.formatTimeString();
				String timestamp = Base64Utils.encode(time.getBytes());

				String temp = "server" + time;
				String signMd5 = Util.md5(temp);
				String sign = Base64Utils.encode(signMd5.getBytes());

				JSONObject json = new JSONObject();
				try {
					json.put("timestamp", timestamp);
					json.put("sign", sign);
					json.put("service_Type", "RemindService");
					json.put("service_Method", "remind");
					json.put("remindId", remind.getId());
					// Empty string when no user id is stored in shared preferences.
					json.put("id",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
					json.put("title", remind.getTitle());
					json.put("remindTime", remind.getTixingTime());
					json.put("levels", remind.getDegree());
					// Content and address keys are left out when empty.
					if (!TextUtils.isEmpty(remind.getNote())) {
						json.put("content", remind.getNote());
					}
					if (!TextUtils.isEmpty(remind.getTixingAddress())) {
						json.put("address", remind.getTixingAddress());
					}
					new AskRemindsTask(json).execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				// Offline case: a dialog whose only button just closes it.
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage("请检查网络状态是否正常");
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				dialog.show();
			}
		}
	}
	class AskRemindsTask extends AsyncTask<Void, Void, JSONObject> {
		private JSONObject mParamJson;
		public AskRemindsTask(JSONObject paramJson){
			this.mParamJson = paramJson;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built once and reused for later uploads.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ReminddetailActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在上传数据");
			}
			waitDlg.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			try {
				// Any failure, including a reply without "result" (getString throws inside the log
				// call), is caught and null is returned.
				String result = ReqServer._postJson("http://www.remind.example:12544", mParamJson);
				JSONObject json = new JSONObject(result);
				Log.v("LEAVES_TAG", "=======___result:"+json.getString("result"));
				return json;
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
			// The wait dialog closes before the reply is checked, whatever the outcome.
			waitDlg.close();
			if(result == null){
				Toast.makeText(ReminddetailActivity.this, "提醒编辑失败",
						Toast.LENGTH_SHORT).show();
			}else{
				try {
					// On "0" the reminder takes the returned remindId and goes back under
					// "reminds"; "1" shows a failure toast; any other code does nothing and the
					// screen stays open.
					if (result.getString("result").equals("0")) {
						Toast.makeText(ReminddetailActivity.this, "提醒编辑成功",
								Toast.LENGTH_SHORT).show();
						remind.setId(result.getString("remindId"));
						Intent intent = new Intent();
						intent.putExtra("reminds", remind);
				    	setResult(Activity.RESULT_OK, intent);
						finish();
					}else if (result.getString("result").equals("1")) {
						Toast.makeText(ReminddetailActivity.this, "编辑提醒失败",
								Toast.LENGTH_SHORT).show();
			        }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	class LoadRemindDetailTask extends AsyncTask<Void, Void, JSONObject> {
		
		/**
		 * Holds the activity's own reminder object, so values set here are what checkStatus later
		 * edits and sends.
		 */
		private Reminds remind = null;
		public LoadRemindDetailTask(Reminds remind){
			this.remind = remind;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			// Only the date (yyyyMMdd) is signed here, unlike the edit request, which uses
			// Util.formatTimeString.
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String time = s.format(new Date());
			String timestamp = Base64Utils.encode(time.getBytes());

			String temp = "server" + time;
			String signMd5 = Util.md5(temp);
			String sign = Base64Utils.encode(signMd5.getBytes());

			JSONObject json = new JSONObject();
			try {
				json.put("timestamp", timestamp);
				json.put("sign", sign);
				json.put("service_Type", "RemindSearchService");
				json.put("service_Method", "detail");
				json.put("remindId", remind.getId());
				json.put("id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				String result = ReqServer._postJson("http://www.remind.example:12544", json);
				return  new JSONObject(result);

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
			if(result == null){
				Toast.makeText(ReminddetailActivity.this, "服务器请求失败",
						Toast.LENGTH_SHORT).show();
			}else{
				try {
					// Only "0" fills the form; other codes leave it blank with no message. A
					// missing field throws, showing the load-failed toast, and setters already run
					// keep their values.
					if (result.getString("result").equals("0")) {
						remind.setUserId(cta.sharedPreferences.getString(
								cta.LOGIN_USER_ID, ""));
						remind.setTixingTime(result.getString("remindTime"));
						remind.setTitle(result.getString("title"));
						remind.setNote(result.getString("content"));
						remind.setTixingAddress(result.getString("address"));
						remind.setDegree(result.getString("levels"));
						// Keeps degree_value in step so saving without a new pick sends the loaded
						// level.
						degree_value = remind.getDegree();
						remind_title_et.setText(remind.getTitle());
						remind_address_et.setText(remind.getTixingAddress());
						tixing_time_tv.setText(remind.getTixingTime());
						// Any level other than "1" or "2" shows the level-three label.
						if (remind.getDegree().equals("1")) {
							remindDegree_tv.setText("一级");
						}else if (remind.getDegree().equals("2")) {
							remindDegree_tv.setText("二级");
						}else {
							remindDegree_tv.setText("三级");
						}
				    	remind_conten_et.setText(remind.getNote());
					}
				} catch (JSONException e) {
					Toast.makeText(ReminddetailActivity.this, "加载提醒数据失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
}
