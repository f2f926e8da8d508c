/*
 * Shows one sales chance for viewing or editing, loads its details from a JSON-over-HTTP service
 * and posts edits back. Work starts in onCreate: the intent supplies either a Chance or an id
 * string, and a background thread builds a signed request. The reply goes to a Handler on the main
 * thread, which fills the form fields, the visitor list and the activity-record list. The customer
 * and visitor pickers return through onActivityResult and update customerId and userIds, which the
 * save button reads later. Saving checks the form, sends everything on another background thread,
 * and finishes with RESULT_OK when the reply's result is "0".
 */
package com.synerex.mobile.ui;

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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChanceResponseActivity extends WrapActivity
{
	/**
	 * Form values copied out of the views just before a save. userIds holds the comma-joined user
	 * ids of the current visitors, and chanceId is the id used for both loading and saving.
	 */
	private String chanceId, chanceName, customerId, productName, saleAccount,
			saleStage, accountDate, userIds, remark, record;
	private TextView chance_response_chancename_tv, chance_response_account_date_tv,
			chance_response_visitor_number_tv, chance_response_customname_tv,
			chance_response_productname_et, recordfont_count_tv;
	private EditText chance_response_sale_account_et, chance_response_sale_stage_et,
			chance_response_remark_et, chance_response_record_et;
	private ListView chance_response_record_listview;
	private RecordListAdapter adapter;
	private List<ContactPeople> visitors;
	private List<ActivityRecord> records;
	private RelativeLayout chance_response_visitor_rl, chance_response_record_rl;
	private ImageView chance_response_customname_iv;
	private Customer customer;
	private Chance chance;
	/**
	 * True only when a "chance" extra arrives without an explicit false "edit" flag. Otherwise it
	 * keeps Java's default false, and findView locks the fields.
	 */
	boolean edit;
	private TextView title;
	private TextView rightBtn;
	/**
	 * Request codes passed to startActivityForResult and told apart in onActivityResult: 1 for the
	 * customer picker, 2 for the visitor editor.
	 */
	private int SELECT_CHANCE_RESPONSE_RESPON = 1,
			SELECT_CHANCE_RESPONSE_VISITOR = 2;
	InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chance_response_layout);

		Intent intent = this.getIntent();
		if (intent != null)
		{
			if (intent.getSerializableExtra("chance") != null)
			{
				chance = (Chance) this.getIntent().getSerializableExtra("chance");
				edit = this.getIntent().getBooleanExtra("edit", true);
			}
			// A non-empty "ids" extra seeds userIds and starts a detail load at once, using the
			// "chanceId" extra. This runs before findView, but the reply is handled on the main
			// thread only after onCreate returns, so the views are bound by then.
			if (!TextUtils.isEmpty(intent.getStringExtra("ids")))
			{
				userIds = intent.getStringExtra("ids");
				chanceId = intent.getStringExtra("chanceId");
				allChanceDetail(chanceId);
			}
		}
		findView();
	}

	private void findView()
	{
		chance_response_chancename_tv = (TextView) findViewById(R.id.chance_response_chancename_tv);
		chance_response_customname_tv = (TextView) findViewById(R.id.chance_response_customname_tv);
		chance_response_productname_et = (TextView) findViewById(R.id.chance_response_productname_et);
		chance_response_sale_account_et = (EditText) findViewById(R.id.chance_response_sale_account_et);
		chance_response_sale_stage_et = (EditText) findViewById(R.id.chance_response_sale_stage_et);
		chance_response_account_date_tv = (TextView) findViewById(R.id.chance_response_account_dates_tv);
		chance_response_remark_et = (EditText) findViewById(R.id.chance_response_remark_et);
		chance_response_record_et = (EditText) findViewById(R.id.chance_response_record_et);
		chance_response_visitor_rl = (RelativeLayout) findViewById(R.id.chance_response_visitor_rl);
		chance_response_visitor_number_tv = (TextView) findViewById(R.id.chance_response_visitor_number_tv);
		chance_response_record_listview = (ListView) findViewById(R.id.chance_response_record_listview);
		recordfont_count_tv = (TextView) findViewById(R.id.recordfont_count);
		chance_response_record_rl = (RelativeLayout) findViewById(R.id.chance_response_record_rl);
		chance_response_customname_iv = (ImageView) findViewById(R.id.chance_response_customname_iv);

		// In read-only mode the record entry area, the customer picker icon and the save container
		// are hidden. Each editable field is disabled but recoloured black so its value stays
		// readable.
		if (!edit)
		{
			chance_response_record_rl.setVisibility(View.GONE);
			chance_response_customname_iv.setVisibility(View.INVISIBLE);
			rightTitle.setVisibility(View.INVISIBLE);

			chance_response_productname_et.setEnabled(false);
			chance_response_productname_et.setTextColor(getResources().getColor(
					R.color.black));
			chance_response_sale_account_et.setEnabled(false);
			chance_response_sale_account_et.setTextColor(getResources().getColor(
					R.color.black));
			chance_response_sale_stage_et.setEnabled(false);
			chance_response_sale_stage_et.setTextColor(getResources().getColor(
					R.color.black));
			chance_response_account_date_tv.setEnabled(false);
			chance_response_account_date_tv.setTextColor(getResources().getColor(
					R.color.black));
			chance_response_remark_et.setEnabled(false);
			chance_response_remark_et.setTextColor(getResources().getColor(
					R.color.black));
		}
		// Shows how many of 200 characters remain as the record text changes; for example, 15
		// typed characters display 185.
		chance_response_record_et.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				recordfont_count_tv.setText(String.valueOf(200
						- chance_response_record_et.getText().toString().length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		// When a Chance object came in, its id drives the detail load here. If the intent also
		// carried "ids", this starts a second detail request for the same screen.
		if (chance != null)
		{
			chanceId = chance.getChanceId();
			if (NetUtils.hasNetwork(ChanceResponseActivity.this))
				allChanceDetail(chanceId);
			else
				Toast.makeText(ChanceResponseActivity.this, "请检查网络连接状况", 1000).show();
		}
		// Opens the customer list in selection mode. The chosen customer comes back through
		// onActivityResult under request code 1.
		chance_response_customname_tv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ChanceResponseActivity.this,
						CustomListActivity.class);
				Bundle databundle = new Bundle();
				databundle.putString("from", "2");
				databundle.putString("selected", "true");
				intent.putExtras(databundle);
				startActivityForResult(intent, SELECT_CHANCE_RESPONSE_RESPON);
			}
		});
		chance_response_account_date_tv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				openDateTimepickerDlg(chance_response_account_date_tv);
			}
		});

		// This layout is never disabled, so the visitor editor opens in read-only mode too. It
		// receives edit=false there, together with the current visitor list.
		chance_response_visitor_rl.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ChanceResponseActivity.this,
						ChanceEditVisitorActivity.class);

				intent.putExtra("visitors", (Serializable) visitors);
				if (!edit)
					intent.putExtra("edit", false);
				else
					intent.putExtra("edit", true);
				startActivityForResult(intent, SELECT_CHANCE_RESPONSE_VISITOR);
			}
		});
	}

	/**
	 * Formats the picked values as "yyyy-MM-dd HH:mm:ss" with seconds fixed at 00 and each
	 * single-digit part zero-padded; for example, hour 9 and minute 5 become "09:05:00".
	 */
	private void openDateTimepickerDlg(final View view)
	{
		new MyDateTimePickerDialog(this, new MyDateTimePickerDialog.OnDateTimeSetListener()
		{

			@Override
			public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth,
					int hour, int minute)
			{
				// 选定指定年月日之后 执行的操作
				String dateStr = null;
				String monthOfYearStr = String.valueOf(monthOfYear);
				String dayOfMonthStr = String.valueOf(dayOfMonth);
				String hourStr = String.valueOf(hour);
				String minuteStr = String.valueOf(minute);
				if (monthOfYearStr.length() == 1)
				{
					monthOfYearStr = "0" + monthOfYearStr;
				}
				if (dayOfMonthStr.length() == 1)
				{
					dayOfMonthStr = "0" + dayOfMonthStr;
				}
				if (hourStr.length() == 1)
				{
					hourStr = "0" + hour;
				}
				if (minuteStr.length() == 1)
				{
					minuteStr = "0" + minute;
				}
				dateStr = String.valueOf(year) + "-" + monthOfYearStr + "-"
						+ dayOfMonthStr + " " + hourStr + ":" + minuteStr + ":00";

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				((TextView) view).setText(dateStr);

			}
		}).show();
	}

	/**
	 * Clears both title containers before adding buttons, so the base class's defaults are
	 * replaced. The back button hides the keyboard before finishing.
	 */
	@Override
	protected void initTopMenu()
	{
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("编辑机会详情");
		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideInputKeycode();
				finish();
			}
		});
		// rightTitle is replaced by the container that addRightNewButton returns, so the click
		// listener sits on the whole right container, not just the text label inside it.
		rightTitle = addRightNewButton();
		rightTitle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideInputKeycode();
				// Checks the required fields in a fixed order and reports only the first empty
				// one. The chance name and record text are not checked, so an empty record is sent
				// as an empty string.
				if (TextUtils.isEmpty(chance_response_customname_tv.getText()
						.toString()))
				{
					Toast.makeText(ChanceResponseActivity.this, "请输入客户名称", 1000).show();
				}
				else if (TextUtils.isEmpty(chance_response_productname_et.getText()
						.toString()))
				{
					Toast.makeText(ChanceResponseActivity.this, "请输入产品名称", 1000).show();
				}
				else if (TextUtils.isEmpty(chance_response_sale_account_et.getText()
						.toString()))
				{
					Toast.makeText(ChanceResponseActivity.this, "请输入销售金额", 1000).show();
				}
				else if (TextUtils.isEmpty(chance_response_sale_stage_et.getText()
						.toString()))
				{
					Toast.makeText(ChanceResponseActivity.this, "请输入销售阶段", 1000).show();
				}
				else if (TextUtils.isEmpty(chance_response_account_date_tv.getText()
						.toString()))
				{
					Toast.makeText(ChanceResponseActivity.this, "请选择结算日期", 1000).show();
				}
				else if (TextUtils.isEmpty(chance_response_remark_et.getText()
						.toString()))
				{
					Toast.makeText(ChanceResponseActivity.this, "请输入备注信息", 1000).show();
				}
				else
				{
					// Values are read from the views at save time, not tracked while typing.
					// customerId and userIds are not read from views; they come from the detail
					// reply or the pickers.
					chanceName = chance_response_chancename_tv.getText().toString();
					saleAccount = chance_response_sale_account_et.getText().toString();
					productName = chance_response_productname_et.getText().toString();
					saleStage = chance_response_sale_stage_et.getText().toString();
					accountDate = chance_response_account_date_tv.getText().toString();
					remark = chance_response_remark_et.getText().toString();
					record = chance_response_record_et.getText().toString();
					// This network check only decides whether to show a toast; editChance repeats
					// the check on its worker thread.
					if (NetUtils.hasNetwork(ChanceResponseActivity.this))
						editChance(chanceId, chanceName, customerId, productName,
								saleAccount, saleStage, accountDate, userIds, remark,
								record);

					else
						Toast.makeText(ChanceResponseActivity.this, "请检查网络连接状况！ ",
								1000).show();
				}
			}
		});
	}

	/**
	 * Adds a white text label to the right title container, with its right padding in dip and the
	 * other sides in raw pixels, and returns the container itself.
	 */
	private LinearLayout addRightNewButton()
	{
		rightBtn = new TextView(this);
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightBtn.setText("保存");
		rightBtn.setTextColor(getResources().getColor(R.color.white));
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);

		return rightTitle;
	}

	/**
	 * Builds a back button sized to its drawable and puts it in the left title container, with the
	 * left padding in dip.
	 */
	@Override
	public Button addLeftButton()
	{
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// If the child activity did not return RESULT_OK, all state here is left untouched.
		if (resultCode == RESULT_OK)
		{
			if (SELECT_CHANCE_RESPONSE_RESPON == requestCode)
			{
				// Only a non-null customer replaces customerId and the shown name. The id is what
				// gets saved, not the displayed text.
				customer = (Customer) data.getExtras().getSerializable("CUSTOMER");
				if (customer != null)
				{
					customerId = customer.getId();
					chance_response_customname_tv.setText(customer.getName());
				}
			}
			else if (SELECT_CHANCE_RESPONSE_VISITOR == requestCode)
			{
				Bundle bundle = data.getExtras();
				if (bundle != null)
				{
					// The visitor editor returns the full list. userIds is rebuilt from it, and
					// the count label shows its size followed by "人".
					visitors = (List<ContactPeople>) bundle.getSerializable("visitors");
					if (visitors != null)
					{
						countContactId(visitors);
						chance_response_visitor_number_tv.setText(visitors.size() + "人");
					}
				}
			}
		}
	}

	/**
	 * Hides the soft keyboard using the focused view's window token; with no focused view it does
	 * nothing.
	 */
	public void hideInputKeycode()
	{
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null)
		{
			imm.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Joins each visitor's user id with commas and drops the trailing comma; for example, ids "a"
	 * and "b" give "a,b". A null id is appended as the text "null".
	 */
	private void countContactId(List<ContactPeople> visitors)
	{
		// Reset first, so a null or empty list leaves userIds as the empty string instead of
		// keeping the old ids.
		userIds = "";
		StringBuilder sb_partIds = new StringBuilder();
		if (visitors != null && !visitors.isEmpty())
		{
			for (ContactPeople cp : visitors)
			{
				sb_partIds.append(cp.getUserId());
				sb_partIds.append(",");
			}
			userIds = sb_partIds.substring(0, sb_partIds.length() - 1);
		}
	}

	/**
	 * Sends the edit on a new thread because Android forbids network I/O on the main thread. The
	 * result reaches editChanceHandle as what 2 with the reply, or what 1 on any failure. If the
	 * network is gone when the thread runs, nothing is sent and no message is posted.
	 */
	public void editChance(final String chanceId, final String chanceName,
			final String customerId, final String productName,
			final String saleAccount, final String saleStage,
			final String accountDate, final String userIds, final String remark,
			final String record)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				if (NetUtils.hasNetwork(ChanceResponseActivity.this))
				{
					// The sign is "server" followed by the timestamp, MD5-hashed, upper-cased and
					// Base64-encoded. The timestamp itself is sent Base64-encoded, so both must
					// come from the same formatTimestamp value.
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
							.getBytes());
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());

					JSONObject paramJson = new JSONObject();
					try
					{
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "ChanceService");
						paramJson.put("service_Method", "addChance");
						// The caller's user id comes from shared preferences and falls back to an
						// empty string when none is stored.
						paramJson.put("id", cta.sharedPreferences.getString(
								cta.LOGIN_USER_ID, ""));
						// regionId is added only when cached login user data exists; otherwise the
						// key is absent from the request.
						if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA))
						{
							paramJson
									.put("regionId", ((ContactPeople) Util.webUtil
											.readObject(CommonData.SAVE_LOGIN_USER_DATA))
											.getRegionId());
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
						paramJson.put("activityContent", record);
						Log.d("chanceAddActivity", "编辑机会,paramJson:" + paramJson);
						// The reply must be a JSON object with a "result" string. "0" counts as
						// success and any other value as failure; a missing key or an unparseable
						// body lands in the catch and is also treated as failure.
						JSONObject response = new JSONObject(
								ReqServer._postJson("http://www.server.example:12544", paramJson));
						Log.d("chanceAddActivity", "编辑机会,response:" + response);
						if (response.getString("result").equals("0"))
						{
							editChanceHandle.sendMessage(editChanceHandle
									.obtainMessage(2, response));
						}
						else
						{
							editChanceHandle.sendMessage(editChanceHandle
									.obtainMessage(1, null));
						}
					}
					catch (Exception e)
					{
						editChanceHandle.sendMessage(editChanceHandle.obtainMessage(1,
								null));
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * The Handler is created during activity construction, so it uses the main thread's Looper and
	 * may touch views and finish the activity. Case 1 shows a failure toast. Case 2 shows a
	 * success toast, returns the launching intent with RESULT_OK and closes the screen; the reply
	 * object is not read further.
	 */
	Handler editChanceHandle = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what)
			{
				case 1:
					Toast.makeText(ChanceResponseActivity.this, "修改机会失败！", 1000)
							.show();
					break;
				case 2:
					JSONObject obj = (JSONObject) msg.obj;
					try
					{
						Toast.makeText(ChanceResponseActivity.this, "保存成功！", 1000)
								.show();

						Intent intent = getIntent();
						setResult(RESULT_OK, intent);
						finish();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Fetches one chance's details with the same signed-request scheme as editChance, using method
	 * "detailChance". It posts what 2 with the reply, or what 1 on failure, to
	 * allChanceDetailHandle, and does nothing when offline.
	 */
	public void allChanceDetail(final String chanceId)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				if (NetUtils.hasNetwork(ChanceResponseActivity.this))
				{
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
							.getBytes());
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());

					JSONObject paramJson = new JSONObject();
					try
					{
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "ChanceService");
						paramJson.put("service_Method", "detailChance");
						paramJson.put("id", cta.sharedPreferences.getString(
								cta.LOGIN_USER_ID, ""));
						paramJson.put("chanceId", chanceId);
						Log.d("ChanceResponseActivity", "机会详情,paramJson:" + paramJson);
						JSONObject response = new JSONObject(
								ReqServer._postJson("http://www.server.example:12544", paramJson));
						Log.d("ChanceResponseActivity", "机会详情,response:" + response);
						if (response.getString("result").equals("0"))
						{
							allChanceDetailHandle.sendMessage(allChanceDetailHandle
									.obtainMessage(2, response));
						}
						else
						{
							allChanceDetailHandle.sendMessage(allChanceDetailHandle
									.obtainMessage(1, null));
						}
					}
					catch (Exception e)
					{
						allChanceDetailHandle.sendMessage(allChanceDetailHandle
								.obtainMessage(1, null));
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Fills the form from the reply in order. A missing key throws into the catch with no toast,
	 * so fields set before it keep their new values and later ones, including visitors and
	 * records, stay unchanged.
	 */
	Handler allChanceDetailHandle = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what)
			{
				case 1:
					Toast.makeText(ChanceResponseActivity.this, "获取机会详情失败！", 1000)
							.show();
					break;
				case 2:
					JSONObject response = (JSONObject) msg.obj;
					try
					{
						chance_response_chancename_tv.setText(response
								.getString("chanceName"));
						customerId = response.getString("customerId");
						chance_response_customname_tv.setText(response
								.getString("customerName"));
						chance_response_productname_et.setText(response
								.getString("productName"));
						// The amount is read as a long, so a fractional amount from the server
						// loses its fraction; for example, 12.5 shows as 12.
						chance_response_sale_account_et.setText(String.valueOf(response
								.getLong("chanceAmount")));
						chance_response_sale_stage_et.setText(response
								.getString("chanceStage"));

						chance_response_account_date_tv.setText(response
								.getString("chanceDate"));
						chance_response_remark_et
								.setText(response.getString("chanceRemark"));
						// Rebuilds the visitor list from "userList", where each entry needs
						// userId, username and headId. It then recomputes userIds, so a save
						// without opening the visitor editor sends the server's current visitors.
						JSONArray jsonArray = response.getJSONArray("userList");
						List<JSONObject> docJsonList = JsonRpcUtils
								.resolveJsonArray(jsonArray);
						visitors = new ArrayList<ContactPeople>();
						for (int i = 0; i < docJsonList.size(); i++)
						{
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
						countContactId(visitors);
						chance_response_visitor_number_tv.setText(docJsonList.size()
								+ "人");

						// Each "activityRecordList" entry must carry activityContent and
						// createTime. The new list replaces any previous records and is shown
						// through a fresh RecordListAdapter.
						JSONArray jsonArrays = response
								.getJSONArray("activityRecordList");
						List<JSONObject> docJsonLists = JsonRpcUtils
								.resolveJsonArray(jsonArrays);
						records = new ArrayList<ActivityRecord>();
						for (int i = 0; i < docJsonLists.size(); i++)
						{
							JSONObject obj = docJsonLists.get(i);
							String activityContent = obj.getString("activityContent");
							String createTime = obj.getString("createTime");
							ActivityRecord record = new ActivityRecord();
							record.setContent(activityContent);
							record.setCreateTime(createTime);
							records.add(record);
						}
						// Logs each parsed record's content and creation time; nothing else reads
						// this loop.
						for (int i = 0; i < records.size(); i++)
						{
							ActivityRecord activityRecord = records.get(i);
							Log.d("record", activityRecord.getContent() + "--"
									+ activityRecord.getCreateTime());
						}
						adapter = new RecordListAdapter(ChanceResponseActivity.this,
								records);
						adapter.notifyDataSetChanged();
						chance_response_record_listview.setAdapter(adapter);

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Posts the comma-joined user ids for one chance under method "addChanceUser". It does no
	 * network check and omits the "id" and "regionId" fields the other requests send; the outcome
	 * goes to addVisitorHandle.
	 */
	public void addVisitorDetail(final String chanceId, final String userIds)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
						.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start).toUpperCase();
				String signBase64 = Base64Utils.encode(signMd5.getBytes());

				JSONObject paramJson = new JSONObject();
				try
				{
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "ChanceService");
					paramJson.put("service_Method", "addChanceUser");

					paramJson.put("chanceId", chanceId);
					paramJson.put("userIds", userIds);
					Log.d("ChanceResponseActivity", "添加参与人,paramJson:" + paramJson);
					JSONObject response = new JSONObject(ReqServer._postJson(
							"http://www.server.example:12544", paramJson));
					Log.d("ChanceResponseActivity", " 添加参与人,response:" + response);
					if (response.getString("result").equals("0"))
					{
						addVisitorHandle.sendMessage(addVisitorHandle.obtainMessage(2,
								response));
					}
					else
					{
						addVisitorHandle
								.sendMessage(addVisitorHandle.obtainMessage(1, null));
					}
				}
				catch (Exception e)
				{
					addVisitorHandle.sendMessage(addVisitorHandle.obtainMessage(1, null));
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Failure (what 1) shows a toast, while success (what 2) is only logged and changes nothing on
	 * screen.
	 */
	Handler addVisitorHandle = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what)
			{
				case 1:
					Toast.makeText(ChanceResponseActivity.this, "修改参与人失败！", 1000)
							.show();
					break;
				case 2:
					JSONObject obj = (JSONObject) msg.obj;
					Log.d("ChanceResponseActivity", "添加参与人成功");
					break;
				default:
					break;
			}
		}
	};

}
