/*
 * Provides a form for creating an opportunity ("chance"). If the launching intent carries a Clue,
 * the form is prefilled from it. The user picks a customer and participants in two child screens,
 * and their results come back through onActivityResult. On submit the form checks the name and
 * customer, saves a user-action log and posts the data to the server in a background task. The
 * pickers write the fields customerId and userIds, and the submit path and the task read them. On
 * success the screen either opens ChanceActivity (when started from a clue) or returns RESULT_OK
 * to its caller, then finishes.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.Chance;
import com.synerex.mobile.entity.Clue;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Customer;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChanceAddActivity extends WrapActivity {
	private EditText chancename_et;
	private EditText describe_et;
	private TextView customer_tv;
	private TextView team_tv;
	private EditText content_et;
	/**
	 * Request codes that tell onActivityResult which child screen is answering; they must stay
	 * distinct.
	 */
	private static final int SELECT_CUSTOMER = 1;
	private static final int SELECTWITHPERSON = 2;
	private TextView title;
	InputMethodManager imm;
	Clue clue;
	Customer customer;
	Chance chance;
	/**
	 * Filled either from the clue or from the customer picker; submit refuses to go on while this
	 * is empty.
	 */
	private String customerId;
	/**
	 * Comma-joined participant ids, e.g. picks with user ids 7 and 9 give "7,9"; empty or null
	 * means none, and then the request omits the key.
	 */
	private String userIds;
	private TextView rightBtn;
	/***********上传用户操作记录*****************/
	UserLog userLog = null;//用户操作记录
	UserLogDao userLogDao;
	/**
	 * Last participant selection, handed back to the picker so it can show the current choice;
	 * null until the first pick.
	 */
	List<ContactPeople> userLists ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The DAO is obtained before any click handler can save a log through it.
		userLogDao = cta.getUserLogDao(this);
		setContentView(R.layout.chance_add_layout);
		Intent intent = this.getIntent();
		// findView must run before fillData, because fillData writes into the views it looks up.
		findView();
		if (intent.getSerializableExtra("Clue") != null) {
			clue = (Clue) intent.getSerializableExtra("Clue");
			fillData(clue);
		}
	}

	private void fillData(Clue clue) {
		if (clue != null) {
			chancename_et.setText(clue.getClueName());
			describe_et.setText(clue.getDescribe());
			// The clue's customer counts as selected, so the customer check passes without opening
			// the picker.
			customerId = clue.getCustomerId();
			customer_tv.setText(clue.getCustomerName());
			content_et.setText(clue.getContent());
		}
	}

	private void findView() {
		chancename_et = (EditText) findViewById(R.id.chancename_et);
		describe_et = (EditText) findViewById(R.id.describe_et);
		customer_tv = (TextView) findViewById(R.id.customer_tv);
		team_tv = (TextView) findViewById(R.id.team_tv);
		content_et = (EditText) findViewById(R.id.content_et);
		customer_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChanceAddActivity.this,
						CustomListActivity.class);
				intent.putExtra("edit", false);
				startActivityForResult(intent, SELECT_CUSTOMER);
			}
		});
		team_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChanceAddActivity.this,
		                NewSelectContactActivity.class);
				Bundle bundle_takepart = new Bundle();
				bundle_takepart.putString("whichSelect", "takepart");
				// On the first open userLists is still null, and that null is what the picker
				// receives under "CONTACT".
				bundle_takepart.putSerializable("CONTACT",(Serializable)userLists);
				intent.putExtras(bundle_takepart);
				startActivityForResult(intent,SELECTWITHPERSON);
			}
		});
	}
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title containers are emptied so that only the buttons added below remain in them.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		title = (TextView) this.findViewById(R.id.title_maintitle);
		title.setText("添加机会");
		// 返回
		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputKeyCode();
				finish();
			}
		});
		// 提交按钮
		rightTitle = addRightNewButton();
		rightTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputKeyCode();
				// Checks run name first, then customer, so only the first missing field is
				// reported.
				if (TextUtils.isEmpty(chancename_et.getText().toString())){
					Toast.makeText(ChanceAddActivity.this, "请输入机会名称",
							1000).show();
				}else if (TextUtils.isEmpty(customerId)){
					Toast.makeText(ChanceAddActivity.this, "请选择客户",
							1000).show();
				}else {
				    // A new Chance is built on each submit from the current text; the task reads
				    // this field, so it must be set before execute.
				    chance = new Chance();
					chance.setChanceName(chancename_et.getText().toString());
					chance.setCustomerId(customerId);
					chance.setDescribe(describe_et.getText().toString());
					chance.setContent(content_et.getText().toString());
					// Without a network nothing is logged or sent, and the user only gets a toast.
					boolean hasNetwork = NetUtils.hasNetwork(ChanceAddActivity.this);
				    if (hasNetwork) {
						//添加机会
						userLog = new UserLog(
								"910041", "点击提交完成添加机会",
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_USERNAME, ""),
								DateUtil.getCurrentDateTime(),
								DateUtil.getCurrentDateTime(),
								"1", null, null,
								"4");
						// This log is written with "1" before the request, whatever its outcome;
						// the failure paths below add a second record with "0".
						userLogDao.saveUserLog(userLog);
						
						new UpdateRecordTask().execute();
				    } else {
					    Toast.makeText(ChanceAddActivity.this, "请检查网络连接状况！ ",
						1000).show();
					}
				}
			}
		});
	}
	public void hideInputKeyCode(){
		imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);  
		// Hiding needs a window token from the focused view; with no focus there is nothing to
		// hide.
		if (this.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getApplicationWindowToken(), 
			        imm.HIDE_NOT_ALWAYS);
		}
	}
	
	// 提交
	private LinearLayout addRightNewButton() {
		rightBtn = new TextView(this);
		// Padding is set on the shared right container, not on the label; only its right side is
		// converted from dip.
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightBtn.setText("提交");
		rightBtn.setTextColor(getResources().getColor(R.color.white));
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;

	}
	// 返回
	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	// 提交新建的机会
	private class UpdateRecordTask extends
			AsyncTask<Void, Void, String> {
		/**
		 * Created lazily on the first run, then reused with new text.
		 */
		private WaitDialog waitDlg;
		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ChanceAddActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在提交数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The timestamp is sent Base64-encoded, and the sign is the Base64 of Util.md5 applied
			// to "server" followed by the same raw timestamp.
			String timestamp = Util.formatTimeString();
			String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());
			String sign_start = "server" + timestamp;
			String sign_md5 = Util.md5(sign_start);
			String sign_base64 = Base64Utils.encode(sign_md5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", timestamp_base64);
				paramJson.put("sign", sign_base64);
				paramJson.put("service_Type","ChanceService");
				paramJson.put("service_Method", "addChance");
				// The logged-in user's id, or an empty string if none is stored.
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("customerId", customerId);
				paramJson.put("name", chance.getChanceName());
				// regionId is sent only when cached login-user data exists; otherwise the key is
				// omitted.
				if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
					paramJson.put("regionId", ((ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA)).getRegionId());
				}
				paramJson.put("describe", chance.getDescribe());
				paramJson.put("remark", chance.getContent());
				if(!TextUtils.isEmpty(userIds)){
					paramJson.put("userIds", userIds);
				}
				
				// A reply that is not valid JSON, or that lacks the "result" key, throws
				// JSONException and takes the logging catch below.
				JSONObject result= new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
				// "0" means success, and the server-assigned chanceId is stored on the chance.
				if("0".equals(result.getString("result"))){
					chance.setChanceId(result.getString("chanceId"));
			    }else {
			    	userLog = new UserLog(
							"910041", "点击提交完成添加机会",
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(),
							"0", "添加机会失败", result.toString(),
							"4");
					userLogDao.saveUserLog(userLog);
				}
				// Returns the server's result code on both branches; onPostExecute treats "0" as
				// success and shows any other code in the failure toast.
				return result.getString("result");
			} catch (JSONException e) {
				userLog = new UserLog(
						"910041", "点击提交完成添加机会",
						cta.sharedPreferences.getString(
								cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(
								cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(),
						"0", "添加机会失败", "JSONException",
						"4");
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
			// waitDlg is never null here, because onPreExecute always runs first and creates it.
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null) {
				Toast.makeText(ChanceAddActivity.this, "新建机会失败",
						Toast.LENGTH_SHORT).show();
			} else if("0".equals(result)) {
				Toast.makeText(ChanceAddActivity.this, "新建机会成功",
						Toast.LENGTH_SHORT).show();
				// A screen started from a clue opens the opportunity list instead of returning a
				// result to its caller.
				if (clue != null) {
					Intent intent = new Intent(ChanceAddActivity.this,
							ChanceActivity.class);
                    startActivity(intent);
                    finish();
				} else {
					// The launching intent is sent back unchanged as the result data, so the
					// caller only learns that the result was RESULT_OK.
					Intent intent = getIntent();
					setResult(RESULT_OK, intent);
					finish();
				}
			} else{
				Toast.makeText(ChanceAddActivity.this, "新建机会失败"+result,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the earlier selection and labels unchanged.
		if (resultCode == RESULT_OK) {
			
			if (SELECT_CUSTOMER == requestCode) {
				customer = (Customer) data.getExtras().getSerializable(
						"CUSTOMER");
				// A missing customer extra keeps the earlier customerId.
				if (customer != null) {
					customerId = customer.getId();
					customer_tv.setText(customer.getName());
				}
			} else if (requestCode == SELECTWITHPERSON) {
				userLists = (ArrayList<ContactPeople>) data.getSerializableExtra("listContacts");
				if(userLists == null){
					userIds = "";
					team_tv.setText("0人");
				}else{
					if (userLists!=null && !userLists.isEmpty()) {  
		                StringBuffer sb = new StringBuffer();  
		                for(int i=0;i<userLists.size();i++){  
		                	ContactPeople cp = userLists.get(i);  
		                    sb.append(cp.getUserId()+",");  
		                }  
		                // Drops the trailing comma, e.g. "7,9," becomes "7,9".
		                if(sb.length()>0){
		                	userIds = sb.substring(0, sb.length()-1);
		                }
		                // The label shows the count of selected people, such as "2人".
		                team_tv.setText(userLists.size()+"人");
		          }else{
		        	  userIds = "";
		        	  team_tv.setText("0人");
		          }
				}	
			}
		}
	}
}
