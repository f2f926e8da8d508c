/*
 * Shows the signed-in user's customers in a pull-to-refresh list and opens a customer's detail
 * screen when a row is tapped. On creation, findView wires the list, its adapter and its
 * listeners, then starts one GetDatasTask if the device is online. The task shows a wait dialog,
 * posts a signed JSON request for the first 100 customers on a background thread, and parses each
 * entry into a Customer. Back on the UI thread, it hands the list to the adapter or shows a toast,
 * depending on the server's result code.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.CustomAdapter;
import com.synerex.mobile.entity.Customer;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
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

public class ActivityRecordCustomerActivity extends WrapActivity{
	/**
	 * Pull-to-refresh list set up in findView; GetDatasTask's onPostExecute also reads it to stop
	 * the refresh indicator.
	 */
	private PullToRefreshListView activity_record_list;
	/**
	 * Holds the loaded customers; the item click handler reads its customs list directly by row
	 * position.
	 */
	private CustomAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_list);
		findView();
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();

		// Both title areas are cleared first, so only the title text and the single back button
		// added here remain.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView tv = (TextView) this.findViewById(R.id.title_maintitle);
		tv.setText("客户");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void findView() {
		 activity_record_list = (PullToRefreshListView) findViewById(R.id.activity_record_list);
		 // Only pull-down is enabled, so the empty pull-up callback below has nothing to do in
		 // this mode.
		 activity_record_list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		 activity_record_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A new task is built on every pull, because an AsyncTask instance can be executed
				// only once. This path does not check connectivity, unlike the first load.
				new GetDatasTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		adapter = new CustomAdapter(this);
		activity_record_list.setAdapter(adapter);
		activity_record_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The click position is one ahead of the adapter index, so position 1 maps to
				// customs.get(0), the first customer.
				Customer customer = adapter.customs.get(position-1);
				Intent intent =new Intent(ActivityRecordCustomerActivity.this,CustomDetailActivity.class);
				intent.putExtra("CUSTOMER", customer);
				startActivity(intent);
			}
		});
		// The first load runs only when online. Otherwise a toast is shown, and the list stays
		// empty until the user pulls down.
		PhoneState phoneState = new PhoneState(cta);
		if (phoneState.isConnectedToInternet()) {
			new GetDatasTask().execute();
		}else {
			Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
		}
	}
	private class GetDatasTask extends AsyncTask<Void, Void, String> {


		/**
		 * Created lazily inside this task instance, so each refresh starts with an empty list
		 * rather than adding to an earlier one.
		 */
		private List<Customer> lists;
			private WaitDialog waitDlg;

		@Override
			protected void onPreExecute() {
				if (waitDlg == null) {
					waitDlg = new WaitDialog(ActivityRecordCustomerActivity.this);
					waitDlg.setStyle(1);
				}
				waitDlg.setText("正在加载数据");
				waitDlg.show();
			
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					// The timestamp is sent Base64-encoded. The sign is Base64 of Util.md5 applied
					// to "server" followed by the same raw timestamp, so both fields must come
					// from this one formatTimestamp value.
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start);
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "CustomerSearchService");// 请求服务类型
					paramJson.put("service_Method", "customerList"); 
					// Falls back to an empty string if no login id was stored.
					paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
					paramJson.put("flag", String.valueOf(1));
					paramJson.put("startNumber", String.valueOf(1));
					// Asks for the first page of up to 100 entries; no later page is ever
					// requested here.
					paramJson.put("pageSize", String.valueOf(100));
					JSONObject result = new JSONObject(ReqServer._postJson(
							"http://api.example:12544", paramJson));
					// Any code other than "0" is passed straight to onPostExecute without reading
					// customerList.
					if (!"0".equals(result.getString("result"))){
						return result.getString("result");
					}
					JSONArray mJsonArray = result
							.getJSONArray("customerList");
					List<JSONObject> recordList = JsonRpcUtils
							.resolveJsonArray(mJsonArray);
					if (lists == null)
						lists = new ArrayList<Customer>();
					// Each entry needs all five keys. A missing one makes getString throw, so the
					// method returns null, and the customers parsed so far are never shown.
					for (JSONObject jsnews : recordList) {
						Customer c = new Customer();
						c.setId(jsnews.getString("customerId"));
						c.setFileId(jsnews.getString("fileId"));
						c.setName(jsnews.getString("name"));
						c.setType(jsnews.getString("type"));
						c.setCreateTime(jsnews.getString("createTime"));
						lists.add(c);
					}
					return  result.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Null means an exception occurred, which onPostExecute only logs.
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The dialog is closed and the refresh indicator stopped before the result is
				// examined, so both end for every outcome.
				if (waitDlg != null && waitDlg.isShowing())
					waitDlg.close();
				activity_record_list.onRefreshComplete();
				if (result == null) {
					Log.v("TAG", "==_______result is null");
				}else if ("0".equals(result)) {
					// A "0" result with no entries counts as success but shows the no-data toast
					// instead of touching the adapter.
					if (lists != null && !lists.isEmpty()) {
						adapter.setList(lists);
						adapter.notifyDataSetChanged();
					}else {
						Toast.makeText(ActivityRecordCustomerActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(ActivityRecordCustomerActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
					Log.v("TAG", "==_______result is "+result);
				}
			}
	
		}
		
}
