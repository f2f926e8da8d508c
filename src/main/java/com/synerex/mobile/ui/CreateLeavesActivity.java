/*
 * Runs a leave-request form: the user picks a leave type and an approver on screens that return a
 * result, sets start and end date-times with a picker, and types the day count and reason into
 * edit dialogs. Form state lives in the text views and in the fields type, startTime/endTime and
 * auditId/auditName. Tapping the top-right button runs checkStatus, which validates the text views
 * and copies them into mLeaves. Only when that passes does askLeaves build a signed JSON request
 * and run AskLeavesTask. When the server answers "0", the activity either returns the Leaves to
 * its caller or opens MyLeaveActivity, depending on the "jumplist" extra, and then finishes.
 */
package com.synerex.mobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Leaves;
import com.synerex.mobile.entity.LeavesTypes;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.task.DefaultLeaderTask;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.EditDialog;
import com.synerex.mobile.view.WaitDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateLeavesActivity  extends WrapActivity{
	
	
	/**
	 * onActivityResult uses this request code to recognise the approver selection result.
	 */
	private final int ApprovalorListActivityCode = 1;
	
	/**
	 * onActivityResult uses this request code to recognise the leave-type selection result.
	 */
	private final int LeavesStylesActivityCode = 3;
	
	private TextView user_name_tv, leaves_styles_tv , cause_content_tv, 
			start_date_tv, end_date_tv, leaves_days_tv ,approvalor_tv ;
	/**
	 * Each picker checks its value against the other field, so a stored pair always has startTime
	 * strictly before endTime.
	 */
	private Date startTime, endTime;
	
	/**
	 * Set from the leave-type screen's result; checkStatus reads its name, colour and id.
	 */
	private LeavesTypes type;
	
	/**
	 * Created lazily in checkStatus and reused on later submits; on success it receives the
	 * server's leaveId and is handed back as the result.
	 */
	private Leaves mLeaves;
	
	/**
	 * auditId comes from the cached login contact, from the approver screen, or from
	 * Util.cp_default at submit time; askLeaves sends this field rather than the value stored in
	 * mLeaves.
	 */
	private String auditId, auditName;
	
	private WaitDialog waitDlg;
	
	/**
	 * Read from the "isSetUp" intent extra; decides whether leave_hint_ll is shown.
	 */
	private boolean isSetUp = false;
	
	private LinearLayout leave_hint_ll;
	
	UserLogDao userLogDao;
	UserLog userLog=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before setContentView, which Android requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Must be read before initUI, which uses it to set the hint's visibility.
		isSetUp = getIntent().getBooleanExtra("isSetUp", false);
		// 活动追踪
		userLogDao = cta.getUserLogDao(CreateLeavesActivity.this);

		setContentView(R.layout.create_leaves);
		initUI();
	}

	private void initUI() {
		leave_hint_ll = (LinearLayout) findViewById(R.id.leave_hint_ll);
		if(isSetUp){
			leave_hint_ll.setVisibility(View.VISIBLE);
		}else{
			leave_hint_ll.setVisibility(View.GONE);
		}
		
		user_name_tv = (TextView) findViewById(R.id.user_name_tv);
		leaves_styles_tv = (TextView) findViewById(R.id.leaves_styles_tv);
		cause_content_tv = (TextView) findViewById(R.id.cause_content_tv);
		start_date_tv = (TextView) findViewById(R.id.start_date_tv);
		end_date_tv = (TextView) findViewById(R.id.end_date_tv);
		leaves_days_tv = (TextView) findViewById(R.id.leaves_days_tv);
		approvalor_tv = (TextView) findViewById(R.id.approvalor_tv);
		
		// The approver is preset from the cached login contact only when it has both an audit id
		// and a name. Otherwise auditId stays null and approvalor_tv is passed to
		// DefaultLeaderTask, so checkStatus may later fall back to Util.cp_default.
		if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
			ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			user_name_tv.setText(contact.getUserName());
			if(TextUtils.isEmpty(contact.getAuditName()) || TextUtils.isEmpty(contact.getAuditId())){
				new DefaultLeaderTask(this,"1",approvalor_tv).execute();
			}else{
				auditId = contact.getAuditId();
				auditName = contact.getAuditName();
				approvalor_tv.setText(contact.getAuditName());
			}
		}
		
	}
	
	/**
	 * Dispatches taps by view id; ids not listed here are ignored.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.leaves_styles_ll:/*跳转至请假类型列表*/
			doLeavesStyles();
			break;
		case R.id.start_date_ll:/*弹出日期选择菜单*/
			openStartDateTimepickerDlg();
			break;
		case R.id.end_date_ll:/*弹出日期选择菜单*/
			openEndDateTimepickerDlg();
			break;
		case R.id.leaves_days_ll:/*设置编辑dialog*/
			doLeavesDays();
			break;
		case R.id.approvalor_ll:/*跳转至选人界面*/
			// Opens the contact picker with whichSelect=respons and dojob=chat; onActivityResult
			// handles the chosen contact under ApprovalorListActivityCode.
			Intent intent_takepart=new Intent(this, NewSelectContactActivity.class);
			Bundle bundle_takepart = new Bundle();
			bundle_takepart.putString("whichSelect", "respons");
			bundle_takepart.putString("dojob", "chat"); 
			intent_takepart.putExtras(bundle_takepart);
			startActivityForResult(intent_takepart, ApprovalorListActivityCode);
			break;
		case R.id.cause_content_tv:/*设置编辑dialog*/
			openEditDialog();
			break;
		}
	}
	
	private void doLeavesDays() {
		final EditDialog daysNum_ed = new EditDialog(this);
		daysNum_ed.setTitle("请假天数");
		// Allows decimals and at most 5 characters, such as "1.5" or "10.25"; the text is stored
		// as typed and is never parsed as a number.
		daysNum_ed.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		daysNum_ed.setMaxLength(5);
		daysNum_ed.setProgressParams(ViewGroup.LayoutParams.WRAP_CONTENT);
		daysNum_ed.setLeftListener(new EditDialog.LeftListener(){
			
				@Override
				public void OnLeftClickListener(String content){
					// Copies the dialog's getEditContent rather than the content argument.
					leaves_days_tv.setText(daysNum_ed.getEditContent());
				}
			});
		daysNum_ed.show();
	}
	
	/**
	 * The picked fields are zero-padded, and the seconds are always set to 59. For example, month
	 * 3, day 7, 9:05 becomes "-03-07 09:05:59" after the year. The string is then parsed and
	 * passed through the end-time check.
	 */
	private void openEndDateTimepickerDlg() {
		new MyDateTimePickerDialog(this,
				new MyDateTimePickerDialog.OnDateTimeSetListener() {
					@Override
					public void onDateTimeSet(int pickedYear, int pickedMonth,
							int pickedDay,int hour,int min) {
						String monthString=String.valueOf(pickedMonth);
						String dString=String.valueOf(pickedDay);
						String hour_string=String.valueOf(hour);
						String min_string=String.valueOf(min);
						if(monthString.length()==1){
							monthString="0"+monthString;
						}
						if(dString.length()==1){
							dString="0"+dString;
						}
						if(hour_string.length()==1){
							hour_string="0"+hour;
						}
						if(min_string.length()==1){
							min_string="0"+min;
						}
						String dateStr=pickedYear+"-"+monthString+"-"+dString+" "+hour_string+":"+min_string+":59";
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							Date date = df.parse(dateStr);
							checkEndTimes(date);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
		}).show();
	}
	/**
	 * Same formatting as the end picker, but the result goes to checkStartTimes.
	 */
	private void openStartDateTimepickerDlg() {
		new MyDateTimePickerDialog(this,
				new MyDateTimePickerDialog.OnDateTimeSetListener() {
					@Override
					public void onDateTimeSet(int pickedYear, int pickedMonth,
							int pickedDay,int hour,int min) {
						String monthString=String.valueOf(pickedMonth);
						String dString=String.valueOf(pickedDay);
						String hour_string=String.valueOf(hour);
						String min_string=String.valueOf(min);
						if(monthString.length()==1){
							monthString="0"+monthString;
						}
						if(dString.length()==1){
							dString="0"+dString;
						}
						if(hour_string.length()==1){
							hour_string="0"+hour;
						}
						if(min_string.length()==1){
							min_string="0"+min;
						}
						String dateStr=pickedYear+"-"+monthString+"-"+dString+" "+hour_string+":"+min_string+":59";
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							Date date = df.parse(dateStr);
							checkStartTimes(date);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
		}).show();
	}
	

	/**
	 * A start equal to or later than endTime is rejected with a toast and the previous start is
	 * kept, since a difference of 0 also fails. A null date is ignored. An accepted date is stored
	 * and shown in the form's single date-time format.
	 */
	private void checkStartTimes(Date date) {
		if (date != null) {
			if (endTime != null && (date.getTime() - endTime.getTime() >= 0)) {
				Toast.makeText(this, "结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
			}else {
				startTime = date;
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				start_date_tv.setText(df.format(startTime));
			}
		}
	}
	/**
	 * The mirror of checkStartTimes: an end equal to or earlier than startTime is rejected and the
	 * previous end is kept.
	 */
	private void checkEndTimes(Date date) {
		if (date != null) {
			if (startTime != null && (startTime.getTime() - date.getTime() >= 0)) {
				Toast.makeText(this, "结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
			}else {
				endTime = date;
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				end_date_tv.setText(df.format(endTime));
			}
		}
	}
	private void doLeavesStyles() {
		Intent intent = new Intent(this, LeavesStylesActivity.class);
		startActivityForResult(intent, LeavesStylesActivityCode);
	}
	private void openEditDialog(){
		final EditDialog dlg = new EditDialog(this);
		dlg.setTitle("请假事由");
		dlg.setProgressParams(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The reason is capped at 120 characters.
		dlg.setMaxInputLenth(120);
		// The dialog is prefilled only when the current reason is not blank after trimming.
		if(cause_content_tv.getText() != null && !"".equals(cause_content_tv.getText().toString().trim())){
			dlg.setText(cause_content_tv.getText()+"");
		}
		dlg.setLeftListener(new EditDialog.LeftListener(){
		
			@Override
			public void OnLeftClickListener(String content){
				cause_content_tv.setText(dlg.getEditContent());
			}
		});
		dlg.show();
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title areas are cleared first, so only the back and finish buttons added below
		// appear.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title_maintitle = (TextView) this.findViewById(R.id.title_maintitle);
		title_maintitle.setText("写假条");
		
		//起返回键作用
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		//提交申请
		TextView tv_faqi = addRightButton();
		tv_faqi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The user-log entry is saved once validation passes, before the network request,
				// so it is recorded whether or not the upload succeeds.
				if(checkStatus()){
					userLog=new UserLog("512004","点击右上角的创建提交完成",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
							"1",null,null,"4");
					userLogDao.saveUserLog(userLog);
					//执行请假
                    askLeaves();
				}
			}
		});
	}
	
	@Override
	public TextView addRightButton() {
		// Reuses the tv_finish view from the base class instead of creating a new one.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}
	
	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn,R.drawable.return_btn_selector,leftTitle);
		// The left padding is converted from dp, while the other three values are raw pixels.
		leftTitle.setPadding(DimenUtil.dip(this, 10.0F), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	
	/**
	 * Checks type, start, end, days, approver and reason in that order. The first empty one shows
	 * a toast and returns false. Only exactly empty text fails, so text made of spaces passes.
	 */
	private boolean checkStatus(){
		boolean flag = false;
		/*1)请假类型
		2)请假原因
		3)请假开始时间
		4)请假结束时间
		5)请假天数
		6)审批人*/
		if("".equals(leaves_styles_tv.getText().toString())){
			Toast.makeText(this, "请选择类型", Toast.LENGTH_SHORT).show();
		}else if("".equals(start_date_tv.getText().toString())){
			Toast.makeText(this, "开始时间不能为空", Toast.LENGTH_SHORT).show();
		}else if("".equals(end_date_tv.getText().toString())){
			Toast.makeText(this, "结束时间不能为空", Toast.LENGTH_SHORT).show();
		}else if("".equals(leaves_days_tv.getText().toString())){
			Toast.makeText(this, "请假天数不能为空", Toast.LENGTH_SHORT).show();
		}else if("".equals(approvalor_tv.getText().toString())){
			Toast.makeText(this, "审批人不能为空", Toast.LENGTH_SHORT).show();
		}else if("".equals(cause_content_tv.getText().toString())){
			Toast.makeText(this, "请假事由不能为空", Toast.LENGTH_SHORT).show();
		}else{
			if (mLeaves == null) {
				mLeaves = new Leaves();
			}
			mLeaves.setUserid(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
			// A new request gets state "1", and its remaining days start equal to the total days.
			mLeaves.setState("1");
			mLeaves.setStartDate(start_date_tv.getText().toString());
			mLeaves.setEndDate(end_date_tv.getText().toString());
			mLeaves.setTotal_days(leaves_days_tv.getText().toString());
			mLeaves.setSurplue_days(leaves_days_tv.getText().toString());
			mLeaves.setTypename(type.getName());
			mLeaves.setTypeColor(type.getTypeColor());
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The creation time is stamped at validation, in the same format as the start and end
			// dates.
			mLeaves.setCreateTime(df.format(new Date()));
			if (type != null) {
				mLeaves.setTypeId(type.getTypeId());
			}
			// A chosen or cached approver wins. Otherwise the default contact is used, and its id
			// is also written to auditId because askLeaves sends that field.
			if(auditId != null){
				mLeaves.setAuditId(auditId);
				mLeaves.setAuditName(auditName);
			}else if(Util.cp_default != null && !TextUtils.isEmpty(Util.cp_default.getUserId())){
				/*如果审批人为空，提交时使用默认审批人*/
				auditId = Util.cp_default.getUserId();
				mLeaves.setAuditId(Util.cp_default.getUserId());
				mLeaves.setAuditName(Util.cp_default.getUserName());
			}
			mLeaves.setContent(cause_content_tv.getText().toString());
			flag = true;
		}
		return flag;
	}
	
	private void askLeaves() {
		// Does nothing when mLeaves is null. Without a connection it shows an alert whose OK
		// button only dismisses it.
		if(mLeaves != null){
	        PhoneState phoneState = new PhoneState(this);
			if(phoneState.isConnectedToInternet()){
	        	//需要签名的内容
	        	String time_string = Util.formatTimeString();
	        	//时间戳
	        	String timestamp = time_string;
	        	// The timestamp sent is the Base64 of the formatted time string.
	        	timestamp = Base64Utils.encode(timestamp.getBytes());
	        	//签名
	        	String sign_start = "SIGN_KEY_PLACEHOLDER"+time_string; 
	            String sign_md5 = Util.md5(sign_start);
	            String sign = Base64Utils.encode(sign_md5.getBytes());
	            
	            JSONObject paramJson = new JSONObject();
	            try {
					paramJson.put("timestamp", timestamp);
					paramJson.put("sign", sign);
					paramJson.put("service_Type", "LeaveService");
					paramJson.put("service_Method", "leave");
					paramJson.put("id", mLeaves.getUserid());
					// On Android, putting a null value removes the key, so leaveId is left out of
					// the request.
					paramJson.put("leaveId", null);
					paramJson.put("startDate", mLeaves.getStartDate());
					paramJson.put("endDate", mLeaves.getEndDate());
					paramJson.put("num", mLeaves.getTotal_days());
					paramJson.put("typeId", mLeaves.getTypeId());
					paramJson.put("content", mLeaves.getContent());
					paramJson.put("createTime", mLeaves.getCreateTime());
					paramJson.put("auditId", auditId);
					// A JSONException while building the request is only logged, and no task is
					// started.
					new AskLeavesTask(paramJson).execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("请检查网络状态是否正常");
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
							}
						});
				builder.show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with no data Intent are ignored, and earlier selections stay.
		if (data != null) {
			if(requestCode == LeavesStylesActivityCode){
				type = (LeavesTypes) data.getSerializableExtra("LeavesTypes");
				if (type != null) {
					// The label changes only when a LeavesTypes was returned.
					leaves_styles_tv.setText(type.getName());
				}
			}else if(ApprovalorListActivityCode == requestCode ){
				ContactPeople cp = (ContactPeople)data.getExtras().getSerializable("contactpeople");
				if(cp != null){
					// A picked contact replaces the cached or default approver.
					auditId = cp.getUserId();
					auditName = cp.getUserName();
					approvalor_tv.setText(auditName);
				}
			}
		}
	}
	
	/**
	 * Posts the prepared request on a background thread and shows waitDlg for the duration. The
	 * result is handled on the UI thread.
	 */
	class AskLeavesTask extends AsyncTask<Void, Void, JSONObject>{
		private JSONObject mParamJson;
		
		public AskLeavesTask(JSONObject paramJson) {
			mParamJson = paramJson;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
        	// The wait dialog is created once and reused on later submits.
        	if(waitDlg == null){
        		waitDlg = new WaitDialog(CreateLeavesActivity.this);
        		waitDlg.setStyle(1);
        		waitDlg.setText("正在上传数据");
        	}
        	waitDlg.show();
		}
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// Any failure, including a response with no "result" key, is caught and returns
				// null, which onPostExecute reports as an upload failure.
				JSONObject object = new JSONObject(ReqServer._postJson("http://api.example:12544", mParamJson));
				Log.v("LEAVES_TAG", "=======___result:" + object.getString("result"));
				return object;
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is closed before the result is examined, so it never stays open.
			waitDlg.close();
			if(result == null){
				Toast.makeText(CreateLeavesActivity.this, "假条上传失败", Toast.LENGTH_SHORT).show();
			}else{
				try {
					// "0" means success and "1" means a plain failure. Any other code is shown in
					// the toast before the failure text.
					if(result.getString("result").equals("0")){
						Toast.makeText(CreateLeavesActivity.this, "假条上传成功", Toast.LENGTH_SHORT).show();
						// The server's leaveId is stored on mLeaves before it is returned to the
						// caller.
						mLeaves.setId(result.getString("leaveId"));;
						// If the "jumplist" extra is missing or empty, mLeaves goes back to the
						// caller as RESULT_OK. Otherwise MyLeaveActivity is started. The activity
						// finishes in both cases.
						if(TextUtils.isEmpty(getIntent().getStringExtra("jumplist"))){
							Intent data = new Intent();
							data.putExtra("MyLeaves", mLeaves);
							setResult(RESULT_OK, data);
						}else{
							Intent intent_go = new Intent(CreateLeavesActivity.this, MyLeaveActivity.class);
							startActivity(intent_go);
						}
						CreateLeavesActivity.this.finish();
					}else if(result.getString("result").equals("1")){
						Toast.makeText(CreateLeavesActivity.this, "假条上传失败", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(CreateLeavesActivity.this, result.getString("result")+"错误，"
												+ "假条上传失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Parse errors here are only logged; the wait dialog is already closed and the
					// form stays open.
					e.printStackTrace();
				}
			}
		}
	}
	
}
