/*
 * Creates a sales opportunity, or, when started with a Chance extra, loads an existing one into
 * the same form for editing. onCreate reads the optional Chance, and findView wires the form. It
 * starts the detail fetch and installs handlers that open the customer picker, the related-people
 * editor and a date-time picker; the picker results return through onActivityResult. The save
 * button in the top bar checks every field, copies the texts into fields and calls createChance.
 * Both requests run on worker threads and report through Handlers that update the views on the
 * main thread, while customerId, visitors and userIds are shared state filled by the pickers or
 * the detail response and read at save time.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChanceCreateActivity extends WrapActivity {
	/**
	 * Null when creating; set from the "chance" intent extra when editing, and its presence
	 * decides whether details are loaded.
	 */
	private Chance chance;
	private TextView title;
	private EditText chance_add_chancename_et;
	private TextView chance_add_customname_tv;
	private TextView chance_add_productname_et;
	private EditText chance_add_sale_account_et;
	private EditText chance_add_sale_stage_et;
	private TextView chance_add_account_date_tv;
	private EditText chance_add_remark_et;
	private RelativeLayout chance_add_visitor_rl;
	private TextView chance_add_visitor_number_tv;
	private Customer customer;
	private List<ContactPeople> visitors;
	private TextView rightBtn;
	/**
	 * Request code for the customer picker, matched in onActivityResult.
	 */
	private int SELECT_CHANCE_RESPON = 1;
	/**
	 * Request code for the related-people editor, matched in onActivityResult.
	 */
	private int SELECT_CHANCE_ADD_VISITOR = 2;
	/**
	 * Empty or null means create mode; it picks the title and the wording of the result toasts and
	 * is overwritten with the id returned after a successful save.
	 */
	private String chanceId;
	/**
	 * Not typed by the user; filled only by the customer picker result or the detail response, and
	 * sent as-is when saving.
	 */
	private String customerId;
	private String chanceName;
	private String productName;
	private String saleAccount;
	private String saleStage;
	private String accountDate;
	private String userId;
	/**
	 * Comma-joined user ids of the related people, rebuilt by countContactId whenever visitors
	 * changes.
	 */
	private String userIds;
	private String remark;
	/**
	 * When non-empty, the form is shown read-only and the people editor is opened with editing
	 * off.
	 */
	private String receiverId;
	/**
	 * 调用系统输入法控制类
	 */
	InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// chance and chanceId are read before findView runs so that findView can choose read-only
		// mode and start the detail load for an existing chance.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chance_create_layout);
		if (getIntent().getSerializableExtra("chance") != null) {
			chance = (Chance) getIntent().getSerializableExtra("chance");
			chanceId = chance.getChanceId();
		}
		findView();
	}

	private void findView() {
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		if (chance != null) {
			receiverId = chance.getReceiverId();
		}
		chance_add_chancename_et = (EditText) findViewById(R.id.chance_add_chancename_et);
		chance_add_customname_tv = (TextView) findViewById(R.id.chance_add_customname_tv);
		chance_add_productname_et = (EditText) findViewById(R.id.chance_add_productname_et);
		chance_add_sale_account_et = (EditText) findViewById(R.id.chance_add_sale_account_et);
		chance_add_sale_stage_et = (EditText) findViewById(R.id.chance_add_sale_stage_et);
		chance_add_account_date_tv = (TextView) findViewById(R.id.chance_add_account_date_tv);
		chance_add_remark_et = (EditText) findViewById(R.id.chance_add_remark_et);
		chance_add_visitor_rl = (RelativeLayout) findViewById(R.id.chance_add_visitor_rl);
		chance_add_visitor_number_tv = (TextView) findViewById(R.id.chance_add_visitor_number_tv);
		// Read-only mode: fields are disabled but their text is forced to black so it stays
		// readable, and the save area is hidden so nothing can be submitted.
		if (chance != null && !TextUtils.isEmpty(chance.getReceiverId())) {
			// 修改不可编辑
			chance_add_chancename_et.setEnabled(false);
			chance_add_customname_tv.setEnabled(false);
			chance_add_productname_et.setEnabled(false);
			chance_add_sale_stage_et.setEnabled(false);
			chance_add_sale_account_et.setEnabled(false);
			chance_add_account_date_tv.setEnabled(false);
			chance_add_remark_et.setEnabled(false);
			chance_add_chancename_et.setTextColor(getResources().getColor(R.color.black));
			chance_add_customname_tv.setTextColor(getResources().getColor(R.color.black));
			chance_add_productname_et.setTextColor(getResources().getColor(R.color.black));
			chance_add_sale_stage_et.setTextColor(getResources().getColor(R.color.black));
			chance_add_sale_account_et.setTextColor(getResources().getColor(R.color.black));
			chance_add_account_date_tv.setTextColor(getResources().getColor(R.color.black));
			chance_add_remark_et.setTextColor(getResources().getColor(R.color.black));
			rightTitle.setVisibility(View.INVISIBLE);
		}

		// 点击联系人
		chance_add_visitor_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current visitors list, which is null until people are picked or
				// details load; the editor's answer comes back under SELECT_CHANCE_ADD_VISITOR.
				Intent intent = new Intent(ChanceCreateActivity.this, ChanceEditVisitorActivity.class);
				intent.putExtra("visitors", (Serializable) visitors);
				if (!TextUtils.isEmpty(receiverId)) {
					intent.putExtra("edit", false);
				} else {
					intent.putExtra("edit", true);
				}
				startActivityForResult(intent, SELECT_CHANCE_ADD_VISITOR);
			}
		});

		// 结算日期
		chance_add_account_date_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openDateTimepickerDlg(chance_add_account_date_tv);
			}
		});

		// Details are requested only when a network is present; otherwise a toast is shown and the
		// form stays empty.
		if (chance != null) {
			chanceId = chance.getChanceId();
			if (NetUtils.hasNetwork(this)) {
				allChanceDetail(chanceId);
			} else {
				Toast.makeText(this, "请检查网络连接状况！ ", 1000).show();
			}
		}

		// 所属客户
		chance_add_customname_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "from" and "selected" extras are passed as strings to CustomListActivity;
				// the chosen customer returns under SELECT_CHANCE_RESPON.
				Intent intent = new Intent(ChanceCreateActivity.this, CustomListActivity.class);
				Bundle databundle = new Bundle();
				databundle.putString("from", "1");
				databundle.putString("selected", "true");
				intent.putExtras(databundle);
				startActivityForResult(intent, SELECT_CHANCE_RESPON);
			}
		});
	}

	/**
	 * Writes the picked moment into the given view as year-MM-dd HH:mm with seconds fixed at 00;
	 * for example month 3, day 7, hour 9, minute 5 become -03-07 09:05:00 after the year. The
	 * month is printed as the dialog supplies it.
	 */
	private void openDateTimepickerDlg(final View view) {
		new MyDateTimePickerDialog(this, new MyDateTimePickerDialog.OnDateTimeSetListener() {
			@Override
			public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
				String monthOfYearStr = String.valueOf(monthOfYear);
				String dayOfMonthStr = String.valueOf(dayOfMonth);
				String hourStr = String.valueOf(hour);
				String minuteStr = String.valueOf(minute);
				// Only single-digit values get a leading zero, so 12 stays 12 and 4 becomes 04.
				if (monthOfYearStr.length() == 1) {
					monthOfYearStr = "0" + monthOfYearStr;
				}

				if (dayOfMonthStr.length() == 1) {
					dayOfMonthStr = "0" + dayOfMonthStr;
				}

				if (hourStr.length() == 1) {
					hourStr = "0" + hour;
				}

				if (minuteStr.length() == 1) {
					minuteStr = "0" + minute;
				}

				String dateStr = new StringBuilder(String.valueOf(year)).append("-").append(monthOfYearStr).append("-").append(dayOfMonthStr).append(" ").append(hourStr).append(":").append(minuteStr).append(":00")
						.toString();
				SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				((TextView) view).setText(dateStr);
			}
		}).show();
	}

	@Override
	protected void initTopMenu() {
		// The inherited top bar is cleared and rebuilt, so the buttons added here replace any
		// defaults.
		super.initTopMenu();

		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		title = (TextView) findViewById(R.id.title_maintitle);
		// The title reads create or edit depending on whether chanceId is set when this runs.
		if (TextUtils.isEmpty(chanceId)) {
			title.setText("创建销售机会");
		} else {
			title.setText("编辑销售机会");
		}
		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before finishing so it does not stay over the previous
				// screen.
				hideInputKeyCode();
				finish();
			}
		});
		rightTitle = addRightNewButton();
		rightTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputKeyCode();
				// Checks run in a fixed order and stop at the first empty field with its own
				// prompt, so all seven fields are required before any request is made.
				if (TextUtils.isEmpty(chance_add_chancename_et.getText().toString())) {
					Toast.makeText(ChanceCreateActivity.this, "请输入机会名称", 1000).show();
					return;
				} else if (TextUtils.isEmpty(chance_add_customname_tv.getText().toString())) {
					Toast.makeText(ChanceCreateActivity.this, "请输入客户名称", 1000).show();
					return;
				} else if (TextUtils.isEmpty(chance_add_productname_et.getText().toString())) {
					Toast.makeText(ChanceCreateActivity.this, "请输入产品名称", 1000).show();
					return;
				} else if (TextUtils.isEmpty(chance_add_sale_account_et.getText().toString())) {
					Toast.makeText(ChanceCreateActivity.this, "请输入销售金额", 1000).show();
					return;
				} else if (TextUtils.isEmpty(chance_add_sale_stage_et.getText().toString())) {
					Toast.makeText(ChanceCreateActivity.this, "请输入销售阶段", 1000).show();
					return;
				} else if (TextUtils.isEmpty(chance_add_account_date_tv.getText().toString())) {
					Toast.makeText(ChanceCreateActivity.this, "请选择结算日期", 1000).show();
					return;
				} else if (TextUtils.isEmpty(chance_add_remark_et.getText().toString())) {
					Toast.makeText(ChanceCreateActivity.this, "请输入备注信息", 1000).show();
					return;
				} else {
					// Only the visible texts are captured here; customerId and userIds come from
					// the picker state and may still be unset for the people list.
					chanceName = chance_add_chancename_et.getText().toString();
					productName = chance_add_productname_et.getText().toString();
					saleAccount = chance_add_sale_account_et.getText().toString();
					saleStage = chance_add_sale_stage_et.getText().toString();
					accountDate = chance_add_account_date_tv.getText().toString();
					remark = chance_add_remark_et.getText().toString();
					if (NetUtils.hasNetwork(ChanceCreateActivity.this)) {
						createChance(chanceId, chanceName, customerId, productName, saleAccount, saleStage, accountDate, userIds, remark);
					} else {
						Toast.makeText(ChanceCreateActivity.this, "请检查网络连接状况！ ", 1000).show();
					}
				}
			}
		});
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideInputKeyCode() {
		// Hides the keyboard only when some view has focus, since the window token is taken from
		// that view.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private LinearLayout addRightNewButton() {
		// A plain "save" label is added into the existing rightTitle container, and the container
		// itself is returned so the click listener covers the whole area.
		rightBtn = new TextView(this);
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightBtn.setText("保存");
		rightBtn.setTextColor(getResources().getColor(R.color.white));
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}

	@Override
	public Button addLeftButton() {
		// Back button sized to its drawable and placed in the cleared left container.
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled picker leaves the previous customer and people
		// unchanged.
		if (resultCode == RESULT_OK) {
			// 从所属客户
			if (SELECT_CHANCE_RESPON == requestCode) {
				// A null customer keeps the earlier selection; otherwise both the shown name and
				// customerId are replaced.
				customer = (Customer) data.getExtras().getSerializable("CUSTOMER");
				if (customer != null) {
					customerId = customer.getId();
					chance_add_customname_tv.setText(customer.getName());
				}
			} else if (SELECT_CHANCE_ADD_VISITOR == requestCode) {// 从相关用户
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The returned list replaces visitors, userIds is rebuilt from it, and the
					// label shows its size followed by the 人 suffix.
					visitors = (List<ContactPeople>) bundle.getSerializable("visitors");
					if (visitors != null) {
						countContactId(visitors);
						chance_add_visitor_number_tv.setText(new StringBuilder(String.valueOf(visitors.size())).append("人").toString());
					}
				}
			}
		}
	}

	/**
	 * 拼接所有人id
	 * 
	 * @param contactPeoples
	 */
	private void countContactId(List<ContactPeople> contactPeoples) {
		// userIds is reset to an empty string first, so a null or empty list clears any earlier
		// selection. Ids a, b, c append as "a,b,c," and the final substring drops the trailing
		// comma to give "a,b,c"; one id 7 gives "7".
		userIds = "";
		StringBuilder sb_partIds = new StringBuilder();
		if (contactPeoples == null || contactPeoples.isEmpty()) {
			return;
		}
		for (ContactPeople cp : contactPeoples) {
			sb_partIds.append(cp.getUserId());
			sb_partIds.append(",");
		}
		userIds = sb_partIds.substring(0, sb_partIds.length() - 1);
	}

	/**
	 * 创建、修改销售机会
	 */
	public void createChance(String chanceId, String chanceName, String customerId, String productName, String saleAccount, String saleStage, String accountDate, String userIds, String remark) {
		// The request runs on a new thread because Android forbids network calls on the main
		// thread; the parameters shadow the same-named fields, and the outcome returns only
		// through createChanceHandle.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without a network the thread ends without sending any message, so no toast
				// appears.
				if (NetUtils.hasNetwork(ChanceCreateActivity.this)) {
					// The timestamp is sent Base64-encoded, and the sign is the Base64 of the
					// upper-case MD5 of a fixed prefix plus that same timestamp string, so both
					// must come from one timestamp.
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "ChanceService");
						paramJson.put("service_Method", "addChance");
						// 发送者
						paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
						// regionId is added only when cached login data exists; otherwise the key
						// is left out.
						if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
							ContactPeople people = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
							paramJson.put("regionId", people.getRegionId());
						}
						if (TextUtils.isEmpty(chanceId)) {
							paramJson.put("chanceId", "");
						} else {
							paramJson.put("chanceId", chanceId);
						}
						paramJson.put("chanceId", chanceId);
						paramJson.put("chanceName", chanceName);
						paramJson.put("customerId", customerId);
						paramJson.put("productName", productName);
						paramJson.put("chanceAmount", saleAccount);
						paramJson.put("chanceStage", saleStage);
						paramJson.put("chanceDate", accountDate);
						paramJson.put("userIds", userIds);
						paramJson.put("remark", remark);
						paramJson.put("activityContent", "");
						Log.d("chanceAddActivity", "创建机会,paramJson:" + paramJson);

						// A result of "0" sends what 2 with the whole response; any other result,
						// or any exception while building, sending or parsing, sends what 1.
						JSONObject response = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
						Log.d("chanceAddActivity", "创建机会,response:" + response);
						String result = response.getString("result");
						if (result.equals("0")) {
							createChanceHandle.sendMessage(createChanceHandle.obtainMessage(2, response));
						} else {
							createChanceHandle.sendMessage(createChanceHandle.obtainMessage(1, null));
						}
					} catch (Exception e) {
						createChanceHandle.sendMessage(createChanceHandle.obtainMessage(1, null));
						e.printStackTrace();
					}

				}
			}
		}).start();
	}

	/**
	 * Fetches one chance with the same signing scheme and reports to allChanceDetailHandle: what 2
	 * with the response when result is "0", what 1 otherwise or on any exception, and nothing when
	 * no network is present.
	 */
	public void allChanceDetail(String chanceId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (NetUtils.hasNetwork(ChanceCreateActivity.this)) {
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "ChanceService");
						paramJson.put("service_Method", "detailChance");
						String userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
						paramJson.put("id", userId);
						paramJson.put("chanceId", chanceId);
						Log.d("ChanceAllActivity", "机会详情,paramJson:" + paramJson);
						JSONObject response = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
						Log.d("ChanceAllActivity", "机会详情,response:" + response);
						String result = response.getString("result");
						if (result.equals("0")) {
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

	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages are
	 * handled there and may touch views. What 1 shows a failure toast worded by create or edit
	 * mode. What 2 shows success, stores the returned chanceId, returns RESULT_OK with the
	 * starting intent and finishes.
	 */
	Handler createChanceHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what) {
			case 1:// 创建机会失败
				if (TextUtils.isEmpty(chanceId)) {
					Toast.makeText(ChanceCreateActivity.this, "机会创建失败！", 1000).show();
				} else {
					Toast.makeText(ChanceCreateActivity.this, "机会修改失败！", 1000).show();
				}
				break;
			case 2:// 创建机会成功
				JSONObject respone = (JSONObject) msg.obj;
				try {
					if (TextUtils.isEmpty(chanceId)) {
						Toast.makeText(ChanceCreateActivity.this, "机会创建成功！", 1000).show();
					} else {
						Toast.makeText(ChanceCreateActivity.this, "机会修改成功！", 1000).show();
					}
					// If the response has no chanceId, the exception is printed after the success
					// toast and the screen stays open.
					chanceId = respone.getString("chanceId");
					Intent intent = getIntent();
					setResult(Activity.RESULT_OK, intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Fills the form from a detail response. Any missing key stops filling at that point, leaving
	 * the fields filled before it and printing the exception.
	 */
	Handler allChanceDetailHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what) {
			case 1:
				Toast.makeText(ChanceCreateActivity.this, "获取机会详情失败！", 1000).show();
				break;
			case 2:
				JSONObject respone = (JSONObject) msg.obj;
				try {
					chance_add_chancename_et.setText(respone.getString("chanceName"));
					chance_add_customname_tv.setText(respone.getString("customerName"));
					customerId = respone.getString("customerId");
					chance_add_productname_et.setText(respone.getString("productName"));
					// The amount is read as a long, so a value such as 1500.75 is shown as 1500.
					chance_add_sale_account_et.setText(String.valueOf(respone.getLong("chanceAmount")));
					chance_add_sale_stage_et.setText(respone.getString("chanceStage"));
					chance_add_account_date_tv.setText(respone.getString("chanceDate"));
					chance_add_remark_et.setText(respone.getString("chanceRemark"));
					// The count label shows the server's userListCount, while visitors is built
					// from the userList array.
					String userListCount = respone.getString("userListCount");
					JSONArray jsonArray = respone.getJSONArray("userList");
					List<JSONObject> docJsonList = JsonRpcUtils.resolveJsonArray(jsonArray);
					// visitors is rebuilt from scratch; each entry needs userId, username and
					// headId or the loop stops there.
					visitors = new ArrayList<ContactPeople>();
					for (int i = 0; i < docJsonList.size(); i++) {
						JSONObject obj = docJsonList.get(i);
						ContactPeople people = new ContactPeople();
						String userId = obj.getString("userId");
						String username = obj.getString("username");
						String headId = obj.getString("headId");
						people.setUserId(userId);
						people.setUserName(username);
						people.setHeadId(headId);
						visitors.add(people);
					}
					// userIds is recomputed from the loaded people so that saving without opening
					// the editor sends the same list back.
					countContactId(visitors);
					chance_add_visitor_number_tv.setText(new StringBuilder(String.valueOf(userListCount)).append("人").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
