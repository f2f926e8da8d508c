/*
 * Shows the logged-in user's contracts for their region in a pull-to-refresh list, either to open
 * a contract's detail or, when started with "edit" false, to pick one and hand it back to the
 * caller. Pages of 25 come from the server through GetDataTask and build up in newLists, the full
 * list, while queryList holds the rows whose customer name contains the search text; the adapter
 * shows whichever applies. Long-pressing one's own contract asks for confirmation and runs
 * DeleteContractTask, after which page 1 is reloaded, as it is when the detail or add screen
 * returns RESULT_OK. Most user actions are also written through UserLogDao, and initComponents
 * needs textView and rightBtn already set by initTopMenu.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.ContractAdapter;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.ContractBean;
import com.synerex.mobile.entity.MoveRecord;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ConfirmDialog;
import com.synerex.mobile.view.WaitDialog;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase.Mode;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase.OnRefreshListener2;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractActivity extends WrapActivity
{

	private RelativeLayout blank_prom_icon_rl;
	private TextView blank_prom_icon_tip, blank_prom_icon_tv;
	/**
	 * Page number of the latest request; pull-up asks for currentpage + 1 and a response for page
	 * 1 replaces the list instead of appending.
	 */
	private int currentpage;
	
	private ContractAdapter adapter;
	/**
	 * Request codes for startActivityForResult; onActivityResult reloads page 1 for either one.
	 */
	private final int ADDCONTRACT = 2;
	private final int CONTRACTDETAIL = 1;
	/**
	 * Rows of newLists whose customer name contains the search text; rebuilt on every text change.
	 */
	private List<ContractBean> queryList;
	private EditText query;
	private PullToRefreshListView listView;
	private ImageButton clearSearch;
	private RelativeLayout query_rl;
	/**
	 * Every contract loaded so far across pages; the long-click handler reads it when no search
	 * text is entered.
	 */
	List<ContractBean> newLists;
	TextView textView;
	private TextView rightBtn;
	/**
	 * Shared wait dialog for list loads; it stays null when none is showing, so overlapping loads
	 * open only one dialog.
	 */
	private WaitDialog waitDlg;
	private String regionId;
	/**
	 * True shows the list for browsing details, false makes a tap return the chosen contract;
	 * defaults to true when the extra is absent.
	 */
	private boolean edit;
	UserLogDao userLogDao;
	UserLog userLog=null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list);
		userLogDao = cta.getUserLogDao(this);
		// 初始化参数
		Intent intent = getIntent();
		if (intent != null)
		{
			// 是否编辑
			edit = intent.getBooleanExtra("edit", true);
		}

		// Nothing is set up unless cached login user data exists, because regionId comes from that
		// cached contact.
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA))
		{
			ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			regionId = contact.getRegionId();
			initComponents();
			// Offline still builds the screen but skips the first load; an empty regionId also
			// skips it and leaves the join-company prompt visible.
			if (!new PhoneState(cta).isConnectedToInternet())
			{
				Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if (!TextUtils.isEmpty(regionId))
					initPullToRefreshListView(listView);
			}
		}
	}

	private void initComponents()
	{
		if (!edit)
		{
			textView.setText("选择合同");
		}
		else
		{
			textView.setText("合同一览");
		}
		query_rl = (RelativeLayout) findViewById(R.id.query_rl);

		listView = (PullToRefreshListView) findViewById(R.id.customs_lv);

		blank_prom_icon_rl = (RelativeLayout) findViewById(R.id.blank_prom_icon_rl);
		blank_prom_icon_tip = (TextView) findViewById(R.id.blank_prom_icon_tip);
		blank_prom_icon_tv = (TextView) findViewById(R.id.blank_prom_icon_tv);

		query = (EditText) findViewById(R.id.query);
		// Without a region the list, search box and add button are hidden, and only the prompt
		// whose button opens OrganCompanyActivity is shown.
		if (TextUtils.isEmpty(regionId))
		{
			blank_prom_icon_rl.setVisibility(View.VISIBLE);
			blank_prom_icon_tv.setVisibility(View.VISIBLE);
			blank_prom_icon_tip.setText(getResources().getString(R.string.blank_join_company_text));

			rightBtn.setVisibility(View.GONE);

			query.setVisibility(View.GONE);
			query_rl.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
		else
		{
			listView.setVisibility(View.VISIBLE);
			blank_prom_icon_rl.setVisibility(View.GONE);

			query_rl.setVisibility(View.VISIBLE);

			newLists = new ArrayList<ContractBean>();
			queryList = new ArrayList<ContractBean>();

			adapter = new ContractAdapter(this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					// In browse mode the tapped contract opens ContractDetailActivity for result;
					// in pick mode it is put on the launching intent and the screen finishes with
					// RESULT_OK.
					if (edit)
					{// 正常一览
						userLog = new UserLog("800016",
								"点击已存在的合同查看详情",
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
								DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), 	"1", null, null, "4");
						userLogDao.saveUserLog(userLog);
						Intent intent = new Intent(ContractActivity.this, ContractDetailActivity.class);
						// The adapter item index is one less than the click position, so the first
						// clickable row maps to item 0.
						intent.putExtra("Contract", adapter.getItem(position - 1));
						startActivityForResult(intent, CONTRACTDETAIL);
					}
					else
					{// 选择一览，返回iD
						userLog = new UserLog("910010",
								"点击选择已存在的合同",
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
								DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), 	"1", null, null, "4");
						userLogDao.saveUserLog(userLog);						
						Intent intent = getIntent();
						intent.putExtra("Contract", adapter.getItem(position - 1));
						setResult(RESULT_OK, intent);
						finish();
					}

				}
			});
			listView.setOnTouchListener(new OnTouchListener()
			{

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Returning false lets the list go on handling the touch for scrolling and
					// clicks after the keyboard is hidden.
					hideSoftInput();
					return false;
				}
			});
			listView.setOnItemLongClickListener(new OnItemLongClickListener()
			{

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Picks the filtered list while search text is present, so the index matches
					// the rows on screen; delete is offered only when the contract's userId equals
					// the logged-in user's id.
					ContractBean contractBean = (query.getText().length() > 0 ? queryList : newLists).get(position - 1);
					if (contractBean.getUserId().equals(
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")))
					{
						if (null != contractBean)
						{
							showDeleteDialog(contractBean.getObjectId());
						}
					}
					return true;
				}

			});

			query.setHint("按客户姓名搜索");
			clearSearch = (ImageButton) findViewById(R.id.search_clear);
			query.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Filtering is a plain substring test; for example, text "Li" keeps "Li Wei"
					// and "Bailin" but drops "Wang".
					queryList.clear();
					for (ContractBean c : newLists)
					{
						if (c.getCustomerName().indexOf(s + "") != -1)
						{
							queryList.add(c);
						}
					}
					adapter.setDataList(queryList);
					// While filtering, pull-to-refresh is disabled so paging can't add rows into
					// the filtered view; clearing the text re-enables both directions and shows
					// newLists again.
					if (s.length() > 0)
					{
						clearSearch.setVisibility(View.VISIBLE);
						listView.setMode(Mode.DISABLED);
					}
					else
					{
						clearSearch.setVisibility(View.INVISIBLE);
						listView.setMode(Mode.BOTH);
						adapter.setDataList(newLists);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}
			});
			clearSearch.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Clearing the text fires onTextChanged, which restores the full list.
					query.getText().clear();

				}
			});
			
			query.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Runs on both gaining and losing focus, so one visit to the box writes two
					// log entries.
					userLog = new UserLog("800014",
							"搜索合同",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), 	"1", null, null, "4");
					userLogDao.saveUserLog(userLog);
				}
			});
		}

		blank_prom_icon_tv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent_createCom = new Intent(ContractActivity.this, OrganCompanyActivity.class);
				intent_createCom.putExtra("goCreate", "goCreate");
				startActivity(intent_createCom);
			}
		});
	}
	//第一次加载数据
	private void addDate()
	{
		getDatas(1, 1);
	}

	/**
	 * Replaces the adapter made in initComponents; the click handlers read the adapter field, so
	 * they use this new one.
	 */
	public void initPullToRefreshListView(PullToRefreshListView rtflv)
	{
		rtflv.setMode(Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));
		adapter = new ContractAdapter(this);
		listView.setAdapter(adapter);
		addDate();
	}

	public void getDatas(int pageIndex, int action)
	{
		if (new PhoneState(this).isConnectedToInternet())
		{ // 检查网络是否可用
			// Stored before sending so onPostExecute, which reads currentpage when the response
			// arrives, knows whether to replace or append.
			currentpage = pageIndex;
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			// The signature is the MD5 of "server" plus the timestamp, Base64-encoded, sent with
			// the Base64 timestamp so the server can rebuild it.
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try
			{
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "ContractSearchService");
				paramJson.put("service_Method", "objectList");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("regionId", regionId);
				int startNum = pageIndex;
				// Sends the page number as startNumber; for example, a pull-up after page 1 sends
				// "2" with pageSize "25".
				paramJson.put("startNumber", String.valueOf(startNum));
				paramJson.put("pageSize", String.valueOf(25));
				new GetDataTask(paramJson).execute();
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Offline, only the refresh spinner is stopped so the list does not stay in its
			// loading state.
			listView.onRefreshComplete();
		}
	}

	class GetDataTask extends AsyncTask<Void, Void, JSONObject>
	{
		private JSONObject mParamJson;
		/**
		 * Contracts parsed from this response; filled on the background thread and read in
		 * onPostExecute.
		 */
		List<ContractBean> lists;

		public GetDataTask(JSONObject paramJson)
		{
			mParamJson = paramJson;
		}

		@Override
		protected void onPreExecute()
		{
			if (waitDlg == null)
			{
				waitDlg = new WaitDialog(ContractActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据,请稍等");
				waitDlg.show();
			}
			super.onPreExecute();
		};

		@Override
		protected JSONObject doInBackground(Void... params)
		{
			try
			{
				JSONObject object = new JSONObject(ReqServer._postJson("http://www.service.example:12544", mParamJson));
				JSONArray mJsonArray = null;
				// A missing objectList or any missing field throws, and the whole response is
				// dropped as null rather than partly used.
				mJsonArray = object.getJSONArray("objectList");
				List<JSONObject> recordList = JsonRpcUtils.resolveJsonArray(mJsonArray);
				lists = new ArrayList<ContractBean>();
				for (JSONObject jsnews : recordList)
				{
					ContractBean c = new ContractBean();
					c.setObjectId(jsnews.getString("objectId"));
					c.setName(jsnews.getString("name"));
					c.setCreateTime(jsnews.getString("createTime"));
					c.setDescribe(jsnews.getString("describe"));
					c.setRemark(jsnews.getString("remark"));
					c.setCustomerName(jsnews.getString("customerName"));
					c.setFileId(jsnews.getString("fileId"));
					c.setUserId(jsnews.getString("userId"));
					c.setUsername(jsnews.getString("username"));
					c.setHeadId(jsnews.getString("headId"));
					c.setNum(jsnews.getString("num"));
					c.setIncome(jsnews.getString("shnum"));
					c.setLeft(jsnews.getString("leftnum"));
					lists.add(c);
				}
				// The raw response is returned so onPostExecute can check its "result" code.
				return object;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result)
		{
			if (waitDlg != null && waitDlg.isShowing())
			{
				waitDlg.close();
				waitDlg = null;
			}
			// The refresh spinner stops on every outcome, including a failed request.
			listView.onRefreshComplete();
			if (result == null)
			{// 连接服务器异常
				lists = null;
			}
			else
			{
				super.onPostExecute(result);
				try
				{
					// "0" marks success; page 1 clears both adapter and newLists, later pages
					// append, and the adapter is finally pointed at the whole of newLists.
					if (result.getString("result").equals("0"))
					{
						if (currentpage == 1)
						{
							adapter.clear();
							newLists.clear();
							adapter.setDataList(lists);
						}
						else
						{
							adapter.addContracts(lists);
						}
						newLists.addAll(lists);
						adapter.setDataList(newLists);
					}
					else
					{
						Toast.makeText(ContractActivity.this, "获取机会列表失败" + result.optString(""),
								Toast.LENGTH_SHORT).show();
					}
					// The blank prompt appears when nothing has been loaded; a failure code on a
					// later page keeps the rows already shown.
					blank_prom_icon_rl.setVisibility(View.GONE);
					if (lists == null || newLists.isEmpty())
					{
						blank_prom_icon_rl.setVisibility(View.VISIBLE);
						blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	class MyOnRefreshListener2 implements OnRefreshListener2<ListView>
	{

		/**
		 * The list passed in is not stored; the callbacks reach the activity's listView through
		 * the outer class.
		 */
		public MyOnRefreshListener2(PullToRefreshListView ptflv)
		{
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			// The last-updated label is set to the time the pull started, with abbreviated date
			// and time.
			String label = DateUtils.formatDateTime(ContractActivity.this.getApplicationContext(),
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// 显示上次更新标签
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			getDatas(1, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			// Loads the next page after the last one requested; the response is appended to
			// newLists.
			getDatas(currentpage + 1, 1);
		}

	}

	public void showDeleteDialog(final String objectId)
	{
		final ConfirmDialog confirmDialog = new ConfirmDialog(ContractActivity.this, "提示", "确认要删除该合同",
				"确认", "取消");
		confirmDialog.show();

		confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface()
		{

			@Override
			public void doConfirm()
			{
				// The confirm button logs the deletion, starts the server call and closes the
				// dialog; cancel only closes it.
				userLog = new UserLog("800017",
						"删除合同",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), 	"1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				new DeleteContractTask(objectId).execute();
				confirmDialog.dismiss();
			}

			@Override
			public void doCancel()
			{
				confirmDialog.cancel();
			}
		});
	}

	private class DeleteContractTask extends AsyncTask<Void, Void, String>
	{

		private List<MoveRecord> lists;
		/**
		 * The task's own dialog, apart from the activity's, so a delete and a list load each show
		 * their own.
		 */
		private WaitDialog waitDlg;
		String objectId;

		public DeleteContractTask(String objectId)
		{
			this.objectId = objectId;
		}

		@Override
		protected void onPreExecute()
		{
			if (waitDlg == null)
			{
				waitDlg = new WaitDialog(ContractActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据");
				waitDlg.show();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0)
		{

			try
			{
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "ContractService");
				paramJson.put("service_Method", "delete");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("objectId", objectId);

				JSONObject result = new JSONObject(ReqServer._postJson("http://www.service.example:12544", paramJson));
				// A non-"0" result is logged with the full server response before being returned
				// to onPostExecute.
				if(!"0".equals(result.getString("result"))){
					userLog = new UserLog("800017",
							"删除合同",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), 	"0", "删除合同失败", result.toString(), "4");
					userLogDao.saveUserLog(userLog);
				}
				return result.getString("result");
			}
			catch (JSONException e)
			{
				// A bad or unparsable response is logged as a failed delete; other exceptions only
				// print, and both return null.
				userLog = new UserLog("800017",
						"删除合同",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), 	"0", "删除合同失败", "JSONException", "4");
				userLogDao.saveUserLog(userLog);
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (waitDlg.isShowing())
			{
				waitDlg.close();
			}

			// Null means the request or parsing failed, and only a log line is written; "0" shows
			// success and reloads page 1 so the deleted row goes away.
			if (result == null)
			{// 连接服务器异常,删除失败
				Log.v("TAG", "==_______result is null");
			}
			else if("0".equals(result))
			{
				Toast.makeText(ContractActivity.this, "删除合同成功", Toast.LENGTH_SHORT).show();
				getDatas(1, 1);
			}else {
				Toast.makeText(ContractActivity.this, "删除合同失败", Toast.LENGTH_SHORT).show();
				Log.v("TAG", "==_______result is " + result);
			}
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput()
	{
		// Hides the keyboard only when the window is not already set to keep it hidden and some
		// view has focus, as the focused view's window token is needed.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
		{
			if (getCurrentFocus() != null)
			{
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as pressing back in the child screen, leave the list
		// as it is.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case CONTRACTDETAIL:
			case ADDCONTRACT:
				getDatas(1, 1);
				break;
			}
		}
	}

	@Override
	protected void initTopMenu()
	{
		super.initTopMenu();
		// Both title areas are emptied before new buttons are added, so only this screen's buttons
		// show.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		// textView and rightBtn are assigned here and used by initComponents to set the title and
		// to hide the add button when there is no region.
		textView = (TextView) findViewById(R.id.title_maintitle);

		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		rightBtn = addRightButton();

		rightBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				userLog = new UserLog("800015",
						"点右上角新建合同",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), 	"1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				Intent intent = new Intent(ContractActivity.this, AddContractActivity.class);
				startActivityForResult(intent, ADDCONTRACT);
			}
		});

	}

	@Override
	public TextView addRightButton()
	{
		// Reuses the base class's tv_finish view as the add-contract button.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("新增合同");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	@Override
	public Button addLeftButton()
	{
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		// Only the left padding is converted from dp; the other sides are raw pixels.
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

}
