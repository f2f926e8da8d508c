/*
 * Shows a paged, pull-to-refresh list of records fetched as JSON from ReceiveSearchService, with
 * two tabs (type "1" and "2"), a customer-name search box, long-press deletion of the user's own
 * records, and a create flow that starts from picking a contract. onCreate sizes the title and
 * reads the cached login user's regionId. It then calls findView and, when online with a region,
 * initPullToRefreshListView, which builds the adapter and loads page 1. getDatas builds a signed
 * request and runs GetDataTask, whose onPostExecute fills the adapter from the shared fields type,
 * currentpage and gatheringMoneyList. Several actions also write a UserLog through userLogDao.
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
import android.util.DisplayMetrics;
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
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.GatherMoneyAdapter;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.ContractBean;
import com.synerex.mobile.entity.GatheringMoney;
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

/**
 * The list is shown only when a cached login user with a non-empty regionId exists; without a
 * region, a join-company prompt replaces the list.
 */
public class GatheringmoneyActivity extends WrapActivity {
	/** 上啦加载更多、下拉刷新 **/
	private PullToRefreshListView listview;
	/**
	 * Records loaded across pages; the search filter reads it, and clearing the search puts it
	 * back in the adapter.
	 */
	private List<GatheringMoney> gatheringMoneyList;
	/**
	 * Filtered subset, rebuilt from gatheringMoneyList on every text change of the search box.
	 */
	private List<GatheringMoney> queryList;
	private TextView blank_prom_icon_tip;
	private TextView blank_prom_icon_tv;
	private RelativeLayout blank_prom_icon_rl;
	/** 搜索框控件 **/
	private EditText query;
	/** 清除按钮控件 **/
	private ImageButton clearSearch;
	/** 地区ID **/
	private String regionId;
	/** 标题分类 **/
	private TextView title_left;
	private TextView title_right;
	/**
	 * "1" when the left tab is selected, "2" for the right tab; it is sent as the request's "type"
	 * and passed on to the detail screen.
	 */
	private String type = "1";
	/**
	 * Page index of the latest request; onPostExecute replaces the adapter data when it is 1 and
	 * appends otherwise, and pull-up adds one to it.
	 */
	private int currentpage;
	/**
	 * Stays null until initPullToRefreshListView runs, which is why the search watcher checks it
	 * before use.
	 */
	private GatherMoneyAdapter adapter;
	/** 加载数据时的等待框 **/
	private WaitDialog waitDlg;
	/**
	 * The "new plan" button made in initTopMenu; findView hides it when the user has no region.
	 */
	TextView rightBtn;
	private RelativeLayout query_rl;
	protected LinearLayout title;
	protected TextView tv;
	UserLogDao userLogDao;
	/**
	 * Holds the most recently built log entry; each logged action overwrites it before saving.
	 */
	UserLog userLog = null;
	/** 启动跳转页面 **/
	private final static int JUMP_SELECT = 10;
	/**
	 * Request codes checked in onActivityResult: a contract pick leads on to the create screen,
	 * while returning from create or detail reloads page 1.
	 */
	private final static int JUMP_CREATE = 11;
	private final static int JUMP_DETAIL = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gathering_money);
		// userLogDao must be set before findView, because the listeners registered there save log
		// entries through it.
		userLogDao = cta.getUserLogDao(this);
		init();
		// Nothing past the title is set up unless a login user has been cached.
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			ContactPeople contact = (ContactPeople) Util.webUtil
					.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			regionId = contact.getRegionId();
			// findView must run before the list is loaded, since it assigns listview and creates
			// gatheringMoneyList for the adapter.
			findView();
			if (NetUtils.hasNetwork(this)) {
				// With an empty region, findView has already shown the join-company prompt, so no
				// load is started.
				if (!TextUtils.isEmpty(regionId)) {
					initPullToRefreshListView(listview);
				}
			} else {
				Toast.makeText(this, "请检查网络连接状况！ ", 1000).show();
			}
		}
	}

	/**
	 * Every branch gives the title the full width and one thirteenth of the screen height with
	 * weight 0; for example, a 1280-pixel-tall screen gets a 98-pixel title.
	 */
	public void init() {
		title = (LinearLayout) findViewById(R.id.basetitle);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (width == 640) {
			title.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					height / 13, 0));

		} else if (width == 540) {
			title.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					height / 13, 0));

		} else if (width == 480) {
			title.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					height / 13, 0));

		} else if (width == 320) {
			title.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					height / 13, 0));

		} else if (width == 240) {
			title.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					height / 13, 0));

		} else {

			title.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					height / 13, 0));

		}
	}

	private void findView() {
		query_rl = (RelativeLayout) findViewById(R.id.query_rl);
		title_left = (TextView) findViewById(R.id.top_left);
		title_right = (TextView) findViewById(R.id.top_right);
		title_right.setVisibility(View.VISIBLE);
		title_left.setBackgroundResource(R.drawable.shenpi_left_shape_select);
		title_right.setBackgroundResource(R.drawable.shenpi_right_shape);
		title_left.setText("我的记录");
		title_right.setText("我收到的");
		title_left.setTextColor(getResources().getColor(R.color.white));
		title_right.setTextColor(getResources().getColor(R.color.bg_up));
		// Each tab gets half of centerTitle's width and three quarters of the title height; a
		// 98-pixel title gives 73-pixel tabs.
		title_left.setLayoutParams(new LinearLayout.LayoutParams(
				centerTitle.getLayoutParams().width / 2, title
						.getLayoutParams().height * 3 / 4));
		title_right.setLayoutParams(new LinearLayout.LayoutParams(
				centerTitle.getLayoutParams().width / 2, title
						.getLayoutParams().height * 3 / 4));
		listview = (PullToRefreshListView) this
				.findViewById(R.id.chance_listview);
		blank_prom_icon_rl = (RelativeLayout) findViewById(R.id.blank_prom_icon_rl);
		blank_prom_icon_tip = (TextView) findViewById(R.id.blank_prom_icon_tip);
		blank_prom_icon_tv = (TextView) findViewById(R.id.blank_prom_icon_tv);
		// This link is visible only in the no-region case; it opens OrganCompanyActivity with the
		// "goCreate" extra.
		blank_prom_icon_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_createCom = new Intent(
						GatheringmoneyActivity.this,
						OrganCompanyActivity.class);
				intent_createCom.putExtra("goCreate", "goCreate");
				startActivity(intent_createCom);
			}
		});
		// With no region, the prompt replaces the search bar, the list and the new-plan button.
		if (TextUtils.isEmpty(regionId)) {
			blank_prom_icon_rl.setVisibility(View.VISIBLE);
			blank_prom_icon_tv.setVisibility(View.VISIBLE);
			blank_prom_icon_tip.setText(getResources().getString(
					R.string.blank_join_company_text));
			rightBtn.setVisibility(View.GONE);
			query_rl.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
		} else {
			listview.setVisibility(View.VISIBLE);
			blank_prom_icon_rl.setVisibility(View.GONE);
			query_rl.setVisibility(View.VISIBLE);
			gatheringMoneyList = new ArrayList<GatheringMoney>();
			queryList = new ArrayList<GatheringMoney>();
			if (!TextUtils.isEmpty(regionId)) {
				query = (EditText) findViewById(R.id.query);
				query.setHint("按客户姓名搜索");
				clearSearch = (ImageButton) findViewById(R.id.search_clear);
				// 当输入框开始输入的时候，右边清除控件出现
				query.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// A record matches when its customer name contains the typed text
						// anywhere, compared case-sensitively; typing "Li" keeps "Li Wei" and
						// "Ali".
						queryList.clear();
						for (GatheringMoney c : gatheringMoneyList) {
							if (c.getCustomerName().indexOf(s + "") != -1) {
								queryList.add(c);
							}
						}
						if (adapter != null) {
							adapter.setDataList(queryList);
						}
						// While a filter is active, pulling is disabled so that no page load mixes
						// into the filtered view; emptying the box restores both pull directions
						// and the full list.
						if (s.length() > 0) {// 判断长度为0的时候让清除控件消失
							clearSearch.setVisibility(View.VISIBLE);
							listview.setMode(PullToRefreshBase.Mode.DISABLED);
						} else {
							clearSearch.setVisibility(View.INVISIBLE);
							listview.setMode(PullToRefreshBase.Mode.BOTH);
							if (adapter != null) {
								adapter.setDataList(gatheringMoneyList);
							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				// hasFocus is not checked, so an entry is saved both when the box gains focus and
				// when it loses it.
				query.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						userLog = new UserLog(
								"900002",
								"搜索收款记录",
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_USERNAME, ""), DateUtil
										.getCurrentDateTime(),
								DateUtil.getCurrentDateTime(), "1", null, null,
								"4");
						userLogDao.saveUserLog(userLog);
					}
				});
				// 设置清除按钮的行为
				clearSearch.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing the text fires onTextChanged with an empty string, which
						// restores the full list and pull modes.
						query.getText().clear();
					}
				});
				// Returning false lets the list still scroll and take clicks after the keyboard is
				// hidden.
				listview.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						hideSoftInput();
						return false;
					}
				});
				listview.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Data rows start at list position 1, so the adapter index is position -
						// 1.
						final GatheringMoney gatheringMoney = adapter.lists
								.get(position - 1);
						// Only records whose userId equals the logged-in user ID open the delete
						// dialog; on other records the long press does nothing.
						if (gatheringMoney
								.getUserId()
								.equals(cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, "")))
							if (gatheringMoney != null) {
								showDeleteDialog(gatheringMoney.getObjectId());
							}
						// Returning true consumes the long press so the item click does not also
						// fire.
						return true;
					}

				});
			}
		}
		gatheringMoneyList = new ArrayList<GatheringMoney>();
		title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching tabs changes the type sent to the server and reloads from page 1.
				type = "1";
				setCenterTitleState(true);
				getDatas(1, 1);

				userLog = new UserLog("900004", "点击未全额收款",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
						"1", null, null, "4");
				userLogDao.saveUserLog(userLog);
			}
		});
		title_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "2";
				setCenterTitleState(false);
				getDatas(1, 1);

				userLog = new UserLog("900006", "点击已全额收款",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
						"1", null, null, "4");
				userLogDao.saveUserLog(userLog);
			}
		});
	}

	/**
	 * 删除回款计划
	 */
	public void showDeleteDialog(final String objectId) {
		final ConfirmDialog confirmDialog = new ConfirmDialog(
				GatheringmoneyActivity.this, "提示", "确认要删除该合同", "确认", "取消");
		confirmDialog.show();
		confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				// Deletion runs in the background; on a "0" result the task reloads page 1 itself.
				new DeleteGatheringTask(objectId).execute();
				confirmDialog.dismiss();
			}

			@Override
			public void doCancel() {
				confirmDialog.cancel();
			}
		});
	}

	/** 加载第一页数据 **/
	private void addDate() {
		getDatas(1, 1);
	}

	/**
	 * 下拉刷新 、上啦加载更多
	 * 
	 * @param rtflv
	 */
	public void initPullToRefreshListView(PullToRefreshListView rtflv) {
		// BOTH enables pull-down, which reloads page 1, and pull-up, which requests the next page;
		// both go through MyOnRefreshListener2.
		rtflv.setMode(Mode.BOTH);
		// 设置下拉刷新/上拉加载更多的监听事件
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));
		// 创建适配器
		adapter = new GatherMoneyAdapter(GatheringmoneyActivity.this,
				gatheringMoneyList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(clickItem);
		addDate();
	}

	/**
	 * ListView点击事件
	 */
	private OnItemClickListener clickItem = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions beyond the data, and position 0, are ignored; a valid row opens the detail
			// screen with the record and the current tab type.
			if (position > adapter.lists.size()) {
				return;
			} else {
				if (position > 0) {
					GatheringMoney gatherMoney = adapter.lists
							.get(position - 1);
					Intent intent = new Intent(GatheringmoneyActivity.this,
							GatheringmoneyDetailActivity.class);
					intent.putExtra("GatheringMoney", gatherMoney);
					intent.putExtra("type", type);
					startActivityForResult(intent, JUMP_DETAIL);
				}
			}
		}
	};

	private void hideSoftInput() {
		// The focused view's window token is needed to hide the keyboard, so the call is skipped
		// when nothing has focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * true styles the left tab as selected; false styles the right one.
	 */
	private void setCenterTitleState(boolean state) {
		if (state) {
			title_left.setBackgroundResource(R.drawable.shenpi_left_shape_select);
			title_right.setBackgroundResource(R.drawable.shenpi_right_shape);
			title_left.setTextColor(getResources().getColor(R.color.white));
		    title_right.setTextColor(getResources().getColor(R.color.bg_up));
		} else {
			title_left.setBackgroundResource(R.drawable.shenpi_left_shape);
			title_right.setBackgroundResource(R.drawable.shenpi_right_shape_select);
			title_left.setTextColor(getResources().getColor(R.color.bg_up));
		    title_right.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// The containers filled by the superclass are emptied so that only this screen's back and
		// new-plan buttons remain.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		tv = (TextView) findViewById(R.id.title_maintitle);
		tv.setText("回款一览");
		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				finish();
			}
		});
		rightBtn = addRightButton();
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GatheringmoneyActivity.this,
						ContractActivity.class);
				// The contract screen is opened for selection only; the chosen contract comes back
				// under JUMP_SELECT.
				intent.putExtra("edit", false);
				startActivityForResult(intent, JUMP_SELECT);
			}
		});
	}

	@Override
	public TextView addRightButton() {
		TextView newPlanBtn = new TextView(this);
		newPlanBtn.setText("新建回款计划");
		newPlanBtn.setTextColor(getResources().getColor(R.color.white));
		rightTitle.addView(newPlanBtn);
		newPlanBtn.setGravity(Gravity.RIGHT);
		return newPlanBtn;
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		// The left padding is 10dp converted to pixels; the other three sides are raw pixel
		// values.
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	/**
	 * 获取数据
	 */
	public void getDatas(int pageIndex, int action) {
		// Set before the network check, so a pull-up made while offline still moves the page
		// counter forward.
		currentpage = pageIndex;
		// Offline, only the refresh animation is stopped, and the current list stays as it is.
		if (!new PhoneState(this).isConnectedToInternet()) {
			listview.onRefreshComplete();
		} else {
			// The timestamp is sent Base64-encoded, and sign is the Base64 of the MD5 of "server"
			// plus the same timestamp string.
			String formatTimestamp = Util.formatTimeString();/** 调用Base64加密会使用 **/
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());/** 调用md5加密 **/
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);/** 调用base64加密 **/
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);// 当前时间
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "ReceiveSearchService");
				paramJson.put("service_Method", "objectList");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("regionId", regionId);
				paramJson.put("type", type);
				// The page index itself goes out as startNumber, next to a page size of 25; the
				// second pull-up page sends "2".
				int startNum = pageIndex;
				paramJson.put("startNumber", String.valueOf(startNum));
				paramJson.put("pageSize", String.valueOf(25));
				new GetDataTask(paramJson).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class MyOnRefreshListener2 implements
			OnRefreshListener2<ListView> {
		public MyOnRefreshListener2(final PullToRefreshListView ptflv) {
		};

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// The pull-down header shows the current date and time as its last-updated label.
			String label = DateUtils.formatDateTime(
					getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// 更新刷新时间
			refreshView.getLoadingLayoutProxy()
					.setLastUpdatedLabel(label);
			getDatas(1, 1);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pull-up asks for the page after the last one requested.
			currentpage++;
			getDatas(currentpage, 1);
		}
	}

	class GetDataTask extends
			AsyncTask<Void, Void, JSONObject> {
		private JSONObject mParamJson;
		/**
		 * Records parsed in the background thread and handed to onPostExecute.
		 */
		private List<GatheringMoney> lists;

		public GetDataTask(JSONObject paramJson) {
			mParamJson = paramJson;
		}

		@Override
		protected void onPreExecute() {
			// The wait dialog is shared with the activity and is created only when none is open,
			// so overlapping loads reuse a single dialog.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(GatheringmoneyActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据,请稍等");
				waitDlg.show();
			}
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// Each element of "objectList" becomes one GatheringMoney; a missing field throws
				// JSONException, which ends the task with a null result.
				JSONObject object = new JSONObject(ReqServer._postJson(
						"http://www.appserver.example:12544", mParamJson));
				JSONArray jsonArray = object.getJSONArray("objectList");
				List<JSONObject> summaryJsonList = JsonRpcUtils
						.resolveJsonArray(jsonArray);
				lists = new ArrayList<GatheringMoney>();
				if (summaryJsonList != null && !summaryJsonList.isEmpty()) {
					for (JSONObject obj : summaryJsonList) {
						GatheringMoney ce = new GatheringMoney();
						ce.setObjectId(obj.getString("objectId"));
						ce.setName(obj.getString("name"));
						ce.setUserId(obj.getString("userId"));
						ce.setUsername(obj.getString("username"));
						ce.setHeadId(obj.getString("headId"));
						ce.setCustomerName(obj.getString("customerName"));
						ce.setContractName(obj.getString("contractName"));
						ce.setNum(obj.getString("num"));
						ce.setCreateTime(obj.getString("createTime"));
						ce.setStatus(obj.getString("status"));
						lists.add(ce);
					}
					// The response object is returned whether or not it held any records; lists is
					// then empty but not null.
					return object;
				}
				return object;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// null tells onPostExecute that the request or the parsing failed.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
				// The field is cleared so that the next load creates a fresh dialog.
				waitDlg = null;
			}
			// The refresh animation is stopped in every outcome, including failure.
			listview.onRefreshComplete();

			if (result == null) {
				lists = null;
			} else {
				super.onPostExecute(result);
				try {
					boolean data_is_empty = false;
					// Only a "result" of "0" changes the data: page 1 clears the adapter, later
					// pages append to it, and then the fetched records are appended to
					// gatheringMoneyList, which becomes the adapter data.
					if (result.getString("result").equals("0")) {
						if (currentpage == 1) {
							adapter.clear();
							adapter.setDataList(lists);
						} else {
							adapter.addGatherMoneys(lists);
						}
						gatheringMoneyList.addAll(lists);
						adapter.setDataList(gatheringMoneyList);
					}
					// The empty-data prompt appears whenever gatheringMoneyList holds nothing,
					// including after a non-"0" result on an empty list.
					blank_prom_icon_rl.setVisibility(View.GONE);
					if (lists == null || gatheringMoneyList.isEmpty()) {
						data_is_empty = true;
					}
					if (data_is_empty) {
						blank_prom_icon_rl.setVisibility(View.VISIBLE);
						blank_prom_icon_tip.setText(getResources().getString(
								R.string.blank_resource_text));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	private class DeleteGatheringTask extends
			AsyncTask<Void, Void, String> {
		/**
		 * Its own dialog field, separate from the activity's; because each task is new, it is
		 * always null here, so the dialog is always shown.
		 */
		private WaitDialog waitDlg;
		private List<MoveRecord> lists;
		String objectId;

		public DeleteGatheringTask(String objectId) {
			this.objectId = objectId;
		}

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(GatheringmoneyActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据");
				waitDlg.show();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String formatTimestamp = Util.formatTimeString();/** 调用Base64加密会使用 **/
				String formatTimestamp_base64 = Base64Utils
						.encode(formatTimestamp.getBytes());/** 调用md5加密 **/
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);/** 调用base64加密 **/
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);// 当前时间
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "ReceiveService");
				paramJson.put("service_Method", "delete");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("objectId", objectId);

				JSONObject result = new JSONObject(ReqServer._postJson(
						"http://www.appserver.example:12544", paramJson));
				// Both branches return the server's "result" string unchanged.
				return !"0".equals(result.getString("result")) ? result
						.getString("result") : result.getString("result");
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
			} else {
				// "0" means success: a toast is shown and page 1 is reloaded. Any other code shows
				// a failure toast and is logged.
				if ("0".equals(result)) {
					Toast.makeText(GatheringmoneyActivity.this, "删除收款计划成功",
							Toast.LENGTH_SHORT).show();
					getDatas(1, 1);
				} else {
					Toast.makeText(GatheringmoneyActivity.this, "删除收款计划失败",
							Toast.LENGTH_SHORT).show();
					Log.v("TAG", "==_______result is " + result);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data or without RESULT_OK are ignored, and that includes returns from
		// the create and detail screens.
		if (data != null && resultCode == RESULT_OK) {
			switch (requestCode) {
			case JUMP_SELECT:
				// A chosen contract is logged, then passed to NewGatheringmoneyActivity, which
				// returns under JUMP_CREATE.
				ContractBean contract = (ContractBean) data
						.getSerializableExtra("Contract");
				if (contract != null) {
					userLog = new UserLog("900003", "点击新建回款计划",
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(), "1", null,
							null, "4");
					userLogDao.saveUserLog(userLog);
					Intent intent = new Intent(GatheringmoneyActivity.this,
							NewGatheringmoneyActivity.class);
					intent.putExtra("Contract", contract);
					startActivityForResult(intent, JUMP_CREATE);
				}
				break;
			case JUMP_CREATE:
				// Coming back from the create or detail screen reloads the current tab from page
				// 1.
				getDatas(1, 1);
				break;
			case JUMP_DETAIL:
				getDatas(1, 1);
				break;
			}
		}
	}

}
