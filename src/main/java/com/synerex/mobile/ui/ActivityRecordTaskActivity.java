/*
 * Shows the signed-in user's tasks in a pull-to-refresh list, loaded page by page, and opens a
 * read-only task detail screen when a row is tapped. getDatas records the requested page in
 * currentpage, builds a signed JSON request and starts a GetDataTask. The task parses the response
 * into listTasks on a background thread. Its onPostExecute then uses currentpage to decide whether
 * to replace the adapter's contents or append to them. The refresh listener reloads page 1 on
 * pull-down and asks for the next page on pull-up.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.TaskAdapter;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRecordTaskActivity extends WrapActivity {

	private PullToRefreshListView activity_record_list;
	private String userId;
	private TaskAdapter adapter;
	/**
	 * Written by GetDataTask.doInBackground and read by its onPostExecute. It is shared activity
	 * state rather than a per-task value.
	 */
	private ArrayList<Task> listTasks;
	/**
	 * Last requested page. getDatas sets it, pull-up increments it, and onPostExecute compares it
	 * with 1 to choose between replacing and appending.
	 */
	private int currentpage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_list);
		findView();
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();

		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView tv = (TextView) this.findViewById(R.id.title_maintitle);
		tv.setText("任务");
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
		// Stored once here and handed to the adapter; an empty string is used if no login id
		// exists.
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		activity_record_list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		activity_record_list.setOnRefreshListener(new MyOnRefreshListener2(activity_record_list));
		adapter = new TaskAdapter(this,userId);
		activity_record_list.setAdapter(adapter);
		activity_record_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent();
				// The row position is one ahead of the adapter index, so position 1 reads item 0.
				Task task = (Task) adapter.getItem(position-1);
				intent.setClass(ActivityRecordTaskActivity.this, TaskDetailActivity.class);
				intent.putExtra("task", task);
				// Passes edit as false so the detail screen is opened for viewing.
				intent.putExtra("edit", false);
				startActivity(intent);
			}
		});
		// Initial load: page 1, which replaces whatever the adapter holds.
		getDatas(1, 1);
	}
	public void getDatas(int pageIndex,int action) {
		// Set before the connectivity check, so it changes even when no request is sent.
		currentpage = pageIndex;
		PhoneState phoneState = new PhoneState(this);
		if (phoneState.isConnectedToInternet()) {
			// Same signing scheme as the customer list: a Base64 timestamp, plus Base64 of the MD5
			// of "server" followed by that timestamp.
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);// 时间戳
				paramJson.put("sign", signBase64);// 签名
				paramJson.put("service_Type", "TaskSearchService"); // 请求服务类型
				paramJson.put("service_Method","taskList");// 服务器相应的方法名
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("type", String.valueOf(0));
				paramJson.put("flag", String.valueOf(1));
				// The page index goes out as startNumber with a page size of 25. For example, page
				// 2 sends startNumber "2" and pageSize "25".
				paramJson.put("startNumber", String.valueOf(pageIndex));
				paramJson.put("pageSize", String.valueOf(25));
				Log.d("ActivityRecordTaskActivity", "getDatas:"+ paramJson);
				new GetDataTask(paramJson).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// When offline, it only stops the refresh indicator; no request is made and no message
			// is shown.
			activity_record_list.onRefreshComplete();
		}
	}

	/**
	 * 数据请求
	 */
	class GetDataTask extends AsyncTask<Void, Void, JSONObject> {

		/**
		 * Request body built by getDatas, kept until doInBackground posts it.
		 */
		private JSONObject mParamJson;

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
				JSONObject object = new JSONObject(
						ReqServer._postJson("http://api.example:12544", mParamJson));
				// Reads taskList without first checking the result code. If the key is absent, the
				// exception path returns null.
				JSONArray taksJsonArray = object.getJSONArray("taskList");
				List<JSONObject> taskList = JsonRpcUtils.resolveJsonArray(taksJsonArray);
				// Replaced with a new list on every successful parse.
				listTasks =new ArrayList<Task>();
				
				// All fourteen keys are read with getString, so one missing key ends parsing and
				// the method returns null.
				for (JSONObject jsonPr : taskList) {
					Task ts=new Task();
					String taskId =jsonPr.getString("taskId");
					String createId = jsonPr.getString("createId");
					String headerId = jsonPr.getString("headerId");
					String tasklabel =jsonPr.getString("tasklabel");
					String taskName =jsonPr.getString("taskName");
					String levels =jsonPr.getString("levels");
					String subtasks = jsonPr.getString("subtasks");
					String status = jsonPr.getString("status");
					String periodNum =jsonPr.getString("periodNum");
					String remindTime = jsonPr.getString("remindTime");
					String startDate = jsonPr.getString("startDate");
					String endDate = jsonPr.getString("endDate");
					String createTime =jsonPr.getString("createTime");
					String deviceType = jsonPr.getString("deviceType");
					
					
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
					
					listTasks.add(ts);
				}

				// Returns the whole response so onPostExecute can check its result code.
				return object;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			//标识，使用下面的方法可以使refreshing的view回到原来的状态
			activity_record_list.onRefreshComplete();
			// On failure, the shared list is cleared and the adapter keeps its current rows.
			if (result == null){
				listTasks = null;
			} else {
				super.onPostExecute(result);
				try {
					if (result.getString("result").equals("0")) {// 如果返回result状态为0，表示请求数据成功
						// Page 1 clears the adapter and sets the new list; any other page appends.
						// Any result code other than "0" leaves the list unchanged.
						if (currentpage ==1){
							adapter.clear();
							adapter.setList(listTasks);
						}else{
							adapter.addList(listTasks);
						}
						adapter.notifyDataSetChanged();
					}
					} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 以下为上拉下拉
	/*
	 * 继承OnRefreshListener2的接口，使用onPullDownToRefresh 下拉刷新，使用onPullUpToRefresh
	 * 上拉加载更多
	 */
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
		/**
		 * The passed list view is not stored; the callbacks work through the activity's fields.
		 */
		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Stamps the pull header with the current date and time in abbreviated form before
			// reloading.
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// 更新下来时间
			refreshView.getLoadingLayoutProxy()
					.setLastUpdatedLabel(label);
			getDatas(1, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pre-increments, so after page 1 a pull-up requests page 2, and getDatas stores 2
			// again. Because currentpage is then not 1, the results are appended.
			getDatas(++currentpage, 1);
		}
	}
	
}
