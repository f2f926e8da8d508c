/*
 * Lists customers fetched from the server. A tap either opens the detail screen or, in select
 * mode, returns the tapped customer to the caller as the "CUSTOMER" extra. initTopMenu sets the
 * select flag, and the item click listener reads it. GetDatasTask runs in onCreate when the device
 * is online, and again whenever the detail screen returns RESULT_OK. Each run replaces the
 * adapter's list.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

import org.json.JSONObject;

/** 客户列表（客户池）；edit=false 或 selected=true 时选择客户，返回 CUSTOMER */
public class CustomListActivity extends WrapActivity {
	/**
	 * Request code for the detail screen. An OK result from it triggers a reload.
	 */
	private static final int DETAIL = 1;
	private PullToRefreshListView customs_lv;
	private CustomAdapter adapter;
	private boolean select;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list);
		findViewById(R.id.query_rl).setVisibility(View.GONE);
		customs_lv = (PullToRefreshListView) findViewById(R.id.customs_lv);
		// Pull-to-refresh is off, so reloads come only from onCreate and from the detail screen's
		// result.
		customs_lv.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new CustomAdapter(this);
		customs_lv.setAdapter(adapter);
		customs_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In select mode the launching intent itself carries the result, so its original
				// extras go back to the caller as well.
				Intent intent = select ? getIntent() : new Intent(CustomListActivity.this, CustomDetailActivity.class);
				// The list row position is shifted down by one to index the adapter.
				intent.putExtra("CUSTOMER", adapter.getItem(position - 1));
				if (!select) {
					startActivityForResult(intent, DETAIL);
					return;
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Offline, only a toast is shown and the list stays empty.
		if (new PhoneState(cta).isConnectedToInternet()) {
			new GetDatasTask().execute();
		} else {
			Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		// Select mode is on when "edit" is false (it defaults to true) or "selected" is the string
		// "true". With edit absent and selected "true" it selects. With edit false it selects
		// whatever selected holds.
		select = !getIntent().getBooleanExtra("edit", true) || "true".equals(getIntent().getStringExtra("selected"));
		((TextView) findViewById(R.id.title_maintitle)).setText(select ? "选择客户" : "客户");
		addLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DETAIL && resultCode == RESULT_OK) {
			new GetDatasTask().execute();
		}
	}

	/** 拉取客户列表 */
	private class GetDatasTask extends AsyncTask<Void, Void, String> {
		private WaitDialog waitDlg;
		/**
		 * A fresh list for each task instance, so every run hands the adapter a new list.
		 */
		private List<Customer> lists = new ArrayList<Customer>();

		@Override
		protected void onPreExecute() {
			waitDlg = new WaitDialog(CustomListActivity.this);
			waitDlg.setStyle(1);
			waitDlg.setText("正在加载数据");
			waitDlg.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Signed the same way as the server's other requests: the timestamp
				// Base64-encoded, and a sign made from the MD5 of the fixed prefix plus that
				// timestamp.
				String timestamp = Util.formatTimeString();
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", Base64Utils.encode(timestamp.getBytes()));
				paramJson.put("sign", Base64Utils.encode(Util.md5("server" + timestamp).getBytes()));
				paramJson.put("service_Type", "CustomerSearchService");
				paramJson.put("service_Method", "customerList");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("startNumber", "1");
				// Requests at most 100 customers, starting from record 1.
				paramJson.put("pageSize", "100");
				JSONObject result = new JSONObject(ReqServer._postJson("http://app.example:12544", paramJson));
				// A non-"0" result code is returned as it stands, and onPostExecute reports it as
				// a failure.
				if (!"0".equals(result.getString("result"))) {
					return result.getString("result");
				}
				for (JSONObject js : JsonRpcUtils.resolveJsonArray(result.getJSONArray("customerList"))) {
					Customer c = new Customer();
					c.setId(js.getString("customerId"));
					c.setFileId(js.getString("fileId"));
					c.setName(js.getString("name"));
					c.setType(js.getString("type"));
					// Only progress uses optString, so a missing progress becomes an empty string.
					// The other fields use getString, which throws on a missing key; the exception
					// ends the loop and doInBackground returns null.
					c.setProgress(js.optString("progress"));
					c.setCreateTime(js.getString("createTime"));
					lists.add(c);
				}
				return "0";
			} catch (Exception e) {
				e.printStackTrace();
			}
			// null stands for an exception, and onPostExecute shows the failure toast for it.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			// Failure and empty both still hand lists to the adapter. After an exception mid-loop,
			// it holds the rows parsed before it.
			if (!"0".equals(result)) {
				Toast.makeText(CustomListActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
			} else if (lists.isEmpty()) {
				Toast.makeText(CustomListActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
			}
			adapter.setList(lists);
			adapter.notifyDataSetChanged();
		}
	}
}
