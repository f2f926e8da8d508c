/*
 * Shows a paged, pull-to-refresh list of location history records, with two tabs that pick which
 * list the server returns. onCreate inflates the layout and calls findView, which binds the views,
 * wires the tabs and then sets up the list through initPullToRefreshListView; that creates the
 * adapter and the wait dialog and loads page 1. Every load goes through getDatas, which records
 * the page in the current tab's counter and starts a GetDataTask. When the task finishes, the
 * page's records replace or extend the adapter's contents, and the empty-list prompt is shown or
 * hidden.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.HistoryrecordAdapter;
import com.synerex.mobile.entity.PositionUser;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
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

public class PositionHistoryActivity extends WrapActivity {

	
	private HistoryrecordAdapter adapter;
	/**
	 * One 1-based page counter per tab: currentpage for listType "1" and currentpage_appr for "2".
	 * A value of 1 makes the next successful result replace the list instead of appending to it.
	 */
	private int currentpage;
	private int currentpage_appr;
	private List<PositionUser> newPositionUsers; 
	/**
	 * Created lazily in addDate, which runs during onCreate, so the tab handlers and GetDataTask
	 * can use it without a null check.
	 */
	private WaitDialog waitDlg;

	private PullToRefreshListView shenpi_listview;
	private LinearLayout shenpi_hint_ll;
    /**
     * Read from the "isSetUp" intent extra; when true, shenpi_hint_ll is shown.
     */
    private boolean isSetUp = false;
	
	private RelativeLayout blank_prom_icon_rl;
	private TextView blank_prom_icon_tip;
	private TextView blank_prom_icon_tv;

	
	private View activityView;
	private TextView title_left;
	private TextView title_right;
	/**
	 * Compared in onActivityResult; a RESULT_OK reply with data under this code reloads page 1.
	 */
	private final int detailRequestCode = 2;
	
	/**
	 * "1" means the left tab and "2" the right. It is sent as the request's "type" and picks which
	 * page counter is read or written.
	 */
	private String listType = "1";

	TitlePopup titlepop; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 
        // Read before findView, because findView uses it to set the hint's visibility.
        isSetUp = getIntent().getBooleanExtra("isSetUp", false);
        
		activityView = getLayoutInflater().inflate(R.layout.position_history, null);
		setContentView(activityView);
		findView(); 
	}

	private void findView() { 
		// Binds shenpi_listview first, so initPullToRefreshListView at the end of this method gets
		// a non-null list.
		initTop();
	    shenpi_hint_ll = (LinearLayout) findViewById(R.id.shenpi_hint_ll);
		if (isSetUp) {
			shenpi_hint_ll.setVisibility(View.VISIBLE);
		} else {
			shenpi_hint_ll.setVisibility(View.GONE);
		}	
		
		blank_prom_icon_rl = (RelativeLayout) findViewById(R.id.blank_prom_icon_rl);
		blank_prom_icon_tip = (TextView) findViewById(R.id.blank_prom_icon_tip);
		blank_prom_icon_tv = (TextView) findViewById(R.id.blank_prom_icon_tv);

		title_left = (TextView) findViewById(R.id.top_left);
		title_right = (TextView) findViewById(R.id.top_right);

		title_right.setVisibility(View.VISIBLE);
		title_left.setBackgroundResource(R.drawable.shenpi_left_shape_select);
		title_right.setBackgroundResource(R.drawable.shenpi_right_shape);
		title_left.setText("我查看的");
		title_right.setText("关注我的");
		title_left.setTextColor(getResources().getColor(R.color.white));
		title_right.setTextColor(getResources().getColor(R.color.bg_up));
		
		// Each tab takes half of centerTitle's width and three quarters of title's height; for
		// example, 300 wide and 48 high gives two 150x36 tabs.
		title_left.setLayoutParams(new LinearLayout.LayoutParams(
				centerTitle.getLayoutParams().width / 2,
				title.getLayoutParams().height * 3 / 4));
		title_right.setLayoutParams(new LinearLayout.LayoutParams(
				centerTitle.getLayoutParams().width / 2,
				title.getLayoutParams().height * 3 / 4));

		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCenterTitleState(true);
 				// The type is switched before getDatas(1), so the request and the page-counter
 				// reset both apply to the newly chosen tab.
 				listType = "1";
				if(null == adapter){
					adapter = new HistoryrecordAdapter(PositionHistoryActivity.this);
					waitDlg.show();
				}
				getDatas(1);
				shenpi_listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				// The request is still running at this point, so this checks the adapter's
				// contents from before the load; GetDataTask.onPostExecute sets the prompt again
				// once data arrives.
				if(adapter.isEmpty()){
					blank_prom_icon_rl.setVisibility(View.VISIBLE);
					blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
				}else{
					blank_prom_icon_rl.setVisibility(View.GONE);				
				} 
			}
		});
		title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCenterTitleState(false); 
 				listType = "2";
				if(null == adapter){
					adapter = new HistoryrecordAdapter(PositionHistoryActivity.this);
					waitDlg.show();
				} 
				getDatas(1);
				shenpi_listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				if( adapter.isEmpty()){
					blank_prom_icon_rl.setVisibility(View.VISIBLE);
					blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
				}else{
					blank_prom_icon_rl.setVisibility(View.GONE);				
				} 
			}
		});
		
		initPullToRefreshListView(shenpi_listview);
	}
 
	/**
	 * true styles the left tab as selected and false the right tab, swapping both backgrounds and
	 * text colors.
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

	// 分页
	/** 添加数据 */
	private void addDate() {  
		// Creates the dialog only on the first call and shows it before loading; GetDataTask
		// closes it when the load ends.
		if (waitDlg == null) {
			waitDlg = new WaitDialog(this);
			waitDlg.setStyle(0);
		}
		waitDlg.setText("正在加载数据，请稍等");
		waitDlg.show();
		getDatas(1);
	}

	/**
	 * Pull down reloads page 1. Pull up requests the next page of the tab that is shown. The
	 * constructor argument is ignored.
	 */
	class MyOnRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<ListView> { 

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
		}

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			
			// Shows the current date and time, abbreviated, as the last-updated label on the
			// pulled header.
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			// 更新当前页数为1
			getDatas(1);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pre-increments the active tab's counter; for example, with currentpage at 2, a
			// pull-up on tab "1" requests page 3. If listType is neither value, page stays 0.
			int page = 0; 
			
			if(listType.equals("1")){
				page = ++currentpage;
			}else if(listType.equals("2")){
				page = ++currentpage_appr;
			}
			getDatas(page);
		}

	}

	/* 联网数据 */
	public void getDatas(int pageIndex) {
		
		// Stores pageIndex in the active tab's counter, so a later pull-up continues from here and
		// a 1 causes onPostExecute to clear the list.
		if(listType.equals("1")){
			currentpage = pageIndex;
		
		}else if(listType.equals("2")){
			currentpage_appr  = pageIndex;
		}
		PhoneState ps = new PhoneState(this);
		if (ps.isConnectedToInternet()) {
			  
		    String timestamp = Util.formatTimeString(); 
			String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());

			// The signature is Util.md5 of "server" followed by the same timestamp that is sent,
			// and both values are Base64-encoded before sending.
			String sign_start = "server" + timestamp;
			String sign = Util.md5(sign_start); 
			String sign_base64 = Base64Utils.encode(sign.getBytes());  
			
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", timestamp_base64);
				paramJson.put("sign", sign_base64); 
				paramJson.put("service_Type", "LocationSearchService");		
				paramJson.put("service_Method", "historyRecordsList");
				paramJson.put("type", listType);
				// The user id is read from cta's shared preferences under LOGIN_USER_ID, with an
				// empty string as the default.
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// The page number goes out as startNumber with a fixed page size of 25, both as
				// strings.
				paramJson.put("startNumber", String.valueOf(pageIndex));
				paramJson.put("pageSize", String.valueOf(25));

				new GetDataTask(paramJson).execute();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Without a connection, no task starts, so the dialog is closed here instead of by
			// onPostExecute.
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			Toast.makeText(this, "请检查网络状态是否正常", 1500).show();
		}

	}  

	//初始化View  
	public void initPullToRefreshListView(PullToRefreshListView rtflv) {	
		  
		// Set a listener to be invoked when the list should be refreshed.
		rtflv.setMode(PullToRefreshBase.Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));

		// Replaces any earlier adapter; the tab handlers and GetDataTask all work with this one
		// instance.
		adapter = new HistoryrecordAdapter(this);
		adapter.setOnItemClickListener(new HistoryrecordAdapter.OnItemClick() {

			@Override
			public void onItemClick(int position) {
			}
		});
		shenpi_listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		addDate();

	}

	private void initTop() {
		
		// Only binds the list view; findView calls this before the tab and list setup that rely on
		// it.
		shenpi_listview = (PullToRefreshListView) findViewById(R.id.shenpi_listview); 
	}
	
	/**
	 * 初始化头部
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title containers are cleared before this screen's own back and export controls are
		// added.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView textView = (TextView) findViewById(R.id.title_maintitle);
		textView.setText("历史");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

					 finish();
					
			}
		});
		
		// addNewRightButton returns the container itself, so the export listener fires on a tap
		// anywhere in the right-hand title area.
		rightTitle = addNewRightButton();
		rightTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 
				Intent i=new Intent(PositionHistoryActivity.this,LoadOutActivity.class);
				i.putExtra("type", "1");
				i.putExtra("leaveExport", "5");
				startActivity(i);
			}
		});
		
		
	}

	/**
	 * 设置返回按钮
	 */
	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn,
				R.drawable.return_btn_selector,
				leftTitle);
		// Only the left padding is converted from dip; the other three values are raw pixels.
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	public LinearLayout addNewRightButton() {
		TextView rightBtn = new TextView(this);
		rightBtn.setText("导出");
		rightBtn.setTextColor(getResources().getColor(R.color.white));
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}
	/**
	 * Posts the prepared parameters off the main thread, turns the response's "viewList" entries
	 * into PositionUser objects, and updates the adapter on the main thread.
	 */
	class GetDataTask extends AsyncTask<Void, Void, JSONObject> {
		private JSONObject mParamJson;
		private List<PositionUser> newPositionUsers;

		public GetDataTask(JSONObject paramJson) {
			mParamJson = paramJson;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Stays null unless the request and the parsing of every entry succeed, so a single
			// entry missing a key throws a JSONException and discards the whole page.
			JSONObject json = null;
			try {

				JSONObject responsesJSON = new JSONObject(ReqServer._postJson(
						"http://www.appserver.example:12544", mParamJson));

				JSONArray typesJsonArray = responsesJSON
						.getJSONArray("viewList");
				List<JSONObject> auditList = JsonRpcUtils
						.resolveJsonArray(typesJsonArray);

				newPositionUsers = new ArrayList<PositionUser>();

				for (JSONObject signJson : auditList) {
				 
					PositionUser  pu=new PositionUser();

					// Each of the eight fields is read with getString, which requires every key to
					// be present in each entry.
					pu.setHeadId(signJson.getString("headId"));   
					pu.setUserId(signJson.getString("userId"));
					pu.setUsername(signJson.getString("username"));
					pu.setPos(signJson.getString("pos"));
					pu.setAddress(signJson.getString("address"));
					pu.setCreateTime(signJson.getString("createTime"));
					pu.setLatitude(signJson.getString("latitude"));
					pu.setLongitude(signJson.getString("longitude"));
				 
					newPositionUsers.add(pu);
				}

				json = responsesJSON;

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The dialog and the refresh animation are ended whatever the outcome, including a
			// null result.
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			shenpi_listview.onRefreshComplete();
			if (result == null) {
				newPositionUsers = null; 
			} else {
				super.onPostExecute(result);
				try {

					// A "result" of "0" counts as success. Other values leave the list unchanged,
					// but the empty-prompt check below still runs.
					if (result.getString("result").equals("0")) {

						if(listType.equals("1")){
							// Uses the counter of the tab that is selected when the result
							// arrives: page 1 clears the adapter, later pages append. For example,
							// a reply for page 2 on tab "1" adds up to 25 rows below the existing
							// ones.
							if (currentpage == 1) {
								adapter.clear();
							}
							adapter.addPositionUsers(newPositionUsers);
							adapter.notifyDataSetChanged(); 
						}else if(listType.equals("2")) {
							if (currentpage_appr == 1) {
								adapter.clear();
							}
							adapter.addPositionUsers(newPositionUsers);
							adapter.notifyDataSetChanged(); 
						}
					}
					
					// The prompt shows when nothing was parsed or the adapter has no rows after
					// the update.
					if (newPositionUsers == null || adapter.isEmpty()) { 
						blank_prom_icon_rl.setVisibility(View.VISIBLE);
						blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
					}else{
						blank_prom_icon_rl.setVisibility(View.GONE);
					}
					
					newPositionUsers = null;

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null) { 
			// Reloads page 1 of the current tab only when data is present, the request code
			// matches detailRequestCode and the result is RESULT_OK.
			if(requestCode == detailRequestCode) {
				if(resultCode == Activity.RESULT_OK) {
					getDatas(1); 
				}
			}
		}
	} 
}
