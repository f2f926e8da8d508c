/*
 * Shows one sales clue, passed in as the serializable "Clue" extra, and lets the user claim it,
 * return it, and read, post, reply to or delete its follow-up comments. Each server call runs in
 * its own AsyncTask: doInBackground builds a signed JSON request and parses the reply, and
 * onPostExecute updates the views on the UI thread. Every task treats a result string of "0" as
 * success, any other string as a server error, and null as a network or parse failure. The tasks
 * share the clue object, the two list adapters and the isLoadedRecord flag. After a claim or
 * return, the detail and the claimer list are reloaded, so the view always ends in the server's
 * state.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.synerex.mobile.entity.Clue;
import com.synerex.mobile.entity.ClueReveiver;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.FollowRecord;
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

public class ClueDetailActivity extends WrapActivity {

	private TextView cluename;
	private TextView describe;
	private TextView username;
	private TextView content_tv;
	private TextView record_tv;
	private TextView follow_persion_tv;
	private LinearLayout recordlist_ll;
	private LinearLayout follow_person_ll;
	private LinearLayout comment_ll;
	private EditText comment_et;
	private ImageView commit_iv;
	private TextView receive_clue_tv;
	private TextView return_clue_tv;
	private TextView person_tv;
	private TextView follow_lv_count_tv;
	private ListView follow_lv;
	private ListView recordList_lv;
	private TextView add_chance_tv;
	private TextView add_contract_tv;
	
	/**
	 * Arrives from the intent and is filled in place by LoadClueDetailTask. The same instance is
	 * forwarded to the chance and contract screens, so they see whatever fields the detail load
	 * has set by the time of the click.
	 */
	Clue clue;
	
	RecordAdapter adapter;
	ReceiverAdapter receiverAdapter;
	int flag = 0;
	
	/**
	 * Set true when a follow-record load starts and reset only when a load fails, so the records
	 * tab re-fetches on click only after a failed attempt.
	 */
	private boolean isLoadedRecord = false;
	/**
	 * Holds this activity, so the anonymous click listeners can build Intents without qualifying
	 * this.
	 */
	Context context;
	
	//日志
	UserLog userLog = null;
	/**
	 * Persists the UserLog entries written on each tracked action. It is obtained in onCreate
	 * before any listener that uses it is attached.
	 */
	UserLogDao userLogDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before findView, because findView looks up views in it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clue_detail);
		userLogDao = cta.getUserLogDao(this);
		context = this;
		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so the screen expects to be started with the
		// "Clue" extra present.
		if(intent != null){
			clue = (Clue) intent.getExtras().getSerializable("Clue");
		}
		
		findView();
		
		// The detail and the first page of follow records load in parallel on start. With no
		// network, only a toast is shown and the views keep their layout defaults.
		if(clue != null){
			if(new PhoneState(this).isConnectedToInternet()){
				new LoadClueDetailTask().execute();
				new GetFollowRecordTask().execute();
			}else{
				Toast.makeText(ClueDetailActivity.this, "请检查您的网络连接状况", 1500).show();
			}
		}
	}

	/**
	 * Binds every view, attaches the two adapters to their lists, and wires all click handlers.
	 * Each network action checks connectivity first and writes a UserLog entry before starting its
	 * task.
	 */
	private void findView() {
		cluename = (TextView) findViewById(R.id.cluename_tv);
		describe = (TextView) findViewById(R.id.describe_tv);
		username = (TextView) findViewById(R.id.username_tv);
		content_tv = (TextView) findViewById(R.id.content_tv);
		record_tv = (TextView) findViewById(R.id.record_tv);
		follow_persion_tv = (TextView) findViewById(R.id.follow_persion_tv);
		recordlist_ll = (LinearLayout) findViewById(R.id.recordlist_ll);
		follow_person_ll = (LinearLayout) findViewById(R.id.follow_persion_ll);
		comment_ll = (LinearLayout) findViewById(R.id.comment_ll);
		comment_et = (EditText) findViewById(R.id.comment_et);
		commit_iv = (ImageView) findViewById(R.id.commit_iv);
		receive_clue_tv = (TextView) findViewById(R.id.receive_clue_tv);
		return_clue_tv = (TextView) findViewById(R.id.return_clue_tv);
		person_tv = (TextView) findViewById(R.id.person_tv);
		follow_lv_count_tv = (TextView) findViewById(R.id.follow_lv_count_tv);
		follow_lv = (ListView) findViewById(R.id.follow_lv);
		recordList_lv = (ListView) findViewById(R.id.recordlist_lv);
		add_chance_tv = (TextView) findViewById(R.id.add_chance_tv);
		add_contract_tv = (TextView) findViewById(R.id.add_contract_tv);
		// The adapters begin with empty lists and receive data later through setLists from the
		// load tasks.
		adapter = new RecordAdapter();
		recordList_lv.setAdapter(adapter);
		
		receiverAdapter = new ReceiverAdapter();
		follow_lv.setAdapter(receiverAdapter);
		
		// Both "add" buttons pass the current clue on. They are hidden until the clue is known to
		// be claimed; see LoadClueDetailTask.onPostExecute.
		add_chance_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChanceAddActivity.class);
				intent.putExtra("Clue", clue);
				startActivity(intent);
			}
		});
		
		add_contract_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddContractActivity.class);
				intent.putExtra("Clue", clue);
				startActivity(intent);
			}
		});

		// The records tab always switches the panel, but it fetches only if no load has started
		// yet or the last one failed.
		record_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				userLog = new UserLog("911054","点击跟进记录", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null,"4");
				userLogDao.saveUserLog(userLog);
				SwitchFragment(0);
				if (isLoadedRecord == false) {
					if(new PhoneState(cta).isConnectedToInternet()){
						new GetFollowRecordTask().execute();
					}else{
						Toast.makeText(ClueDetailActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Unlike the records tab, the claimers tab re-fetches on every click, so a fresh
		// GetReceiverListTask and wait dialog appear each time.
		follow_persion_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				userLog = new UserLog("911055","点击跟进人", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null,"4");
				userLogDao.saveUserLog(userLog);
				SwitchFragment(1);
				if(new PhoneState(cta).isConnectedToInternet()){
					new GetReceiverListTask().execute();
				}else{
					Toast.makeText(ClueDetailActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The connectivity check here is repeated inside commitRecord, which also validates that
		// the comment is not empty.
		commit_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(new PhoneState(cta).isConnectedToInternet()){
					//日志：点击发送提交跟进记录
					userLog = new UserLog("912017","点发送提交跟进记录", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null,"4");
					userLogDao.saveUserLog(userLog);
					commitRecord();
				}else{
					Toast.makeText(ClueDetailActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Claiming asks for confirmation first. The log entry and the task start only on confirm,
		// and the dialog is dismissed on confirm whether or not the network is up.
		receive_clue_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ConfirmDialog confirmDialog = new ConfirmDialog(
						ClueDetailActivity.this, "提示", "确定要领取该线索吗", "确认", "取消");
				confirmDialog.show();
				confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

					@Override
					public void doConfirm() {
						if(new PhoneState(cta).isConnectedToInternet()){
							//日志：领取线索
							userLog = new UserLog("912019","领取线索", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null,"4");
							userLogDao.saveUserLog(userLog);
							new ReveiveClueTask().execute();
						}else{
							Toast.makeText(ClueDetailActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
						}
						confirmDialog.dismiss();
					}

					@Override
					public void doCancel() {
						confirmDialog.cancel();
					}
				});
			}
		});
		
		// Mirrors the claim flow but starts ReturnClueTask and writes its own log entry.
		return_clue_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ConfirmDialog confirmDialog = new ConfirmDialog(
						ClueDetailActivity.this, "提示", "确定要退回该线索吗", "确认", "取消");
				confirmDialog.show();
				confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

					@Override
					public void doConfirm() {
						if(new PhoneState(cta).isConnectedToInternet()){
							//日志：退回线索
							userLog = new UserLog("912020","退回线索", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null,"4");
							userLogDao.saveUserLog(userLog);
							new ReturnClueTask().execute();
						}else{
							Toast.makeText(ClueDetailActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
						}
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
	 * Toggles the two tab labels and their panels. 0 selects the follow-record list and comment
	 * box, and any other value selects the claimer list. The selected tab gets the light-blue
	 * background with white text, and the other gets the inverse.
	 */
	private void SwitchFragment(int flag) {
		if (flag == 0) {
			record_tv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.text_light_blue));
			follow_persion_tv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.text_white_blue));
			record_tv.setTextColor(getResources().getColor(R.color.white));
			follow_persion_tv.setTextColor(getResources().getColor(R.color.light_blue_helper));
			recordlist_ll.setVisibility(View.VISIBLE);
			comment_ll.setVisibility(View.VISIBLE);
			follow_person_ll.setVisibility(View.GONE);
		} else {
			record_tv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.text_white_blue));
			follow_persion_tv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.text_light_blue));
			record_tv.setTextColor(getResources().getColor(R.color.light_blue_helper));
			follow_persion_tv.setTextColor(getResources().getColor(R.color.white));
			recordlist_ll.setVisibility(View.GONE);
			comment_ll.setVisibility(View.GONE);
			follow_person_ll.setVisibility(View.VISIBLE);
		}
	}

	private TextView title;
	private TextView rightBtn;

	/**
	 * Clears whatever the base class put in both title areas, then sets the title and one back
	 * button. The button sets RESULT_OK before finishing, so the caller gets the same result as
	 * from the hardware back key.
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("线索详情");
		Button returnBtn = this.addLeftButton();
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				setResult(RESULT_OK);
				ClueDetailActivity.this.finish();
			}
		});
	}

	/**
	 * Creates the back button, sizes it to its drawable inside leftTitle, and adds it there. The
	 * left padding is converted from 10dp, while the other paddings are raw pixel values.
	 */
	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn,
				R.drawable.return_btn_selector, leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches the full clue and its claimer list, copies them into the shared clue object, and
	 * then fills the header views and the claim/return buttons.
	 */
	private class LoadClueDetailTask extends AsyncTask<Void, Void, String> {
		private WaitDialog waitDlg;

		@Override
		protected void onPreExecute() {
			// waitDlg is a per-task field, so each new task instance creates its own dialog here.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ClueDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在加载数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// All tasks sign their requests the same way. The timestamp is sent Base64-encoded,
			// and the sign is Base64 of the MD5 of "server" followed by the same raw timestamp, so
			// both values must come from this one timestamp string.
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
				paramJson.put("service_Type","ClueSearchService");
				paramJson.put("service_Method", "clueDetail");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// clue.getId() comes from the intent's Clue; the rest of the clue is filled in
				// below from the reply.
				paramJson.put("clueId", clue.getId());
				
				String jsonStr = ReqServer._postJson("http://api.example:12544", paramJson);
				JSONObject result_json = new JSONObject(jsonStr);
				
				// The clue fields are overwritten only on success; on any other code the clue
				// keeps the values it arrived with. The server's "remark" field is stored as the
				// clue content.
				if("0".equals(result_json.getString("result"))){
					clue.setClueGroupId(result_json.getString("clueGroupId"));
					clue.setCustomerId(result_json.getString("customerId"));
					clue.setCustomerName(result_json.getString("customerName"));
					clue.setClueName(result_json.getString("name"));
					clue.setStatus(result_json.getString("status"));
					clue.setDescribe(result_json.getString("describe"));
					clue.setContent(result_json.getString("remark"));
					// Each userList entry becomes a ContactPeople holding only the user id, head
					// id and username. A missing key throws JSONException, which sends the whole
					// task to the null result.
					JSONArray jsonUserArray = result_json.getJSONArray("userList");
					List<ContactPeople> userList = new ArrayList<ContactPeople>();
					List<JSONObject> docUserList = JsonRpcUtils.resolveJsonArray(jsonUserArray);
					for(int j = 0; j < docUserList.size(); ++j){
						JSONObject objUser = docUserList.get(j);
						ContactPeople cp = new ContactPeople();
						cp.setUserId(objUser.getString("userId"));
						cp.setHeadId(objUser.getString("headId"));
						cp.setUserName(objUser.getString("username"));
						
						userList.add(cp);
					}
					
					clue.setUserList(userList);
				}
				// The raw result code is returned so onPostExecute can tell success ("0") from a
				// server error code.
				return result_json.getString("result");
			}catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Reached on any exception, including network failure, malformed JSON or a missing
			// key. onPostExecute reports null as a generic load failure.
			return null;
		}

		/**
		 * The dialog is closed before the result is checked, so it goes away on success, error and
		 * failure alike.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing())
				waitDlg.close();
			if (result == null) {
				Toast.makeText(ClueDetailActivity.this, "加载线索详情失败",
						Toast.LENGTH_SHORT).show();
			} else if ("0".equals(result)) {
				cluename.setText(clue.getClueName());
				describe.setText(clue.getDescribe());
				username.setText(clue.getCustomerName());
				content_tv.setText(clue.getContent());
				// Only status "0" counts as unclaimed: it shows just the claim button. Every other
				// status shows return, add-chance and add-contract instead.
				if(clue.getStatus().equals("0")){//未领取状态
					receive_clue_tv.setVisibility(View.VISIBLE);
					return_clue_tv.setVisibility(View.GONE);
					add_chance_tv.setVisibility(View.GONE);
					add_contract_tv.setVisibility(View.GONE);
				}else{//已领取状态
					receive_clue_tv.setVisibility(View.GONE);
					return_clue_tv.setVisibility(View.VISIBLE);
					add_chance_tv.setVisibility(View.VISIBLE);
					add_contract_tv.setVisibility(View.VISIBLE);
				}
				List<ContactPeople> userList = clue.getUserList();
				// Joins claimer names with commas, then drops the trailing one. For names A and B
				// the buffer is "A,B," and substring(0, length-1) gives "A,B". An empty list shows
				// the no-claimer text instead.
				StringBuffer sb = new StringBuffer();
				if(userList.size() > 0){
					for(int i = 0; i < userList.size();++i){
						ContactPeople cp = userList.get(i);
						sb.append(cp.getUserName()+",");
					}
					
					person_tv.setText(sb.substring(0,sb.length()-1));
				}else{
					person_tv.setText("无人领取");
				}
				
			} else {
				Toast.makeText(ClueDetailActivity.this,
						"加载线索详情失败" + result, Toast.LENGTH_SHORT).show();
			}
		}
	}
	

	/**
	 * Loads follow-up comments for the clue and hands them to RecordAdapter. It is started on
	 * create, from the records tab, and after a successful comment post.
	 */
	private class GetFollowRecordTask extends AsyncTask<Void, Void, String> {
		/**
		 * Only the first page of up to 100 records is requested; there is no further paging.
		 */
		private final int startNumber = 1;
		private final int pageSize = 100;
		private List<FollowRecord> lists;

		@Override
		protected void onPreExecute() {
			// The flag is raised before the request, so repeated tab clicks while a load is in
			// flight do not start a second one.
			isLoadedRecord = true;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			try {
				// 合成timestamp
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "ClueSearchService");
				paramJson.put("service_Method", "comList");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("clueId", clue.getId());
				paramJson.put("startNumber", String.valueOf(startNumber));
				paramJson.put("pageSize", String.valueOf(pageSize));
				response = ReqServer._postJson("http://api.example:12544", paramJson);
				JSONObject result = new JSONObject(response);
				// A non-"0" code returns early without touching lists, so lists stays null and
				// onPostExecute shows the failure toast.
				if (!"0".equals(result.getString("result"))) {
					return result.getString("result");
				}
				JSONArray mJsonArray = result.getJSONArray("comList");
				List<JSONObject> recordList = JsonRpcUtils.resolveJsonArray(mJsonArray);
				// lists belongs to this task instance, and every load runs a new instance, so each
				// load builds a fresh list rather than appending to an old one.
				if (lists == null)
					lists = new ArrayList<FollowRecord>();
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
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}

		/**
		 * On success the adapter takes this task's list by reference. An empty result only shows a
		 * toast and leaves the adapter's current list in place.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				Log.v("TAG", "==_______result is null");
				// Clearing the flag lets the next records-tab click try the load again.
				isLoadedRecord = false;
			} else if ("0".equals(result)) {
				if (lists != null && !lists.isEmpty()) {
					adapter.setLists(lists);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(ClueDetailActivity.this, "没有跟进记录数据",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ClueDetailActivity.this, "加载数据失败",
						Toast.LENGTH_SHORT).show();
				isLoadedRecord = false;
				Log.v("TAG", "==_______result is " + result);
			}
		}

	}
	
	/**
	 * Loads the claim/return history and shows its count in follow_lv_count_tv. It has the same
	 * request shape as GetFollowRecordTask, but calls the "clueMsgList" method and reads the
	 * "objectList" array.
	 */
	private class GetReceiverListTask extends AsyncTask<Void, Void, String> {
		private final int startNumber = 1;
		private final int pageSize = 100;
		private List<ClueReveiver> lists;
		private WaitDialog waitDlg;


		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ClueDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在加载数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			try {
				// 合成timestamp
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "ClueSearchService");
				paramJson.put("service_Method", "clueMsgList");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("clueId", clue.getId());
				paramJson.put("startNumber", String.valueOf(startNumber));
				paramJson.put("pageSize", String.valueOf(pageSize));
				response = ReqServer._postJson("http://api.example:12544", paramJson);
				JSONObject result = new JSONObject(response);
				// A server error code skips parsing; onPostExecute then shows the load-failed
				// toast.
				if (!"0".equals(result.getString("result"))) {
					return result.getString("result");
				}
				JSONArray mJsonArray = result.getJSONArray("objectList");
				List<JSONObject> recordList = JsonRpcUtils.resolveJsonArray(mJsonArray);
				if (lists == null)
					lists = new ArrayList<ClueReveiver>();
				for (JSONObject jsnews : recordList) {
					ClueReveiver fr = new ClueReveiver();
					fr.setUserId(jsnews.getString("userId"));
					fr.setHeadId(jsnews.getString("headId"));
					fr.setUsername(jsnews.getString("username"));
					fr.setCompanyName(jsnews.getString("companyName"));
					fr.setDepartmentName(jsnews.getString("departmentName"));
					fr.setContent(jsnews.getString("content"));
					fr.setCreateTime(jsnews.getString("createTime"));
					lists.add(fr);
				}
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}

		/**
		 * Unlike the follow-record task, this task's failures leave no retry flag behind, because
		 * the claimers tab always reloads on click.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing())
				waitDlg.close();
			if (result == null) {
				Log.v("TAG", "==_______result is null");
			} else if ("0".equals(result)) {
				if (lists != null && !lists.isEmpty()) {
					// The count is the size of the returned list. For 3 entries the label reads
					// "3条线索领取/退回记录".
					follow_lv_count_tv.setText(lists.size()+"条线索领取/退回记录");
					receiverAdapter.setLists(lists);
					receiverAdapter.notifyDataSetChanged();
				} else {
					follow_lv_count_tv.setText("没有线索领取/退回记录");
				}
			} else {
				Toast.makeText(ClueDetailActivity.this, "加载数据失败",
						Toast.LENGTH_SHORT).show();
				Log.v("TAG", "==_______result is " + result);
			}
		}

	}
	/**
	 * Renders follow-up comments from a list it shares by reference with the last successful
	 * GetFollowRecordTask. remove and notifyDataSetChanged must run on the UI thread, as they do
	 * from onPostExecute.
	 */
	private class RecordAdapter extends BaseAdapter {
		private List<FollowRecord> records = new ArrayList<FollowRecord>();

		public RecordAdapter() {

		}

		/**
		 * Replaces the backing list without copying it; callers must then call
		 * notifyDataSetChanged.
		 */
		public void setLists(List<FollowRecord> records) {
			this.records = records;
		}

		public void add(int position, FollowRecord record) {
			records.add(position, record);
		}

		/**
		 * Uses List.remove(Object), which drops the first element equal to the argument.
		 * DeleteRecordTask passes the same instance that getView took from this list.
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
		 * Reuses the row view and its Holder through the view tag. Each call rebinds the data and
		 * re-attaches the delete and reply listeners to the record at this position.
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
			// A non-empty head id loads the avatar through Util.updateImageView with blank as the
			// placeholder. An empty one sets the blank image directly.
			if (!StringUtils.isNullOrEmpty(record.getHeadId()))
				Util.updateImageView(holder.head_icon_iv, record.getHeadId(),
						R.drawable.blank);
			else
				holder.head_icon_iv.setImageResource(R.drawable.blank);

			if (!StringUtils.isNullOrEmpty(record.getUsername()))
				holder.name_tv.setText(record.getUsername());
			// A reply overrides the plain name with "name(回复replyname)". For username X and
			// replyname Y the row shows "X(回复Y)".
			if (!StringUtils.isNullOrEmpty(record.getReplyname()))
				holder.name_tv.setText(record.getUsername() + "("
						+ "回复" + record.getReplyname() + ")");
			// Drops the first five characters. For a yyyy-MM-dd HH:mm:ss value this leaves MM-dd
			// HH:mm:ss. A value shorter than five characters would throw
			// StringIndexOutOfBoundsException.
			if (!StringUtils.isNullOrEmpty(record.getCreateTime()))
				holder.time_tv.setText(record.getCreateTime().substring(5,
						record.getCreateTime().length()));
			// Maps the device code to a source label: 4 Android, 1 iPhone, 2 iPad, 5 web, 3 iPad
			// mini. Any other code leaves the text as it was. Posts from this screen always send
			// 4.
			if (!StringUtils.isNullOrEmpty(record.getDeviceType())) {
				String type = record.getDeviceType();
				if ("4".equals(type))
					holder.comeForm_tv.setText("来自android客服端");
				else if ("1".equals(type))
					holder.comeForm_tv.setText("来自iphone客服端");
				else if ("2".equals(type))
					holder.comeForm_tv.setText("来自ipad客服端");
				else if ("5".equals(type))
					holder.comeForm_tv.setText("来自WEB客服端");
				else if ("3".equals(type))
					holder.comeForm_tv.setText("来自ipad mini客服端");
			}
			if (!StringUtils.isNullOrEmpty(record.getContent()))
				holder.content_tv.setText(record.getContent());
			// Only the logged-in user's own records show the delete link. The reply link stays
			// hidden for every row.
			if (cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")
					.equals(record.getUserId())) {
				holder.delete_tv.setVisibility(View.VISIBLE);
				holder.reply_tv.setVisibility(View.GONE);
			} else {
				holder.delete_tv.setVisibility(View.GONE);
				holder.reply_tv.setVisibility(View.GONE);
			}

			// The listeners capture the final record for this position, so a recycled row always
			// acts on its current record.
			holder.delete_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					deleteRecord(record);
				}
			});
			holder.reply_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					replyRecord(record);
				}
			});

			return convertView;
		}

		/**
		 * Field initializers run in declaration order, so the row layout is inflated before the
		 * lookups below run against it. It is inflated with no parent, and ListView supplies the
		 * layout params.
		 */
		class Holder {
			View view = LayoutInflater.from(ClueDetailActivity.this).inflate(
					R.layout.custom_record_item, null);
			ImageView head_icon_iv = (ImageView) view
					.findViewById(R.id.head_icon_iv);
			TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
			TextView time_tv = (TextView) view.findViewById(R.id.time_tv);
			TextView comeForm_tv = (TextView) view
					.findViewById(R.id.comeForm_tv);
			TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
			TextView reply_tv = (TextView) view.findViewById(R.id.reply_tv);
			TextView delete_tv = (TextView) view.findViewById(R.id.delete_tv);
		}
	}
	
	/**
	 * Renders the claim/return history rows from the list set by GetReceiverListTask.
	 */
	private class ReceiverAdapter extends BaseAdapter {
		private List<ClueReveiver> records = new ArrayList<ClueReveiver>();


		public ReceiverAdapter() {

		}

		public void setLists(List<ClueReveiver> records) {
			this.records = records;
		}


		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public ClueReveiver getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		/**
		 * Every field is set on every call, so recycled rows carry no stale values. getContent()
		 * must not be null, because contains is called on it.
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
			final ClueReveiver record = getItem(position);

			holder.username_tv.setText(record.getUsername());
			holder.company_tv.setText(record.getCompanyName());
			holder.department_tv.setText(record.getDepartmentName());
			// Entries whose text contains "领取" (claim) are shown in green, and all others, such as
			// return entries, in red.
			if(record.getContent().contains("领取")){
				holder.content_tv.setTextColor(getResources().getColor(R.color.lightgreen));
			}else{
				holder.content_tv.setTextColor(getResources().getColor(R.color.red));
			}
			holder.content_tv.setText(record.getContent());
			holder.createtime_tv.setText(record.getCreateTime());
			

			return convertView;
		}

		class Holder {
			View view = LayoutInflater.from(ClueDetailActivity.this).inflate(
					R.layout.clue_receiver_item, null);
			TextView username_tv = (TextView) view
					.findViewById(R.id.username_tv);
			TextView company_tv = (TextView) view.findViewById(R.id.company_tv);
			TextView department_tv = (TextView) view
					.findViewById(R.id.department_tv);
			TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
			TextView createtime_tv = (TextView) view
					.findViewById(R.id.createtime_tv);
		}
	}
	/**
	 * Posts one follow-up comment or reply built by commitRecord or replyRecord. On success it
	 * reloads the whole record list instead of inserting the record locally.
	 */
	private class UpdateRecordTask extends AsyncTask<Void, Void, String> {
		private WaitDialog waitDlg;
		private FollowRecord record;

		public UpdateRecordTask(FollowRecord record) {
			super();
			this.record = record;
		}

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ClueDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在提交数据");
			waitDlg.show();
			super.onPreExecute();
		}

		/**
		 * Sends the ClueService "comment" method. The author id comes from the record, which both
		 * callers set to the logged-in user.
		 */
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
				{	
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "ClueService");
					paramJson.put("service_Method", "comment");
					paramJson.put("id", record.getUserId());
					paramJson.put("clueId", clue.getId());
					paramJson.put("content", record.getContent());
					// "userId" is added only for replies and carries the id of the person being
					// replied to. For a plain comment the key is absent.
					if(!StringUtils.isNullOrEmpty(record.getReplyId())){
						paramJson.put("userId", record.getReplyId());
					}
					paramJson.put("deviceType", record.getDeviceType());
					
					String jsonStr = ReqServer._postJson("http://api.example:12544", paramJson);
					JSONObject result_json = new JSONObject(jsonStr);
					// On success the record gets the server's comId and a local timestamp. Only
					// this record object is updated; the list shown comes from the reload in
					// onPostExecute.
					if ("0".equals(result_json.getString("result"))) {
						record.setId(result_json.getString("comId"));
						record.setCreateTime(CalendarUtil.getInstance().dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
					}
					return result_json.getString("result");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Success clears the input box and reloads the follow records, so the new entry appears
		 * with its server data.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing())
				waitDlg.close();
			if (result == null) {
				Toast.makeText(ClueDetailActivity.this, "数据提交失败", Toast.LENGTH_SHORT)
						.show();
			} else if ("0".equals(result)) {
				comment_et.setText("");
				Toast.makeText(ClueDetailActivity.this, "数据提交成功", Toast.LENGTH_SHORT)
								.show();
				new GetFollowRecordTask().execute();
			} else {
				Toast.makeText(ClueDetailActivity.this, "数据提交失败" + result,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds a follow-up record from the comment box and hands it to UpdateRecordTask. An empty
	 * input only shows the "请输入内容" toast.
	 */
	private void commitRecord() {
		String content = comment_et.getText().toString();
		if (StringUtils.isNullOrEmpty(content)) {
			Toast.makeText(ClueDetailActivity.this, "请输入内容", Toast.LENGTH_SHORT)
					.show();
		} else {
			if(new PhoneState(cta).isConnectedToInternet()){
				FollowRecord record = new FollowRecord();
				record.setUserId(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				record.setCustomId(clue.getId());
				record.setContent(content);
				// The cached login user, when present, supplies the display name and avatar.
				// Without it those fields stay unset.
				if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
					ContactPeople contact = (ContactPeople)Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					record.setUsername(contact.getUserName());
					record.setHeadId(contact.getHeadId());
				}
				// Tags the post with the Android device code, which RecordAdapter shows as the
				// Android source label.
				record.setDeviceType("4");//android:4
				new UpdateRecordTask(record).execute();
			}else{
				Toast.makeText(ClueDetailActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT)
				.show();
			}
		}
	}

	/**
	 * Opens an input dialog limited to 50 characters. On confirm it posts a new record whose
	 * replyId is the author of the record being answered.
	 */
	private void replyRecord(final FollowRecord record) {
		final EditDialog editDlg = new EditDialog(this);
		editDlg.setProgressParams(WindowManager.LayoutParams.WRAP_CONTENT);
		editDlg.setTitle("回复 " + record.getUsername());
		editDlg.setMaxInputLenth(50);
		editDlg.setLeftListener(new EditDialog.LeftListener() {
			@Override
			public void OnLeftClickListener(String content) {
				if (StringUtils.isNullOrEmpty(content)) {
					Toast.makeText(ClueDetailActivity.this, "请输入内容",
							Toast.LENGTH_SHORT).show();
				} else {
					if(new PhoneState(cta).isConnectedToInternet()){
						FollowRecord newRecord = new FollowRecord();
						newRecord.setContent(content);
						newRecord.setCustomId(clue.getId());
						newRecord.setUserId(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
						if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
							ContactPeople contact = (ContactPeople)Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
							newRecord.setUsername(contact.getUserName());
							newRecord.setHeadId(contact.getHeadId());
						}
						// replyId points at the original author, and UpdateRecordTask sends it as
						// "userId".
						newRecord.setReplyId(record.getUserId());
						newRecord.setReplyname(record.getReplyname());
						newRecord.setDeviceType("4");//4:android
						new UpdateRecordTask(newRecord).execute();
					}else{
						Toast.makeText(ClueDetailActivity.this, "请检查网络状态是否正常",Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		editDlg.show();
	}

	/**
	 * Asks for confirmation, then logs the action and starts DeleteRecordTask. Cancel does
	 * nothing.
	 */
	private void deleteRecord(final FollowRecord record) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setMessage("确定删除该记录？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(new PhoneState(cta).isConnectedToInternet()){
							//日志：删除跟进记录
							userLog = new UserLog("912018","删除跟进记录", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null,"4");
							userLogDao.saveUserLog(userLog);
							new DeleteRecordTask(record).execute();
						}else{
							Toast.makeText(ClueDetailActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.show();
	}

	/**
	 * Deletes one follow-up record on the server and, on success, removes it from RecordAdapter
	 * without reloading.
	 */
	private class DeleteRecordTask extends AsyncTask<Void, Void, String> {

		private WaitDialog waitDlg;
		private FollowRecord record;

		public DeleteRecordTask(FollowRecord record) {
			super();
			this.record = record;
		}

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ClueDetailActivity.this);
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
				{
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "ClueService");
					paramJson.put("service_Method", "commentDelete");
					// Sends the record owner's id with the comment id. The delete link is shown
					// only on the logged-in user's own rows.
					paramJson.put("id", record.getUserId());
					paramJson.put("comId", record.getId());
					
					String jsonStr = ReqServer._postJson("http://api.example:12544", paramJson);
					JSONObject result = new JSONObject(jsonStr);
					return result.getString("result");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}

		/**
		 * The dialog closes on every outcome, and only a "0" result changes the list.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing())
				waitDlg.close();
			if (result == null) {
				Toast.makeText(ClueDetailActivity.this, "删除失败",
						Toast.LENGTH_SHORT).show();
			} else if ("0".equals(result)) {
				Toast.makeText(ClueDetailActivity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
				// Removes the exact instance that was shown, then redraws the list.
				adapter.remove(record);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(ClueDetailActivity.this, "删除失败" + result,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * Claims the clue for the logged-in user. Failures are logged with status "0", and the server
	 * reply or "JSONException" is stored as detail.
	 */
	private class ReveiveClueTask extends AsyncTask<Void, Void, String> {
		private WaitDialog waitDlg;


		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ClueDetailActivity.this);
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
				{
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "ClueService");
					paramJson.put("service_Method", "receiveClue");
					paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
					paramJson.put("clueId", clue.getId());
					
					JSONObject result = new JSONObject(ReqServer._postJson("http://api.example:12544", paramJson));
					// A non-"0" code writes a failure log entry from the background thread,
					// reusing the activity's userLog field, and the code is still returned for the
					// toast.
					if(!result.getString("result").equals("0")){
						//日志：领取线索
						userLog = new UserLog("912019","领取线索", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "0", "领取线索失败", result.toString(),"4");
						userLogDao.saveUserLog(userLog);
					}
					
					return result.getString("result");

				}

			} catch (JSONException e) {
				//日志：领取线索
				userLog = new UserLog("912019","领取线索", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "0", "领取线索失败", "JSONException","4");
				// Only JSON parse failures are logged. Other exceptions are printed and, like
				// these, produce a null result.
				userLogDao.saveUserLog(userLog);
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}

		/**
		 * On success the buttons switch to the claimed state at once. The two reloads then refresh
		 * the claimer history and re-derive the buttons from the server's status.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing())
				waitDlg.close();
			if (result == null) {
				Toast.makeText(ClueDetailActivity.this, "领取线索失败", Toast.LENGTH_SHORT).show();
			} else if ("0".equals(result)) {
				Toast.makeText(ClueDetailActivity.this, "领取线索成功", Toast.LENGTH_SHORT).show();
				receive_clue_tv.setVisibility(View.GONE);
				return_clue_tv.setVisibility(View.VISIBLE);
				add_chance_tv.setVisibility(View.VISIBLE);
				add_contract_tv.setVisibility(View.VISIBLE);
				new GetReceiverListTask().execute();
				new LoadClueDetailTask().execute();
			} else {
				Toast.makeText(ClueDetailActivity.this, "领取线索失败" + result, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Returns a claimed clue. It has the same flow as ReveiveClueTask, but uses the "cancleClue"
	 * method and the return log entries.
	 */
	private class ReturnClueTask extends AsyncTask<Void, Void, String> {
		private WaitDialog waitDlg;


		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ClueDetailActivity.this);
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
				{
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "ClueService");
					paramJson.put("service_Method", "cancleClue");
					paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
					paramJson.put("clueId", clue.getId());
					
					JSONObject result = new JSONObject(ReqServer._postJson("http://api.example:12544", paramJson));
					// Failure logging matches the claim task: the log entry carries the reply JSON
					// and status "0".
					if(!result.getString("result").equals("0")){
						//日志：退回线索
						userLog = new UserLog("912020","退回线索", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "0", "退回线索失败", result.toString(),"4");
						userLogDao.saveUserLog(userLog);
					}
					
					return result.getString("result");

				}

			} catch (JSONException e) {
				//日志：退回线索
				userLog = new UserLog("912020","退回线索", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "0", "退回线索失败", "JSONException","4");
				userLogDao.saveUserLog(userLog);
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}

		/**
		 * On success the buttons go back to the unclaimed state, and the clue detail and history
		 * are reloaded.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing())
				waitDlg.close();
			if (result == null) {
				Toast.makeText(ClueDetailActivity.this, "退回线索失败", Toast.LENGTH_SHORT).show();
			} else if ("0".equals(result)) {
				Toast.makeText(ClueDetailActivity.this, "退回线索成功", Toast.LENGTH_SHORT).show();
				receive_clue_tv.setVisibility(View.VISIBLE);
				return_clue_tv.setVisibility(View.GONE);
				add_chance_tv.setVisibility(View.GONE);
				add_contract_tv.setVisibility(View.GONE);
				new GetReceiverListTask().execute();
				new LoadClueDetailTask().execute();
			} else {
				Toast.makeText(ClueDetailActivity.this, "退回线索失败" + result, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * The back key returns RESULT_OK, like the title back button, and then still passes the event
	 * on to the superclass.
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
