/*
 * Provides the screen for adding a clue group from a name, description and content typed by the
 * user. The submit text in the title bar requires a non-empty name, builds a ClueGroup from the
 * three fields and saves a user-log entry. It then runs UpdateRecordTask, but only when a network
 * is present. That android.os.AsyncTask signs and posts a JSON request in the background and
 * passes the server's result code back to the UI thread. On code "0" it returns RESULT_OK to the
 * caller and closes the screen. The clueGroup field is the state shared by the submit handler and
 * the task.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ClueGroup;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加线索组
 */
public class ClueGroupAddActivity extends WrapActivity {

	
	InputMethodManager imm;
	/**
	 * Created anew on each valid submit; the task reads it and, on success, sets its id from the
	 * server's reply.
	 */
	ClueGroup clueGroup;
	private TextView rightBtn;
	private TextView title;
	/**
	 * Declared as a TextView but bound to an EditText in findView; only its text is read.
	 */
	private TextView groupname_et;
	private EditText describe_et;
	private EditText content_et;
	
	UserLogDao userLogDao;

	UserLog userLog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userLogDao = cta.getUserLogDao(this);
		setContentView(R.layout.clue_group_add_layout);
		findView();
	}
	
	private void findView(){
		groupname_et = (EditText) findViewById(R.id.groupname_et);
		describe_et = (EditText) findViewById(R.id.describe_et);
		content_et = (EditText) findViewById(R.id.content_et);
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title areas are emptied first, so only this screen's back and submit controls end
		// up in them.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("添加线索组");
		Button leftBtn = addLeftButton();
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideInputKeyCode();
				finish();
			}
		});
		// addRightNewButton returns rightTitle itself, so the whole right area acts as the submit
		// control.
		rightTitle = addRightNewButton();
		rightTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideInputKeyCode();
				// Only the group name is required; description and content may be empty.
				if (TextUtils.isEmpty(groupname_et.getText().toString())) {
					Toast.makeText(ClueGroupAddActivity.this,"请输入线索组名称",1000).show();
				}else{
					clueGroup = new ClueGroup();
					clueGroup.setName(groupname_et.getText().toString());
					clueGroup.setDescribe(describe_et.getText().toString());
					clueGroup.setContent(content_et.getText().toString());
					// The click is logged before the request starts; without a network nothing is
					// logged or sent.
					if (NetUtils.hasNetwork(ClueGroupAddActivity.this)) {
						userLog = new UserLog("910033",
								"点提交完成线索组添加",
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
								DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
								"1", null, null, "4");
						userLogDao.saveUserLog(userLog);
						new UpdateRecordTask().execute();
					} else {
						Toast.makeText(ClueGroupAddActivity.this,"请检查网络连接状况！ ", 1000).show();
					}
				}
				
			}
			
		});
	}

	public void hideInputKeyCode() {
		imm = (InputMethodManager) getSystemService(ClueGroupAddActivity.this.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Adds the submit text to rightTitle and returns the container, not the text view.
	 */
	private LinearLayout addRightNewButton() {
		rightBtn = new TextView(this);
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightBtn.setText("提交");
		rightBtn.setTextColor(getResources().getColor(R.color.white));
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}
	
	@Override
	public Button addLeftButton(){
		Button backBtn  = new Button(this);
		setImageByOriginalSize(backBtn,R.drawable.return_btn_selector,leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	
	/**
	 * Adds nothing beyond the base handling; the shown code starts no activity for a result here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	
	
	/**
	 * Runs the add-group request. doInBackground returns "0" on success, another server code on
	 * failure, or null on any exception. onPostExecute, on the UI thread, turns that value into a
	 * toast and, on "0", an activity result.
	 */
	private class UpdateRecordTask extends AsyncTask<Void, Void, String> {
		private WaitDialog waitDlg;

		
		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ClueGroupAddActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在提交数据");
			waitDlg.show();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Both fields derive from one timestamp: it is sent Base64-encoded, and sign is the
			// Base64 form of Util.md5 applied to "server" followed by the same raw timestamp.
			String timestamp = Util.formatTimeString();
			
			String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());
			
			String sign_start = "server" + timestamp;
			String sign_MD5 = Util.md5(sign_start);
			
			String sign = Base64Utils.encode(sign_MD5.getBytes());
			JSONObject rootParame = new JSONObject();
			String serviceType = "ClueService";
			String serviceMethod = "addClueGroup";
			try {
				
				rootParame.put("timestamp", timestamp_base64);
				rootParame.put("sign", sign);
				
				rootParame.put("service_Type", serviceType);
				rootParame.put("service_Method", serviceMethod);
				
				rootParame.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// Unlike the clue request, the clueGroupId key is always present: it holds the
				// group id when set, otherwise an empty string.
				if (!TextUtils.isEmpty(clueGroup.getId())) {
					rootParame.put("clueGroupId", clueGroup.getId());
				}else {
					rootParame.put("clueGroupId", "");
				}
				// regionId comes from the cached logged-in user record and is left out when no
				// such cache exists.
				if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
					ContactPeople people = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					rootParame.put("regionId", people.getRegionId());
				}
				
				rootParame.put("name", clueGroup.getName());
				rootParame.put("describe", clueGroup.getDescribe());
				rootParame.put("remark", clueGroup.getContent());
				JSONObject jsonResult = new JSONObject(ReqServer._postJson("http://api.server.example:12544", rootParame));
				// On "0" the server's clueGroupId is stored on the group; otherwise a failure log
				// with the full response is saved, and the non-zero code is still returned.
				if ("0".equals(jsonResult.getString("result"))) {
					clueGroup.setId(jsonResult.getString("clueGroupId"));;
				}else{
					userLog = new UserLog("910033",
							"点提交完成线索组添加",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
							"0", "线索组添加失败", jsonResult.toString(), "4");
					userLogDao.saveUserLog(userLog);
				}
				return jsonResult.getString("result");
			} catch (JSONException e) {
				
				// Reached when building the JSON, parsing the reply or reading "result" or
				// "clueGroupId" fails; a failure log is saved and null is returned.
				userLog = new UserLog("910033",
						"点提交完成线索组添加",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
						"0", "线索组添加失败", "JSONException", "4");
				userLogDao.saveUserLog(userLog);
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is closed before any toast; null, "0" and other codes each get their own
			// message.
			if(waitDlg.isShowing()){
				waitDlg.close();
			}
			if (result == null) {
				Toast.makeText(ClueGroupAddActivity.this, "新建线索组失败", Toast.LENGTH_SHORT).show();
			}else if("0".equals(result)){
				Toast.makeText(ClueGroupAddActivity.this, "新建线索组成功", Toast.LENGTH_SHORT).show();
				Intent intent = getIntent();
				// The launching intent is sent back unchanged with RESULT_OK before the screen
				// closes.
				setResult(RESULT_OK,intent);
				finish();
			}else{
				Toast.makeText(ClueGroupAddActivity.this, "新建线索组失败"+result, Toast.LENGTH_SHORT).show();
			}
		}

	}
	
}
