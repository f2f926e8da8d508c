/*
 * Shows one sales opportunity passed in the launching intent and keeps it in sync with a JSON
 * service: it loads the opportunity's detail, its follow-up comments and its transfer history. It
 * also lets the user post, reply to or delete comments, start a contract, and hand the opportunity
 * to another user. Each network action is an AsyncTask that signs a request with a timestamp,
 * posts it through ReqServer._postJson and reads the "result" string, where "0" means success;
 * onPostExecute then updates views or one of the two list adapters on the UI thread. The tasks
 * share the chance object, both adapters, isLoadedRecord and receiveUserId. The chance must be
 * read in onCreate before most tasks start, because they read its id. User clicks are also written
 * as UserLog rows through userLogDao.
 */
package com.synerex.mobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.Chance;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.FollowRecord;
import com.synerex.mobile.entity.MoveRecord;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CalendarUtil;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ConfirmDialog;
import com.synerex.mobile.view.EditDialog;
import com.synerex.mobile.view.WaitDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two panels share the lower half of the screen: the comment list with its input box, and the
 * transfer history. SwitchFragment toggles between them.
 */
public class ChanceDetailActivity extends WrapActivity {

	private TextView rightBtn;
	private TextView title;
	private TextView record_tv,// 点击跟进记录
			follow_persion_tv,// 点击跟进人信息
			move_chance,// 点击转移机会
			add_contract_tv;// 点击签单

	private TextView person_tv,//	跟进人
	chancename,// 机会名称
			describe,// 机会描述
			username;//客户名称

	/**
	 * Bound to recordList_lv in findView; GetFollowRecordTask replaces its whole list on each
	 * successful fetch, and DeleteRecordTask removes single rows.
	 */
	RecordAdapter adapter;
	/**
	 * Bound to follow_lv; GetReceiverListTask fills it with transfer records.
	 */
	ChanceMoveAdapter moveAdapter;
	private LinearLayout recordlist_ll,// 点击记录列表
			comment_ll;// 点击评论列表
	private LinearLayout follow_person_ll;
	private ListView recordList_lv;
	private ListView follow_lv;// 机会转移列表

	/**
	 * Shows either a count of transfer records or a text saying there are none, set after each
	 * history fetch.
	 */
	private TextView follow_lv_count_tv;

	private ImageView commit_iv;
	private EditText comment_et;
	/**
	 * Request code for the contact picker launched from the transfer button; onActivityResult
	 * matches on it before reading the chosen contact.
	 */
	public static final int SELECT_TASK_RESPON = 0x01;// 选择负责人

	/**
	 * Deserialized from the intent extra "chance". LoadChanceDetailTask overwrites its fields in
	 * place, so later tasks and AddContractActivity see the refreshed values.
	 */
	Chance chance;
	/**
	 * Holds the most recent log entry; each handler builds a new UserLog before saving, so nothing
	 * carries over between saves.
	 */
	UserLog userLog;
	int flag=0;
	UserLogDao userLogDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chance_detail);

		userLog=null;
		// The DAO comes from the shared cta helper and is used by every click handler that writes
		// a log entry.
		userLogDao=cta.getUserLogDao(this);
		Intent intent = getIntent();
		if (intent != null) {
			chance = (Chance) intent.getExtras().getSerializable("chance");
		}

		findView();
		// Without a chance nothing is fetched, and the screen keeps its layout defaults.
		if(chance!=null){
			PhoneState ps = new PhoneState(this);
			if (ps.isConnectedToInternet()) {
				// The detail load and the comment load start together; only the detail task shows
				// a wait dialog.
				new LoadChanceDetailTask().execute();
				// Starting this here sets isLoadedRecord, so the first click on the record tab
				// does not fetch again unless this fetch fails.
				new GetFollowRecordTask().execute();
	
			} else {
				Toast.makeText(this, "请检查您的网络连接状况", 1500).show();
			}
		}
	}

	/**
	 * Must run before any task finishes, because every onPostExecute writes into the views and
	 * adapters bound here.
	 */
	private void findView() {
		chancename = (TextView) findViewById(R.id.chancename_tv);// 机会名称
		username = (TextView) findViewById(R.id.username_tv);//客户名称
		describe = (TextView) findViewById(R.id.describe_tv);//机会描述

		record_tv = (TextView) findViewById(R.id.record_tv);
		follow_persion_tv = (TextView) findViewById(R.id.follow_persion_tv);
		recordlist_ll = (LinearLayout) findViewById(R.id.recordlist_ll);// 点击跟进记录
		follow_person_ll = (LinearLayout) findViewById(R.id.follow_persion_ll);// 点击跟进人信息
		comment_ll = (LinearLayout) findViewById(R.id.comment_ll);
		comment_et = (EditText) findViewById(R.id.comment_et);
		commit_iv = (ImageView) findViewById(R.id.commit_iv);

		move_chance=(TextView)findViewById(R.id.move_chance_tv);//转移机会
		person_tv=(TextView)findViewById(R.id.person_tv);//跟进人
		add_contract_tv=(TextView)findViewById(R.id.add_contract_tv);//签单
		
		follow_lv = (ListView) findViewById(R.id.follow_lv);
		recordList_lv = (ListView) findViewById(R.id.recordlist_lv);
		follow_lv_count_tv = (TextView) findViewById(R.id.follow_lv_count_tv);

		adapter = new RecordAdapter();
		recordList_lv.setAdapter(adapter);

		moveAdapter = new ChanceMoveAdapter();
		follow_lv.setAdapter(moveAdapter);

		record_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The log entry pairs an event code and label with the logged-in user's id and
				// name from shared preferences, uses the current time for both time fields, sets
				// status "1" and source "4". The same source code "4" marks android as the device
				// type elsewhere in this class.
				userLog=new UserLog("911061", "点击跟进记录", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
				
				SwitchFragment(0);
				// Records are fetched at most once per successful load. GetFollowRecordTask resets
				// isLoadedRecord to false on failure, so a later tab click retries.
				if (!isLoadedRecord) {
					if (new PhoneState(cta).isConnectedToInternet()) {
						new GetFollowRecordTask().execute();
					} else {
						Toast.makeText(ChanceDetailActivity.this, "请检查网络状态是否正常",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		follow_persion_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				userLog=new UserLog("911062", "点击查看跟进人信息", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
				
				SwitchFragment(1);

				// Unlike the record tab, the transfer history is refetched on every click of this
				// tab.
				if (new PhoneState(cta).isConnectedToInternet()) {
					new GetReceiverListTask().execute();
				} else {
					Toast.makeText(ChanceDetailActivity.this, "请检查网络状态是否正常",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		add_contract_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ChanceDetailActivity.this,AddContractActivity.class);
				// The extra key here is "Chance" with a capital C, not the "chance" key read in
				// onCreate.
				intent.putExtra("Chance",chance);
				startActivity(intent);
			}
		});
		
		commit_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				userLog=new UserLog("912029", "点发送提交跟进记录", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
				
				if (new PhoneState(cta).isConnectedToInternet()) {
					// commitRecord repeats the connectivity check before it starts the upload.
					commitRecord();
				} else {
					Toast.makeText(ChanceDetailActivity.this, "请检查网络状态是否正常",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		move_chance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The confirmation comes before the contact picker. Cancelling leaves the
				// opportunity untouched; confirming hands control to onActivityResult via
				// SELECT_TASK_RESPON.
				final ConfirmDialog confirmDialog = new ConfirmDialog(ChanceDetailActivity.this, "提示",
						"确定要转移机会吗", "确认", "取消");
				confirmDialog.show();
				confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

					@Override
					public void doConfirm() {
						// 选择负责人
						
						Intent intent = new Intent(ChanceDetailActivity.this,
								NewSelectContactActivity.class);
						Bundle databundle = new Bundle();
						// "respons" tells NewSelectContactActivity which kind of selection is
						// being made; the chosen contact comes back under the extra
						// "contactpeople".
						databundle.putString("whichSelect", "respons");
						intent.putExtras(databundle);
						startActivityForResult(intent, SELECT_TASK_RESPON);
						
						confirmDialog.dismiss();
					}

					@Override
					public void doCancel() {
						confirmDialog.cancel();
					}
				});
			}
		});

	}

	/**
	 * A flag of 0 highlights the record tab and shows the record list and comment input. Any other
	 * value highlights the follow-person tab and shows its panel. The parameter shadows the field
	 * of the same name.
	 */
	private void SwitchFragment(int flag) {

		if (flag == 0) {

			record_tv
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.text_light_blue));
			follow_persion_tv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.text_white_blue));

			record_tv
					.setTextColor(getResources().getColor(R.color.white));
			follow_persion_tv.setTextColor(getResources().getColor(
					R.color.light_blue_helper));

			recordlist_ll.setVisibility(View.VISIBLE);
			comment_ll.setVisibility(View.VISIBLE);

			follow_person_ll.setVisibility(View.GONE);

		} else {

			record_tv
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.text_white_blue));
			follow_persion_tv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.text_light_blue));

			record_tv.setTextColor(getResources().getColor(
					R.color.light_blue_helper));
			follow_persion_tv.setTextColor(getResources()
					.getColor(R.color.white));

			recordlist_ll.setVisibility(View.GONE);
			comment_ll.setVisibility(View.GONE);

			follow_person_ll.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Clears whatever the base class placed in the title bar before adding this screen's title and
	 * back button. The back button returns RESULT_OK, the same as the hardware back key in
	 * onKeyDown.
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("机会详情");
		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * The back button is sized to its drawable. Only the left padding goes through DimenUtil.dip;
	 * the other three sides are raw pixel values.
	 */
	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10.0F), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	/**
	 * Fetches the opportunity's full detail with the "chanceDetail" method, copies it into chance,
	 * and then fills the header views and decides whether the owner-only actions are shown.
	 */
	private class LoadChanceDetailTask extends AsyncTask<Void, Void, String> {
		private WaitDialog waitDlg;

		@Override
		protected void onPreExecute() {
			// An AsyncTask instance can execute only once, so waitDlg is always null here and a
			// fresh dialog is made per run.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ChanceDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在加载数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			// Every task signs its request the same way: the time string is Base64-encoded as
			// "timestamp", and "server" plus the raw time string is MD5-hashed, with that digest
			// string's bytes Base64-encoded as "sign". getBytes() uses the platform default
			// charset.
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

				// service_Type and service_Method pick the server operation. "id" is always the
				// logged-in user here, read from shared preferences with "" as the fallback.
				paramJson.put("service_Type", "ChanceSearchService");
				paramJson.put("service_Method", "chanceDetail");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("chanceId", chance.getChanceId());

				JSONObject result = new JSONObject(ReqServer._postJson(
						"http://www.service-host.example:12544", paramJson));

				// Fields are copied only when the result is "0". Any other code is returned
				// unchanged so onPostExecute can show it in the failure toast.
				if ("0".equals(result.getString("result"))) {

					chance.setCustomerId(result.getString("customerId"));
					chance.setCustomerName(result.getString("customerName"));
					chance.setChanceName(result.getString("name"));
					chance.setDescribe(result.getString("describe"));
					chance.setContent(result.getString("remark"));
					chance.setUserId(result.getString("userId"));
					chance.setUserName(result.getString("username"));
					chance.setHeadId(result.getString("headId"));

					// Each entry of "userList" becomes a ContactPeople with id, head id and name,
					// attached to chance; this screen does not display it.
					JSONArray jsonUserArray = result.getJSONArray("userList");
					List<ContactPeople> userList = new ArrayList<ContactPeople>();
					List<JSONObject> docUserList = JsonRpcUtils
							.resolveJsonArray(jsonUserArray);

					for (int j = 0; j < docUserList.size(); j++) {
						JSONObject objUser = docUserList.get(j);
						ContactPeople cp = new ContactPeople();
						cp.setUserId(objUser.getString("userId"));
						cp.setHeadId(objUser.getString("headId"));
						cp.setUserName(objUser.getString("username"));
						userList.add(cp);
					}					
					chance.setUserList(userList);
				}
				// Network and parse errors fall through to return null, which onPostExecute
				// reports as a plain load failure. getString throws when a key is missing, so one
				// absent field fails the whole load.
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing())
				waitDlg.close();

			if (result == null) {
				Toast.makeText(ChanceDetailActivity.this, "加载机会详情失败",
						Toast.LENGTH_SHORT).show();
			} else if ("0".equals(result)) {
	
				chancename.setText(chance.getChanceName());
				describe.setText(chance.getDescribe());
				username.setText(chance.getCustomerName());
				person_tv.setText(chance.getUserName());
				
				// INVISIBLE rather than GONE keeps the space of the two buttons, so the layout
				// does not shift when ownership changes. This same check runs again after a
				// successful transfer.
				if(!chance.getUserId().equals(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""))){
					move_chance.setVisibility(View.INVISIBLE);//如果不是自己的机会，不能转移及签单
					add_contract_tv.setVisibility(View.INVISIBLE);
				}else{
					move_chance.setVisibility(View.VISIBLE);
					add_contract_tv.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(ChanceDetailActivity.this, "加载机会详情失败" + result,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Set true when a comment fetch starts and back to false when it fails. The record tab's click
	 * handler fetches only while this is false.
	 */
	private boolean isLoadedRecord = false;

	/**
	 * Loads the comments with the "comList" method and hands them to the record adapter. It is
	 * started from onCreate, the record tab and after a successful comment upload.
	 */
	private class GetFollowRecordTask extends
			AsyncTask<Void, Void, String> {

		private List<FollowRecord> lists;

		@Override
		protected void onPreExecute() {
			// Set on the UI thread before the request goes out, so a tab click while a fetch is
			// still running does not start a second one.
			isLoadedRecord = true;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// <服务控制>时间戳base64（timestamp）+MD5("server"+timestamp)
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils
						.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());

				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);

				paramJson.put("service_Type", "ChanceSearchService");
				paramJson.put("service_Method", "comList");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("chanceId", chance.getChanceId());
				// Only one page is requested: start 1 and size 100, both sent as strings.
				paramJson.put("startNumber", String.valueOf(1));
				paramJson.put("pageSize", String.valueOf(100));

				JSONObject result = new JSONObject(ReqServer._postJson(
						"http://www.service-host.example:12544", paramJson));
				// A non-zero code skips parsing and is returned as-is for the failure toast.
				if (!"0".equals(result.getString("result"))) {
					return result.getString("result");
				}
				JSONArray mJsonArray = result.getJSONArray("comList");
				List<JSONObject> recordList = JsonRpcUtils
						.resolveJsonArray(mJsonArray);
				// lists belongs to this task instance and is always null here. Each run therefore
				// builds a new list, and setLists replaces the adapter's rows instead of appending
				// to them.
				if (lists == null)
					lists = new ArrayList<FollowRecord>();

				// getString throws JSONException for any missing key, including replyId and
				// replyname, so one incomplete item turns the whole fetch into a null result.
				for (JSONObject jsnews : recordList) {
					FollowRecord fr = new FollowRecord();
					fr.setId(jsnews.getString("comId"));
					fr.setUserId(jsnews.getString("userId"));
					fr.setHeadId(jsnews.getString("headId"));
					fr.setUsername(jsnews.getString("username"));
					fr.setCreateTime(jsnews.getString("createTime"));
					fr.setContent(jsnews.getString("content"));
					fr.setDeviceType(jsnews.getString("deviceType"));
					fr.setReplyId(jsnews.getString("replyId"));
					fr.setReplyname(jsnews.getString("replyname"));
					lists.add(fr);
				}

				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result == null) {
				Log.v("TAG", "==_______result is null");
				isLoadedRecord = false;
			} else if ("0".equals(result)) {

				// An empty successful reply only shows a toast; the adapter keeps whatever list it
				// was already showing.
				if (lists == null || lists.isEmpty()) {
					Toast.makeText(ChanceDetailActivity.this, "没有跟进记录数据",
							Toast.LENGTH_SHORT).show();
				} else {
					adapter.setLists(lists);
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(ChanceDetailActivity.this, "加载数据失败",
						Toast.LENGTH_SHORT).show();
				isLoadedRecord = false;
				Log.v("TAG", "==_______result is " + result);
			}
		}
	}

	/**
	 * Rejects empty input, then builds the comment from the logged-in user and hands it to
	 * UpdateRecordTask. The chance id is stored in customId, but the task reads the id from chance
	 * directly when it builds the request.
	 */
	private void commitRecord() {
		String content = comment_et.getText().toString();
		if (StringUtils.isNullOrEmpty(content)) {
			Toast.makeText(ChanceDetailActivity.this, "请输入内容",
					Toast.LENGTH_SHORT).show();
			return;
		}
		PhoneState ps = new PhoneState(cta);
		if (ps.isConnectedToInternet()) {

			FollowRecord record = new FollowRecord();
			record.setUserId(cta.sharedPreferences.getString(
					cta.LOGIN_USER_ID, ""));

			record.setCustomId(chance.getChanceId());
			record.setContent(content);

			// Name and head id come from the cached login user only when that cache exists;
			// otherwise they stay unset. Neither field is sent to the server.
			if (Util.webUtil
					.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
				ContactPeople contact = (ContactPeople) Util.webUtil
						.readObject(CommonData.SAVE_LOGIN_USER_DATA);
				record.setUsername(contact.getUserName());
				record.setHeadId(contact.getHeadId());
			}

			// "4" is the same device code that RecordAdapter turns into the android label.
			record.setDeviceType("4");// android
			new UpdateRecordTask(record).execute();

		} else {
			Toast.makeText(ChanceDetailActivity.this, "请检查网络状态是否正常",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts one comment with the "comment" method. It is shared by commitRecord for new comments
	 * and by replyRecord for replies.
	 */
	private class UpdateRecordTask extends
			AsyncTask<Void, Void, String> {
		private WaitDialog waitDlg;

		private FollowRecord record;

		public UpdateRecordTask(FollowRecord record) {
			this.record = record;
		}

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ChanceDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在提交数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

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

				paramJson.put("service_Type", "ChanceService");
				paramJson.put("service_Method", "comment");
				// For comments the author id comes from the record, which both callers fill with
				// the logged-in user's id.
				paramJson.put("id", record.getUserId());
				paramJson.put("chanceId", chance.getChanceId());
				paramJson.put("content", record.getContent());

				// 回复
				if (!StringUtils.isNullOrEmpty(record.getReplyId())) {
					paramJson.put("userId", record.getReplyId());// 回复人
				}

				paramJson.put("deviceType", record.getDeviceType());

				JSONObject result = new JSONObject(ReqServer._postJson(
						"http://www.service-host.example:12544", paramJson));

				if ("0".equals(result.getString("result"))) {
					record.setId(result.getString("comId"));
					record.setCreateTime(CalendarUtil.getInstance().dateFormat(
							new Date(),
							"yyyy-MM-dd HH:mm:ss"));
				}

				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing())
				waitDlg.close();

			if (result == null) {
				Toast.makeText(ChanceDetailActivity.this, "数据提交失败",
						Toast.LENGTH_SHORT).show();
			} else if ("0".equals(result)) {
				// The input is cleared only on success, so text that failed to upload stays in the
				// box for a retry.
				comment_et.setText("");
				Toast.makeText(ChanceDetailActivity.this, "数据提交成功",
						Toast.LENGTH_SHORT).show();
				// A full reload picks up the server's own copy of the new comment and also sets
				// isLoadedRecord again.
				new GetFollowRecordTask().execute();

			} else {
				Toast.makeText(ChanceDetailActivity.this, "数据提交失败" + result,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Loads the opportunity's transfer history with the "chanceMsgList" method, first 100 entries,
	 * and fills the transfer adapter and the count label.
	 */
	private class GetReceiverListTask extends AsyncTask<Void, Void, String> {

		private List<MoveRecord> lists;
		private WaitDialog waitDlg;

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ChanceDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在加载数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// <服务控制>时间戳base64（timestamp）+MD5("server"+timestamp)
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils
						.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());

				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);

				paramJson.put("service_Type", "ChanceSearchService");
				paramJson.put("service_Method", "chanceMsgList");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("chanceId", chance.getChanceId());
				paramJson.put("startNumber", String.valueOf(1));
				paramJson.put("pageSize", String.valueOf(100));

				JSONObject result = new JSONObject(ReqServer._postJson(
						"http://www.service-host.example:12544", paramJson));
				if (!"0".equals(result.getString("result"))) {
					return result.getString("result");
				}
				// Each entry of "objectList" becomes a MoveRecord holding both sender and receiver
				// name, company and department. As in the comment task, any missing key fails the
				// whole fetch.
				JSONArray mJsonArray = result.getJSONArray("objectList");
				List<JSONObject> recordList = JsonRpcUtils
						.resolveJsonArray(mJsonArray);
				if (lists == null)
					lists = new ArrayList<MoveRecord>();

				for (JSONObject jsnews : recordList) {
					MoveRecord fr = new MoveRecord();
					fr.setUserId(jsnews.getString("userId"));
					fr.setUsername(jsnews.getString("username"));
					fr.setCompanyName(jsnews.getString("companyName"));
					fr.setDepartmentName(jsnews.getString("departmentName"));
					fr.setReceiverId(jsnews.getString("receiverId"));
					fr.setReceiverName(jsnews.getString("receiverName"));
					fr.setReceiverCompanyName(jsnews
							.getString("receiverCompanyName"));
					fr.setReceiverDepartmentName(jsnews
							.getString("receiverDepartmentName"));
					fr.setContent(jsnews.getString("content"));
					fr.setCreateTime(jsnews.getString("createTime"));

					lists.add(fr);
				}

				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing())
				waitDlg.close();

			if (result == null) {
				Log.v("TAG", "==_______result is null");
			} else if ("0".equals(result)) {

				if (lists == null || lists.isEmpty()) {
					follow_lv_count_tv.setText("没有机会转移记录");
				} else {
					// The count label is built from the list size; for example 3 records give
					// "3条机会转移记录".
					follow_lv_count_tv.setText(lists.size()+"条机会转移记录");
					moveAdapter.setLists(lists);
					moveAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(ChanceDetailActivity.this, "加载数据失败",
						Toast.LENGTH_SHORT).show();
				Log.v("TAG", "==_______result is " + result);
			}
		}
	}

	/**
	 * Handles only RESULT_OK from the contact picker started for SELECT_TASK_RESPON. The chosen
	 * contact's id is stored in receiveUserId, because MoveChanceTask reads the new owner from
	 * that field.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_TASK_RESPON) {
				ContactPeople cp = (ContactPeople) data.getExtras()
						.getSerializable("contactpeople");
				if (cp != null) {
					receiveUserId = cp.getUserId();
					receiveUserName = cp.getUserName();
					PhoneState ps = new PhoneState(cta);
					if (ps.isConnectedToInternet()) {

						// A null id and the logged-in user's own id both lead to the "cannot
						// transfer to yourself" toast, so no request is sent in either case.
						if (receiveUserId != null && !receiveUserId.equals(cta.sharedPreferences.getString(
								cta.LOGIN_USER_ID, ""))) {
							userLog=new UserLog("912031", "点击转移机会", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),"1",null,null,"4");
							userLogDao.saveUserLog(userLog);
							
							new MoveChanceTask().execute();
						} else {
							Toast.makeText(ChanceDetailActivity.this,
									"机会不能转移给自己", Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(ChanceDetailActivity.this,
								"请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
					}

				}
			}
		}

	}

	/**
	 * Written in onActivityResult just before MoveChanceTask starts, together with
	 * receiveUserName, from the picked contact.
	 */
	private String receiveUserId;
	private String receiveUserName;

	/**
	 * Asks the server to hand the opportunity to receiveUserId with the "moveChance" method.
	 * Failures are also logged as UserLog rows with status "0".
	 */
	private class MoveChanceTask extends AsyncTask<Void, Void, String> {
		private WaitDialog waitDlg;

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ChanceDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在加载数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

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

				paramJson.put("service_Type", "ChanceService");
				paramJson.put("service_Method", "moveChance");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("chanceId", chance.getChanceId());
				// The new owner travels under "userId", the same key the comment upload uses for
				// the reply target.
				paramJson.put("userId", receiveUserId);

				JSONObject result = new JSONObject(ReqServer._postJson(
						"http://www.service-host.example:12544", paramJson));

				// A non-zero code is logged with the full response JSON as the detail. A
				// JSONException is logged with the text "JSONException", while other exceptions
				// are only printed.
				if (!result.getString("result").equals("0")){
				
					userLog=new UserLog("912031", "点击转移机会", 
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
							"0","转移机会失败",result.toString(),"4");
					userLogDao.saveUserLog(userLog);
				}
				
				return result.getString("result");
			} catch (JSONException e) {
				userLog=new UserLog("912031", "点击转移机会", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),"0","转移机会失败","JSONException","4");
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
			if (waitDlg.isShowing())
				waitDlg.close();

			if (result == null) {
				Toast.makeText(ChanceDetailActivity.this, "转移机会失败",
						Toast.LENGTH_SHORT).show();
			} else if ("0".equals(result)) {
				Toast.makeText(ChanceDetailActivity.this, "转移机会成功",
						Toast.LENGTH_SHORT).show();

				// Hides the transfer button at once. The detail reload started below then
				// recomputes both owner-only buttons from the new owner id.
				move_chance.setVisibility(View.INVISIBLE);
				
				// The history reload shows the new transfer entry and updates the count label.
				new GetReceiverListTask().execute();
				new LoadChanceDetailTask().execute();
				
			} else {
				Toast.makeText(ChanceDetailActivity.this, "转移机会失败" + result,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Backs the comment list. setLists swaps in the caller's list object rather than copying it,
	 * and add and remove change that list directly, so callers must call notifyDataSetChanged
	 * afterwards.
	 */
	private class RecordAdapter extends BaseAdapter {

		private List<FollowRecord> records = new ArrayList<FollowRecord>();

		public RecordAdapter() {

		}

		public void setLists(List<FollowRecord> list) {
			this.records = list;
		}

		public void add(int position, FollowRecord record) {
			records.add(position, record);
		}

		/**
		 * List.remove drops the first element equal to the argument. DeleteRecordTask passes the
		 * same object that getView bound to the row.
		 */
		public void remove(FollowRecord record) {
			records.remove(record);
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public FollowRecord getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		/**
		 * Rows are recycled: a new Holder inflates the layout and is stored as the view's tag, and
		 * reused views get their Holder back from the tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;

			if (convertView == null) {

				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final FollowRecord record = getItem(position);

			// With no head id the row shows the blank drawable, which is also the placeholder
			// while Util.updateImageView loads the image.
			if (!StringUtils.isNullOrEmpty(record.getHeadId())) {
				Util.updateImageView(holder.head_icon_iv, record.getHeadId(),
						R.drawable.blank);
			} else {
				holder.head_icon_iv.setImageResource(R.drawable.blank);
			}

			if (!StringUtils.isNullOrEmpty(record.getUsername())) {
				holder.name_tv.setText(record.getUsername());
			}

			// A reply overrides the plain name; for example user A replying to B shows "A(回复B)".
			if (!StringUtils.isNullOrEmpty(record.getReplyname())) {
				holder.name_tv.setText(record.getUsername() + "(" + "回复"
						+ record.getReplyname() + ")");
			}

			if (!StringUtils.isNullOrEmpty(record.getCreateTime())) {
				// Drops the first five characters; for a time in "yyyy-MM-dd HH:mm:ss" form this
				// leaves "MM-dd HH:mm:ss".
				holder.time_tv.setText(record.getCreateTime().substring(5,
						record.getCreateTime().length()));
			}

			// Maps the device code to a client label: 4 android, 1 iphone, 2 ipad, 3 ipad mini, 5
			// web. Any other code leaves the label unchanged.
			if (!StringUtils.isNullOrEmpty(record.getDeviceType())) {
				String type = record.getDeviceType();
				if("4".equals(type)){
					holder.comeForm_tv.setText("来自android客服端");
				}else if("1".equals(type)){
					holder.comeForm_tv.setText("来自iphone客服端");
				}else if("2".equals(type)){
					holder.comeForm_tv.setText("来自ipad客服端");
				}else if("5".equals(type)){
					holder.comeForm_tv.setText("来自WEB客服端");
				}else if("3".equals(type)){
					holder.comeForm_tv.setText("来自ipad mini客服端");
				}
				
			}

			if (!StringUtils.isNullOrEmpty(record.getContent())) {
				holder.content_tv.setText(record.getContent());
			}
			
			
			// Comparing the logged-in id with the row's author decides whether the delete action
			// appears.
			if (cta.sharedPreferences.getString(
					cta.LOGIN_USER_ID, "").equals(record.getUserId())) {
				// 自己的记录才显示删除，回复始终隐藏
				holder.delete_tv.setVisibility(View.VISIBLE);
				holder.reply_tv.setVisibility(View.GONE);
			} else {
				holder.delete_tv.setVisibility(View.GONE);
				holder.reply_tv.setVisibility(View.GONE);
			}

			// Listeners are set again on every bind so that each click acts on the record now
			// shown in the row, not on the one the recycled view first held.
			holder.delete_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// 删除
					deleteRecord(record);
				}

			});

			holder.reply_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// 回复
					replyRecord(record);
				}
			});

			return convertView;
		}

		/**
		 * Field initializers run in textual order, so view is inflated before the lookups below
		 * use it. The layout is inflated with a null parent.
		 */
		class Holder {
			View view = LayoutInflater.from(ChanceDetailActivity.this).inflate(
					R.layout.custom_record_item, null);

			ImageView head_icon_iv = (ImageView) view
					.findViewById(R.id.head_icon_iv);

			TextView name_tv = (TextView) view.findViewById(R.id.name_tv);

			TextView time_tv = (TextView) view.findViewById(R.id.time_tv);

			TextView comeForm_tv = (TextView) view
					.findViewById(R.id.comeForm_tv);
			TextView content_tv = (TextView) view
					.findViewById(R.id.content_tv);

			TextView reply_tv = (TextView) view.findViewById(R.id.reply_tv);
			TextView delete_tv = (TextView) view.findViewById(R.id.delete_tv);
		}

	}

	/**
	 * Backs the transfer history list; like RecordAdapter, setLists adopts the caller's list
	 * object as it is.
	 */
	private class ChanceMoveAdapter extends BaseAdapter {

		private List<MoveRecord> records = new ArrayList<MoveRecord>();

		public ChanceMoveAdapter() {

		}

		public void setLists(List<MoveRecord> list) {
			this.records = list;
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public MoveRecord getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;

			if (convertView == null) {

				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final MoveRecord record = getItem(position);

			// Unlike RecordAdapter, these fields are set without empty checks; a null value just
			// clears the text.
			holder.username_tv.setText(record.getUsername());
			holder.company_tv.setText(record.getCompanyName());
			holder.department_tv.setText(record.getDepartmentName());

			holder.content_tv.setText(record.getContent());
			// Keeps the first 16 characters, for example "yyyy-MM-dd HH:mm" from "yyyy-MM-dd
			// HH:mm:ss". createTime must be non-null and at least 16 characters long.
			holder.createtime_tv.setText(record.getCreateTime().substring(0,
					16));

			holder.receive_username_tv.setText(record.getReceiverName());
			holder.receive_company_tv.setText(record
					.getReceiverCompanyName());
			holder.receive_department_tv.setText(record
					.getReceiverDepartmentName());

			return convertView;
		}

		class Holder {
			View view = LayoutInflater.from(ChanceDetailActivity.this).inflate(
					R.layout.chance_move_item, null);

			TextView username_tv;
			TextView company_tv;
			TextView department_tv;

			TextView receive_username_tv;
			TextView receive_company_tv;
			TextView receive_department_tv;

			TextView content_tv;
			TextView createtime_tv;

			{
				// This instance initializer runs after the view field initializer above it, so the
				// lookups find the inflated row.
				username_tv = (TextView) view.findViewById(R.id.username_tv);
				company_tv = (TextView) view.findViewById(R.id.company_tv);
				department_tv = (TextView) view
						.findViewById(R.id.department_tv);

				receive_username_tv = (TextView) view
						.findViewById(R.id.receive_username_tv);
				receive_company_tv = (TextView) view
						.findViewById(R.id.receive_company_tv);
				receive_department_tv = (TextView) view
						.findViewById(R.id.receive_department_tv);

				content_tv = (TextView) view.findViewById(R.id.content_tv);
				createtime_tv = (TextView) view
						.findViewById(R.id.createtime_tv);
			}
		}

	}

	/**
	 * Opens an input dialog, with input capped at 50, for replying to a comment. Its left button
	 * sends the reply through the same UpdateRecordTask used for new comments.
	 */
	private void replyRecord(FollowRecord record) {

		// The final copy lets the anonymous listener capture the target comment.
		final FollowRecord record1 = record;

		EditDialog editDlg = new EditDialog(this);
		editDlg.setProgressParams(ViewGroup.LayoutParams.WRAP_CONTENT);

		editDlg.setTitle("回复 " + record.getUsername());
		editDlg.setMaxInputLenth(50);

		editDlg.setLeftListener(new EditDialog.LeftListener() {
			@Override
			public void OnLeftClickListener(String content) {
				if (StringUtils.isNullOrEmpty(content)) {
					Toast.makeText(ChanceDetailActivity.this, "请输入内容",
							Toast.LENGTH_SHORT).show();
				} else {

					PhoneState ps = new PhoneState(cta);
					if (ps.isConnectedToInternet()) {

						// This local record shadows the parameter; record1 still refers to the
						// comment being replied to.
						FollowRecord record = new FollowRecord();
						record.setContent(content);
						record.setCustomId(chance.getChanceId());

						record.setUserId(cta.sharedPreferences
								.getString(cta.LOGIN_USER_ID, ""));

						if (Util.webUtil
								.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
							ContactPeople contact = (ContactPeople) Util.webUtil
									.readObject(CommonData.SAVE_LOGIN_USER_DATA);
							record.setUsername(contact.getUserName());
							record.setHeadId(contact.getHeadId());
						}

						// replyId is the target comment's author, which UpdateRecordTask sends as
						// "userId".
						record.setReplyId(record1.getUserId());
						record.setReplyname(record1.getReplyname());

						record.setDeviceType("4");// android

						new UpdateRecordTask(record).execute();

					} else {
						Toast.makeText(ChanceDetailActivity.this,
								"请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		editDlg.show();
	}

	/**
	 * Asks for confirmation first. The positive button logs the delete and starts DeleteRecordTask
	 * if the device is online; the negative button does nothing beyond the dialog's own dismissal.
	 */
	private void deleteRecord(FollowRecord record) {

		final FollowRecord record1 = record;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("确定删除该记录？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				PhoneState ps = new PhoneState(cta);
				if (ps.isConnectedToInternet()) {
					
					userLog=new UserLog("912030", "删除跟进记录", 
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
							"1",null,null,"4");
					userLogDao.saveUserLog(userLog);
					
					new DeleteRecordTask(record1).execute();
				} else {
					Toast.makeText(ChanceDetailActivity.this, "请检查网络状态是否正常",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.show();
	}

	/**
	 * Deletes one comment with the "commentDelete" method. On success it removes the row locally
	 * instead of reloading the list.
	 */
	private class DeleteRecordTask extends
			AsyncTask<Void, Void, String> {
		private WaitDialog waitDlg;
		private FollowRecord record;

		public DeleteRecordTask(FollowRecord record) {
			this.record = record;
		}

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ChanceDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在删除数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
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

				paramJson.put("service_Type", "ChanceService");
				paramJson.put("service_Method", "commentDelete");
				// The author's id is sent as "id"; the delete action is only shown on rows whose
				// author is the logged-in user, so this is that user's id.
				paramJson.put("id", record.getUserId());

				// The comment is named by the comId the server gave it, taken either from the list
				// fetch or from a successful upload.
				paramJson.put("comId", record.getId());

				JSONObject result = new JSONObject(ReqServer._postJson(
						"http://www.service-host.example:12544", paramJson));
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (waitDlg.isShowing())
				waitDlg.close();

			if (result == null) {
				Toast.makeText(ChanceDetailActivity.this, "删除失败",
						Toast.LENGTH_SHORT).show();
			} else if ("0".equals(result)) {
				Toast.makeText(ChanceDetailActivity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
				// Removes the same object that getView bound, then redraws the list.
				adapter.remove(record);
				adapter.notifyDataSetChanged();

			} else {
				Toast.makeText(ChanceDetailActivity.this, "删除失败" + result,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The back key returns RESULT_OK to the caller, the same as the title-bar back button; the
	 * event is still passed on to the superclass afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
