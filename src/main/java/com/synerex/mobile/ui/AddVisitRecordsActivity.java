/*
 * Collects a new visit record (title, remind time, content, address and participants) and submits
 * it to the server, closing with RESULT_OK once the server reports success. The remind time comes
 * from a date-time picker and is checked against the current time. Participants come back from a
 * contact selector through onActivityResult. Both that path and the submit path create the shared
 * visitRecord lazily, so either may run first. The finish button calls addVisitRecords, which
 * validates the form, checks the network and starts AddVisitTask; the task posts a signed JSON
 * request and handles the reply on the UI thread.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.VisitRecord;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.WaitDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVisitRecordsActivity extends WrapActivity {
	private WaitDialog waitDlg;
	private TextView personName_tv,warn_time_tv;
	/**
	 * Holds the comma-joined participant ids from onActivityResult until submission, and the
	 * server's visitId after a successful post.
	 */
	private VisitRecord visitRecord;
	private EditText title_et,content_et,address_et;
	private List<ContactPeople> personList;
	/**
	 * Request code for the contact selector; onActivityResult only reads participants for this
	 * code.
	 */
	private final int SELECTWITHPERSON = 1;
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.new_visit_records);
		initComponents();
	}
	/**
	 * Must run after setContentView, because findViewById resolves against the inflated layout.
	 */
	private void initComponents() {
		warn_time_tv = (TextView)findViewById(R.id.warn_time_tv);
		personName_tv = (TextView)findViewById(R.id.personName_tv);
		title_et=(EditText)findViewById(R.id.title_et);
		content_et=(EditText)findViewById(R.id.content_et);
		address_et=(EditText)findViewById(R.id.address_et);
	}
	/**
	 * Dispatches on the clicked view's id; any id not listed does nothing.
	 */
	public void Onclick(View v){
		switch(v.getId()){
		case R.id.remindTime_ll:
			openDateTimepickerDlg();
			break;
		case R.id.responsiblic_person_ll:
			choicePerson(v);
			break;
		case R.id.visit_state_ll:
			showPopView(v);
			break;
		default:
			break;
		}

	}
	/**
	 * The selector is told to pick participants through the whichSelect extra, and its list
	 * returns under SELECTWITHPERSON.
	 */
	private void choicePerson(View view){
		Intent intent_takepart = new Intent(this,NewSelectContactActivity.class);
		Bundle bundle_takepart  = new Bundle(); 
		bundle_takepart.putString("whichSelect", "takepart");
		intent_takepart.putExtras(bundle_takepart);
		startActivityForResult(intent_takepart,SELECTWITHPERSON);
	}
	/**
	 * Shows three fixed status choices in a popup anchored to the bottom of the clicked view.
	 */
	private void showPopView(View view){
		ListPopupView pop = new ListPopupView(this);
		pop.addItem("拜访");
		pop.addItem("跟进");
		pop.addItem("关闭");
		pop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {

			@Override
			public void onItemClick(String item, int position) {
				
			}
		});
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Title is checked before remind time, so only the first missing field is reported. Content
	 * and address are set only when non-empty, so the request omits them otherwise.
	 */
	public void addVisitRecords() {
		//判断title与time是否为空。
		if(StringUtils.isNullOrEmpty(title_et.getText().toString())){
			Toast.makeText(this, "计划标题不能为空", Toast.LENGTH_SHORT).show();
		}else 
			if(StringUtils.isNullOrEmpty(warn_time_tv.getText().toString())){
			Toast.makeText(this, "提醒时间不能为空", Toast.LENGTH_SHORT).show();
		}else{
			
			// 保留已选择的人员
			if(visitRecord==null){
				visitRecord = new VisitRecord();
			}
			visitRecord.setTitle(title_et.getText().toString());
			visitRecord.setRemindTime(warn_time_tv.getText().toString());
			// When no participant was chosen, or the selection came back empty, the logged-in
			// user's id is used instead.
			if(StringUtils.isNullOrEmpty(visitRecord.getUserId())){
				visitRecord.setUserId(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
			}
			if(!StringUtils.isNullOrEmpty(content_et.getText().toString()))
			{
				visitRecord.setContent(content_et.getText().toString());
			}
			if(!StringUtils.isNullOrEmpty(address_et.getText().toString()))
			{
				visitRecord.setAddress(address_et.getText().toString());
			}
			// Without a connection no task starts and the form stays as it is.
			if ((new PhoneState(cta)).isConnectedToInternet()) {
				new AddVisitTask().execute(new Void[] {});

			} else {
				showDialog("请检查网络状态是否正常", this);
			}
		
		}
	}
	

	
	/**
	 * Each picked part is zero-padded to two digits before parsing. For example, month 3, hour 9
	 * and minute 7 become "03", "09" and "07".
	 */
	private void openDateTimepickerDlg(){
		MyDateTimePickerDialog  DateTimePdialog = new MyDateTimePickerDialog(this,new MyDateTimePickerDialog.OnDateTimeSetListener() {
            public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
            	String resultMonthOfYear=String.valueOf(monthOfYear);
            	String resultDayOfMonth=String.valueOf(dayOfMonth);
            	String resultHour=String.valueOf(hour);
            	String resultMinute=String.valueOf(minute);
            	if(resultMonthOfYear.length()==1){
            		resultMonthOfYear = "0"+resultMonthOfYear;
            	}
            	if(resultDayOfMonth.length()==1){
            		resultDayOfMonth = "0"+resultDayOfMonth;
            	}
            	if(resultHour.length()==1){
            		resultHour = "0"+hour;
            	}
            	if(resultMinute.length()==1){
            		resultMinute= "0"+minute;
            	}
            	// Seconds are fixed at 59, so the current minute still counts as future. Picking
            	// 10:15 at 10:15:20 gives 10:15:59, which checkTimes accepts.
            	String dateStr = year+"-"+resultMonthOfYear+"-"+resultDayOfMonth+" "+resultHour+":"+resultMinute+":59";
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date pickedDate = df.parse(dateStr);
					checkTimes(pickedDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
            }
        });
			
		DateTimePdialog.show();
		
	}
	/**
	 * A time equal to or before now is rejected. Accepted times are written back in the same
	 * pattern, and that text is sent as remindTime.
	 */
	private void checkTimes(final Date dateInput){
		if(dateInput!=null){
			Date date_now=new Date();
			if(dateInput.getTime()-date_now.getTime()<=0){
				Toast.makeText(this,"日期不能小于当前时间",Toast.LENGTH_SHORT).show();
			}else{
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				warn_time_tv.setText(df.format(dateInput));
			}
		}
	}

	
	/**
	 * Both title areas are emptied before buttons are added, so calling this again does not
	 * duplicate them.
	 */
	protected void initTopMenu() {
		// 初始化版面各按钮
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView maintitle = (TextView) findViewById(R.id.title_maintitle);
		maintitle.setText("新增拜访");
		Button button = addLeftButton();
		// 返回按钮：隐藏软键盘后关闭页面
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The focus check comes first because the window token is read from the focused
				// view.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						&& getCurrentFocus() != null) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				finish();
			}

		});
		
		TextView rightBtn = addRightButton();
		// 完成按钮：提交拜访记录
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addVisitRecords();
				
			}

		});
	}
	@Override
	public TextView addRightButton() {
		// rightTitle was emptied in initTopMenu, so the reused tv_finish is attached only once.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		// Only the left padding is converted from dp; the other sides are raw pixels.
		leftTitle
		.setPadding(DimenUtil.dip(this, 10), 4, 10,
				4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A selection that returns no Intent leaves the previous participants untouched.
		if (data != null) {
			if (requestCode == SELECTWITHPERSON) {
				personName_tv.setText("");
				if(visitRecord==null){
					visitRecord=new VisitRecord();
				}
				// Clearing the id lets the loop tell the first contact from later ones. For ids u1
				// and u2 the result is "u1,u2", and the names are joined the same way.
				visitRecord.setUserId("");
				personList = (ArrayList<ContactPeople>) data
						.getSerializableExtra("listContacts");

				if (personList != null) for (ContactPeople c : personList) {
					
					if("".equals(visitRecord.getUserId())){
						visitRecord.setUserId(c.getUserId());
						personName_tv.setText(c.getUserName());
					}else{
						visitRecord.setUserId(visitRecord.getUserId()+","+c.getUserId());
						personName_tv.setText(personName_tv.getText()+","+c.getUserName());
					}
					
				}
			}
		}
	}
	/**
	 * The wait dialog is shown on the UI thread, the post runs in the background, and the reply is
	 * handled back on the UI thread.
	 */
	private class AddVisitTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			// One dialog is created and reused for every later submission.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(AddVisitRecordsActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在提交数据");
			}
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... p) {
			// The sign is the Base64 of the MD5 of "server" followed by the plain timestamp; the
			// timestamp itself is sent Base64-encoded.
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {

				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "VisitService");
				paramJson.put("service_Method", "visit");
				// id carries the logged-in user, while userId carries the selected participants or
				// the fallback.
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("userId", visitRecord.getUserId());
				paramJson.put("title", visitRecord.getTitle());
				paramJson.put("remindTime", visitRecord.getRemindTime());
				if(!StringUtils.isNullOrEmpty(visitRecord.getContent()))
				{
					paramJson.put("content", visitRecord.getContent());
				}
				if(!StringUtils.isNullOrEmpty(visitRecord.getAddress()))
				{
					paramJson.put("address", visitRecord.getAddress());
				}
				
				// Any failure while building or posting returns null, which onPostExecute only
				// logs.
				return (new JSONObject(ReqServer._postJson("http://www.task-server.example:12544",
						paramJson)));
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
			// The dialog is closed before the result is examined, so it also goes away after a
			// failure.
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null) {
				Log.v("TAG", "==____________________result is null");
			} else {
				try {
					// Only a result of "0" counts as success; any other value shows a failure
					// toast and keeps the form open.
					if ("0".equals(result.getString("result"))) {
						Toast.makeText(AddVisitRecordsActivity.this,
								"添加拜访记录成功", Toast.LENGTH_SHORT).show();
						visitRecord.setVisitId(result.getString("visitId"));
						AddVisitRecordsActivity.this.setResult(Activity.RESULT_OK);
						AddVisitRecordsActivity.this.finish();
					} else {
						Toast.makeText(AddVisitRecordsActivity.this,
								"添加拜访记录失败", Toast.LENGTH_SHORT).show();
						Log.v("TAG", result.getString("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
