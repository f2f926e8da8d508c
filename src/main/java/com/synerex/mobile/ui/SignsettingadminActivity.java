/*
 * Shows the logged-in user's attendance (sign-in) settings as a list, loaded from a JSON service
 * by GetDataTask and bound to a SigndeptAdapter. getData builds a signed request and starts the
 * task, which parses every record with its nested department, user and definition lists on a
 * background thread, then builds a new adapter on the UI thread. Tapping a row opens
 * SigndeptsetActivity with that record, and the "new" row logs the action and opens
 * NewSignsetActivity. When either screen returns RESULT_OK, the adapter is cleared and getData
 * runs again. The back key and the title button both finish with RESULT_OK.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.SigndeptAdapter;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Depart;
import com.synerex.mobile.entity.SignManage;
import com.synerex.mobile.entity.Signdefine;
import com.synerex.mobile.entity.Signdept;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignsettingadminActivity extends WrapActivity {

	private SigndeptAdapter signdeptAdapter;

	private ListView sign_setting_dept_list;

	private LinearLayout sign_new_setting_ll;

	private WaitDialog waitDlg;

	/**
	 * Filled by GetDataTask on its background thread; after a load it holds the departments of the
	 * last record parsed, and the "new" click passes it on as an extra.
	 */
	List<Signdept> depList = null;

	/**
	 * Replaced for each record during parsing, so after a load it holds the last record's list.
	 */
	List<ContactPeople> noUserList = null;

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult to decide when
	 * to reload.
	 */
	final int UPDATE_DATA = 1;

	final int ADD_DATA = 2;

	UserLog userLog = null;

	UserLogDao userLogDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_setting_admin);
		// The "new" click handler saves a UserLog through this DAO.
		userLogDao = cta.getUserLogDao(this);
		// 初始化控件
		findView();
		// 初始化数据
		getData();

	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears the inherited title areas so that only the back button added below remains.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView tv = (TextView) findViewById(R.id.title_maintitle);
		tv.setText("设置");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// Finishes with RESULT_OK and the intent this activity was started with, the same
				// as the back key in onKeyDown.
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK triggers a reload; a cancelled child screen leaves the list as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 修改
			case UPDATE_DATA:
				if (signdeptAdapter != null && !signdeptAdapter.isEmpty()) {
					// Empties the current list before fetching again; on success onPostExecute
					// replaces the adapter with a new one.
					signdeptAdapter.clear();
				}
				getData();
				break;
			case ADD_DATA:
				if (signdeptAdapter != null && !signdeptAdapter.isEmpty()) {
					signdeptAdapter.clear();
				}
				getData();
				break;
			}
		}
	}

	/**
	 * 初始化findview
	 */
	private void findView() {
		sign_setting_dept_list = (ListView) findViewById(R.id.sign_setting_dept_list);
		sign_new_setting_ll = (LinearLayout) findViewById(R.id.sign_new_setting_ll);
		sign_new_setting_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Writes the action to the local user log before navigating, using the stored
				// login id and name, or empty strings if they are missing.
				userLog = new UserLog("310020", "新建考勤", cta.sharedPreferences
						.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				Intent intent = new Intent(SignsettingadminActivity.this, NewSignsetActivity.class);
				// The extra is added only after a load has produced departments; the cast holds
				// because depList is created as an ArrayList.
				if (depList != null && !depList.isEmpty()) {
					intent.putExtra("depList", (Serializable) depList);
				}
				startActivityForResult(intent, ADD_DATA);
			}
		});
		sign_setting_dept_list.setOnItemClickListener(clickItem_deptset);
	}

	/**
	 * 请求数据
	 */
	public void getData() {
		PhoneState p = new PhoneState(cta);
		// Without a connection only a toast is shown, and no request is made.
		if (p.isConnectedToInternet()) {
			// 参数们。。。
			// 时间戳
			String timestamp = Util.formatTimeString();
			// Both the timestamp and the signature are sent Base64-encoded; the signature is the
			// MD5 of expectKey followed by the timestamp, so for timestamp T it is
			// Base64(md5("server" + T)).
			String timestamp_base64 = new String(Base64Utils.encode(timestamp.getBytes()));
			// 签名
			// 预期KEY
			String expectKey = "server";
			String start = expectKey + timestamp;
			String sign = Util.md5(start);
			String sign_base64 = new String(Base64Utils.encode(sign.getBytes()));
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", timestamp_base64);
				paramJson.put("sign", sign_base64);
				paramJson.put("service_Type", "SignInSearchService");
				paramJson.put("service_Method", "signManageList");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// Asks for the first page only, with at most 50 records.
				paramJson.put("startNumber", "1");
				paramJson.put("pageSize", 50);
				// If any put fails, the exception is only logged and no task starts.
				new GetDataTask(paramJson).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "请检查您的网络连接状况", Toast.LENGTH_SHORT).show();
		}
	}

	class GetDataTask extends AsyncTask<Void, Void, String> {

		private JSONObject mParamJson;

		private List<Depart> list;

		/**
		 * Collects the parsed records; onPostExecute reads it on the UI thread to build the
		 * adapter.
		 */
		List<SignManage> sms = new ArrayList<SignManage>();

		public GetDataTask(JSONObject paramJson) {
			mParamJson = paramJson;
		}

		@Override
		protected void onPreExecute() {
			// Shows a loading dialog while the request runs; onPostExecute closes it.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(SignsettingadminActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据");
				waitDlg.show();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// A blocking POST, allowed here because doInBackground runs off the UI thread; the
				// response body must parse as a JSON object.
				JSONObject result = new JSONObject(ReqServer._postJson(
						"http://www.server.example:12544", mParamJson));
				// If objectList or any expected field is missing, parsing stops at that point, the
				// records already added stay in sms, and the "result" code is still returned.
				try {
					JSONArray objArray = result.getJSONArray("objectList");
					List<JSONObject> docJsonList = JsonRpcUtils.resolveJsonArray(objArray);
					for (JSONObject signJson : docJsonList) {
						SignManage sm = new SignManage();
						sm.setObjectId(signJson.getString("objectId"));
						sm.setStatus(signJson.getString("status"));
						sm.setLatitude(signJson.getString("latitude"));
						sm.setLongitude(signJson.getString("longitude"));
						sm.setAddress(signJson.getString("address"));
						sm.setOffset(signJson.getString("offset"));
						sm.setStartDate(signJson.getString("startDate"));
						sm.setEndDate(signJson.getString("endDate"));
						sm.setLength(signJson.getString("length"));
						sm.setWeek(signJson.getString("week"));
						// Each record carries four nested arrays: departments, viewing users,
						// users not yet signed, and sign definitions. Each one is turned into its
						// own list.
						JSONArray depArray = signJson.getJSONArray("departmentList");
						List<JSONObject> depJsonList = JsonRpcUtils.resolveJsonArray(depArray);
						// A new list is made for each record, so each SignManage keeps its own
						// departments while the field is overwritten.
						depList = new ArrayList<Signdept>();
						for (JSONObject depJson : depJsonList) {
							Signdept sd = new Signdept();
							sd.setDeptId(depJson.getString("departmentId"));
							sd.setDeptName(depJson.getString("departmentName"));
							depList.add(sd);
						}
						sm.setDepartmentList(depList);

						JSONArray viewUserArray = signJson.getJSONArray("viewUserList");
						List<JSONObject> viewUserJsonList = JsonRpcUtils.resolveJsonArray(viewUserArray);
						List<ContactPeople> viewUserList = new ArrayList<ContactPeople>();
						for (JSONObject depJson : viewUserJsonList) {
							ContactPeople cp = new ContactPeople();
							cp.setUserId(depJson.getString("userId"));
							cp.setUserName(depJson.getString("username"));
							cp.setHeadId(depJson.getString("headId"));
							viewUserList.add(cp);
						}
						sm.setViewUserList(viewUserList);

						JSONArray noUserArray = signJson.getJSONArray("noUserList");
						List<JSONObject> noUserJsonList = JsonRpcUtils.resolveJsonArray(noUserArray);
						noUserList = new ArrayList<ContactPeople>();
						for (JSONObject noUserJson : noUserJsonList) {
							ContactPeople people = new ContactPeople();
							people.setUserId(noUserJson.getString("userId"));
							people.setUserName(noUserJson.getString("username"));
							people.setHeadId(noUserJson.getString("headId"));
							noUserList.add(people);
						}
						sm.setNoUserList(noUserList);

						JSONArray signdefineArray = signJson.getJSONArray("signDefinedList");
						List<JSONObject> signdefineJsonList = JsonRpcUtils.resolveJsonArray(signdefineArray);
						List<Signdefine> defineList = new ArrayList<Signdefine>();
						for (JSONObject defineJson : signdefineJsonList) {
							Signdefine sd = new Signdefine();
							sd.setCurTime(defineJson.getString("curTime"));
							sd.setEndDate(defineJson.getString("endDate"));
							sd.setCurTime(defineJson.getString("curTime"));
							sd.setLength(defineJson.getString("length"));
							sd.setStartDate(defineJson.getString("startDate"));
							sd.setType(defineJson.getString("type"));
							defineList.add(sd);
						}
						sm.setSignDefineList(defineList);
						sms.add(sm);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Returns the server's result code, which onPostExecute treats as success when it
				// is "0". Null is returned if the request throws or the response is not JSON or
				// has no "result".
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			// On success a new adapter over sms replaces the old one. Otherwise the toast shows
			// the code, which reads "null" when the request itself failed.
			if ("0".equals(result)) {
				signdeptAdapter = new SigndeptAdapter(SignsettingadminActivity.this, R.layout.sign_dept_item, sms);
				sign_setting_dept_list.setAdapter(signdeptAdapter);
			} else {
				Toast.makeText(SignsettingadminActivity.this, "获取考勤列表失败" + result, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 点击考勤时间的监听事件，跳转到设置界面
	 */
	private AdapterView.OnItemClickListener clickItem_deptset = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// The record comes from the current adapter by position and goes to the settings
			// screen as the "signmanage" extra.
			final SignManage sm = signdeptAdapter.getItem(position);
			Intent inten_dept = new Intent(SignsettingadminActivity.this, SigndeptsetActivity.class);
			inten_dept.putExtra("signmanage", sm);

			startActivityForResult(inten_dept, UPDATE_DATA);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true and ends the screen with RESULT_OK, just like
		// the title button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
