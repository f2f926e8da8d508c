/*
 * Lists the dates of sign-in records for one sign-in arrangement, given by the objectId extra.
 * From there the user can open one day or the export screen. onCreate builds the title bar with
 * back and 导出 buttons and the list, then signReportList sends a signed signInRecordList request on
 * a worker thread when a network is available. signReportDetailListHandle, on the main thread,
 * turns each record into a date/weekday map in maps, sorts maps with SignReportOrderBy and
 * refreshes the SimpleAdapter backed by maps. A row tap passes date, weekday and objectId to
 * SignWorkActivity, and each tap and export click first stores a UserLog entry.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.SignReportOrderBy;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 部门考勤的报表详情
 */
public class SignReportDetailActivity extends WrapActivity {
	private Context context;
	/**
	 * Reads maps directly, so rows appear by appending to maps and calling notifyDataSetChanged.
	 */
	SimpleAdapter adapter;// 考勤记录列表适配器
	private ListView reportDetailListView;// 报表详情列表
	TextView rightBtn;// 右上角导出按钮
	/**
	 * Written by the handler and read by the click listener; an index here equals the row
	 * position.
	 */
	List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
	/**
	 * Output of switchWeekDay, read right after each call; it keeps its value between calls.
	 */
	String weekday;
	private String objectId;
	UserLogDao userLogDao;
	UserLog userLog = null;// 权限访问日志

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.sign_report_detail_layout);
		userLogDao = cta.getUserLogDao(this);
		initTopMenu();
		initView();
		Bundle bundle = getIntent().getExtras();
		// The request is made only when the objectId extra exists and is non-empty; otherwise the
		// list stays empty.
		if (bundle.containsKey("objectId")) {
			 objectId = bundle.getString("objectId");
			if (!TextUtils.isEmpty(objectId)) {
				signReportList(objectId);
			}
		}
	}

	private void initView() {
		reportDetailListView = (ListView) findViewById(R.id.lv_sign_report_detail);
		adapter = new SimpleAdapter(context, maps,
				R.layout.sign_report_detail_listvew_item,
				new String[] { "date", "weekday" }, new int[] {
						R.id.sign_report_detail_date, R.id.sign_report_detail_week });
		reportDetailListView.setAdapter(adapter);
		reportDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				userLog = new UserLog("311036", "按日期查看每日考勤详情", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")
						, cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, "")
						, DateUtil.getCurrentDateTime()
						, DateUtil.getCurrentDateTime()
						, "1"
						, null
						, null
						, "4");
				userLogDao.saveUserLog(userLog);
				// position indexes maps directly, because the adapter shows maps in its current
				// sorted order.
				Map<String, String> map = maps.get(position);
				String date = map.get("date");
				String weekday = map.get("weekday");
				Intent intent = new Intent(context, SignWorkActivity.class);
				intent.putExtra("date", date);
				intent.putExtra("weekday", weekday);
				intent.putExtra("objectId", objectId);
				Log.d("SignReportDetailActivity", "setOnItemClickListener"+objectId+",date"+date+",weekday:"+weekday);
				startActivity(intent);
			}
		});
	}

	/**
	 * Maps week codes "1" to "7" to 星期一 through 星期日. Any other value leaves weekday unchanged, so
	 * that row takes the previous row's label, or null if it is the first row.
	 */
	private void switchWeekDay(String week) {
		if (week.equals("1")) {
			weekday = "星期一";
		} else if (week.equals("2")) {
			weekday = "星期二";
		} else if (week.equals("3")) {
			weekday = "星期三";
		} else if (week.equals("4")) {
			weekday = "星期四";
		} else if (week.equals("5")) {
			weekday = "星期五";
		} else if (week.equals("6")) {
			weekday = "星期六";
		} else if (week.equals("7")) {
			weekday = "星期日";
		}
	}

	/**
	 * 添加右上角的导出按钮
	 */
	private LinearLayout addRightUpdateButton() {
		rightBtn = new TextView(this);
		// Only the right padding goes through DimenUtil.dip; 10 and 4 are passed as they are.
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightBtn.setText("导出");
		rightBtn.setTextColor(getResources().getColor(R.color.white));
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		// Returns the rightTitle container, not rightBtn, so the caller's click listener covers
		// the whole right area.
		return rightTitle;
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("报表详情");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Assigns back the same container; the export listener below is set on it.
		rightTitle = addRightUpdateButton();
		rightTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userLog = new UserLog("311035", "导出报表", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")
						, cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, "")
						, DateUtil.getCurrentDateTime()
						, DateUtil.getCurrentDateTime()
						, "1"
						, null
						, null
						, "4");
				userLogDao.saveUserLog(userLog);
				// The export screen is opened with no extras.
				Intent intent = new Intent(SignReportDetailActivity.this,SignReportExportActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 返回日期对象的详情列表
	 * 
	 * @param objectId
	 *            ： 报表对象Id
	 */
	public void signReportList(final String objectId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without a network nothing is sent and no message is posted, so no toast appears
				// either.
				if (NetUtils.hasNetwork(SignReportDetailActivity.this)) {
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils
							.encode(formatTimestamp.getBytes());

					String sign_start = "server" + formatTimestamp;
					// Unlike the list screen, the MD5 text is upper-cased before Base64, and the
					// timestamp comes from Util.formatTimeString.
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());

					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type",
								"SignInSearchService");
						paramJson.put("service_Method",
								"signInRecordList");
						paramJson.put("id",
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""));
						paramJson.put("objectId", objectId);

						Log.d("SignReportDetailActivity", "6.考勤记录列表," + "request:"+
								","+"objectId:"+objectId);
						Log.d("SignReportDetailActivity", "6.考勤记录列表," + "reqServer:"+
								ReqServer._postJson(
										"http://www.server.example:12544", paramJson));
						
						JSONObject response = new JSONObject(ReqServer
								._postJson("http://www.server.example:12544",
										paramJson));
						// A result of "0" sends what 2 with the whole response. Any other result,
						// or any exception above, sends what 1 with no object, which shows the
						// error toast.
						if (response.getString("result").equals("0")) {
							signReportDetailListHandle
									.sendMessage(signReportDetailListHandle
											.obtainMessage(2, response));
						} else {
							signReportDetailListHandle
							.sendMessage(signReportDetailListHandle
									.obtainMessage(1, null));
						}
					} catch (Exception e) {
						signReportDetailListHandle
								.sendMessage(signReportDetailListHandle
										.obtainMessage(1, null));
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may change
	 * maps and the adapter.
	 */
	Handler signReportDetailListHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what) {
			case 1:
				Toast.makeText(SignReportDetailActivity.this, "服务器数据异常！", 1000).show();
				break;
			case 2:
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// A missing key throws and is caught below. Rows already added stay in maps,
					// but sorting and the refresh are skipped.
					JSONArray jsonArray = obj.getJSONArray("objectList");
					List<JSONObject> docJsonList = JsonRpcUtils
							.resolveJsonArray(jsonArray);
					for (int i = 0; i < docJsonList.size(); i++) {
						JSONObject obj1 = docJsonList.get(i);
						String createTime = obj1.getString("createTime");
						String week = obj1.getString("week");
						switchWeekDay(week);
						Map<String, String> m = new HashMap<String, String>();
						// createTime is stored as received and becomes both the shown date and the
						// date extra.
						m.put("date", createTime);
						m.put("weekday", weekday);
						maps.add(m);
						Log.d("SignReportDetailActivity", "createTime:"+createTime+"weekday:"+weekday);
					}

					// Sorting before notifyDataSetChanged keeps the shown order and the click
					// positions the same.
					Collections.sort(maps, new SignReportOrderBy());
					Log.d("SignReportDetailActivity",
							"signReportDetailListHandle:objectList->"
									+ maps.size());
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
