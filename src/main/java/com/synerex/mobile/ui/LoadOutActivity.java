/*
 * Emails an export of one kind of record list for a chosen date range. initTopMenu reads the
 * 1-based leaveExport extra to pick a row of EXPORTS, which supplies the title, service type and
 * service method. The export button checks the email and the date order. ExportTask then sends a
 * signed request with the user id, the optional type, the email and both dates. Only a result of
 * "0" shows success and closes the screen; any other answer, or a network or parse failure, shows
 * a failure toast.
 */
package com.synerex.mobile.ui;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.constant.IWebParams;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 导出记录到邮箱：leaveExport 1 请假 2 审批 3 外出登记 4 外勤 5 位置历史；type 1 我的 2 我收到的
 */
public class LoadOutActivity extends WrapActivity {
	// the code names no export method for 4 and 5; they follow outExport's pattern on their own search service
	private static final String[][] EXPORTS = {
			{ "导出请假列表", IWebParams.SERVICE_TYPE_LEAVESSTYLES, IWebParams.SERVICE_METHOD_LEAVEEXPORTMY },
			{ "导出审批列表", IWebParams.SERVICE_TYPE_LEAVESSTYLES, IWebParams.SERVICE_METHOD_LEAVEEXPORTMYAUDIT },
			{ "导出外出登记", IWebParams.GOOUT_SEARCHSERVICE_TYPE, IWebParams.GOOUT_EXPORTSEARCHSERVICE_METHOD },
			{ "导出外勤记录", IWebParams.SERVICE_TYPE_LegworkSearchService, "legworkExport" },
			{ "导出位置记录", IWebParams.SERVICE_TYPE_LOCATION_SEARCH_SERCICE, "locationExport" } };
	/**
	 * Row of EXPORTS chosen in initTopMenu; ExportTask reads indexes 1 and 2 from it, and the
	 * export button that starts the task is created in that same method.
	 */
	private String[] export;
	/**
	 * Added to the request only when non-empty; otherwise the server gets no type field.
	 */
	private String type;
	private EditText load_out_email_et;
	private TextView load_out_start_tv, load_out_end_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_out);
		type = getIntent().getStringExtra("type");
		load_out_email_et = (EditText) findViewById(R.id.load_out_email_et);
		load_out_start_tv = (TextView) findViewById(R.id.load_out_start_tv);
		load_out_end_tv = (TextView) findViewById(R.id.load_out_end_tv);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		load_out_end_tv.setText(df.format(new Date()));
		// The start defaults to the first of the current month: the first 8 characters,
		// "yyyy-MM-", plus "01".
		load_out_start_tv.setText(df.format(new Date()).substring(0, 8) + "01");
		load_out_start_tv.setOnClickListener(dateClick);
		load_out_end_tv.setOnClickListener(dateClick);
	}

	private final View.OnClickListener dateClick = new View.OnClickListener() {
		public void onClick(final View v) {
			// The dialog always opens on today's date, not on the date already shown in the field.
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(LoadOutActivity.this, new DatePickerDialog.OnDateSetListener() {
				// DatePicker months count from 0, hence month + 1. The zero padding keeps the
				// yyyy-MM-dd form that the export button compares as text.
				public void onDateSet(DatePicker view, int year, int month, int day) {
					((TextView) v).setText(String.format("%04d-%02d-%02d", year, month + 1, day));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		}
	};

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		int i = 0;
		try {
			// A missing or non-numeric extra leaves i at 0. Otherwise the 1-based value becomes an
			// index, e.g. "3" gives 2, the outing-register row.
			i = Integer.parseInt(getIntent().getStringExtra("leaveExport")) - 1;
		} catch (Exception e) {
		}
		// An out-of-range index, e.g. from "0" or "9", falls back to row 0, the leave list.
		export = EXPORTS[i < 0 || i >= EXPORTS.length ? 0 : i];
		((TextView) findViewById(R.id.title_maintitle)).setText(export[0]);
		addLeftButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView btn = addRightButton();
		btn.setText("导出");
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String email = load_out_email_et.getText().toString().trim();
				// The email is checked first. Both dates are zero-padded yyyy-MM-dd strings, so
				// compareTo orders them like dates, and equal start and end dates pass.
				if (!Util.isEmail(email)) {
					Toast.makeText(LoadOutActivity.this, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
				} else if (load_out_start_tv.getText().toString().compareTo(load_out_end_tv.getText().toString()) > 0) {
					Toast.makeText(LoadOutActivity.this, "开始日期不能晚于结束日期", Toast.LENGTH_SHORT).show();
				} else {
					new ExportTask().execute(email);
				}
			}
		});
	}

	class ExportTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... email) {
			try {
				// Same signing as the other server calls in this package: a timestamp plus an MD5
				// of "server" and that timestamp, both Base64-encoded.
				String formatTimestamp = Util.formatTimeString();
				String signMd5 = Util.md5("server" + formatTimestamp);
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", Base64Utils.encode(formatTimestamp.getBytes()));
				paramJson.put("sign", Base64Utils.encode(signMd5.getBytes()));
				paramJson.put("service_Type", export[1]);
				paramJson.put("service_Method", export[2]);
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				if (!TextUtils.isEmpty(type)) {
					paramJson.put("type", type);
				}
				paramJson.put("email", email[0]);
				paramJson.put("startDate", load_out_start_tv.getText().toString());
				paramJson.put("endDate", load_out_end_tv.getText().toString());
				// Returns the server's result code; any exception falls through to null, which
				// onPostExecute treats as a failure.
				return new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson)).getString("result");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only the exact code "0" counts as success; null or any other code keeps the screen
			// open.
			if ("0".equals(result)) {
				Toast.makeText(LoadOutActivity.this, "导出成功，请查收邮件", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(LoadOutActivity.this, "导出失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
