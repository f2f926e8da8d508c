/*
 * Provides the screen for creating a clue inside a clue group passed in by the caller: the user
 * types a name, description and content, and picks a customer through CustomListActivity. The
 * submit text in the title bar checks the name and customer, builds a Clue from the fields, saves
 * a user-log entry and starts AddClueTask, but only when a network is present. The task signs a
 * JSON request with a timestamp, posts it through ReqServer and hands the server's result code to
 * onPostExecute. On code "0", onPostExecute returns RESULT_OK to the caller and closes the screen.
 * The clue, clueGroup, customerId and customerName fields are shared state: onCreate,
 * onActivityResult and the submit handler fill them, and the task reads them later.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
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
import com.synerex.mobile.entity.Clue;
import com.synerex.mobile.entity.ClueGroup;
import com.synerex.mobile.entity.Customer;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.AsyncTask;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建线索
 */
public class ClueAddActivity extends WrapActivity {

	InputMethodManager imm;
	/**
	 * Group the new clue is filed under, taken from the launching intent's "ClueGroup" extra; both
	 * the submit handler and the task read its id, so callers are expected to supply it.
	 */
	ClueGroup clueGroup;
	/**
	 * Built fresh on each valid submit and read by AddClueTask; on success it receives the id
	 * returned by the server.
	 */
	Clue clue;
	private TextView rightBtn;
	private TextView title;
	private TextView groupname_tv;
	private EditText cluename_et;
	private TextView client_tv;
	private EditText describe_et;
	private EditText content_et;
	Customer customer;
	/**
	 * Set only when a customer is picked in onActivityResult; an empty customerName blocks submit,
	 * and an empty customerId is left out of the request.
	 */
	private String customerId;
	private String customerName;
	UserLogDao userLogDao;

	/**
	 * Holds the most recent log entry; a new object is assigned before each save.
	 */
	UserLog userLog = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clue_add_layout);
		userLogDao = cta.getUserLogDao(this);
		Intent intent = getIntent();
		if (intent != null) {
			// getExtras() is used directly, so a non-null intent must carry extras.
			clueGroup = (ClueGroup) intent.getExtras().getSerializable("ClueGroup");
		}
		findView();
	}
	
	private void findView(){
		groupname_tv = (TextView) findViewById(R.id.groupname_tv);
		if (clueGroup!=null) {
			groupname_tv.setText(clueGroup.getName());
		}
		cluename_et = (EditText) findViewById(R.id.cluename_et);
		client_tv = (TextView) findViewById(R.id.client_tv);
		describe_et = (EditText) findViewById(R.id.describe_et);
		content_et = (EditText) findViewById(R.id.content_et);
		// Tapping the customer label opens the list in pick mode ("edit" false); the chosen
		// customer comes back through onActivityResult under SELECT_CUSTOMER.
		client_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClueAddActivity.this,CustomListActivity.class);
				intent.putExtra("edit", false);
				startActivityForResult(intent, SELECT_CUSTOMER);
			}
		});
	}

	/**
	 * Request code that onActivityResult matches to recognise the customer pick.
	 */
	public static final int SELECT_CUSTOMER = 1;

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title areas are emptied first, so only this screen's back and submit controls end
		// up in them.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("新建线索");
		Button leftBtn = addLeftButton();
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideInputKeyCode();
				finish();
			}
		});
		// addRightNewButton returns rightTitle itself, so the listener covers the whole right
		// area, not just the text.
		rightTitle = addRightNewButton();
		rightTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideInputKeyCode();
				// Checks run in order, name first and then customer; the first missing one shows
				// its toast and nothing is sent.
				if (TextUtils.isEmpty(cluename_et.getText().toString())) {
					Toast.makeText(ClueAddActivity.this,"请输入线索名称",1000).show();
				}else if(TextUtils.isEmpty(customerName)){
					Toast.makeText(ClueAddActivity.this,"请选择客户",1000).show();
				}else{
					clue = new Clue();
					clue.setClueGroupId(clueGroup.getId());
					clue.setClueName(cluename_et.getText().toString());
					clue.setCustomerName(customerName);
					clue.setDescribe(describe_et.getText().toString());
					clue.setContent(content_et.getText().toString());
					// Replaces the name set above with the label's text, which onActivityResult
					// set to the same customer name.
					clue.setCustomerName(client_tv.getText().toString());
					clue.setCustomerId(customerId);
					// The click is logged before the request starts, so it is recorded even if the
					// request later fails; with no network neither the log nor the request
					// happens.
					if (NetUtils.hasNetwork(ClueAddActivity.this)) {
						
						userLog = new UserLog("911053",
								"点击提交新建线索",
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
								DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
								"1", null, null, "4");
						userLogDao.saveUserLog(userLog);
						new AddClueTask().execute();
					} else {
						Toast.makeText(ClueAddActivity.this,"请检查网络连接状况！ ", 1000).show();
					}
					
				}
				
			}
			
		});
	}

	/**
	 * Hides the soft keyboard for whichever view has focus; with no focused view it does nothing.
	 */
	public void hideInputKeyCode() {
		imm = (InputMethodManager) getSystemService(ClueAddActivity.this.INPUT_METHOD_SERVICE);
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
	 * Cancelled results are ignored; for a customer pick, a null customer leaves any earlier
	 * choice in place.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_CUSTOMER:
				customer = (Customer) data.getExtras().getSerializable("CUSTOMER");
				if (customer != null) {
					customerId = customer.getId();
					customerName = customer.getName();
					client_tv.setText(customer.getName());
				}
				break;

			}
		}
	}
	
	
	
	/**
	 * Posts the new clue and shows a wait dialog while running. Returns "0" on success, another
	 * server code on failure, or null on a JSON or other exception.
	 */
	private class AddClueTask extends AsyncTask<Void, Void, String> {
		private WaitDialog waitDlg;

		
		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ClueAddActivity.this);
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
			
			// 软件采用BASE64对时间戳进行编码
			String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());
			
			String sign_start = "server" + timestamp;
			String sign_MD5 = Util.md5(sign_start);
			
			// 签名为MD5结果通过BASE64编码方式转换
			String sign = Base64Utils.encode(sign_MD5.getBytes());
			JSONObject rootParame = new JSONObject();
			String serviceType = "ClueService";
			String serviceMethod = "addClue";
			try {
				
				rootParame.put("timestamp", timestamp_base64);
				rootParame.put("sign", sign);
				
				rootParame.put("service_Type", serviceType);
				rootParame.put("service_Method", serviceMethod);
				
				// id is the logged-in user's id from shared preferences, or empty if none is
				// stored; clueGroupId and customerId are added only when non-empty.
				rootParame.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				rootParame.put("clueId", clue.getId());
				if (!TextUtils.isEmpty(clueGroup.getId())) {
					rootParame.put("clueGroupId", clueGroup.getId());
				}
				if (!TextUtils.isEmpty(customerId)){
					rootParame.put("customerId", customerId);
				}
				rootParame.put("name", clue.getClueName());
				rootParame.put("describe", clue.getDescribe());
				rootParame.put("remark", clue.getContent());
				JSONObject jsonResult = new JSONObject(ReqServer._postJson("http://api.server.example:12544", rootParame));
				// A "result" of "0" means success, and the returned clueId is stored on the clue;
				// any other code saves a failure log holding the whole response, and that code is
				// still returned below.
				if ("0".equals(jsonResult.getString("result"))) {
					clue.setId(jsonResult.getString("clueId"));
				}else{
					userLog = new UserLog("911053",
							"点击提交新建线索",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
							"0", "新建线索失败", jsonResult.toString(), "4");
					userLogDao.saveUserLog(userLog);
				}
				return jsonResult.getString("result");
			} catch (JSONException e) {
				
				// Reached when building the JSON, parsing the reply or reading "result" or
				// "clueId" fails; a failure log is saved and null is returned.
				userLog = new UserLog("911053",
						"点击提交新建线索",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
						"0", "新建线索失败", "JSONException", "4");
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
			// message, with the code appended in the last case.
			if(waitDlg.isShowing()){
				waitDlg.close();
			}
			if (result == null) {
				Toast.makeText(ClueAddActivity.this, "新建线索失败", Toast.LENGTH_SHORT).show();
			}else if("0".equals(result)){
				Toast.makeText(ClueAddActivity.this, "新建线索成功", 1000).show();
				Intent intent = getIntent();
				// The launching intent is sent back unchanged with RESULT_OK before the screen
				// closes.
				setResult(RESULT_OK,intent);
				finish();
			}else{
				Toast.makeText(ClueAddActivity.this, "新建线索失败"+result, Toast.LENGTH_SHORT).show();
			}
		}

	}
	
}
