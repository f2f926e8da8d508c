/*
 * Screen for creating a reminder. The user enters a title through an edit dialog, picks a future
 * date and time, and chooses one of three levels from a popup drop-down. The right title button
 * checks these fields and posts them to the reminder service. The drop-down is built only after
 * the window first gains focus, because its width copies the measured width of the level row; a
 * chosen level comes back through the Handler as message what 1. On a success reply, the filled
 * Reminds object, with its server id and state 1, is returned to the caller as RESULT_OK and the
 * screen finishes.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.EditDialog;
import com.synerex.mobile.view.WaitDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRemindActivity extends WrapActivity implements Handler.Callback {
	private TextView remind_title_tv;//提醒主题
	private TextView remind_time_tv;//提醒时间
	private TextView remindDegree_tv;//提醒等级
	private LinearLayout remind_degree_ll;
	private ImageView image_drop;
	private WaitDialog waitDlg;
	private Reminds reminds;
	private Date startTime;
	private ListView listView_degree = null;
	private Handler handler;
	/**
	 * False until the drop-down has been built; the level row's click handler checks it, so the
	 * popup is shown only once it exists.
	 */
	private boolean flag = false;
	/**
	 * Level sent to the server, kept in step with the label in remindDegree_tv; it stays at level
	 * 1 when the user never opens the drop-down.
	 */
	private String degree_value = "1";
	private int pwidth;
	private PopupWindow selectPopupWindow = null;
	private RemindDegreeAdapter optionsAdapter = null;
	private ArrayList<String> datas = new ArrayList<String>();
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The body runs at most once, on the first focus change, because flag becomes true inside
		// it; by then layout has run, so getWidth returns the real row width rather than 0.
		while (!flag) {
			initWedget();
			flag = true;
		}
	}

	private void initWedget() {
		// The handler must exist before initPopuWindow, which passes it to the adapter that
		// reports taps on list items.
		handler = new Handler(this);
		remind_degree_ll = (LinearLayout)findViewById(R.id.remind_degree_ll);
		int width = remind_degree_ll.getWidth();
		pwidth = width;
		remind_degree_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(flag){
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
		// PopupWindow浮动下拉框布局
		View loginwindow = this.getLayoutInflater().inflate(R.layout.degree_options, null);
		listView_degree = (ListView) loginwindow.findViewById(R.id.list_degree);
		optionsAdapter = new RemindDegreeAdapter(this, handler, datas);
		listView_degree.setAdapter(optionsAdapter);
		// Focusable popup as wide as the level row and as tall as its list; with outside touch
		// enabled, a tap elsewhere closes it.
		selectPopupWindow = new PopupWindow(loginwindow, pwidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setOutsideTouchable(true);
	}
	public void popupWindwShowing() {
		// 将selectPopupWindow作为remind_degree_ll的下拉框显示的位置
		selectPopupWindow.showAsDropDown(remind_degree_ll,0,-3);
	}

	public void dismiss() {
		selectPopupWindow.dismiss();
	}
	@Override
	public boolean handleMessage(Message message) {
		Bundle data = message.getData();
		switch (message.what) {
		case 1:
			// selIndex is the tapped position in datas: index 1 maps to "2", which sets the
			// second-level label and degree_value "2"; any value other than "1" or "2" falls
			// through to level 3.
			int selIndex = data.getInt("selIndex");
			if(datas.get(selIndex).equals("1")){
				remindDegree_tv.setText("一级");
				degree_value = "1";
			}else if (datas.get(selIndex).equals("2")) {
				remindDegree_tv.setText("二级");
				degree_value = "2";
			}else {
				remindDegree_tv.setText("三级");
				degree_value = "3";
			}
			dismiss();
			break;

		}
		// Returning false makes the Handler also call its own handleMessage, which does nothing by
		// default.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title window feature has to be requested before setContentView, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_remind);
		initUI();
	}
	private void initUI() {
		remind_title_tv = (TextView)findViewById(R.id.remind_title_tv);
		remind_time_tv = (TextView)findViewById(R.id.remind_time_tv);
		remindDegree_tv = (TextView)findViewById(R.id.remindDegree_tv);
	}
	/**
	 * Dispatches taps on the title text and on the time row; taps on any other id are ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.remind_title_tv:
			openEditDialog();
			break;
		case R.id.remind_tixing_time_ll:
			openStartDateTimepickerDlg();
			break;
		default:
			break;
		}
	}
	/**
	 * Returns true only when both the title and the time text are non-empty. In that case it first
	 * copies them, the logged-in user id and the level into reminds, creating reminds on first
	 * use. Otherwise it shows a toast naming the first empty field and leaves reminds unchanged.
	 */
	private boolean checkStatus() {
		boolean isFinish = false;
		if("".equals(remind_title_tv.getText().toString())){
			Toast.makeText(this, "提醒主题不能为空", Toast.LENGTH_SHORT).show();
		}else if("".equals(remind_time_tv.getText().toString())){
			Toast.makeText(this, "提醒时间不能为空", Toast.LENGTH_SHORT).show();
		}else{
			if(reminds == null){
				reminds = new Reminds();
			}
			reminds.setUserId(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
			reminds.setTitle(remind_title_tv.getText().toString());
			reminds.setTixingTime(remind_time_tv.getText().toString());
			if(degree_value == null){
				degree_value = "1";
			}
			reminds.setDegree(degree_value);
			isFinish = true;
		}
		return isFinish;
	}
	
	private void openStartDateTimepickerDlg() {
		new MyDateTimePickerDialog(this , new MyDateTimePickerDialog.OnDateTimeSetListener(){
			@Override
			public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
				// Each part is zero-padded to two digits, so hour 9 and minute 5 become 09 and 05;
				// seconds are fixed at 59, so the text always has the yyyy-MM-dd HH:mm:ss shape
				// parsed below.
				String monthOfYearStr = String.valueOf(monthOfYear);
				String dayOfMonthStr = String.valueOf(dayOfMonth);
				String hourStr = String.valueOf(hour);
				String minuteStr = String.valueOf(minute);
				if(monthOfYearStr.length() == 1){
					monthOfYearStr = "0"+monthOfYearStr;
				}if(dayOfMonthStr.length() == 1){
					dayOfMonthStr = "0"+dayOfMonthStr;
				}if(hourStr.length() == 1){
					hourStr = "0"+hour;
				}if(minuteStr.length() == 1){
					minuteStr = "0"+minute;
				}
				String dateStr = new StringBuilder().append(year).append("-").append(monthOfYearStr).append("-").append(dayOfMonthStr).append(" ").append(hourStr).append(":").append(minuteStr).append(":59").toString();
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					checkStartTimes(df.parse(dateStr));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}).show();
	}
	
	private void checkStartTimes(Date date){
		if(date != null){
			Date date_now = new Date();
			// Rejects times at or before now, including a pick equal to the current millisecond.
			// An accepted time is shown in the same pattern, and that text is what checkStatus
			// later copies into remindTime.
			if(date.getTime()-date_now.getTime() <= 0){
				Toast.makeText(this , "开始时间必须大于当前时间", Toast.LENGTH_SHORT).show();
			}else{
				startTime =date;
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				remind_time_tv.setText(df.format(startTime));
			}
		}
	}

	private void openEditDialog() {
		final EditDialog dlg = new EditDialog(CreateRemindActivity.this);
		dlg.setTitle("提醒事项");
		dlg.setMaxInputLenth(50);
		// The current title is loaded into the editor only when it has non-blank text, so a blank
		// title opens an empty editor.
		if(remind_title_tv.getText() != null && !"".equals(remind_title_tv.getText().toString().trim())){
			dlg.setText(remind_title_tv.getText() + "");
		}
		dlg.setLeftListener(new EditDialog.LeftListener() {

					@Override
					public void OnLeftClickListener(String content) {
						// Takes the editor's content from the dialog rather than from the
						// callback's argument.
						remind_title_tv.setText(dlg.getEditContent());
					}
				});
		dlg.show();
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView)this.findViewById(R.id.title_maintitle);
		title.setText("提醒");
		Button button = addLeftButton();// 添加左边按钮
		button.setOnClickListener(new View.OnClickListener() {// 实现左边按钮点击事件方法
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		final TextView tv_faqi = addRightButton();// 添加右边按钮
		tv_faqi.setOnClickListener(new View.OnClickListener() {// 实现右边按钮点击事件方法
					@Override
					public void onClick(View v) {
						// The request is sent only after checkStatus has filled reminds, which
						// askReminds needs to be non-null.
						if(checkStatus()){
							askReminds();						
						}
					}
				});
	}

	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);// 定义返回按钮
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	
	/**
	 * Without a connection, the user sees only an alert whose button closes it. With one, the
	 * signed request is built from reminds and posted by AskRemindsTask.
	 */
	private void askReminds() {
		if(reminds != null){
			if (new PhoneState(this).isConnectedToInternet()) {
				//md5
				String formatTimestamp = Util.formatTimeString();//当前时间
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());//base64编码
				// The sign is Base64 of the MD5 of "server" plus the same timestamp text that is
				// sent Base64-encoded, so the receiver can recompute it from the timestamp field.
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				//base64
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "RemindService");
					paramJson.put("service_Method", "remind");
					paramJson.put("id", reminds.getUserId());
					paramJson.put("title", reminds.getTitle());
					paramJson.put("remindTime", reminds.getTixingTime());
					paramJson.put("levels", reminds.getDegree());
					new AskRemindsTask(paramJson).execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("请检查网络状态是否正常");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						});
				builder.show();
			}
		}
	}
	
	/**
	 * Posts the reminder request off the UI thread and shows the activity's wait dialog from start
	 * until the reply arrives.
	 */
	class AskRemindsTask extends AsyncTask<Void, Void, JSONObject>{
		private JSONObject mParamJson;
		public AskRemindsTask(JSONObject paramJson) {
			mParamJson = paramJson;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created once and kept on the activity, so repeated submissions reuse
			// it.
			if(waitDlg == null){
				waitDlg = new WaitDialog(CreateRemindActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在上传数据");
			}
			waitDlg.show();
		}
		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject js = null;
			try {
				// Returns null on any failure, including a reply without a result field, because
				// the log line reads that field before returning.
				js = new JSONObject(ReqServer._postJson("http://www.service-host.example:12544", mParamJson));
				Log.v("LEAVES_TAG", "=======___result:"+js.getString("result"));
				return js;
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
			waitDlg.close();
			if(result == null){
				Toast.makeText(CreateRemindActivity.this, "提醒创建失败", Toast.LENGTH_SHORT).show();
			}else{
				try {
					// Result 0 returns the reminder to the caller and finishes the screen; result
					// 1 shows a failure toast; any other code leaves the screen open without a
					// message.
					if(result.getString("result").equals("0")){
						Toast.makeText(CreateRemindActivity.this, "提醒创建成功", Toast.LENGTH_SHORT).show();
						// The server's remindId becomes the reminder's id and its state is set to
						// 1 before it travels back in the result Intent under "reminds"; putExtra
						// accepts it only as a Serializable or Parcelable object.
						reminds.setId(result.getString("remindId"));
						reminds.setState("1");
						Intent data = new Intent();
						data.putExtra("reminds", reminds);
						CreateRemindActivity.this.setResult(Activity.RESULT_OK, data);
						CreateRemindActivity.this.finish();
					}else if(result.getString("result").equals("1")){
						Toast.makeText(CreateRemindActivity.this,"创建提醒失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
