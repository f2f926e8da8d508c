/*
 * Shows one clue group passed in the launching Intent. A background task fetches the group's name,
 * description and remark from the ClueSearchService endpoint and fills three text views, while a
 * pull-to-refresh list loads the group's clues page by page through getDatas and GetDataTask. Both
 * requests send a base64 timestamp plus a sign derived from the same timestamp. The clues field is
 * shared: GetDataTask rebuilds it off the UI thread, its onPostExecute pushes it into the adapter,
 * and the item click handler reads from it. Returning from the add or detail screen with RESULT_OK
 * reloads page one.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.ClueAdapter;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.Clue;
import com.synerex.mobile.entity.ClueGroup;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 本类是线索分组信息的显示界面
public class ClueGroupDetailActivity extends WrapActivity {

	private TextView title;

	private TextView rightBtn;

	private TextView groupname;

	private TextView describe;

	private TextView content;

	private PullToRefreshListView clue_listview;

	/**
	 * Page most recently requested, set by getDatas before its task starts; GetDataTask treats 1
	 * as "replace the list" and any other value as "append".
	 */
	private int currentpage;

	UserLog userLog = null;

	UserLogDao userLogDao;

	private TextView clue_count_tv;

	/**
	 * Holds only the clues of the latest response, not the whole list shown; set to null when a
	 * list request fails.
	 */
	private List<Clue> clues;

	ClueAdapter adapter;

	Clue clue;

	ClueGroup clueGroup;

	// 请求码
	public static final int ADD_CLUE = 0;

	public static final int DETAIL_CLUE = 1;

	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Records a usage log entry for the click before opening the clue's detail screen.
			userLog = new UserLog("910035", "点击已存在的线索查看详情", cta.sharedPreferences
					.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
					.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil
					.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1",
					null, null, "4");
			userLogDao.saveUserLog(userLog);
			Intent intent = new Intent(ClueGroupDetailActivity.this,
					ClueDetailActivity.class);
			// The row position is reduced by one before indexing clues, so clicking position 1
			// opens clues.get(0).
			intent.putExtra("Clue", (Serializable) clues.get(position - 1));
			// DETAIL_CLUE makes onActivityResult reload page one when the detail screen returns
			// RESULT_OK.
			startActivityForResult(intent, DETAIL_CLUE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cluegroup_detail);
		userLogDao = cta.getUserLogDao(this);
		Intent intent = getIntent();
		if (intent != null) {
			// If the Intent carries no group, clueGroup stays null and onCreate skips both the
			// detail load and the list setup.
			clueGroup = (ClueGroup) intent.getExtras()
					.getSerializable("ClueGroup");
		}
		findView();
		if (clueGroup != null) {
			if (new PhoneState(this).isConnectedToInternet()) {
				// Only the group detail load is gated here; the list load started by
				// initPullToRefreshListView runs either way, and getDatas checks connectivity
				// itself.
				new LoadClueGroupDetailTask().execute();
			} else {
				Toast.makeText(this, "请检查您的网络连接状况", 1500).show();
			}
			initPullToRefreshListView(clue_listview);
		}
	}

	private void findView() {
		groupname = (TextView) findViewById(R.id.groupname_tv);
		describe = (TextView) findViewById(R.id.describe_tv);
		content = (TextView) findViewById(R.id.content_tv);
		clue_listview = (PullToRefreshListView) findViewById(R.id.clue_listview);
		clue_count_tv = (TextView) findViewById(R.id.clue_count_tv);
	}

	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("线索组详情");

		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		// addRightNewButton returns the rightTitle container itself, so this listener reacts to
		// taps anywhere in the right title area, not only on the text.
		rightTitle = addRightNewButton();
		rightTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the add screen only when a group is loaded, passing it along so the new
				// clue belongs to it.
				if (clueGroup != null) {
					userLog = new UserLog("910034", "点请假列表", cta.sharedPreferences
							.getString(cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_USERNAME, ""), DateUtil
									.getCurrentDateTime(), DateUtil
									.getCurrentDateTime(), "1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					Intent intent = new Intent(ClueGroupDetailActivity.this,
							ClueAddActivity.class);
					intent.putExtra("ClueGroup", clueGroup);
					startActivityForResult(intent, ADD_CLUE);
				}
			}
		});
	}

	/**
	 * 添加新建线索的按钮
	 */
	private LinearLayout addRightNewButton() {
		rightBtn = new TextView(this);
		// Left padding is in raw pixels while right padding is converted from dip.
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightBtn.setText("新建线索");
		rightBtn.setTextColor(getResources().getColor(R.color.white));
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}

	/**
	 * 添加返回键
	 */
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		// Sizes the back button from the selector drawable inside leftTitle, using the inherited
		// helper.
		this.setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sends RESULT_OK to the caller, matching the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Add and detail screens trigger the same reload of page one; any other result code leaves
		// the list as it is.
		if (resultCode == RESULT_OK) {
			int pageIndex = 1;
			int action = 1;
			switch (requestCode) {
			case ADD_CLUE:
				getDatas(pageIndex, action);
				break;
			case DETAIL_CLUE:
				getDatas(pageIndex, action);
				break;
			}
		}
	}

	private void addDate() {
		getDatas(1, 1);
	}

	// 刷新列表 设置异步
	public void initPullToRefreshListView(PullToRefreshListView rtflv) {
		// Only pull-down is enabled, which reloads page one through onPullDownToRefresh.
		rtflv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));

		// The adapter and click listener are installed before the first getDatas call, since
		// GetDataTask's onPostExecute writes into the adapter.
		adapter = new ClueAdapter(this);
		clue_listview.setAdapter(adapter);
		clue_listview.setOnItemClickListener(clickItem);
		addDate();

	}

	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			// The label shows the current date and time, abbreviated, as the list's last-updated
			// text.
			String label = DateUtils.formatDateTime(
					getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			getDatas(1, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Advances currentpage and requests that page; getDatas stores it again, so
			// GetDataTask appends instead of replacing.
			currentpage++;
			getDatas(currentpage, 1);
		}
	}

	/**
	 * 获取线索列表
	 */
	public void getDatas(int pageIndex, final int action) {
		// Stored before the request so the result handler knows whether this was page one.
		currentpage = pageIndex;
		String timestamp;
		String sign;
		JSONObject paramJson;

		if (new PhoneState(this).isConnectedToInternet()) {
			// 时间戳
			timestamp = Util.formatTimeString();
			// The timestamp is sent base64-encoded, while the sign uses the raw timestamp text.
			String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());

			// 签名
			String sign_start = "server" + timestamp;
			// Sign is the MD5 of "server" followed by the raw timestamp, then base64-encoded; the
			// group detail task builds it the same way.
			String signMd5 = Util.md5(sign_start);
			sign = Base64Utils.encode(signMd5.getBytes());
			// 请求JSON参数
			paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", timestamp_base64);
				paramJson.put("sign", sign);
				// 根据服务名和方法名
				paramJson.put("service_Type", "ClueSearchService");
				paramJson.put("service_Method", "clueList");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("clueGroupId", clueGroup.getId());
				// startNumber carries the page index itself, with a fixed size of 25 per page.
				paramJson.put("startNumber", String.valueOf(pageIndex));
				paramJson.put("pageSize", String.valueOf(25));
				GetDataTask task = new GetDataTask(paramJson);
				task.execute();

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			// Offline, no request is made; this only stops the pull-to-refresh spinner.
			clue_listview.onRefreshComplete();
		}

	}

	/**
	 * 解析返回的json数据，并刷新UI
	 */
	class GetDataTask extends AsyncTask<Void, Void, JSONObject> {

		private JSONObject mParamJson;

		public GetDataTask(JSONObject paramJson) {
			mParamJson = paramJson;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(ReqServer._postJson("http://server.example:12544",
						mParamJson));
				JSONArray jsonArray = jsonObject.getJSONArray("objectList");
				// A new list is created on each run and assigned to the shared field from the
				// background thread.
				clues = new ArrayList<Clue>();
				List<JSONObject> docJsonList = JsonRpcUtils
						.resolveJsonArray(jsonArray);
				for (int i = 0; i < docJsonList.size(); i++) {
					JSONObject obj = docJsonList.get(i);
					Clue clue = new Clue();
					// getString and getJSONArray throw JSONException for a missing key, so one
					// incomplete clue or user entry makes the whole page fail and the task return
					// null.
					clue.setId(obj.getString("clueId"));
					clue.setClueName(obj.getString("name"));
					clue.setCreateTime(obj.getString("createTime"));
					clue.setCustomerName(obj.getString("customerName"));
					clue.setClueGroupId(obj.getString("clueGroupId"));
					clue.setFileId(obj.getString("fileId"));
					// Each clue's userList entries become ContactPeople with id, head id and name.
					JSONArray jsonUserArray = obj.getJSONArray("userList");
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
					clue.setUserList(userList);
					clues.add(clue);
				}
				return jsonObject;

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Ends the refresh animation first so it stops whether the request succeeded or
			// failed.
			clue_listview.onRefreshComplete();
			if (result == null) {
				// 请求或解析失败
				clues = null;
			} else {
				super.onPostExecute(result);
				try {
					// 获取数据操作成功
					if (result.getString("result").equals("0")) {
						// For example, a pull-down reload (page 1) clears the adapter and shows
						// just this response, while page 2 keeps the earlier rows and adds these.
						if (currentpage == 1) {
							adapter.clear();
							adapter.setDateList(clues);
						} else {
							adapter.addClues(clues);
						}
						// The count text reflects only this response, so an appended page of 10
						// clues shows "10条线索".
						if (clues.size() == 0) {
							clue_count_tv.setText("该线索组下不存在线索");
						} else {
							clue_count_tv.setText(clues.size() + "条线索");
						}

						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 加载线索组详细信息
	 */
	private class LoadClueGroupDetailTask extends
			AsyncTask<Void, Void, String> {

		private WaitDialog waitDlg;

		@Override
		protected void onPreExecute() {
			// The dialog is created once per task instance and reused if onPreExecute runs again.
			if (null == waitDlg) {
				waitDlg = new WaitDialog(ClueGroupDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在加载数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// 时间戳
			String timestamp, sign;
			JSONObject paramJson;
			JSONObject result = null;
			timestamp = Util.formatTimeString();
			String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());
			// 签名
			String sign_start = "server" + timestamp;
			String signMd5 = Util.md5(sign_start);
			sign = Base64Utils.encode(signMd5.getBytes());

			// 请求JSON参数
			paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", timestamp_base64);
				paramJson.put("sign", sign);
				// 根据服务名和方法名
				paramJson.put("service_Type", "ClueSearchService");
				paramJson.put("service_Method", "clueGroupDetail");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				// Uses the group passed in through the Intent; the server's reply overwrites its
				// name, description and content below.
				paramJson.put("clueGroupId", clueGroup.getId());

				result = new JSONObject(ReqServer._postJson("http://server.example:12544",
						paramJson));
				// The fields are copied only on result "0"; the server's "remark" value becomes
				// the group's content.
				if ("0".equals(result.getString("result"))) {
					clueGroup.setName(result.getString("name"));
					clueGroup.setDescribe(result.getString("describe"));
					clueGroup.setContent(result.getString("remark"));
				}
				// Returns the server's result code, or null when the request or parsing throws.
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

			// Closes the wait dialog before reporting either outcome.
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null) {
				Toast.makeText(ClueGroupDetailActivity.this, "加载线索组详情失败",
						Toast.LENGTH_SHORT).show();
			} else {
				if ("0".equals(result)) {
					// 正常返回
					groupname.setText(clueGroup.getName());
					describe.setText(clueGroup.getDescribe());
					content.setText(clueGroup.getContent());
				} else {
					// A non-"0" code is appended to the failure message so the server's code is
					// visible to the user.
					Toast.makeText(ClueGroupDetailActivity.this,
							"加载线索组详情失败" + result, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
