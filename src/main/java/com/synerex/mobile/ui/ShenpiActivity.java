/*
 * Shows the user's approval-flow items in one pull-to-refresh list with two tabs, items the user
 * submitted and items the user received, each cached in its own list with its own page counter. On
 * creation it builds the views, starts the page-1 load through getDatas and GetDataTask, and
 * starts loadModule, which fetches the template list on a plain thread and hands it to
 * moduleHandle on the handler's thread. The templates fill a TitlePopup under the right title
 * button; picking one opens ModuledefineActivity, and a returned item is inserted at the top of
 * the list. Tapping an item opens FlowdetailActivity, whose OK result reloads the first page of
 * the current tab.
 */
package com.synerex.mobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.ShenpiAdapter;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ProcessModule;
import com.synerex.mobile.entity.ShenpiObject;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.TitlePopup;
import com.synerex.mobile.view.WaitDialog;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShenpiActivity extends WrapActivity{

	private PullToRefreshListView shenpi_listview;
	private ShenpiAdapter adapter;
	private View activityView;
	
	private RelativeLayout blank_prom_icon_rl;
	private TextView blank_prom_icon_tip;
	private TextView blank_prom_icon_tv;
	
	/**
	 * Both counters are set by getDatas and raised by a pull-up; GetDataTask clears the matching
	 * cache only when its counter reads 1 at the moment the response arrives.
	 */
	private int currentpage;//我提交页码
	private int currentpage_appr;//我收到的页码
	
	private TextView title_left , title_right;
	private LinearLayout shenpi_hint_ll;
	
	private boolean isSetUp = false;//是否在设置页面push过来
	
	private final int detailRequestCode = 2;// 审批详情请求返回
	
	/**
	 * Read by getDatas to pick the request type and page counter, and by GetDataTask to decide
	 * whether a response is shown or only cached.
	 */
	private String listType = "1";// 1-我提交的，2-我收到的
	
	private List<ShenpiObject> commitList;
	private List<ShenpiObject> receiveList;
	
	/**
	 * Template list built by moduleHandle from the server reply; stays null if loadModule never
	 * gets a successful answer, which makes openTitlePop show its toast.
	 */
	List<ProcessModule> pmList;
	
	private WaitDialog waitDlg;
	
    TitlePopup titlepop;		
	private TextView rightBtn;
	
	UserLogDao userLogDao;
	
	UserLog userLog = null;
	
	Handler moduleHandle,TitleHandle;
	
	/**
	 * Both handlers are created with the no-argument Handler constructor, so they are bound to the
	 * looper of the thread that constructs the activity, and their handleMessage bodies run on
	 * that thread, where touching views is allowed.
	 */
	public ShenpiActivity(){
		TitleHandle = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent by startLoadTitleUp one second after the templates arrive; the popup is
				// opened only if titlepop already exists, which in this flow happens when
				// initModuleTitlepop ran for an isSetUp launch.
				case 2:
					if (titlepop != null) {					
						   openTitlePop(rightTitle);                             
					}
					break;
				}
			}
		};
		moduleHandle = new Handler(){
			public void handleMessage(Message msg) {
				// The dialog is closed for every message, including what 1, which loadModule sends
				// on a non-zero result or any exception.
				if(waitDlg!=null && waitDlg.isShowing())
					 waitDlg.close();
				switch (msg.what) {
				case 2:
					JSONObject obj = (JSONObject) msg.obj;
					try {
						JSONArray noteJsonArray = obj
								.getJSONArray("flowTemplateList");
						List<JSONObject> summaryJsonList = JsonRpcUtils
								.resolveJsonArray(noteJsonArray);
						// Replaced on every success; a missing or malformed field throws and is
						// swallowed, leaving pmList holding the templates parsed before the
						// failure.
						pmList = new ArrayList<ProcessModule>();
						if (summaryJsonList != null && !summaryJsonList.isEmpty()) {
							for (JSONObject jo : summaryJsonList) {
								ProcessModule pm = new ProcessModule();
								pm.setId(jo
										.getString("flowTemplateId"));
								pm.setName(jo.getString("name"));
								pmList.add(pm);
							}
						}
						if(isSetUp)
							initModuleTitlepop(pmList);
					} catch (JSONException e) {
					}
					// Outside the try, so the delayed popup attempt is made even when parsing
					// failed.
					startLoadTitleUp();
					break;				
				}
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before findView, which uses it to show or hide the hint row.
		isSetUp = getIntent().getBooleanExtra("isSetUp", false);
		userLogDao = cta.getUserLogDao(this);
		activityView = getLayoutInflater().inflate(R.layout.shenpi, null);
		setContentView(activityView);
		
		findView();
		// Runs in parallel with the list load started inside findView; the two requests do not
		// wait on each other.
		loadModule();
	}
	
	private void startLoadTitleUp() {		
		new Thread(new Runnable() {				
			@Override
			public void run() {
				try {
					// The one-second pause runs off the main thread; the handler message then
					// brings the popup call back to the handler's thread.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				TitleHandle.sendEmptyMessage(2);
			}
		}).start();
	}
	
	private void loadModule() {		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without a network nothing is sent to moduleHandle, so pmList stays null and no
				// popup is built.
				if (NetUtils.hasNetwork(ShenpiActivity.this)) {
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
							.getBytes());
					// The signature is the MD5 of the secret joined to the formatted timestamp,
					// upper-cased, then Base64-encoded; the timestamp itself is sent
					// Base64-encoded so the server can rebuild the same string.
					String sign_start = "YOUR_APP_SECRET" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type",
								"flowTemplateComSearchService");
						paramJson.put("service_Method",
								"flowTemplateList");
						paramJson.put("id", cta.sharedPreferences
								.getString(cta.LOGIN_USER_ID, ""));
						JSONObject response = new JSONObject(ReqServer._postJson(
								"http://server.example:12544",
								paramJson));
						// A result of "0" counts as success; any other value or a missing field
						// goes to message 1, which only closes the wait dialog.
						if (response.getString("result").equals(
								"0")) {
							moduleHandle.sendMessage(moduleHandle.obtainMessage(
									2, response));
						} else {
							moduleHandle.sendMessage(moduleHandle.obtainMessage(
									1, null));
						}
					} catch (Exception e) {
						moduleHandle.sendMessage(moduleHandle.obtainMessage(1,
								null));
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	private void findView(){
		blank_prom_icon_rl = (RelativeLayout) findViewById(R.id.blank_prom_icon_rl);
		blank_prom_icon_tip = (TextView) findViewById(R.id.blank_prom_icon_tip);
		blank_prom_icon_tv = (TextView) findViewById(R.id.blank_prom_icon_tv);
		
		shenpi_listview = (PullToRefreshListView) findViewById(R.id.shenpi_listview);
		// Both caches start empty here, so the tab listeners never see null.
		commitList = new ArrayList<ShenpiObject>();
		receiveList = new ArrayList<ShenpiObject>();
		
		shenpi_hint_ll = (LinearLayout) findViewById(R.id.shenpi_hint_ll);
		title_left = (TextView) findViewById(R.id.top_left);
		title_right = (TextView) findViewById(R.id.top_right);
		
		title_right.setVisibility(View.VISIBLE);
		title_left.setBackgroundResource(R.drawable.shenpi_left_shape_select);
		title_right.setBackgroundResource(R.drawable.shenpi_right_shape);
		
		title_left.setText("我提交的");
		title_right.setText("我收到的");
		title_left.setTextColor(getResources().getColor(R.color.white));
		title_right.setTextColor(getResources().getColor(R.color.bg_up));
		
		// Each tab gets half of the centre title's width and three quarters of the title bar's
		// height; for a 400-pixel centre and an 80-pixel bar, each tab is 200 by 60.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(centerTitle.getLayoutParams().width/2, title.getLayoutParams().height*3/4);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(centerTitle.getLayoutParams().width/2, title.getLayoutParams().height*3/4);
		
		title_left.setLayoutParams(params1);
		title_right.setLayoutParams(params2);
		
		if(isSetUp){
			shenpi_hint_ll.setVisibility(View.VISIBLE);
		}else{
			shenpi_hint_ll.setVisibility(View.GONE);
		}
		
		title_left.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) { 
				setCenterTitleState(true);
				listType = "1";
				// The fetch is asynchronous, so the adapter is first given the still-empty list
				// and the blank prompt shows until GetDataTask fills the cache and, if this tab is
				// still active, re-binds it.
				if(commitList==null || commitList.isEmpty()){
					getDatas(1);
				}
				adapter.setDateList(commitList);
				if (adapter.isEmpty()) {
					blank_prom_icon_rl.setVisibility(View.VISIBLE);
					blank_prom_icon_tip.setText(getResources().getString(
							R.string.blank_resource_text));
				} else {
					blank_prom_icon_rl.setVisibility(View.GONE);
				}
				// Each tab tap records a user-action entry with its own action code through
				// userLogDao.
				userLog = new UserLog(
						"500028",
						"点我提交的流程审批", 
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
						DateUtil.getCurrentDateTime(), 
						DateUtil.getCurrentDateTime(), 
						"1", 
						null, 
						null, 
						"4");
				userLogDao.saveUserLog(userLog);
            }  
        });  
		
		title_right.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	setCenterTitleState(false);
				listType = "2";
				// Same flow as the left tab, using the received cache and page counter for type
				// "2".
				if(receiveList==null || receiveList.isEmpty()){
					getDatas(1);
				}
				adapter.setDateList(receiveList);
				if (adapter.isEmpty()) {
					blank_prom_icon_rl.setVisibility(View.VISIBLE);
					blank_prom_icon_tip.setText(getResources().getString(
							R.string.blank_resource_text));
				} else {
					blank_prom_icon_rl.setVisibility(View.GONE);
				}
				userLog = new UserLog(
						"500029",
						"点我收到的流程审批", 
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
						DateUtil.getCurrentDateTime(), 
						DateUtil.getCurrentDateTime(), 
						"1", 
						null, 
						null, 
						"4");
				userLogDao.saveUserLog(userLog);
            }    
        });  
		// Must run last: it creates the adapter the tab listeners use and triggers the first page
		// load.
		initPullToRefreshListView(shenpi_listview);
	}
	
	private void setCenterTitleState(boolean flag){
		if(flag){
			title_left.setBackgroundResource(R.drawable.shenpi_left_shape_select);
			title_right.setBackgroundResource(R.drawable.shenpi_right_shape);
			title_left.setTextColor(getResources().getColor(R.color.white));
			title_right.setTextColor(getResources().getColor(R.color.bg_up));
		}else{
			title_left.setBackgroundResource(R.drawable.shenpi_left_shape);
			title_right.setBackgroundResource(R.drawable.shenpi_right_shape_select);
			title_left.setTextColor(getResources().getColor(R.color.bg_up));
			title_right.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	private void addDate(){
		// The dialog is created once and reused; GetDataTask relies on it existing because it
		// calls isShowing without a null check.
		if(waitDlg==null){
			waitDlg = new WaitDialog(ShenpiActivity.this);
			waitDlg.setStyle(1);
		}
		waitDlg.setText("正在加载数据，请稍等");
		waitDlg.show();
		getDatas(1);
	}
	public void initPullToRefreshListView(PullToRefreshListView rtflv) {
		// BOTH enables pull-down to reload page 1 and pull-up to load the next page.
		rtflv.setMode(PullToRefreshBase.Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));
		adapter = new ShenpiAdapter(this);
		adapter.setOnItemClickListener(new ShenpiAdapter.OnItemClick() {
			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(ShenpiActivity.this,FlowdetailActivity.class);
				// The clicked item comes from whichever cache the adapter currently shows, and
				// listType tells the detail screen which tab it came from.
				intent.putExtra("flowTemplateResId",adapter.getItem(position).getId());
				intent.putExtra("type", listType);
				startActivityForResult(intent, detailRequestCode);
			}
		});
		shenpi_listview.setAdapter(adapter);
		addDate();
	}
	 
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {

		}

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			getDatas(1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Advances only the counter of the active tab; if listType were neither value, page 0
			// would be requested.
			int page = 0;
			if (listType.equals("1")) {
				page = ++currentpage;
			} else if (listType.equals("2")) {
				page = ++currentpage_appr;
			}
			getDatas(page);
		}
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		
		TextView centerTitle = (TextView) findViewById(R.id.title_maintitle);

		centerTitle.setText("流程审批");
		
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				finish();
			}
		});
		rightBtn = addRightButton();
		rightTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// A tag of 1 on the right button makes a tap only rotate it back; any other tag,
				// including none, logs the tap and opens the template popup.
				if(rightBtn.getTag()!=null && (Integer) rightBtn.getTag()==1){
					addCancleAni();
				}else{
					userLog = new UserLog(
							"500033",
							"点右上角的加号选择流程审批模版", 
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
							DateUtil.getCurrentDateTime(), 
							DateUtil.getCurrentDateTime(), 
							"1", 
							null, 
							null, 
							"4");
					userLogDao.saveUserLog(userLog);
					openTitlePop(v);					
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent skips both branches, so a detail screen that finishes with RESULT_OK but
		// no data does not trigger a reload.
		if (data != null) {
			// Request code 1 comes from a template pick in initModuleTitlepop; the returned item
			// is put at position 0 of the list the adapter currently shows.
			if (requestCode == 1
					&& resultCode == RESULT_OK) {
				ShenpiObject shenpiObject = (ShenpiObject) data
						.getSerializableExtra("ShenpiObject");
				if (shenpiObject != null) {
					adapter.addShenpiObject(0, shenpiObject);
					adapter.notifyDataSetChanged();
					if (adapter.isEmpty()) {
						blank_prom_icon_rl.setVisibility(View.VISIBLE);
						blank_prom_icon_tip.setText(getResources().getString(
								R.string.blank_resource_text));
					} else {
						blank_prom_icon_rl.setVisibility(View.GONE);
					}
				}
			}
			if (requestCode == detailRequestCode	&& resultCode == RESULT_OK) {
				getDatas(1); // 审批后刷新列表
			}
		}
	}
	
	@Override
	public TextView addRightButton() {
		rightBtn = new TextView(this);
		setImageByOriginalSize(rightBtn, R.drawable.btn_create,rightTitle);
		// The left padding is 10 raw pixels while the right padding is converted from 10 dp.
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);

		return rightBtn;
	}
	
	/**
	 * 添加左侧button
	 */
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
	
	public void getDatas(int pageIndex) {
		
		if(listType.equals("1")){
			// Records the requested page for the active tab; GetDataTask later compares this
			// counter with 1 to decide whether to clear the cache.
			currentpage = pageIndex;
		}else if(listType.equals("2")){
			currentpage_appr = pageIndex;
		}
		
		PhoneState ps = new PhoneState(this);
		if (ps.isConnectedToInternet()) {
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "YOUR_APP_SECRET" + formatTimestamp;
			
			// Unlike loadModule, the MD5 digest is Base64-encoded here without being upper-cased.
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "flowTemplateResComSearchService");
				paramJson.put("service_Method", "flowTemplateResList");
				paramJson.put("type", listType);
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// The page number itself is sent as startNumber, with 25 items per page; pull-up
				// on page 1 sends startNumber 2.
				int startNum = pageIndex;
				paramJson.put("startNumber", String.valueOf(startNum));
				paramJson.put("pageSize", String.valueOf(25));
				GetDataTask task = new GetDataTask(paramJson);
				task.execute();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// When offline the wait dialog is closed and only an alert with an empty OK handler is
			// shown; no task runs.
			if(waitDlg!=null && waitDlg.isShowing())
				 waitDlg.close();
			AlertDialog.Builder builder = new AlertDialog.Builder(ShenpiActivity.this);   
		    builder.setMessage("请检查网络状态是否正常");   
		    builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){   
		         
		        @Override   
		        public void onClick(DialogInterface dialog, int whichButton) { 
		    
		        }   
		       
		    }); 	
		    builder.show();
		}

	}

	class GetDataTask extends	AsyncTask<Void, Void, JSONObject> {
		private JSONObject mParamJson;
		/**
		 * Filled in doInBackground and consumed in onPostExecute, then set to null so the parsed
		 * items are not held after use.
		 */
		private List<ShenpiObject> newShenpiList;
		public GetDataTask(JSONObject paramJson) {
			this.mParamJson = paramJson;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// Any network, parse or missing-field error returns null; a reply without the
				// array fails here before its result code is checked.
				JSONObject object = new JSONObject(ReqServer._postJson("http://server.example:12544",mParamJson));
				JSONArray typesJsonArray = object.getJSONArray("flowTemplateResList");
				List<JSONObject> auditList = JsonRpcUtils.resolveJsonArray(typesJsonArray);
				newShenpiList = new ArrayList<ShenpiObject>();
				for (JSONObject jsnews : auditList) {
					ShenpiObject shenpiObject = new ShenpiObject() ;
					shenpiObject.setId(jsnews.getString("flowTemplateResId"));
					shenpiObject.setCreateId(jsnews.getString("createId"));
					shenpiObject.setCreateName(jsnews.getString("createName"));
					shenpiObject.setHeadId(jsnews.getString("headId"));
					shenpiObject.setCreateTime(jsnews.getString("createTime"));
					shenpiObject.setStatus(jsnews.getString("status"));
					shenpiObject.setFlowTemplateName(jsnews.getString("flowTemplateName"));

					newShenpiList.add(shenpiObject);
				}
				return object;
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if(waitDlg.isShowing()){
				waitDlg.close();
			}
			// Ends the pull indicator for every outcome, including a null result.
			shenpi_listview.onRefreshComplete();

			// On failure the lists, the adapter and the blank prompt are left as they were.
			if (result == null) {
				newShenpiList = null;
			} else {
				super.onPostExecute(result);
				try {
					if (result.getString("result").equals(
							"0")) {
						// The type is taken from the request, not from listType, so a reply for a
						// tab the user has since left still goes into that tab's cache but is not
						// bound to the adapter.
						String reqType = mParamJson.optString("type");
						if (reqType.equals("1")) {
							//如果是第一页那么直接将之前的内容清楚掉
							if (currentpage == 1) {
								commitList.clear();
							}
							commitList.addAll(newShenpiList);
							if (reqType.equals(listType)) {
								adapter.setDateList(commitList);
							}
						} else if (reqType.equals("2")) {
							if (currentpage_appr == 1) {
								receiveList.clear();
							}
							receiveList.addAll(newShenpiList);
							if (reqType.equals(listType)) {
								adapter.setDateList(receiveList);
							}
						}
					}
					// For a non-zero result the caches are untouched and the prompt reflects only
					// whether the adapter is empty.
					if (newShenpiList == null || adapter.isEmpty()) {
						blank_prom_icon_rl.setVisibility(View.VISIBLE);
						blank_prom_icon_tip.setText(getResources().getString(
								R.string.blank_resource_text));
					} else {
						blank_prom_icon_rl.setVisibility(View.GONE);
					}
					newShenpiList = null;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void initModuleTitlepop(final List<ProcessModule> pmList) {
		if (titlepop == null)
			titlepop = new TitlePopup(this);			
		
		// Actions are added in pmList order, so the popup position passed to the click listener
		// indexes pmList directly.
		for (ProcessModule pm : pmList) {
			titlepop.addAction(pm.getName());
		}		
		titlepop.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(String item, int position) {
				ProcessModule pm = pmList.get(position);    
	            Intent in = new Intent(ShenpiActivity.this,
	                    ModuledefineActivity.class);
	            in.putExtra("name", pm.getName());
	            in.putExtra("id", pm.getId());
	            // Request code 1 is what onActivityResult matches to insert the returned item.
	            startActivityForResult(in, 1);
			}
		}); 
	}
	
	private void openTitlePop(View v){
		// A fresh popup is built on each open, so actions from earlier calls do not accumulate.
		titlepop = new TitlePopup(this);
		if (pmList != null && !pmList.isEmpty()) {
			initModuleTitlepop(pmList);
			titlepop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Rotating the button back when the popup closes resets its tag to 0, so the
					// next tap opens the popup again.
					addCancleAni();
				}
			});
			titlepop.showRight(v);
		} else {
			Toast.makeText(this, "没有配置审批模板,请联系公司管理员", 1000).show();
		}
	}
	
	private void addCancleAni(){
		// Rotates the right button from -45 degrees back to 0 about its centre in 500 ms;
		// fill-after keeps it at 0 once the animation ends.
		RotateAnimation animation = new RotateAnimation(-45, 0,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		animation.setFillAfter(true);
		rightBtn.clearAnimation();
		rightBtn.startAnimation(animation);
		rightBtn.setTag(0);
	}
}
