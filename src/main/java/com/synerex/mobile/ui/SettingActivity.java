/*
 * Settings menu with six rows. Four rows open other screens, one logs the user out, and the last
 * shows the exit dialog kept by the application context.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;
import com.tencent.android.tpush.XGPushManager;

/** 设置: 关于, 帮助, 意见反馈, 功能引导, 退出登录, 退出程序 */
public class SettingActivity extends WrapActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// All six rows share this activity's onClick, which tells them apart by view id.
		int[] ids = { R.id.setting_about_tv, R.id.setting_help_tv, R.id.setting_retroaction_tv, R.id.setting_guide_tv, R.id.setting_logout_tv, R.id.setting_exit_tv };
		for (int id : ids)
			findViewById(id).setOnClickListener(this);
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("设置");
		addLeftButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_about_tv:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.setting_help_tv:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.setting_retroaction_tv:
			startActivity(new Intent(this, RetroactionActivity.class));
			break;
		case R.id.setting_guide_tv:
			startActivity(new Intent(this, NewSettingLoginindexActivity.class));
			break;
		case R.id.setting_logout_tv:
			// Logout deletes the cached contacts and login user, clears the in-memory chat map and
			// every shared preference, unregisters push, and has the application log out and exit.
			// Only then does it open the login screen, which starts in a new task because of
			// FLAG_ACTIVITY_NEW_TASK. Clearing preferences also removes the login user id that
			// other screens read.
			Util.webUtil.deleteLocalObject(CommonData.SAVE_COMM_CONTACTS);
			Util.webUtil.deleteLocalObject(CommonData.SAVE_LOGIN_USER_DATA);
			if (Util.singleChatMap != null)
				Util.singleChatMap.clear();
			cta.sharedPreferences.edit().clear().commit();
			XGPushManager.unregisterPush(getApplicationContext());
			AppContext.getInstance().logout();
			AppContext.getInstance().exit();
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			break;
		// The exit row, and any other view, falls through to the exit dialog.
		default:
			cta.showExitDialog(this);
		}
	}
}
