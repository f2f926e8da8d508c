/*
 * Shows sales opportunities loaded page by page from an RPC service in a pull-to-refresh list.
 * getDatas builds a signed request and starts GetDataTask, which shows a wait dialog, posts the
 * request and parses "objectList" into Chance objects in the background. It then stops the refresh
 * indicator and fills the adapter on the main thread. The page number in currentpage is shared by
 * getDatas, the refresh listener and onPostExecute. Tapping a row opens the detail screen, and
 * returning with RESULT_OK reloads page 1.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.ChanceAdapter;
import com.synerex.mobile.entity.Chance;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 活动记录---销售机会 */
public class ActivityRecordChanceActivity extends WrapActivity {
	private PullToRefreshListView activity_record_list;// 活动记录
	/**
	 * Request code for the detail screen; onActivityResult reloads only when it matches.
	 */
	public final static int DETAIL_CHANCE = 2;// 进入销售机会详情页
	/**
	 * Replaced with a fresh list by each background parse and set to null after a failed load;
	 * read on the main thread in onPostExecute.
	 */
	private List<Chance> chances;
	/**
	 * The list that row clicks index into; it points to the most recently loaded page.
	 */
	private List<Chance> displayedChances;// 当前列表显示的数据
	ChanceAdapter adapter;
	/**
	 * Last requested page; getDatas sets it and pull-up increments it before loading.
	 */
	private int currentpage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_list);
		findView();
		// Without a network the adapter, click handler and first load are never set up, and only a
		// Toast is shown.
		if (NetUtils.hasNetwork(ActivityRecordChanceActivity.this))
			initPullToRefreshListView(activity_record_list);
		else
			Toast.makeText(ActivityRecordChanceActivity.this, "请检查网络连接状况！ ",
					1000).show();
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		TextView tv = (TextView) findViewById(R.id.title_maintitle);
		tv.setText("销售机会");

		Button backButton = addLeftButton();
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void findView() {
		activity_record_list = (PullToRefreshListView) findViewById(R.id.activity_record_list);
	}

	public void initPullToRefreshListView(PullToRefreshListView rtflv) {
		rtflv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));
		adapter = new ChanceAdapter(ActivityRecordChanceActivity.this);
		activity_record_list.setAdapter(adapter);
		activity_record_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position is offset by one, so position 1 maps to the first displayed
						// chance.
						Chance chance = displayedChances.get(position - 1);
						Intent intent = new Intent(
								ActivityRecordChanceActivity.this,
								ChanceDetailActivity.class);
						// Passed as an extra, so Chance must be Serializable or Parcelable.
						intent.putExtra("chance", chance);
						startActivityForResult(intent, DETAIL_CHANCE);
					}
				});
		getDatas(1, 1);
	}

	class MyOnRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		/**
		 * The argument is ignored; the listener works through the outer activity's fields.
		 */
		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The current date and time become the "last updated" label before page 1 reloads.
			String label = DateUtils.formatDateTime(
					getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			getDatas(1, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentpage++;
			getDatas(currentpage, 1);
		}
	}

	public void getDatas(int index, final int flag) {
		currentpage = index;
		// Tracks whether a task was launched; if not (offline, no stored user id, or a JSON
		// error), the refresh indicator is stopped at the end, because no onPostExecute will run.
		boolean started = false;
		PhoneState phoneState = new PhoneState(ActivityRecordChanceActivity.this);
		if (phoneState.isConnectedToInternet()) {
			String timestamp = Util.formatTimeString();
			String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());
			String sign = "server" + timestamp;
			String sign_md5 = Util.md5(sign);
			String sign_base64 = Base64Utils.encode(sign_md5.getBytes());

			// No request is made unless a login user id is stored.
			if (!TextUtils.isEmpty(cta.sharedPreferences.getString(
					cta.LOGIN_USER_ID, ""))) {
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", timestamp_base64);
					paramJson.put("sign", sign_base64);
					paramJson.put("service_Type", "ChanceSearchService");
					paramJson.put("service_Method", "chanceList");
					paramJson.put("id", ""
							+ cta.sharedPreferences.getString(
									cta.LOGIN_USER_ID, ""));
					if (Util.webUtil
							.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
						paramJson
								.put("regionId",
										((ContactPeople) Util.webUtil
												.readObject(CommonData.SAVE_LOGIN_USER_DATA))
												.getRegionId());
					}
					// Sends the page index as startNumber with a fixed pageSize of 25; the second
					// page sends "2" and "25".
					paramJson.put("startNumber", String.valueOf(index));
					paramJson.put("pageSize", String.valueOf(25));
					GetDataTask getDataTask = new GetDataTask(paramJson);
					getDataTask.execute();
					started = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (!started) {
			activity_record_list.onRefreshComplete();// 停止刷新
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && DETAIL_CHANCE == requestCode) {
			getDatas(1, 1);
		}
	}

	/**
	 * 
	 * 描述：异步从服务器获取数据
	 */
	class GetDataTask extends AsyncTask<Void, Void, JSONObject> {

		/**
		 * Each task builds its own dialog, so onPreExecute always creates and shows a new one.
		 */
		private WaitDialog waitDlg;
		private JSONObject mParamJson;

		public GetDataTask(JSONObject paramJson) {
			mParamJson = paramJson;
		}

		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ActivityRecordChanceActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据,请稍等");
				waitDlg.show();
			}
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Posts the request, then turns each object into a Chance; any missing key or network
			// error is logged and null is returned.
			JSONObject object;
			try {
				object = new JSONObject(ReqServer._postJson("http://rpc.example:12544",
						mParamJson));
				JSONArray objectList = object.getJSONArray("objectList");
				chances = new ArrayList<Chance>();
				List<JSONObject> list = JsonRpcUtils.resolveJsonArray(objectList);
				for (int i = 0; i < list.size(); i++) {
					JSONObject jsonObj = list.get(i);
					Chance chance = new Chance();
					chance.setChanceId(jsonObj.getString("chanceId"));
					chance.setChanceName(jsonObj.getString("name"));
					chance.setCustomerName(jsonObj.getString("customerName"));
					chance.setFileId(jsonObj.getString("fileId"));
					chance.setUserId(jsonObj.getString("userId"));
					chance.setUserName(jsonObj.getString("username"));
					chance.setHeadId(jsonObj.getString("headId"));
					chance.setCreateTime(jsonObj.getString("createTime"));
					chance.setRecordNum(jsonObj.getString("num"));
					chances.add(chance);
				}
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
			// The dialog is closed first, so it closes whether or not the load succeeded.
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
				waitDlg = null;
			}
			activity_record_list.onRefreshComplete();// 停止刷新
			if (result == null) {
				// On failure the adapter is left unchanged, so the list keeps its current rows.
				chances = null;
			} else {
				super.onPostExecute(result);
				try {
					// Only a "result" of "0" updates the list; other values change nothing.
					if (result.getString("result").equals("0")) {
						// 没有更多数据了，或者没有数据
						if (chances == null || chances.isEmpty()) {
							Toast.makeText(
									ActivityRecordChanceActivity.this, "没有更多数据",
									Toast.LENGTH_SHORT).show();
						} else {
							// Page 1 clears the adapter before setting the new list; later pages
							// pass the new list without clearing.
							if (currentpage == 1) {
								adapter.clear();
								adapter.setDateList(chances);
							} else {
								adapter.setDateList(chances);
							}
							displayedChances = chances;
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
