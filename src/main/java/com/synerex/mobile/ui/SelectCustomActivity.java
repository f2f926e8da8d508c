/*
 * Shows the signed-in user's customers in a list and returns the tapped one to the caller as the
 * "CUSTOMER" extra with RESULT_OK. initComponents wires the list to a CustomAdapter. It then
 * starts GetDatasTask, but only when PhoneState reports a connection. The task builds a signed
 * JSON request off the main thread and parses the reply into Customer objects, and its
 * onPostExecute hands that list to the same adapter. The top bar is rebuilt to hold only a title
 * and a back button that hides the soft keyboard before closing.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.CustomAdapter;
import com.synerex.mobile.entity.Customer;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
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

/**
 * 选择客户
 */
public class SelectCustomActivity extends WrapActivity {
	

	private TextView customTitle;
	private  PullToRefreshListView customs_lv;
	private CustomAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.custom_list);
		
		
		
		initComponents();
		
	}

	private void initComponents() {
		
		// The query row of the layout is hidden. With the pull mode set to DISABLED below, the
		// list loads once and cannot be refreshed by dragging.
		findViewById(R.id.query_rl).setVisibility(View.GONE);
		
		customs_lv = (PullToRefreshListView) findViewById(R.id.customs_lv);
		customs_lv.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new CustomAdapter(this);
		customs_lv.setAdapter(adapter);
	
		
		customs_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent data = new Intent();
				// The click position is reduced by one before the adapter lookup, so a row
				// reported at position 1 reads adapter item 0. The Customer is returned under the
				// "CUSTOMER" key and the activity closes at once.
				data.putExtra("CUSTOMER",adapter.getItem(position-1));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
		// Without a connection only a toast is shown and the task never starts, so the list stays
		// empty.
		if ((new PhoneState(cta)).isConnectedToInternet()) {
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
		customTitle = (TextView) findViewById(R.id.title_maintitle);
		customTitle.setText("客户");
		
		Button backBtn = addLeftButton();
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden only when the window's soft input mode is not already
				// SOFT_INPUT_STATE_HIDDEN and some view holds focus. That focused view's window
				// token is what hideSoftInputFromWindow needs.
				if (getWindow().getAttributes().softInputMode !=WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) { 
				    if  (getCurrentFocus()!= null) { 
				        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
				        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus() .getWindowToken() , InputMethodManager.HIDE_NOT_ALWAYS); 
				    } 
				}
				finish();
			}
		});
	}
	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		// Only the left padding is converted from dp; the other three values are raw pixels.
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	
	/**
	 * 拉取客户列表
	 */
	private class GetDatasTask extends AsyncTask<Void, Void, String> {

		private WaitDialog waitDlg;

		private List<Customer> lists;// 客户列表

		@Override
		protected void onPreExecute() {

			// Shows a blocking wait dialog that stays up until onPostExecute closes it.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(SelectCustomActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在加载数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// The timestamp is sent Base64-encoded. The sign is Base64 of Util.md5 over
				// "server" plus the raw, unencoded timestamp, so both values must come from the
				// same formatTimestamp.
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());

				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());

				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);

				paramJson.put("service_Type", "CustomerSearchService");
				paramJson.put("service_Method", "customerList");

				// The user id comes from shared preferences and falls back to an empty string. The
				// request asks for records starting at 1 with a page size of 100.
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("startNumber", String.valueOf(1));
				paramJson.put("pageSize", String.valueOf(100));

				
				
				JSONObject result = new JSONObject(ReqServer._postJson("http://app.example:12544", paramJson));
				// Any result code other than "0" is returned unchanged, so onPostExecute can show
				// the failure toast and log that code.
				if (!"0".equals(result.getString("result"))) {
					return result.getString("result");
				}

				JSONArray mJsonArray = result.getJSONArray("customerList");
				List<JSONObject> recordList = JsonRpcUtils.resolveJsonArray(mJsonArray);
				if (lists == null) {
					lists = new ArrayList<Customer>();
				}
				Customer c = null;
				// Every record must carry all six keys. getString throws on a missing one, the
				// catch below leads to a null return, and the customers parsed so far are never
				// shown.
				for (JSONObject jsnews : recordList) {
					c = new Customer();
					c.setId(jsnews.getString("customerId"));
					c.setFileId(jsnews.getString("fileId"));
					c.setName(jsnews.getString("name"));
					c.setType(jsnews.getString("type"));
					c.setProgress(jsnews.getString("progress"));
					c.setCreateTime(jsnews.getString("createTime"));
					lists.add(c);
				}

				return result.getString("result");

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached only after an exception; with null, onPostExecute just logs and leaves the
			// list untouched.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is closed before the result is examined, so it goes away on every
			// outcome.
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}

			if (result == null) {
				Log.v("TAG", "==_______result is null");
			} else if ("0".equals(result)) {
				// A "0" result with no records shows a no-data toast instead of clearing the
				// current list.
				if (lists != null && !lists.isEmpty()) {
					adapter.setList(lists);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(SelectCustomActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(SelectCustomActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
				Log.v("TAG", "==_______result is " + result);
			}

		}
	}

}
