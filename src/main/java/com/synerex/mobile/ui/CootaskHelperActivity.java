/*
 * Shows the helper's top menu with two entries, employee and sale. Each entry saves a UserLog and
 * opens its sub-menu activity. When the launch intent carries a non-empty objectId, onCreate also
 * asks the server for that notice's detail on a background thread. The outcome comes back to
 * taskDetailHandler as a message code.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CootaskHelperActivity extends WrapActivity {
	private TextView employee, sale;
	private String objectId;
	UserLogDao userLogDao;
	UserLog userLog = null;

	/**
	 * Receives the background request's outcome on the main thread. The worker sends what 1 on
	 * failure, what 2 with the result JSON, and 23 when the result is "8".
	 */
	Handler taskDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取失败
			case 1:
				break;
			}
		};

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cootask_helper_index);
		initComponents();
		// Unlike the employee screen, cta is always reassigned here, and before userLogDao is
		// fetched.
		cta = (AppContext) getApplicationContext();
		userLogDao = cta.getUserLogDao(this);
		Intent intent = getIntent();
		// 获取系统推送的信息，显示具体信息
		objectId = intent.getStringExtra("objectId");
		// TextUtils.isEmpty skips the request both when the extra is absent (null) and when it is
		// an empty string.
		if (!TextUtils.isEmpty(objectId)) {
			requestHelperDetail(objectId);
		}

	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		TextView customTitle = (TextView) findViewById(R.id.title_maintitle);
		customTitle.setText("库塔思小助手");

		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The post runs on a new thread, and its results reach the UI only through taskDetailHandler,
	 * so no view is touched from the worker.
	 */
	private void requestHelperDetail(final String objectId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both auth values are rebuilt on each call from the current day. The yyyyMMdd
				// string, eight digits, is sent Base64-encoded as timestamp. "server" followed by
				// that same string is hashed with Util.md5 and Base64-encoded as sign. Both values
				// therefore change when the default-time-zone date changes.
				SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
				String formatTimestamp = s.format(new Date());
				String formatTimestamp_base64 = Base64Utils
						.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();

				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "SystemNoticeService");
					paramJson.put("service_Method", "detail");
					paramJson.put("objectId", objectId);
					paramJson
							.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
					
					JSONObject result = new JSONObject(ReqServer
							._postJson("http://api.service.example:12544", paramJson));

					// The result field picks the message: "0" passes the whole JSON as what 2, "8"
					// sends 23, and anything else sends 1. If the field is missing, getString
					// throws and the catch also sends 1.
					if (result.getString("result").equals("0")) {
						taskDetailHandler.sendMessage(taskDetailHandler
								.obtainMessage(2, result));
					} else if (result.getString("result").equals("8")) {
						taskDetailHandler
								.sendEmptyMessage(23);
					} else {
						taskDetailHandler.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					taskDetailHandler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Each entry logs with its own code and only then starts its sub-menu activity.
	 */
	private void initComponents() {
		employee = (TextView) findViewById(R.id.helper_employee);
		sale = (TextView) findViewById(R.id.helper_sale);
		employee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userLog = new UserLog("210002", "我是一名企业优秀员工", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
						"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
				Intent intent_employ = new Intent(CootaskHelperActivity.this,
						CootaskEmployeeActivity.class);
				startActivity(intent_employ);
			}
		});
		sale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userLog = new UserLog("210003", "我是一名杰出销售顾问", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
						"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
				Intent intent_employ = new Intent(CootaskHelperActivity.this,
						CootaskSaleActivity.class);
				startActivity(intent_employ);
			}
		});
	}
}
