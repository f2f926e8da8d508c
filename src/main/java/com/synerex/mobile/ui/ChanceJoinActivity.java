/*
 * Shows a sales opportunity's details for editing and saves the edited values back to the server.
 * onCreate reads an optional serialized Chance extra. findView then wires the views and, when a
 * chance was passed, starts a background detail request. The JSON reply goes to
 * allChanceDetailHandle, which writes it into the fields, the participant list and the
 * activity-record list. The save button in the top bar validates the fields in a fixed order,
 * copies them into fields and calls editChance, which sends the request on another thread and
 * reports back through editChanceHandle. customerId and userIds are shared state: the detail reply
 * fills both, and picking a customer from CustomListActivity replaces customerId.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.RecordListAdapter;
import com.synerex.mobile.entity.ActivityRecord;
import com.synerex.mobile.entity.Chance;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Customer;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 销售机会编辑界面
 * */
public class ChanceJoinActivity extends WrapActivity {
	private TextView title;
	private TextView rightBtn;
	private TextView chance_join_chancename_tv;
	private TextView chance_join_customname_tv;
	private TextView chance_join_productname_et;
	private TextView chance_join_sale_account_et;
	private TextView chance_join_sale_stage_et;
	private TextView chance_join_account_date_tv;
	private TextView chance_join_remark_et;
	private TextView chance_join_visitor_detail;
	private EditText chance_join_record_et;
	private TextView recordfont_count_tv;
	private ListView chance_join_record_listview;
	/**
	 * Request code for the customer picker started from the customer name view; onActivityResult
	 * only accepts a result carrying this code.
	 */
	private int SELECT_CHANCE_JOIN = 1;
	/**
	 * Customer id sent on save; set from the detail reply or from the picked customer, and null
	 * until either happens.
	 */
	private String customerId;
	/**
	 * Comma-separated participant user ids built by countContactId from the detail reply; null if
	 * the detail reply never arrived.
	 */
	private String userIds;
	InputMethodManager imm;
	private RecordListAdapter adapter;
	/**
	 * Chance passed in the launching intent under "chance"; when absent no detail request is made
	 * and the fields are not filled.
	 */
	private Chance chance;
	private String chanceId; 
	private String chanceName;
	private String saleAccount;
	private String productName;
	private String saleStage;
	private String accountDate;
	private String remark;
	private String record;
	private Customer customer;
	/**
	 * Records and participants parsed from the detail reply; visitors is handed to the visitor
	 * screen and stays null until the reply is handled.
	 */
	private List<ActivityRecord> records;
	private List<ContactPeople> visitors;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chance_join_layout);
		// The extra is optional; chance must be set before findView runs, because findView reads
		// it to decide whether to load details.
		if(getIntent().getSerializableExtra("chance")!=null){
			chance= (Chance)getIntent().getSerializableExtra("chance");
		}
		findView();
	}

	private void findView() {
		chance_join_chancename_tv = (TextView)findViewById(R.id.chance_join_chancename_tv);
		chance_join_customname_tv = (TextView)findViewById(R.id.chance_join_customname_tv);
		chance_join_productname_et = (TextView)findViewById(R.id.chance_join_productname_et);
		chance_join_sale_account_et = (TextView)findViewById(R.id.chance_join_sale_account_et);
		chance_join_sale_stage_et = (TextView)findViewById(R.id.chance_join_sale_stage_et);
		chance_join_account_date_tv = (TextView)findViewById(R.id.chance_join_account_date_tv);
		chance_join_remark_et = (TextView)findViewById(R.id.chance_join_remark_et);
		chance_join_visitor_detail = (TextView)findViewById(R.id.chance_join_visitor_detail);
		recordfont_count_tv = (TextView) findViewById(R.id.recordfont_count);
		chance_join_record_et = (EditText)findViewById(R.id.chance_join_record_et);
		chance_join_record_listview = (ListView)findViewById(R.id.chance_join_record_listview);
		// Keeps the remaining-character counter in step with the record input as the user types.
		chance_join_record_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Remaining count is 200 minus the current text length, e.g. 35 typed characters
				// show 165.
				recordfont_count_tv.setText((200 - chance_join_record_et
						.getText().toString().length()) + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Only an existing chance triggers the detail request; its reply fills the views
		// asynchronously, so they are blank until the handler runs.
		if(chance!=null){
			chanceId = chance.getChanceId();
			allChanceDetail(chanceId);
		}
		chance_join_visitor_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChanceJoinActivity.this,ChanceEditVisitorActivity.class);
				// Passes the current participant list, which is null if details have not loaded
				// yet, with the flag edit set to false.
				intent.putExtra("visitors",(Serializable)visitors);
				intent.putExtra("edit",false);	
				startActivity(intent);
			}
		});
		chance_join_customname_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChanceJoinActivity.this,CustomListActivity.class);
				Bundle databundle=new Bundle();
	        	// from="3" and selected="true" go to CustomListActivity; the chosen customer comes
	        	// back through onActivityResult with request code SELECT_CHANCE_JOIN.
	        	databundle.putString("from","3");
	        	databundle.putString("selected","true");
	        	intent.putExtras(databundle);
				startActivityForResult(intent, SELECT_CHANCE_JOIN);
			}
		});
		
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears whatever the title areas already hold before this screen adds its own back and
		// save buttons.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("销售机会详情");

		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard, if a view has focus, before finishing.
				hideInputCode();
				finish();
			}
		});
		// addRightNewButton returns rightTitle itself, so the listener below is attached to the
		// whole right title area, not just the text view.
		rightTitle = addRightNewButton();
		rightTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputCode();
				// Checks run in this order and stop at the first empty field, showing one toast
				// per tap; chance name and record text are not required.
				if (TextUtils.isEmpty(chance_join_customname_tv.getText()
						.toString())) {
					Toast.makeText(ChanceJoinActivity.this, "请输入客户名称",
							1000).show();
				} else if (TextUtils.isEmpty(chance_join_productname_et
						.getText().toString())) {
					Toast.makeText(ChanceJoinActivity.this, "请输入产品名称",
							1000).show();
				} else if (TextUtils.isEmpty(chance_join_sale_account_et
						.getText().toString())) {
					Toast.makeText(ChanceJoinActivity.this, "请输入销售金额",
							1000).show();
				}else if (TextUtils.isEmpty(chance_join_sale_stage_et
						.getText().toString())) {
					Toast.makeText(ChanceJoinActivity.this, "请输入销售阶段",
							1000).show();
				} else if (TextUtils.isEmpty(chance_join_account_date_tv
						.getText().toString())) {
					Toast.makeText(ChanceJoinActivity.this, "请选择结算日期",
							1000).show();
				} else if (TextUtils.isEmpty(chance_join_remark_et.getText()
						.toString())) {
					Toast.makeText(ChanceJoinActivity.this, "请输入备注信息",
							1000).show();
				} else {
					// Values are copied into fields only after every check passes, then handed to
					// editChance.
					chanceName = chance_join_chancename_tv.getText().toString();
					saleAccount = chance_join_sale_account_et.getText().toString();
					productName = chance_join_productname_et.getText().toString();
					saleStage = chance_join_sale_stage_et.getText().toString();
					accountDate = chance_join_account_date_tv.getText().toString();
					remark = chance_join_remark_et.getText().toString();
					record = chance_join_record_et.getText().toString();
					// Network is checked here to show a toast; editChance checks again on its own
					// thread and silently does nothing when offline.
					if(NetUtils.hasNetwork(ChanceJoinActivity.this)){
						editChance(
								chanceId,
								chanceName,
								customerId,
								productName,
								saleAccount,
								saleStage,
								accountDate,
								userIds,
								remark,
								record);
					}else
					{
						Toast.makeText(ChanceJoinActivity.this,
								"请检查网络连接状况！ ", 1000).show();
					}
				} 
			}
		});
	}
	private LinearLayout addRightNewButton() {
		rightBtn = new TextView(this);
		// Left padding is 10 raw pixels while right padding is 10 dp converted through DimenUtil.
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightBtn.setText("保存");
		rightBtn.setTextColor(getResources().getColor(R.color.white));
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves customerId and the name view unchanged; the extras are only read
		// on RESULT_OK.
		if (resultCode == RESULT_OK) {
			if (SELECT_CHANCE_JOIN == requestCode) {
				customer = (Customer) data.getExtras().getSerializable(
						"CUSTOMER");
				// A result without a CUSTOMER entry is ignored.
				if (customer != null) {
					customerId = customer.getId();
					chance_join_customname_tv.setText(customer.getName());
				}
			}
		}
	}
	//参与者
	private void countContactId(List<ContactPeople> visitors) {
		// Reset first so a null or empty list yields an empty string rather than a stale value.
		userIds = "";
		StringBuilder sb_partIds = new StringBuilder();
		if(visitors == null||visitors.isEmpty()){
			return;
		}
		for (ContactPeople cp : visitors) {
			sb_partIds.append(cp.getUserId()).append(",");
		}
		// Drops the trailing comma: user ids 7 and 9 give "7,9," and then "7,9"; the list is
		// non-empty here, so the end index is at least 0.
		userIds = sb_partIds.substring(0, sb_partIds.length()-1);
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the activity, the
	 * main thread, so it may touch views; what 1 means failure, what 2 means the server answered
	 * result "0".
	 */
	Handler editChanceHandle = new Handler(){
		public void handleMessage(Message msg) {
			Log.d("handleMessage","msg.what:"+msg.what);
			switch(msg.what){
				case 1:
					Toast.makeText(ChanceJoinActivity.this, "修改机会失败！", 1000).show();;
					break;
				case 2:
					JSONObject obj = (JSONObject)msg.obj;
					try{
						Toast.makeText(ChanceJoinActivity.this, "保存成功！", 1000).show();				
						Intent intent = getIntent();
						// Returns the launching intent with RESULT_OK so a caller that used
						// startActivityForResult sees success, then closes this screen.
						setResult(RESULT_OK,intent);
						finish();
					}catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		};
	};
	//编辑机会
	public void editChance(final String chanceId,final String chanceName,final String customerId,final String productname,
			final String saleAccount,final String saleStage,final String accountDate,final String userIds,final String remark,final String record){
		// The request runs off the main thread; results reach the UI only through
		// editChanceHandle.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(NetUtils.hasNetwork(ChanceJoinActivity.this)){
					String formatTimestamp = Util.formatTimeString();
					// The timestamp is sent Base64-encoded, and sign is the Base64 of the
					// uppercased MD5 of "server" followed by the same plain timestamp, so both
					// must come from one formatTimeString call.
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
					String sign_start ="server"+formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "ChanceService");
						paramJson.put("service_Method", "addChance");
						// The login user id comes from shared preferences; an empty string is sent
						// if none was stored.
						paramJson.put("id", cta.sharedPreferences.getString(
								cta.LOGIN_USER_ID, ""));
						// regionId is added only when the cached login user object exists.
						if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
							paramJson.put("regionId", ((ContactPeople)Util.webUtil
									.readObject(CommonData.SAVE_LOGIN_USER_DATA)).getRegionId());
						}
						// A key given a null value, such as customerId or userIds before details
						// load, is left out of the JSON by JSONObject.put.
						paramJson.put("chanceId", chanceId);//机会id
						paramJson.put("chanceName", chanceName);//机会名称
						paramJson.put("chanceAmount", saleAccount);//销售金额
						paramJson.put("chanceStage", saleStage);//销售阶段
						paramJson.put("productName", productname);//产品名称
						paramJson.put("chanceDate", accountDate);//机会结算时间
						paramJson.put("customerId", customerId);//客户id
						paramJson.put("userIds", userIds);//参与者id
						paramJson.put("remark", remark);//备注信息
						paramJson.put("activityContent", record);//记录信息
						Log.d("ChanceJoinActivity","编辑机会,paramJson:"+paramJson);
						JSONObject response = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
						Log.d("ChanceJoinActivity","编辑机会,response:"+response);
						// Only result "0" counts as success; any other value, a missing result key
						// or any thrown exception posts what 1.
						if(response.getString("result").equals("0")){
							editChanceHandle.sendMessage(editChanceHandle.obtainMessage(2, response));
						}else{
							editChanceHandle.sendMessage(editChanceHandle.obtainMessage(1, null));
						}
						
					} catch (Exception e) {
						editChanceHandle.sendMessage(editChanceHandle.obtainMessage(1, null));
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/**
	 * imm is fetched again on each call; nothing is hidden when no view has focus.
	 */
	public void hideInputCode(){
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focused = getCurrentFocus();
		if (focused != null) {
			imm.hideSoftInputFromWindow(focused.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/***全部机会详情接口*/
	 Handler allChanceDetailHandle = new Handler(){
			public void handleMessage(Message msg) {
				Log.d("handleMessage","msg.what:"+msg.what);
				switch(msg.what){
					case 1:
						Toast.makeText(ChanceJoinActivity.this, "获取机会详情失败！", 1000).show();;
						break;
					case 2:
						JSONObject response = (JSONObject)msg.obj;
						try{
							// Each getString or getLong throws on a missing key and the catch
							// below skips the rest, so views set before that key stay filled while
							// later views and both lists do not.
							chance_join_chancename_tv.setText(response.getString("chanceName"));
							chance_join_customname_tv.setText(response.getString("customerName"));
							customerId = response.getString("customerId");
							chance_join_productname_et.setText(response.getString("productName"));
							// getLong drops any fraction, so an amount of 1200.5 shows as 1200.
							chance_join_sale_account_et.setText(String.valueOf(response.getLong("chanceAmount")));
							chance_join_sale_stage_et.setText(response.getString("chanceStage"));
							chance_join_account_date_tv.setText(response.getString("chanceDate"));
							chance_join_remark_et.setText(response.getString("chanceRemark"));
							JSONArray jsonArray = response.getJSONArray("userList");
							List<JSONObject> docJsonList = JsonRpcUtils.resolveJsonArray(jsonArray);
							visitors = new ArrayList<ContactPeople>();
							for (int i = 0; i < docJsonList.size(); i++) {
								JSONObject obj = docJsonList.get(i);
								ContactPeople  people = new ContactPeople();
								String userId = obj.getString("userId");
								String username = obj.getString("username");
								String headId = obj.getString("headId");
								people.setUserId(userId);
								people.setUserName(username);
								people.setHeadId(headId);
								visitors.add(people);
							}
							// Rebuilds userIds from the loaded participants so a save without
							// other changes sends the same participant list.
							countContactId(visitors);
							JSONArray jsonArrays = response.getJSONArray("activityRecordList");
							List<JSONObject> docJsonLists = JsonRpcUtils.resolveJsonArray(jsonArrays);
							records = new ArrayList<ActivityRecord>();
							for (int i = 0; i < docJsonLists.size(); i++) {
								JSONObject obj = docJsonLists.get(i);
								String activityContent = obj.getString("activityContent");
								String createTime = obj.getString("createTime");
								ActivityRecord record = new ActivityRecord();
								record.setContent(activityContent);
								record.setCreateTime(createTime);
								records.add(record);
							}
							// A new adapter replaces the previous one each time details arrive.
							adapter = new RecordListAdapter(ChanceJoinActivity.this, records);
							adapter.notifyDataSetChanged();
							chance_join_record_listview.setAdapter(adapter);
						}catch (Exception e) {
							e.printStackTrace();
						}
						break;
				}
			};
		};
		/**
		 * Started from findView only when a chance was passed; with no network it ends without
		 * posting any message, so no toast appears and the views are not filled.
		 */
		public void allChanceDetail(final String chanceId){
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (NetUtils.hasNetwork(ChanceJoinActivity.this)) {
						String formatTimestamp = Util.formatTimeString();
						String formatTimestamp_base64 = Base64Utils
								.encode(formatTimestamp.getBytes());
						String sign_start = "server" + formatTimestamp;
						String signMd5 = Util.md5(sign_start).toUpperCase();
						String signBase64 = Base64Utils.encode(signMd5
								.getBytes());
						JSONObject paramJson = new JSONObject();
						try {
							paramJson.put("timestamp", formatTimestamp_base64);
							paramJson.put("sign", signBase64);
							paramJson.put("service_Type", "ChanceService");
							paramJson.put("service_Method", "detailChance");
							paramJson.put("id", cta.sharedPreferences.getString(
									cta.LOGIN_USER_ID, ""));
							paramJson.put("chanceId", chanceId);//机会id
							Log.d("ChanceJoinActivity","机会详情,paramJson:"+paramJson);
							JSONObject response = new JSONObject(
									ReqServer._postJson(
											"http://server.example:12544",
											paramJson));
							Log.d("ChanceJoinActivity","机会详情,response:"+response);
							// Success requires result "0"; the whole response object is handed to
							// the handler.
							if (response.getString("result").equals("0")) {
								allChanceDetailHandle.sendMessage(allChanceDetailHandle.obtainMessage(2, response));
							} else {
								allChanceDetailHandle.sendMessage(allChanceDetailHandle.obtainMessage(1, null));
							}
						} catch (Exception e) {
							allChanceDetailHandle.sendMessage(allChanceDetailHandle.obtainMessage(1, null));
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
}
