/*
 * Fetches the sign-in management records for the logged-in user and lists them, then opens the
 * per-record report when a row is tapped. onCreate sets up the title bar and the list, then
 * getSignManageList sends a signed request on a worker thread. The JSON reply goes to
 * signManageHandler, which builds a SignManage for each object, with its departments, viewing
 * users and sign definitions, and adds it to signReportAdapter. A row tap stores an access-log
 * entry through UserLogDao, then starts SignReportDetailActivity with that row's objectId.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.SigndeptAdapter;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.SignManage;
import com.synerex.mobile.entity.Signdefine;
import com.synerex.mobile.entity.Signdept;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部门签到
 * 
 */
public class SignReportActivity extends WrapActivity {
	/**
	 * Holds this activity; used for the adapter and for the Intent built on a row tap.
	 */
	private Context context;
	TextView rightBtn;
	private ListView sign_setting_dept_list;
	private SigndeptAdapter signReportAdapter;
	UserLogDao userLogDao;
	/**
	 * Rebuilt on every row tap, so it only ever holds the last logged entry.
	 */
	UserLog userLog = null;// 权限访问日志

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.sign_report_layout);
		userLogDao = cta.getUserLogDao(this);
		// The layout must be set before initTopMenu and initView, because both look up views
		// inside it.
		initTopMenu();
		// initView runs before getSignManageList, so signReportAdapter already exists when the
		// handler starts adding rows.
		initView();
		getSignManageList();
	}

	private void initView() {
		sign_setting_dept_list = (ListView) findViewById(R.id.sign_setting_dept_list);
		// Starts empty and is filled only by signManageHandler.
		signReportAdapter = new SigndeptAdapter(context,
				R.layout.sign_dept_item);
		sign_setting_dept_list.setAdapter(signReportAdapter);
		sign_setting_dept_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Each tap first stores an access-log entry with code 310022. It uses the
						// login id and username from shared preferences, or an empty string when a
						// key is absent.
						userLog = new UserLog("310022", "按部门查看考勤情况", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")
								, cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, "")
								, DateUtil.getCurrentDateTime()
								, DateUtil.getCurrentDateTime()
								, "1"
								, null
								, null
								, "4");
						userLogDao.saveUserLog(userLog);
						Intent intent = new Intent(SignReportActivity.this.context,
								SignReportDetailActivity.class);
						// The tapped SignManage's objectId is the only extra, and
						// SignReportDetailActivity reads it under the same key.
						intent.putExtra("objectId",
								signReportAdapter.getItem(position).getObjectId());
						startActivity(intent);
					}
				});
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		// Only the left padding goes through DimenUtil.dip; 4 and 10 are passed as they are.
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears whatever the base class placed in both title areas before the back button is
		// added.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("考勤报表");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void getSignManageList() {
		// The request runs off the main thread, and its result is posted to the handler because
		// the adapter must be changed on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
				// Today's date as eight digits, year then month then day, in the device's default
				// time zone; it is both the timestamp field and the signed text.
				String formatTimestamp = s.format(new java.util.Date());

				// 请求签名：Base64(md5("server" + 日期))
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
						.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);

				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "SignInSearchService");
					paramJson.put("service_Method", "signManageList");
					paramJson.put("id", cta.sharedPreferences
							.getString(cta.LOGIN_USER_ID, ""));
					// Asks for the page starting at 1 with 25 records per page; no later page is
					// requested here.
					paramJson.put("startNumber", "1");
					paramJson.put("pageSize", "25");
					JSONObject resultJson = new JSONObject(
							ReqServer._postJson(
									"http://www.server.example:12544", paramJson));
					// What 2 means success. A failed request or a reply that is not a JSON object
					// is only printed, and no message is posted.
					signManageHandler.sendMessage(signManageHandler
							.obtainMessage(2, resultJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();	
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the adapter.
	 */
	Handler signManageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(SignReportActivity.this, "获取列表数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				JSONObject resultJson = (JSONObject) msg.obj;
				try {
					// Every getString or getJSONArray below throws JSONException when its key is
					// missing. That stops parsing of the remaining records and skips
					// notifyDataSetChanged.
					JSONArray objArray = resultJson
							.getJSONArray("objectList");
					List<JSONObject> docJsonList = JsonRpcUtils
							.resolveJsonArray(objArray);
					//获取到SiginManage中所有的数据并写入到list中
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
						
						// Each department entry keeps only its id and name.
						JSONArray depArray = signJson.getJSONArray("departmentList");
						List<JSONObject> depJsonList = JsonRpcUtils.resolveJsonArray(depArray);
						List<Signdept> depList = new ArrayList<Signdept>();
						for (JSONObject depJson : depJsonList) {
							Signdept sd = new Signdept();
							sd.setDeptId(depJson.getString("departmentId"));
							sd.setDeptName(depJson.getString("departmentName"));
							depList.add(sd);
						}
						sm.setDepartmentList(depList);
						
						// The loop variable is named depJson, but it holds a viewing-user object:
						// userId, username and headId.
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
						
						JSONArray signdefineArray = signJson.getJSONArray("signDefinedList");
						List<JSONObject> signdefineJsonList = JsonRpcUtils.resolveJsonArray(signdefineArray);
						List<Signdefine> defineList = new ArrayList<Signdefine>();
						for (JSONObject defineJson : signdefineJsonList) {
							Signdefine sd = new Signdefine();
							sd.setCurTime(defineJson.getString("curTime"));
							sd.setEndDate(defineJson.getString("endDate"));
							sd.setStartDate(defineJson.getString("startDate"));
							sd.setType(defineJson.getString("type"));
							defineList.add(sd);
						}
						sm.setSignDefineList(defineList);
						
						// Records are appended in server order; nothing clears the adapter first.
						signReportAdapter.add(sm);
					}					
					signReportAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};	
}
