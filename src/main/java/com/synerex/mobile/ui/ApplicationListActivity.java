/*
 * Loads a list of applications from a server and lets the user return the entries not flagged "1".
 * On creation it wires the views, starts GetAllAppListTask when a network is present, and reads
 * the caller's "Apps" list. When the task succeeds, each fetched app whose id appears in that list
 * is flagged "2" before the adapter receives the fetched list. Three category rows open
 * ApplicationClassifyActivity for a result, and matching entries it returns are flagged "2" in the
 * adapter's list. Both the title back button and the hardware back key return
 * getCurrentApps(adapter.list) as "NewApps" with RESULT_OK.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.ApplicationListAdapter;
import com.synerex.mobile.constant.ApplicationSource;
import com.synerex.mobile.entity.ApplicationEntity;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationListActivity extends WrapActivity {

	private LinearLayout classify_list_ll;
	private LinearLayout charge_policy_ll;
	private LinearLayout charge_work_ll;
	private LinearLayout charge_sale_ll;
	private ListView application_list;
	private TextView recommend_tv;
	private TextView classify_tv;
	private View view_recommend;
	private View view_classify;
	/**
	 * Apps the caller passed under "Apps", used only to decide which fetched apps get flag "2"; an
	 * empty list when the caller passed none.
	 */
	private List<ApplicationEntity> apps;
	/**
	 * Reused buffer for getCurrentApps: every call clears and refills it, so a list returned
	 * earlier changes with the next call.
	 */
	private List<ApplicationEntity> newApps;
	ApplicationListAdapter adapter;
	private InputMethodManager inputMethodManager;
	/**
	 * Request code shared by all three category rows; onActivityResult handles only this code.
	 */
	private final int ADD_APP=12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_list);
		// initComponents runs before the "Apps" extra is read, so apps is always null there and
		// gets an empty list, which the extra then replaces. The task's onPostExecute runs on the
		// UI thread after onCreate returns, so it sees the replaced list.
		initComponents();
		if (getIntent().getSerializableExtra("Apps")!= null) {
			apps=(List<ApplicationEntity>) getIntent().getSerializableExtra("Apps");
		}
	}

	private void initComponents() {
		if (apps==null) {
			apps=new ArrayList<ApplicationEntity>();
		    }
		newApps=new ArrayList<ApplicationEntity>();
		//软件盘
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		recommend_tv=(TextView) findViewById(R.id.recommend_tv);
		classify_tv=(TextView) findViewById(R.id.classify_tv);
		view_recommend=findViewById(R.id.view_recommend);
		view_classify=findViewById(R.id.view_classify);
		classify_list_ll=(LinearLayout) findViewById(R.id.classify_list_ll);
		charge_policy_ll=(LinearLayout) findViewById(R.id.charge_policy_ll);
		charge_work_ll=(LinearLayout) findViewById(R.id.charge_work_ll);
		charge_sale_ll=(LinearLayout) findViewById(R.id.charge_sale_ll);
		application_list=(ListView) findViewById(R.id.application_list);
		// The screen opens on the recommend tab, with the application list visible.
		switchBook(true);
		adapter=new ApplicationListAdapter(this);
		application_list.setAdapter(adapter);
		charge_policy_ll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ApplicationListActivity.this,ApplicationClassifyActivity.class);
				// The three rows differ only in the "from" value "1", "2" or "3"; each sends the
				// adapter's current list minus entries flagged "1".
				intent.putExtra("from", "1");
				intent.putExtra("Apps", (Serializable) getCurrentApps(adapter.list));
				startActivityForResult(intent, ADD_APP);
			}
		});
		charge_work_ll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ApplicationListActivity.this,ApplicationClassifyActivity.class);
				intent.putExtra("from", "2");
				intent.putExtra("Apps", (Serializable) getCurrentApps(adapter.list));
				startActivityForResult(intent, ADD_APP);
			}
		});
		charge_sale_ll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ApplicationListActivity.this,ApplicationClassifyActivity.class);
				intent.putExtra("from", "3");
				intent.putExtra("Apps", (Serializable) getCurrentApps(adapter.list));
				startActivityForResult(intent, ADD_APP);
			}
		});

		// Without a network no task runs, so the adapter keeps the list it was built with and only
		// a toast is shown.
		if (NetUtils.hasNetwork(this)) {
			new GetAllAppListTask().execute();
		} else {

			Toast.makeText(ApplicationListActivity.this,
					"请检查网络连接状况", 1500).show();
		}
		
        
	}
	/**
	 * Keeps every entry whose flag is not "1", including those flagged "2". For example, flags
	 * "1", "2" and "0" yield the second and third entries. Each flag must be non-null, since
	 * equals is called on it.
	 */
	public List<ApplicationEntity> getCurrentApps(List<ApplicationEntity> apps){
		newApps.clear();
		for (ApplicationEntity app : apps) {
			if (!app.getFlag().equals("1")) {
				newApps.add(app);
			}
		}
		return newApps;
	}
	/**
	 * true highlights the recommend label and shows the application list; false highlights
	 * classify and shows the category rows instead. Each branch sets all six views, so nothing is
	 * left over from the other state.
	 */
	public void switchBook(boolean flag){
		if (flag) {
			recommend_tv.setTextColor(getResources().getColor(R.color.leaves_approve_color));
			classify_tv.setTextColor(getResources().getColor(R.color.gray_hide_more));
			view_recommend.setVisibility(View.VISIBLE);
			view_classify.setVisibility(View.INVISIBLE);
			classify_list_ll.setVisibility(View.GONE);
			application_list.setVisibility(View.VISIBLE);
		}else {
			recommend_tv.setTextColor(getResources().getColor(R.color.gray_hide_more));
			classify_tv.setTextColor(getResources().getColor(R.color.leaves_approve_color));
			view_recommend.setVisibility(View.INVISIBLE);
			view_classify.setVisibility(View.VISIBLE);
			classify_list_ll.setVisibility(View.VISIBLE);
			application_list.setVisibility(View.GONE);
		}
		
	 }
	
	/**
	 * Switches tabs by the clicked view's id; any other id does nothing.
	 */
	public void Onclick(View view){
		switch (view.getId()) {
		case R.id.recommend_ll:
			switchBook(true);
			break;
		case R.id.classify_ll:
			switchBook(false);
		    break;

		default:
			break;
		}
	}
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title containers are emptied before the back button is added, so only the views
		// placed here remain.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		TextView textView = (TextView) findViewById(R.id.title_maintitle);
		textView.setText("应用中心");


		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden only when the window's soft input mode is not
				// STATE_HIDDEN and some view has focus, since the window token comes from the
				// focused view.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (getCurrentFocus() != null)
						inputMethodManager.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Gives the same result as the hardware back key: it reuses the launching intent,
				// adds "NewApps" and finishes.
				Intent intent = getIntent();
				intent.putExtra("NewApps",(Serializable) getCurrentApps(adapter.list));
				setResult(RESULT_OK, intent);
				finish();
			}

		});

	}

	/**
	 * 添加右侧新建按钮
	 * 
	 * @return
	 */
	@Override
	public TextView addRightButton() {
		TextView rightBtn = new TextView(this);
		setImageByOriginalSize(rightBtn, R.drawable.btn_create,
				rightTitle);
		// Left padding is a raw 10 pixels, while right padding is 10 dp converted by DimenUtil.
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightBtn;
	}
	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		// Mirrors addRightButton: left padding is 10 dp and right padding is a raw 10 pixels.
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	// 获取所有设置的应用
	private class GetAllAppListTask extends AsyncTask<Void, Void, String> {
		/**
		 * Created once per task instance; each load uses a new instance, so each load shows a new
		 * dialog.
		 */
		private WaitDialog waitDlg;
		/**
		 * Stays null when the server answers with a non-"0" code, which onPostExecute checks
		 * before using it.
		 */
		private List<ApplicationEntity> lists;

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ApplicationListActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在加载数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils
						.encode(formatTimestamp.getBytes());
				// The signature is md5 of "server" plus the same timestamp string, then Base64 of
				// the digest text; it is sent alongside the Base64-encoded timestamp.
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5
						.getBytes());
				JSONObject paramJson = new JSONObject();

				paramJson.put("timestamp",
						formatTimestamp_base64);

				paramJson.put("sign",
						signBase64);

				// 服务类型
				paramJson
						.put("service_Type",
								"SystemAppSearchService");
				// 服务方法
				paramJson.put("service_Method",
						"objectList");
				paramJson.put("id",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// Requests the first page with up to 100 entries; anything beyond that is not
				// fetched.
				paramJson.put("startNumber", String.valueOf(1));
				paramJson.put("pageSize", String.valueOf(100));
				
				
				JSONObject result = new JSONObject(ReqServer._postJson("http://server.example:12544",paramJson));
				// Any result code other than "0" is returned as it is and ignored by
				// onPostExecute; only "0" leads to parsing objectList.
				if (!"0".equals(result.getString("result"))) {
					   
					return result.getString("result");
				}
				else{
					JSONArray mJsonArray =result.getJSONArray("objectList");
					List<JSONObject> recordList = JsonRpcUtils.resolveJsonArray(mJsonArray);
					if (lists==null) {
						lists=new ArrayList<ApplicationEntity>();
						
					}
					for (JSONObject object : recordList) {
					    String id = object.getString("objectId");
					    // Each objectId must parse as an integer, or the exception is caught below
					    // and the task yields null. An app is kept only when matchAppData returns
					    // one whose id equals the string sent, e.g. "12" matching an entity with
					    // id "12".
					    ApplicationEntity app = ApplicationSource.matchAppData(Integer.valueOf(id));
					    if (app != null && id.equals(app.getId())) {
					    	lists.add(app);
					    }
					    
					}
				}
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached only after an exception; onPostExecute treats null by logging and nothing
			// else.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is closed before the result is checked, so it goes away on every outcome.
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}

			if (result == null) {
				Log.v("TAG", "==_______result is null");
			} else if ("0".equals(result)) {
				// Example: apps holds ids "3" and "8" and the server returns "3" and "5". The
				// fetched "3" is flagged "2" and the adapter then shows both "3" and "5". An empty
				// fetch leaves the adapter untouched.
				if (lists != null && !lists.isEmpty()) {
					for (int i = 0; i < apps.size(); i++) {
						ApplicationEntity entity=apps.get(i);
						for (ApplicationEntity app : lists) {
							if (entity.getId().equals(app.getId())) {
								app.setFlag("2");
							}
						}
					}
					adapter.setLists(lists);
				}
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADD_APP:
				if (data != null) {
					// Entries come back from ApplicationClassifyActivity, and each adapter entry
					// with a matching id is flagged "2" in place. The extra must be present, since
					// its size is read without a null check.
					List<ApplicationEntity> newLists=(List<ApplicationEntity>) data.getSerializableExtra("NewApps");
					
					for (int i = 0; i < newLists.size(); i++) {
						ApplicationEntity entity=newLists.get(i);
						for (ApplicationEntity app : adapter.list) {
							if (entity.getId().equals(app.getId())) {
								app.setFlag("2");
							}
						}
					}
					// The flags change on the adapter's own objects, so a notify is enough and no
					// new list is set.
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the filtered adapter list just as the title back button does;
		// super.onKeyDown still runs after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			intent.putExtra("NewApps",(Serializable) getCurrentApps(adapter.list));
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
