/*
 * Lets the user pick working weekdays for a sign-in schedule and returns them to the calling
 * screen. The incoming week extra pre-checks the boxes, and tapping a day's row toggles its
 * checkbox. The Done button builds a comma-separated string of day numbers, Monday 1 through
 * Sunday 7, plus matching Chinese day names, and returns both with the SignManage through
 * setResult. The custom-date row logs an entry and opens a calendar screen, and the SignManage
 * that screen returns replaces the one held here.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.SignManage;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.util.DateUtil;

public class SigndayActivity extends WrapActivity {

	/**
	 * Comma-separated day digits from the caller; findView checks each day by testing whether the
	 * string contains that day's digit.
	 */
	String week;
	SignManage signmanage;
	private LinearLayout sign_day_monday_ll;// 周一点击区域
	private LinearLayout sign_day_tuesday_ll;
	private LinearLayout sign_day_wednesday_ll;
	private LinearLayout sign_day_thursday_ll;
	private LinearLayout sign_day_friday_ll;
	private LinearLayout sign_day_saturday_ll;
	private LinearLayout sign_day_sunday_ll;
	private LinearLayout sign_day_definition_ll;// 自定义时间
	private CheckBox monday_state_cb;// 周一按钮
	private CheckBox tuesday_state_cb;
	private CheckBox wednesday_state_cb;
	private CheckBox thursday_state_cb;
	private CheckBox friday_state_cb;
	private CheckBox saturday_state_cb;
	private CheckBox sunday_state_cb;
	/**
	 * Request code for the calendar screen, matched in onActivityResult.
	 */
	private static final int DEFINE_LIST = 1;

	UserLogDao userLogDao;
	UserLog userLog = null;

	/**
	 * Reuses the base class's tv_finish view as a "完成" text button; initTopMenu clears rightTitle
	 * before calling this.
	 */
	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			// When an intent is present it must carry extras; week and signmanage are read before
			// findView, which relies on week.
			week = intent.getExtras().getString("week");
			signmanage = (SignManage) intent.getExtras().get("signmanage");
		}
		setContentView(R.layout.sign_day);
		userLogDao = cta.getUserLogDao(this);
		findView();

	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();

		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		TextView tvTitle = (TextView) findViewById(R.id.title_maintitle);
		tvTitle.setText("日期");

		Button back_button = addLeftButton();
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView doneButton = addRightButton();
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validates the selection and returns the result only if at least one day is
				// checked.
				appendWeek();
			}
		});

	}

	/**
	 * E.g. with Monday, Wednesday and Friday checked, the builders hold "1,3,5," and "一,三,五,", and
	 * the trailing comma is cut to give "1,3,5" and "一,三,五".
	 */
	public void appendWeek() {
		StringBuilder sb_week = new StringBuilder();
		StringBuilder sb_weekname = new StringBuilder();
		if (monday_state_cb.isChecked()) {
			sb_week.append("1");
			sb_week.append(",");
			sb_weekname.append("一");
			sb_weekname.append(",");
		}
		if (tuesday_state_cb.isChecked()) {
			sb_week.append("2");
			sb_week.append(",");
			sb_weekname.append("二");
			sb_weekname.append(",");
		}
		if (wednesday_state_cb.isChecked()) {
			sb_week.append("3");
			sb_week.append(",");
			sb_weekname.append("三");
			sb_weekname.append(",");
		}
		if (thursday_state_cb.isChecked()) {
			sb_week.append("4");
			sb_week.append(",");
			sb_weekname.append("四");
			sb_weekname.append(",");
		}
		if (friday_state_cb.isChecked()) {
			sb_week.append("5");
			sb_week.append(",");
			sb_weekname.append("五");
			sb_weekname.append(",");
		}
		if (saturday_state_cb.isChecked()) {
			sb_week.append("6");
			sb_week.append(",");
			sb_weekname.append("六");
			sb_weekname.append(",");
		}
		if (sunday_state_cb.isChecked()) {
			sb_week.append("7");
			sb_week.append(",");
			sb_weekname.append("日");
			sb_weekname.append(",");
		}
		// Each checked day adds two characters, so a length above 1 means at least one day is
		// selected; with none selected, a toast asks the user to choose working days and the
		// screen stays open.
		if (sb_week.length() > 1) {
			Intent intent = new Intent();
			intent.putExtra("week", sb_week.substring(0, sb_week.length() - 1));
			intent.putExtra("weekname", sb_weekname.substring(0, sb_weekname.length() - 1));
			// Returns the SignManage, which may have been replaced by the calendar screen.
			intent.putExtra("signmanage", signmanage);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Toast.makeText(this, "请选择上班日期", Toast.LENGTH_SHORT).show();
		}
	}

	private void findView() {
		// 连接控件
		sunday_state_cb = (CheckBox) findViewById(R.id.sunday_state_cb);
		saturday_state_cb = (CheckBox) findViewById(R.id.saturday_state_cb);
		friday_state_cb = (CheckBox) findViewById(R.id.friday_state_cb);
		thursday_state_cb = (CheckBox) findViewById(R.id.thursday_state_cb);
		wednesday_state_cb = (CheckBox) findViewById(R.id.wednesday_state_cb);
		tuesday_state_cb = (CheckBox) findViewById(R.id.tuesday_state_cb);
		monday_state_cb = (CheckBox) findViewById(R.id.monday_state_cb);
		sign_day_monday_ll = (LinearLayout) findViewById(R.id.sign_day_monday_ll);
		sign_day_tuesday_ll = (LinearLayout) findViewById(R.id.sign_day_tuesday_ll);
		sign_day_wednesday_ll = (LinearLayout) findViewById(R.id.sign_day_wednesday_ll);
		sign_day_thursday_ll = (LinearLayout) findViewById(R.id.sign_day_thursday_ll);
		sign_day_friday_ll = (LinearLayout) findViewById(R.id.sign_day_friday_ll);
		sign_day_saturday_ll = (LinearLayout) findViewById(R.id.sign_day_saturday_ll);
		sign_day_sunday_ll = (LinearLayout) findViewById(R.id.sign_day_sunday_ll);
		sign_day_definition_ll = (LinearLayout) findViewById(R.id.sign_day_definition_ll);

		// An empty or null week leaves the checkboxes as the layout defines them; otherwise
		// "1,3,5" checks Monday, Wednesday and Friday and clears the other four.
		if (!TextUtils.isEmpty(week)) {
			if (week.contains("1")) {
				monday_state_cb.setChecked(true);
			} else {
				monday_state_cb.setChecked(false);
			}
			if (week.contains("2")) {
				tuesday_state_cb.setChecked(true);
			} else {
				tuesday_state_cb.setChecked(false);
			}
			if (week.contains("3")) {
				wednesday_state_cb.setChecked(true);
			} else {
				wednesday_state_cb.setChecked(false);
			}
			if (week.contains("4")) {
				thursday_state_cb.setChecked(true);
			} else {
				thursday_state_cb.setChecked(false);
			}
			if (week.contains("5")) {
				friday_state_cb.setChecked(true);
			} else {
				friday_state_cb.setChecked(false);
			}
			if (week.contains("6")) {
				saturday_state_cb.setChecked(true);
			} else {
				saturday_state_cb.setChecked(false);
			}
			if (week.contains("7")) {
				sunday_state_cb.setChecked(true);
			} else {
				sunday_state_cb.setChecked(false);
			}
		}
		
		// 点击cb外连接跟他同步
		sign_day_monday_ll.setOnClickListener(new View.OnClickListener() {
			// Makes the whole day row tappable by flipping the checkbox's current state.
			public void onClick(View v) {
				monday_state_cb.setChecked(!monday_state_cb.isChecked());
			}
		});
		sign_day_tuesday_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tuesday_state_cb.setChecked(!tuesday_state_cb.isChecked());
			}
		});
		sign_day_wednesday_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wednesday_state_cb.setChecked(!wednesday_state_cb.isChecked());
			}
		});
		sign_day_thursday_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				thursday_state_cb.setChecked(!thursday_state_cb.isChecked());
			}
		});
		sign_day_friday_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				friday_state_cb.setChecked(!friday_state_cb.isChecked());
			}
		});
		sign_day_saturday_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saturday_state_cb.setChecked(!saturday_state_cb.isChecked());
			}
		});
		sign_day_sunday_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sunday_state_cb.setChecked(!sunday_state_cb.isChecked());
			}
		});

		// 自定义按钮跳转到日历列表
		sign_day_definition_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Records a user log entry stamped with the current user id, user name and time
				// each time the custom-date row is tapped.
				userLog = new UserLog("312002", "设置自定义日期", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(
						cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null,
						"4");
				userLogDao.saveUserLog(userLog);
				
				
				// 跳转到日期列表
				Intent intent = new Intent(SigndayActivity.this, SignCalendarSetActivity.class);
				// Passes the current SignManage so the calendar screen can edit it and return it
				// under DEFINE_LIST.
				intent.putExtra("signmanage", signmanage);
				startActivityForResult(intent, DEFINE_LIST);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result changes anything, and a null data intent is ignored; a cancelled
		// calendar screen keeps the current SignManage.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case DEFINE_LIST:
				if (data != null) {
					signmanage = (SignManage) data.getExtras().get("signmanage");
				}
				break;

			default:
				break;
			}
		}

	}
}
