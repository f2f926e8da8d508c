/*
 * Runs the employee branch of the helper menu: seven tappable text entries plus a back button in
 * the title bar. Every tap builds a UserLog from the logged-in user's id and name in
 * cta.sharedPreferences and the current time, and saves it through userLogDao. Only after that
 * does it open the matching screen, or finish on back. initComponents runs before cta and
 * userLogDao are set, which works because the listeners read those fields only when a click
 * arrives.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;

public class CootaskEmployeeActivity extends WrapActivity implements
		View.OnClickListener {
	private TextView customTitle;
	private TextView helper_task, helper_ducument, helper_workreport,
			helper_dynamic, helper_leave, helper_period, helper_sign;
	UserLogDao userLogDao;
	/**
	 * Holds the most recent log entry only; every handler overwrites it, so it carries nothing
	 * from one click to the next.
	 */
	UserLog userLog = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cootask_helper_employee);
		initComponents();
		// cta is inherited from WrapActivity and is looked up here only if the base class has not
		// set it. It must be non-null before getUserLogDao is called on the next line.
		if (cta == null) {
			cta = (AppContext) getApplicationContext();
		}
		userLogDao = cta.getUserLogDao(this);
	}
	
	/**
	 * Clears whatever the base class put on both sides of the title bar, so the back button added
	 * below is the only control there.
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		customTitle = (TextView)findViewById(R.id.title_maintitle);
		customTitle.setText("库塔思小助手");
				
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Logs the back action before finish(). A missing login id or username becomes an
				// empty string, not null. DateUtil.getCurrentDateTime is called twice, once for
				// each of the two time fields.
				userLog = new UserLog("211008", "返回上一级列表", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
						"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
				finish();
			}
		});
	}
	
	/**
	 * Creates a back button sized to its drawable and appends it to leftTitle. A caller must clear
	 * leftTitle first, as initTopMenu does, or buttons would stack up.
	 */
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		// Only the left inset is converted from 10 dp to pixels; the top, right and bottom values
		// 4, 10 and 4 are raw pixels.
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	/**
	 * All seven entries share this activity as their listener, so onClick below tells them apart
	 * by view id.
	 */
	private void initComponents() {
		helper_task = (TextView) findViewById(R.id.helper_task);
		helper_ducument = (TextView) findViewById(R.id.helper_ducument);
		helper_workreport = (TextView) findViewById(R.id.helper_workreport);
		helper_dynamic = (TextView) findViewById(R.id.helper_dynamic);
		helper_leave = (TextView) findViewById(R.id.helper_leave);
		helper_period = (TextView) findViewById(R.id.helper_period);
		helper_sign = (TextView) findViewById(R.id.helper_sign);

		helper_task.setOnClickListener(this);
		helper_ducument.setOnClickListener(this);
		helper_workreport.setOnClickListener(this);
		helper_dynamic.setOnClickListener(this);
		helper_leave.setOnClickListener(this);
		helper_period.setOnClickListener(this);
		helper_sign.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent_go;
		// Each case saves its log entry before startActivity, so the record is written before the
		// next screen starts. A view id not listed here falls through and does nothing.
		switch (v.getId()) {
		// 我的任务
		case R.id.helper_task:
			userLog = new UserLog("211001", "我的任务", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
					DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
					"1",null,null,"4");
			userLogDao.saveUserLog(userLog);
			intent_go = new Intent(this, TaskNewActivity.class);
			// The task, dynamic, leave and period entries add a jumplist extra. The document and
			// sign entries open their screens with no extras.
			intent_go.putExtra("jumplist", "jumplist");
			startActivity(intent_go);
			break;
		// 个人文库
		case R.id.helper_ducument:
			userLog = new UserLog("211002", "个人文库", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
					DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
					"1",null,null,"4");
			userLogDao.saveUserLog(userLog);
			intent_go = new Intent(this, DocumentPersonActivity.class);
			startActivity(intent_go);
			break;
		// 工作报告
		case R.id.helper_workreport:
			userLog = new UserLog("211003", "工作报告", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
					DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
					"1",null,null,"4");
			userLogDao.saveUserLog(userLog);
			intent_go = new Intent(this, WeekContentActivity.class);
			startActivity(intent_go);
			break;
		// 企业动态
		case R.id.helper_dynamic:
			userLog = new UserLog("211004", "企业动态", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
					DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
					"1",null,null,"4");
			userLogDao.saveUserLog(userLog);
			intent_go = new Intent(this, MessageReleaseActivtity.class);
			intent_go.putExtra("jumplist", "jumplist");
			startActivity(intent_go);
			break;
		// 在线请假
		case R.id.helper_leave:
			userLog = new UserLog("211005", "在线请假", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
					DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
					"1",null,null,"4");
			userLogDao.saveUserLog(userLog);
			intent_go = new Intent(this, CreateLeavesActivity.class);
			intent_go.putExtra("jumplist", "jumplist");
			startActivity(intent_go);
			break;
		case R.id.helper_period:
			userLog = new UserLog("211006", "试用期报告", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
					DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
					"1",null,null,"4");
			userLogDao.saveUserLog(userLog);
			intent_go = new Intent(this, NewaccessionsummaryActivity.class);
			intent_go.putExtra("jumplist", "jumplist");
			startActivity(intent_go);
			break;
		case R.id.helper_sign:
			userLog = new UserLog("211007", "打卡", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
					DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
					"1",null,null,"4");
			userLogDao.saveUserLog(userLog);
			intent_go = new Intent(this, SignmainActivity.class);
			startActivity(intent_go);
			break;
		}

	}

}
