/*
 * Shows a paged, pull-to-refresh list of sales clue groups fetched from a JSON server, and opens a
 * detail screen for a tapped group. onCreate sets up the list only when a network is present.
 * initPullToRefreshListView wires the adapter, the click and refresh listeners, and loads page 1.
 * getDatas builds a signed request and runs GetDataTask. On success GetDataTask's onPostExecute
 * replaces the adapter's data for page 1 or appends for later pages, and the shared field
 * currentpage decides which.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.ClueGroupAdapter;
import com.synerex.mobile.entity.ClueGroup;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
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

public class ActivityRecordClueActivity extends WrapActivity {
	private PullToRefreshListView activity_record_list;
	
	ClueGroupAdapter adapter;

	/**
	 * Page number of the most recent request; getDatas writes it, and both onPostExecute and the
	 * pull-up handler read it.
	 */
	private int currentpage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_list);
		findView();
		// Without a network the list gets no adapter, listeners or request; only a toast is shown.
		if (NetUtils.hasNetwork(this))
			initPullToRefreshListView(activity_record_list);
		else {
			Toast.makeText(this, "请检查网络连接状况！ ", 1000).show();
		}
		
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		// 设置标题
		((TextView) findViewById(R.id.title_maintitle)).setText("销售线索");
		// 添加左按钮
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void findView() {
		activity_record_list = (PullToRefreshListView) findViewById(R.id.activity_record_list);
	}
	
	public void initPullToRefreshListView(PullToRefreshListView listView) {
		// Set a listener to be invoked when the list should be refreshed.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new MyOnRefreshListener2(listView));
		adapter = new ClueGroupAdapter(this);
		
		activity_record_list.setAdapter(adapter);
		activity_record_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ActivityRecordClueActivity.this,
						ClueGroupDetailActivity.class);
				// The row item is cast to Serializable so it can travel in the intent under the
				// key "ClueGroup".
				intent.putExtra("ClueGroup", (Serializable)parent.getItemAtPosition(position));
				
				startActivity(intent);
			}
		});
		
		// The initial load always asks for page 1.
		getDatas(1, 1);
	}
	
	/**
	 * Stores pageIndex first so the result handler knows whether to replace or append rows. With
	 * no connection or no stored login user id, it only ends the refresh animation and sends
	 * nothing.
	 */
	public void getDatas(int pageIndex, int action) {
		this.currentpage = pageIndex;
		PhoneState state = new PhoneState(this);
		// Stops the pull-to-refresh spinner so it does not keep spinning while offline.
		if (!state.isConnectedToInternet()) {
			activity_record_list.onRefreshComplete();
		}
		if (state.isConnectedToInternet()) {
			
			String formatTimestamp = Util.formatTimeString();
			// The timestamp is sent Base64-encoded, and the sign is Base64 of the MD5 of "server"
			// followed by the same raw timestamp. Both come from one formatTimeString call, so
			// they match.
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			
			final String appId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
			if (TextUtils.isEmpty(appId))//判断是否有效数据
			{
				activity_record_list.onRefreshComplete();
				return;
			}

			JSONObject paramJson = new JSONObject();
			try {
				
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "ClueSearchService");
				paramJson.put("service_Method", "clueGroupList");
				paramJson.put("id", appId);
				// regionId is added only when cached login user data exists; otherwise the request
				// goes out without it.
				if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
					paramJson.put("regionId", ((ContactPeople)Util.webUtil
							.readObject(CommonData.SAVE_LOGIN_USER_DATA))
							.getRegionId());
				}
				paramJson.put("flag", String.valueOf(1));
				
				// startNumber carries the page number itself, not an item offset: page 3 sends "3"
				// with pageSize "25".
				int startNum = pageIndex;
				paramJson.put("startNumber", String.valueOf(startNum));
				paramJson.put("pageSize", String.valueOf(25));
				
				Log.d("ClueActivity", "getDatas:" + paramJson);
				
				new GetDataTask(paramJson).execute();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Posts the request on a background thread and turns objectList entries into ClueGroup objects
	 * kept in clueGroups. It hands the raw response to onPostExecute. Any exception, including one
	 * missing key in a single entry, yields null and drops the whole page.
	 */
	class GetDataTask extends AsyncTask<Void, Void, JSONObject> {
		private WaitDialog waitDlg;
		private JSONObject mParamJson;
		private List<ClueGroup> clueGroups;

		public GetDataTask(JSONObject paramJson) {
			mParamJson = paramJson;
		}
		
		@Override
		protected void onPreExecute() {
			// The dialog belongs to this task, so each new task shows its own dialog.
			if(waitDlg == null){
				waitDlg = new WaitDialog(ActivityRecordClueActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据,请稍等");
				waitDlg.show();
			}
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				
				JSONObject parser = new JSONObject(ReqServer._postJson("http://server.example:12544", mParamJson));
				
				JSONArray jsonArray = parser.getJSONArray("objectList");
				clueGroups = new ArrayList<ClueGroup>();
				ClueGroup model;
				List<JSONObject> docJsonList = JsonRpcUtils
						.resolveJsonArray(jsonArray);
				 for (int i = 0; i < docJsonList.size(); i++) {
					 JSONObject obj = docJsonList.get(i);
					 model = new ClueGroup();
					 model.setId(obj.getString("clueGroupId"));
					 model.setName(obj.getString("name"));
					 model.setCreateTime(obj.getString("createTime"));
					 model.setUserId(obj.getString("userId"));
					 model.setHeadId(obj.getString("headId"));
					 model.setUsername(obj.getString("username"));
					 model.setCount(obj.getString("num"));
					 clueGroups.add(model);
				 }
				// Returns the whole response so onPostExecute can check its "result" code; the
				// parsed groups travel separately in clueGroups.
				return parser;

			} catch (JSONException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (waitDlg!=null && waitDlg.isShowing())
			{
				waitDlg.close();
				waitDlg=null;
			}
			// The refresh ends whatever the outcome, so the spinner also stops after a failure.
			activity_record_list.onRefreshComplete();
			if (null == result) {
				clueGroups = null;
			} else {
				super.onPostExecute(result);
				try {
					String state = result.getString("result");

					// Only a "0" result changes the list; other codes leave it as it was, with no
					// message.
					if (state.equals("0")) {
						// An empty page shows "没有更多数据" and leaves the existing rows untouched.
						if(null == clueGroups || clueGroups.isEmpty()){
							Toast.makeText(ActivityRecordClueActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
						} else {
							// Page 1 replaces the adapter contents (initial load or pull-down),
							// and later pages append. Example: a pull-up from page 1 makes
							// currentpage 2, so its up to 25 rows are added after the first ones.
							if (currentpage == 1) {
								adapter.clear();
								adapter.setDateList(clueGroups);
							}else {
								adapter.addClueGroups(clueGroups);
							}
							
							adapter.notifyDataSetChanged();
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	class MyOnRefreshListener2 implements
	PullToRefreshBase.OnRefreshListener2<ListView> {

		public MyOnRefreshListener2(PullToRefreshListView activity_record_list) {
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			// Do work to refresh the list here.
			getDatas(1,1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The pre-increment advances currentpage before getDatas stores it again, so the next
			// page is requested even if the previous request failed.
			getDatas(++currentpage,1);
		}
	}
}
