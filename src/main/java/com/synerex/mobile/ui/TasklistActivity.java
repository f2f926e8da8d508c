/*
 * Shows a paged, pull-to-refresh list of the signed-in user's tasks, filtered by a task type
 * chosen from a title popup or from a done/to-do toggle, and lets the user open a task, create
 * one, or, when started with a non-empty "whichTask" extra, pick one and return it to the caller.
 * onCreate builds the views and ends in addDate, which loads page 1. Every filter change, refresh
 * and successful child activity calls getDatas, which signs a request and runs GetDataTask. The
 * background step parses the reply into newTasksList. onPostExecute then records the page number
 * for the current taskType and either replaces or appends the adapter's rows. taskType and the
 * per-type page counters are the shared state that decides how each reply is applied.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.TasklistAdapter;
import com.synerex.mobile.adapter.TasklistAdapter.OnItemClick;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonUtils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.TitlePopup;
import com.synerex.mobile.view.TitlePopup.OnItemOnClickListener;
import com.synerex.mobile.view.WaitDialog;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase.Mode;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase.OnRefreshListener2;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TasklistActivity extends WrapActivity {
	private PullToRefreshListView listView;
	private TasklistAdapter myAdapter;
	/**
	 * Filled by GetDataTask.doInBackground on a worker thread and read, then dropped, by
	 * onPostExecute on the UI thread; it only ever holds the latest page of tasks, never the whole
	 * list.
	 */
	private List<Task> newTasksList;
	private TextView textView; // 中间标题
	private ImageView task_water;
	private TextView task_line_ver;
	// 各种任务的页码
	private int currentpage, currentpage_respons, currentpage_takeparts,
			currentpage_create, currentpage_shouchang, currentpage_finish,
			currentpage_notfinish;

	private TitlePopup titlePopup;
	private ImageView title_maintitle_drop_iv;

	private View activityView;
	Button button_type;
	protected LinearLayout centerTitle;
	AppContext cta;
	private TextView title_left;
	private TextView title_right;

	/**
	 * Created once in addDate during initialisation; onPostExecute calls isShowing on it without a
	 * null check, so it must exist before the first reply arrives.
	 */
	private WaitDialog waitDlg;

	private String taskType = "0"; // 任务类型 0-全部，1-任务负责人，2-任务参与人，3-任务创建人
									// 4-任务收藏人，5-完成，6-未完成

	private final int REQUESTCODE_NEWTASK_JUMP = 2;
	/**
	 * Both request codes lead onActivityResult to reload page 1 when the child finishes with
	 * RESULT_OK.
	 */
	private final int REQUESTCODE_TASKDETAIL_JUMP = 3;
	/**
	 * Reused by every click handler: each click overwrites it with a new entry and saves it
	 * through userLogDao at once.
	 */
	UserLog userLog = null;
	UserLogDao userLogDao;

	
	/**
	 * Turns the two halves of the centre title into a done/to-do toggle. Each half gets half of
	 * centerTitle's layout width and three quarters of title's height, so a 300 by 48 title gives
	 * two 150 by 36 halves. centerTitle must already be assigned, since its layout params are read
	 * here.
	 */
	public void updateTitle() {
		title_left = (TextView) findViewById(R.id.top_left);
		title_right = (TextView) findViewById(R.id.top_right);
		title_right.setVisibility(View.VISIBLE);
		title_left.setBackgroundResource(R.drawable.shenpi_left_shape);
		title_right.setBackgroundResource(R.drawable.shenpi_right_shape_select);
		title_left.setText("完成");
		title_right.setText("待办");
		title_left.setTextColor(getResources().getColor(R.color.bg_up));
		title_right.setTextColor(getResources().getColor(R.color.white));
		title_left.setLayoutParams(new LinearLayout.LayoutParams(centerTitle
				.getLayoutParams().width / 2, title.getLayoutParams().height * 3 / 4));
		title_right.setLayoutParams(new LinearLayout.LayoutParams(centerTitle
				.getLayoutParams().width / 2, title.getLayoutParams().height * 3 / 4));
		title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Highlights the done half and switches to type "5". An existing adapter is
				// emptied at once so the previous filter's rows disappear while the request runs.
				setCenterTitleState(true);
				taskType = "5";
				if (myAdapter == null) {
					myAdapter = new TasklistAdapter(TasklistActivity.this);
					waitDlg.show();
				}else {
					myAdapter.clear();
					myAdapter.notifyDataSetChanged();
				}
				// Requesting page 1 makes onPostExecute set currentpage_finish to 1, which clears
				// the adapter before the new rows are added.
				getDatas(1);
				userLog = new UserLog("700002", "点完成",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(
								cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(), "1", null,null,"4");
				// The log entry is saved right after the request starts and does not wait for its
				// reply.
				userLogDao.saveUserLog(userLog);
			}
		});
		title_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the done handler, but uses type "6" and the to-do highlight.
				setCenterTitleState(false);
				taskType = "6";
				if (myAdapter == null) {
					myAdapter = new TasklistAdapter(TasklistActivity.this);
					waitDlg.show();
				}else {
					myAdapter.clear();
					myAdapter.notifyDataSetChanged();
				}
				getDatas(1);
				userLog = new UserLog("700003", "点待办",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(
								cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(), "1", null,null,"4");
				userLogDao.saveUserLog(userLog);
			}
		});
	}

	
	/**
	 * 完成和待办的背景色和文字颜色
	 * 
	 * @Method setCenterTitleState
	 * @param state
	 *            true 为完成
	 */
	private void setCenterTitleState(boolean state) {
		// One half always gets the _select background with white text and the other gets the plain
		// shape with bg_up text, so the pair reads as a two-way switch.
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

	/**
	 * 
	 * <p>
	 * Description: 获取数据
	 * </p>
	 */
	public void getDatas(int pageIndex) {
		// With no connection no request is sent. With a connection the request is signed from
		// today's local date: the timestamp is the Base64 of the yyyyMMdd bytes, and the sign is
		// the Base64 of the MD5 string of "server" plus that same date, so both fields come from
		// one Date.
		PhoneState ps = new PhoneState(this);
		if (ps.isConnectedToInternet()) {
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "TaskSearchService");
				paramJson.put("service_Method", "taskList");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("type", taskType);
				// Carries the page index as passed in, with a fixed page size of 25; onPostExecute
				// reads this value back to learn which page arrived.
				paramJson.put("startNumber", String.valueOf(pageIndex));
				paramJson.put("pageSize", String.valueOf(25));
				new GetDataTask(paramJson).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// 无网络，提示框消失
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			listView.onRefreshComplete();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityView = getLayoutInflater().inflate(R.layout.tasklist, null);
		setContentView(activityView);
		cta = (AppContext) getApplicationContext();
		// Fetched before initComponents, whose click handlers save log entries through it.
		userLogDao = cta.getUserLogDao(this);
		initComponents();
		// Only a warning: initComponents has already run, so the first load was attempted and
		// getDatas took its offline branch.
		if (!CommonUtils.isNetWorkConnected(TasklistActivity.this)) {
			Toast.makeText(TasklistActivity.this, R.string.the_current_network, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The order matters: initTop assigns listView, and only after it may initPullToRefreshListView
	 * receive listView; with the two calls swapped it would receive null.
	 */
	private void initComponents() {
		task_water = (ImageView) findViewById(R.id.task_water);
		task_line_ver = (TextView) findViewById(R.id.task_line_ver);
		updateTitle();
		initTop();
		initPullToRefreshListView(listView);
	}

	/**
	 * 组件、数据初始化
	 * 
	 * @param rtflv
	 */
	public void initPullToRefreshListView(PullToRefreshListView rtflv) {
		// Set a listener to be invoked when the list should be refreshed.
		rtflv.setMode(Mode.BOTH);
		// Mode.BOTH enables both gestures: pulling down reloads page 1, and pulling up loads the
		// next page of the current type.
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));
		myAdapter = new TasklistAdapter(this);
		myAdapter.setOnItemClickListener(new OnItemClick() {

			@Override
			public void onItemClick(int position) {
				// In picker mode the tapped task is returned to the caller as the Serializable
				// "task" extra with RESULT_OK, and the activity closes instead of opening the
				// detail screen.
				if (!TextUtils.isEmpty(getIntent().getStringExtra("whichTask"))) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					Task task = myAdapter.getItem(position);
					bundle.putSerializable("task", task);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					TasklistActivity.this.finish();
				} else {
					Intent intent = new Intent(TasklistActivity.this,
							TaskDetailActivity.class);
					Bundle bundle = new Bundle();
					Task task = myAdapter.getItem(position);
					bundle.putSerializable("task", task);
					intent.putExtras(bundle);
					// Opened for a result so that a RESULT_OK from the detail screen reloads page
					// 1.
					startActivityForResult(intent, REQUESTCODE_TASKDETAIL_JUMP);
				}

			}

		});

		// The adapter is attached before addDate starts the first load, so the first reply has a
		// list to fill.
		listView.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
		addDate();
	}

	private void initTop() {
		listView = (PullToRefreshListView) findViewById(R.id.task_listview);

	}

	/**
	 * Creates the wait dialog only on the first call, shows it with the loading text, then
	 * requests page 1 for the current taskType.
	 */
	private void addDate() {
		if (null == waitDlg) {
			waitDlg = new WaitDialog(this);
			waitDlg.setStyle(1);
		}
		waitDlg.setText("正在加载数据，请稍等");
		waitDlg.show();
		getDatas(1);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void setImageByOriginalSize(View view, int imgId, ViewGroup layout) {
		// The view's size is the drawable's intrinsic size divided by 1.2, truncated to int; a 120
		// by 60 drawable gives 100 by 50.
		Drawable drawable = getResources().getDrawable(imgId);
		view.setBackgroundDrawable(drawable);
		// 获得原始尺寸
		int dipWidth = (int) (drawable.getIntrinsicWidth() / 1.2);
		int dipHeight = (int) (drawable.getIntrinsicHeight() / 1.2);

		// The LayoutParams class is chosen to match the given parent layout's type; any other
		// parent gets plain ViewGroup params.
		if (layout instanceof RelativeLayout) {
			view.setLayoutParams(new RelativeLayout.LayoutParams(dipWidth,
					dipHeight));
		} else if (layout instanceof LinearLayout) {

			view.setLayoutParams(new LinearLayout.LayoutParams(dipWidth,
					dipHeight));
		} else if (layout instanceof FrameLayout) {

			view.setLayoutParams(new FrameLayout.LayoutParams(dipWidth,
					dipHeight));
		} else {
			view.setLayoutParams(new ViewGroup.LayoutParams(dipWidth, dipHeight));
		}

	}

	/**
	 * Clears the inherited side areas and looks up centerTitle before updateTitle(String) reads it
	 * and attaches the popup listener to it.
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		this.leftTitle.removeAllViews();
		this.rightTitle.removeAllViews();

		centerTitle = (LinearLayout) findViewById(R.id.basecenter_title);
		updateTitle("任务");

	}

	/**
	 * Builds the "任务" header. Popup positions 0 to 4 map to taskType "0" to "4", in the order the
	 * actions are added. Each choice saves a log entry, sets taskType and renames the title. The
	 * back button finishes the activity, and outside picker mode a create button is added.
	 */
	public void updateTitle(String titlename) {

		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		title_maintitle_drop_iv = (ImageView) findViewById(R.id.title_maintitle_drop_iv);
		title_maintitle_drop_iv.setVisibility(View.VISIBLE);
		textView = (TextView) findViewById(R.id.title_maintitle);
		textView.setText(titlename);
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction("我的任务");
		titlePopup.addAction("我负责的");
		titlePopup.addAction("我参与的");
		titlePopup.addAction("我发起的");
		titlePopup.addAction("我收藏的");
		titlePopup.setItemOnClickListener(new OnItemOnClickListener() {
			@Override
			public void onItemClick(String item, int position) {
				switch (position) {
				case 0:// 全部
					userLog = new UserLog("700005", "点击我的任务",
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(), "1", null,null,"4");
					userLogDao.saveUserLog(userLog);
					taskType = "0";
					textView.setText(getResources().getString(R.string.all_task));
					break;
				case 1://提醒我负责的
					userLog = new UserLog("700006", "点击我负责的",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
							DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(), "1", null,null,"4");
					userLogDao.saveUserLog(userLog);
					taskType = "1";
					textView.setText(getResources().getString(R.string.response_task));
					break;
				case 2://提醒我参与的
					userLog = new UserLog("700007", "点击我参与的",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null,null,"4");
					userLogDao.saveUserLog(userLog);
					taskType = "2";
					textView.setText(getResources().getString(R.string.takepart_task));
					break;
				case 3://提醒我创建的
					userLog = new UserLog("700008", "点击我发起的",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null,null,"4");
					userLogDao.saveUserLog(userLog);
					taskType = "3";
					textView.setText(getResources().getString(R.string.create_task));
					break;
				case 4://提醒我收藏的
					userLog = new UserLog("700009", "点击我收藏的",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null,null,"4");
					userLogDao.saveUserLog(userLog);
					taskType = "4";
					textView.setText(getResources().getString(R.string.takepart_collect));
					break;
				case 5:// 周月日
					userLog = new UserLog("700010", "点击周月日",
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(), "1", null,null,"4");
					userLogDao.saveUserLog(userLog);
					break;
				}
				// Runs after the switch for any position, so even reselecting the current filter
				// reloads page 1, and a successful reply replaces the list.
				getDatas(1);
			}
		});

		centerTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				titlePopup.show(v);
			}
		});

		Button leftbtn = addLeftButton();
		leftbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The create button appears only when there is no "whichTask" extra, so picker mode cannot
		// start a new task.
		if (TextUtils.isEmpty(getIntent().getStringExtra("whichTask"))) {
			TextView rightbtn = addRightButton();
			rightbtn.setText("创建");
			rightbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					userLog = new UserLog("700011", "点右上角创建任务",
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(), "1", null,null,"4");
					userLogDao.saveUserLog(userLog);
					Intent intent = new Intent(TasklistActivity.this,
							TaskNewActivity.class);
					// A RESULT_OK from the new-task screen makes onActivityResult reload page 1,
					// so the new task shows up.
					startActivityForResult(intent, REQUESTCODE_NEWTASK_JUMP);
				}
			});
		}
	}

	/**
	 * 处理回调接口
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, including a cancelled child, leaves the list as it is.
		if (requestCode == REQUESTCODE_NEWTASK_JUMP
				&& resultCode == Activity.RESULT_OK) {
			getDatas(1);
		} else if (requestCode == REQUESTCODE_TASKDETAIL_JUMP
				&& resultCode == Activity.RESULT_OK) {
			getDatas(1);
		}
	}

	class MyOnRefreshListener2 implements OnRefreshListener2<ListView> {

		/**
		 * The argument is not kept; each callback works on the refreshView it receives and on the
		 * activity's fields.
		 */
		public MyOnRefreshListener2(PullToRefreshListView ptflv) {

		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The current time, formatted as an abbreviated date and time, becomes the
			// last-updated label of the pull-down header.
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			getDatas(1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The next page is the last page loaded successfully for the current type plus one.
			// For example, with taskType "2" and currentpage_takeparts at 2, page 3 is requested.
			// Counters start at 0, so a pull-up before any success for that type asks for page 1.
			int page = 0;
			switch (Integer.parseInt(taskType)) {
			case 0:
				page = currentpage + 1;
				break;
			case 1:
				page = currentpage_respons + 1;
				break;
			case 2:
				page = currentpage_takeparts + 1;
				break;
			case 3:
				page = currentpage_create + 1;
				break;
			case 4:
				page = currentpage_shouchang + 1;
				break;
			case 5:
				page = currentpage_finish + 1;
				break;
			case 6:
				page = currentpage_notfinish + 1;
				break;
			}
			getDatas(page);
		}

	}

	/**
	 * 内部类，继承异步任务类，用于请求网络数据
	 * 
	 */
	class GetDataTask extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * Kept so that onPostExecute can read the startNumber of this request rather than a later
		 * one.
		 */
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
			JSONObject object;
			String url = "http://tasks.example:12544";
			try {
				// Any failure here makes the whole page fail and return null: the post, a reply
				// that is not JSON, a missing "taskList", or a task missing any field read below,
				// since JSONObject.getString throws on an absent key.
				object = new JSONObject(ReqServer._postJson(url, mParamJson));
				JSONArray typesJsonArray = object.getJSONArray("taskList");
				List<JSONObject> auditList = JsonRpcUtils.resolveJsonArray(typesJsonArray);
				// A fresh list on each run, so a page never carries rows over from an earlier
				// request.
				newTasksList = new ArrayList<Task>();
				for (JSONObject jsonPr : auditList) {
					Task ts = new Task();
					String taskId = jsonPr.getString("taskId");//任务Id
					String createId = jsonPr.getString("createId");//任务创建者Id
					String headerId = jsonPr.getString("headerId");//任务负责人Id
					String tasklabel = jsonPr.getString("tasklabel");//任务类别（标签）
					String taskName = jsonPr.getString("taskName");//任务名称
					String levels = jsonPr.getString("levels");//任务级别
					String subtasks = jsonPr.getString("subtasks");//子任务
					String status = jsonPr.getString("status");//任务状态
					String periodNum = jsonPr.getString("periodNum");//任务执行周期数
					String remindTime = jsonPr.getString("remindTime");//任务提醒时间
					String startDate = jsonPr.getString("startDate");//开始时间
					String endDate = jsonPr.getString("endDate");//任务截止日期
					String createTime = jsonPr.getString("createTime");
					String deviceType = jsonPr.getString("deviceType");//任务创建设备类型
					ts.setTaskId(taskId);
					ts.setCreateId(createId);
					ts.setHeaderId(headerId);
					ts.setTasklabel(tasklabel);
					ts.setTaskName(taskName);
					ts.setLevels(levels);
					ts.setSubtasks(subtasks);
					ts.setStatus(status);
					ts.setPeriodNum(periodNum);
					ts.setRemindTime(remindTime);
					ts.setStartDate(startDate);
					ts.setEndDate(endDate);
					ts.setCreateTime(createTime);
					ts.setDeviceType(deviceType);
					newTasksList.add(ts);
				}
				// The whole reply is returned so that onPostExecute can check its "result" code.
				return object;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 返回空，即请求失败
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The dialog and the refresh animation are ended first, on every path, so neither
			// stays on screen after success or failure.
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			listView.onRefreshComplete();
			// A null result means the request or parsing failed; a toast is shown and the adapter
			// keeps its current rows.
			if (result == null) {
				newTasksList = null;
				Toast.makeText(TasklistActivity.this, "响应超时,数据加载失败", Toast.LENGTH_SHORT).show();
			} else {
				super.onPostExecute(result);
				try {
					// Only "0" updates the list. Any other code leaves the rows as they are, and a
					// missing "result" key throws and is caught below.
					if (result.getString("result").equals("0")) {
						// optInt turns the stored string, for example "3", into 3, and would give
						// 0 if the key were missing.
						int pageIndex = mParamJson.optInt("startNumber");
						// 加载指定页数
						switch (Integer.parseInt(taskType)) {
						case 0:
							currentpage = pageIndex;
							break;
						case 1:
							currentpage_respons = pageIndex;
							break;
						case 2:
							currentpage_takeparts = pageIndex;
							break;
						case 3:
							currentpage_create = pageIndex;
							break;
						case 4:
							currentpage_shouchang = pageIndex;
							break;
						case 5:
							currentpage_finish = pageIndex;
							break;
						case 6:
							currentpage_notfinish = pageIndex;
							break;
						}
						// If the reply holds no tasks, a toast is shown. For page 1 the adapter is
						// cleared, because the filter now has no tasks. The task_water placeholder
						// is shown whenever the adapter ends up empty.
						if (newTasksList == null || newTasksList.isEmpty()) {
							Toast.makeText(TasklistActivity.this, "沒有更多数据", Toast.LENGTH_SHORT).show();
							if (mParamJson.optString("startNumber").equals("1")) {
								myAdapter.clear();
								myAdapter.notifyDataSetChanged();
							}
							if (myAdapter == null || myAdapter.isEmpty()) {
								task_water.setVisibility(View.VISIBLE);
							} else {
								task_water.setVisibility(View.GONE);
							}
							return;
						} else {
							// If the reply holds tasks, the divider is shown and the empty
							// placeholder is hidden.
							task_line_ver.setVisibility(View.VISIBLE);
							task_water.setVisibility(View.GONE);
							// In each case the counter was just set to this reply's page, so a
							// value of 1 means page 1: the rows are replaced. For example, page 1
							// of type "6" with 25 tasks leaves 25 rows, and a following page 2
							// with 10 tasks brings the list to 35.
							switch (Integer.parseInt(taskType)) {
							case 0:
								if (currentpage == 1) {
									myAdapter.clear();
								}
								myAdapter.addTasks(newTasksList);
								myAdapter.notifyDataSetChanged();
								break;
							case 1:
								if (currentpage_respons == 1) {
									myAdapter.clear();
								}
								myAdapter.addTasks(newTasksList);
								myAdapter.notifyDataSetChanged();
								break;
							case 2:
								if (currentpage_takeparts == 1) {
									myAdapter.clear();
								}
								myAdapter.addTasks(newTasksList);
								myAdapter.notifyDataSetChanged();
								break;
							case 3:
								if (currentpage_create == 1) {
									myAdapter.clear();
								}
								myAdapter.addTasks(newTasksList);
								myAdapter.notifyDataSetChanged();
								break;
							case 4:
								if (currentpage_shouchang == 1) {
									myAdapter.clear();
								}
								myAdapter.addTasks(newTasksList);
								myAdapter.notifyDataSetChanged();
								break;
							case 5:
								if (currentpage_finish == 1) {
									myAdapter.clear();
								}
								myAdapter.addTasks(newTasksList);
								myAdapter.notifyDataSetChanged();
								break;
							case 6:
								if (currentpage_notfinish == 1) {
									myAdapter.clear();
								}
								myAdapter.addTasks(newTasksList);
								myAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
					// Dropped after a successful reply; the next request builds its own list.
					newTasksList = null;// 清理内存，及时回收
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
