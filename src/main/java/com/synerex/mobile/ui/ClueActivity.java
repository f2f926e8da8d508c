/*
 * Shows the logged-in user's clue groups for their region in a pull-to-refresh list, with paged
 * loading and search by name. Setup reads the cached login contact for regionId and builds the
 * views in findView. When the device is online and a region exists, it attaches the adapter and
 * loads page 1. Every load goes through getDatas, which builds a signed JSON request and hands it
 * to GetDataTask; the task parses groups off the UI thread, then replaces or appends to
 * clueNewGroups and the adapter depending on currentpage. Pull-down, search, and an OK return from
 * the add or detail screens reload page 1, while pull-up requests the next page.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.ClueGroupAdapter;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ClueGroup;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase.Mode;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase.OnRefreshListener2;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClueActivity extends WrapActivity {
	private PullToRefreshListView clueGroupListView;
	private TextView rightBtn;
	/**
	 * Groups from every loaded page, in adapter order; item clicks index into it by list position.
	 */
	private List<ClueGroup> clueNewGroups;
	ClueGroupAdapter adapter;
	private String regionId;

	private RelativeLayout query_rl, blank_prom_icon_rl;
	/**
	 * Current search filter; it is sent as name only when non-empty, so null or empty means an
	 * unfiltered list.
	 */
	String searchName;
	private ImageButton clearSearch;
	private EditText query;
	private TextView blank_prom_icon_tip, blank_prom_icon_tv;
	private WaitDialog waitDlg;
	private int currentpage;// 用于记录当前页，默认从0开始
	private TextView textView;
	boolean isInput = false;
	UserLog userLog = null;

	/************* 数据库操作类 ***************/
	UserLogDao userLogDao;
	/**
	 * Request codes for startActivityForResult; onActivityResult reloads page 1 for either one
	 * when the result is OK.
	 */
	public final static int ADD_CLUE_GROUP = 0;
	public final static int UPDATE_CLUE_GROUP = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_clue_layout);

		// Obtained before findView because the search, click and add listeners each save a UserLog
		// record through it.
		userLogDao = cta.getUserLogDao(this);

		// Without a cached login contact, regionId stays null and findView is skipped, so no views
		// are bound and the regionId check below also skips list setup.
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			regionId = contact.getRegionId();
			findView();
		}

		// Loading starts only when online and with a region; offline just shows a toast, and the
		// list gets no adapter or refresh listener.
		if (new PhoneState(ClueActivity.this).isConnectedToInternet()) {

			if (!TextUtils.isEmpty(regionId)) {
				initPullToRefreshListView(clueGroupListView);
			}

		} else {
			Toast.makeText(ClueActivity.this, "请检查您的网络连接状况", 1500).show();
		}

	}

	private void findView() {
		clueGroupListView = (PullToRefreshListView) findViewById(R.id.clue_group_listview);
		clueNewGroups = new ArrayList<ClueGroup>();

		query_rl = (RelativeLayout) findViewById(R.id.query_rl);
		query = (EditText) findViewById(R.id.query);

		blank_prom_icon_rl = (RelativeLayout) findViewById(R.id.blank_prom_icon_rl);
		blank_prom_icon_tip = (TextView) findViewById(R.id.blank_prom_icon_tip);
		blank_prom_icon_tv = (TextView) findViewById(R.id.blank_prom_icon_tv);

		// 暂时没加入一个企业，显示提示语
		if (TextUtils.isEmpty(regionId)) {
			blank_prom_icon_rl.setVisibility(View.VISIBLE);
			blank_prom_icon_tv.setVisibility(View.VISIBLE);
			blank_prom_icon_tip.setText(getResources().getString(R.string.blank_join_company_text));
			clueGroupListView.setVisibility(View.GONE);

			rightTitle.setVisibility(View.GONE);

			query.setVisibility(View.GONE);
			query_rl.setVisibility(View.GONE);

		} else {
			blank_prom_icon_rl.setVisibility(View.GONE);
			clueGroupListView.setVisibility(View.VISIBLE);

			query_rl.setVisibility(View.VISIBLE);
			query.setHint("按线索组名或线索名搜索");
			clearSearch = (ImageButton) findViewById(R.id.search_clear);
			query.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The clear button is visible only while the box has text; INVISIBLE keeps its
					// layout space.
					if (s.length() > 0) {
						clearSearch.setVisibility(View.VISIBLE);
					} else {
						clearSearch.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					// The send action or the Enter key (event can be null for IME actions) runs
					// the search from page 1; other actions return false so default handling
					// continues.
					if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						searchName = query.getText().toString();
						getDatas(1, 1);
						handled = true;
					}
					return handled;
				}
			});
			clearSearch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing resets the filter without reloading; the next search or refresh
					// then fetches the unfiltered list.
					query.getText().clear();
					searchName = null;

				}
			});

			query.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Runs on every focus change, both gaining and losing focus, so each change
					// saves one log record.
					userLog = new UserLog("900014", "搜索线索池分组", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");

					userLogDao.saveUserLog(userLog);
				}
			});

			clueGroupListView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false lets the list still scroll and handle item clicks after the
					// keyboard is hidden.
					hideSoftInput();
					return false;
				}
			});

		}

		// Bound in both branches, though the prompt text view is made visible only when there is
		// no region.
		blank_prom_icon_tv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent_createCom = new Intent(ClueActivity.this, OrganCompanyActivity.class);
				intent_createCom.putExtra("goCreate", "goCreate");
				ClueActivity.this.startActivity(intent_createCom);
			}
		});
	}

	/**
	 * 初始化TopMenu，包括标题、右侧按钮等
	 */
	protected void initTopMenu() {
		super.initTopMenu();
		updateTitle("线索池分组", "msg");
	}

	private void addDate() {

		getDatas(1, 1);
	}

	/**
	 * Logs the click, then opens the detail screen for the tapped group and expects a result, so
	 * an OK return reloads page 1.
	 */
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			userLog = new UserLog("900016", "点击已存在的线索组", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
					DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");

			userLogDao.saveUserLog(userLog);

			Intent intent = new Intent(ClueActivity.this, ClueGroupDetailActivity.class);

			// Positions are offset by one, so list position 1 maps to clueNewGroups index 0; the
			// group must be Serializable to travel as an extra.
			intent.putExtra("ClueGroup", (Serializable) clueNewGroups.get(position - 1));
			startActivityForResult(intent, UPDATE_CLUE_GROUP);
		}

	};

	/**
	 * 
	 * @param rtflv
	 *            控件
	 */
	public void initPullToRefreshListView(PullToRefreshListView rtflv) {
		// Mode.BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next
		// page, both handled in MyOnRefreshListener2.
		rtflv.setMode(Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));
		adapter = new ClueGroupAdapter(this);
		clueGroupListView.setAdapter(adapter);
		clueGroupListView.setOnItemClickListener(clickItem);
		addDate();

	}

	public void updateTitle(String titlename, String dealType) {
		// Both title areas are emptied first so repeated calls do not stack buttons.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		textView = (TextView) findViewById(R.id.title_maintitle);
		textView.setText("线索池分组");
		Button button_left = addLeftButton();

		button_left.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				hideSoftInput();
				finish();

			}
		});

		// addRightNewButton adds the label into the existing rightTitle and returns that same
		// container, so this assignment keeps the one view.
		rightTitle = addRightNewButton();
		rightTitle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				userLog = new UserLog("900015", "点击右上角添加线索组", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");

				userLogDao.saveUserLog(userLog);

				Intent intent = new Intent(ClueActivity.this, ClueGroupAddActivity.class);
				startActivityForResult(intent, ADD_CLUE_GROUP);
			}
		});

	}

	private void hideSoftInput() {
		// Skips when the window's soft input mode is already STATE_HIDDEN or nothing has focus,
		// because hideSoftInputFromWindow needs a focused view's window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	private LinearLayout addRightNewButton() {

		rightBtn = new TextView(ClueActivity.this);
		rightBtn.setText("添加线索组");
		rightBtn.setTextColor(getResources().getColor(R.color.white));
		// Only the right padding goes through DimenUtil.dip; the other three values are passed as
		// given.
		rightTitle.setPadding(10, 4, DimenUtil.dip(ClueActivity.this, 10), 4);
		rightTitle.addView(rightBtn);

		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed returns leave the list as it is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ADD_CLUE_GROUP:
				getDatas(1, 1);
				break;
			case UPDATE_CLUE_GROUP:
				getDatas(1, 1);
				break;

			}
		}

	}

	class MyOnRefreshListener2 implements OnRefreshListener2<ListView> {

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {

		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			getDatas(1, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Asks for the page after the last requested one: once page 1 has loaded, pull-up
			// sends startNumber 2.
			getDatas(currentpage + 1, 1);
		}

	}

	/**
	 * Stores pageIndex in currentpage before the request so onPostExecute knows whether to replace
	 * or append. When offline it shows a toast and ends the refresh animation instead.
	 */
	public void getDatas(int pageIndex, int action) {
		if (new PhoneState(this).isConnectedToInternet()) {
			currentpage = pageIndex;

			String timestamp = Util.formatTimeString();
			String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());

			// The sign is Util.md5 of "server" plus the same timestamp, then Base64-encoded; it is
			// sent next to the Base64 form of the timestamp itself.
			String sign_start = "server" + timestamp;
			String md5 = Util.md5(sign_start);
			String sign_end = Base64Utils.encode(md5.getBytes());

			// 组织请求Json数据
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", timestamp_base64);
				paramJson.put("sign", sign_end);
				paramJson.put("service_Type", "ClueSearchService");
				paramJson.put("service_Method", "clueGroupList");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("regionId", regionId);

				if (!TextUtils.isEmpty(searchName)) {
					paramJson.put("name", searchName);
				}

				// startNumber carries the page index itself, and pageSize is fixed at 25 rows.
				paramJson.put("startNumber", String.valueOf(pageIndex));
				paramJson.put("pageSize", String.valueOf(25));

				// A JSON build error is only printed, so no task starts and onRefreshComplete is
				// not called on this path.
				new GetDataTask(paramJson).execute();
			} catch (JSONException e1) {

				e1.printStackTrace();
			}

		} else {
			Toast.makeText(ClueActivity.this, "请检查您的网络连接状况", 1500).show();
			clueGroupListView.onRefreshComplete();
		}
	}

	/**
	 * 获取Json数据的异步任务
	 */
	class GetDataTask extends AsyncTask<Void, Void, JSONObject> {

		private JSONObject mParamJson;
		/**
		 * Filled in doInBackground and read in onPostExecute; it is set to null there when the
		 * request or parsing failed.
		 */
		private List<ClueGroup> clueGroups;

		public GetDataTask(JSONObject paramJson) {
			mParamJson = paramJson;
		}

		// 任务启动，可以在这里显示一个对话框，这里简单处理,当任务执行之前开始调用此方法,可以在这里显示进度对话框。
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A dialog is created only when none is open, so overlapping loads share one dialog,
			// which the first task to finish closes.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ClueActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据,请稍等");
				waitDlg.show();
			}

		}

		// 将要执行的操作,后台耗时的方法,在后台线程执行，运行在子线程中,在这里去执行耗时操作。
		@Override
		protected JSONObject doInBackground(Void... params) {

			JSONObject respJson = null;
			try {

				// Any network or parse error, including a missing objectList or a missing field in
				// any row, is caught and yields null, so partly parsed groups are discarded.
				respJson = new JSONObject(ReqServer._postJson("http://www.clue-server.example:12544", mParamJson));

				JSONArray jsonArray = respJson.getJSONArray("objectList");
				clueGroups = new ArrayList<ClueGroup>();

				List<JSONObject> docJsonList = JsonRpcUtils.resolveJsonArray(jsonArray);

				for (int i = 0; i < docJsonList.size(); i++) {

					JSONObject obj = docJsonList.get(i);

					ClueGroup clueGroup = new ClueGroup();
					clueGroup.setId(obj.getString("clueGroupId"));
					clueGroup.setName(obj.getString("name"));
					clueGroup.setCreateTime(obj.getString("createTime"));
					clueGroup.setUserId(obj.getString("userId"));
					clueGroup.setHeadId(obj.getString("headId"));
					clueGroup.setUsername(obj.getString("username"));
					clueGroup.setCount(obj.getString("num"));

					clueGroups.add(clueGroup);
				}

				return respJson;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		// 执行完耗时操作后关闭对话框。当后台操作结束时,此方法将会被调用,计算结果将做为参数传递到此方法中，直接将结果显示到UI组件上。
		@Override
		protected void onPostExecute(JSONObject result) {

			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
				waitDlg = null;
			}

			// 结束上下拉刷新状态
			clueGroupListView.onRefreshComplete();

			// On failure the list and the blank prompt are left unchanged.
			if (result == null) {
				clueGroups = null;
			} else {

				super.onPostExecute(result);

				try {
					// A result of "0" means success. Any other code skips the merge but still runs
					// the blank-prompt check below.
					if (result.getString("result").equals("0")) {

						// 只有当前页为1时，才先去除原来的数据，进行重新加载
						if (currentpage == 1) {

							// Page 1 replaces everything: for example, a search reload clears both
							// the adapter and clueNewGroups before the new rows go in.
							adapter.clear();
							clueNewGroups.clear();
							adapter.setDateList(clueGroups);
						} else { // 否则进行加载更多操作
							adapter.addClueGroups(clueGroups);
						}

						// Both branches end with clueNewGroups holding all loaded rows in order,
						// and the adapter is then pointed at it, which keeps click positions
						// aligned.
						clueNewGroups.addAll(clueGroups);
						adapter.setDateList(clueNewGroups);

					}
					blank_prom_icon_rl.setVisibility(View.GONE);

					// The prompt shows when nothing has loaded at all, for example a search with
					// no matches on page 1.
					if (clueGroups == null || clueNewGroups.isEmpty()) {
						blank_prom_icon_rl.setVisibility(View.VISIBLE);
						blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

	}

}
