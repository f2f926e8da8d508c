/*
 * Toggles the automatic attendance sign-in setting, a boolean stored under cta.SIGNSETTING in
 * cta.mshaPreferences. findView reads the stored value into click and the matching icon. Each tap
 * on the icon flips both and commits the new value at once. The back button and the back key both
 * set RESULT_OK with the launching intent and finish.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;

/**
 * 该类描述 考勤签到自动打卡设置
 * 
 */
public class SignAutoSettingActivity extends WrapActivity {
	private ImageView sign_dept_auto_iv;

	private TextView title;
	private TextView rightBtn;
	Activity context;
	SharedPreferences sharePreferences;
	SharedPreferences.Editor edit;
	AppContext cta;
	/**
	 * Mirrors the stored boolean; it is kept in step with each commit so that the next tap knows
	 * which way to flip.
	 */
	int click = 0;// 0 关闭 , 1 开启
	boolean IsOpenAutoSign = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		cta = (AppContext) getApplicationContext();
		// Must be set before findView, which calls edit() on it.
		sharePreferences = cta.mshaPreferences;
		setContentView(R.layout.sign_auto_setting);
		context = this;

		findView();

	}

	private void findView() {
		sign_dept_auto_iv = (ImageView) findViewById(R.id.sign_dept_auto_iv);
		// One editor is created here and reused for every tap.
		edit = sharePreferences.edit();
		boolean text = sharePreferences.getBoolean(cta.SIGNSETTING, false);
		if(text){
			click = 1;
			sign_dept_auto_iv.setImageResource(R.drawable.huizhi_open_activity);
		}else {
            click = 0;
            sign_dept_auto_iv.setImageResource(R.drawable.huizhi_close_activity);
		}
		sign_dept_auto_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap at 0 moves to 1 and stores true; a tap at 1 moves to 0 and stores false.
				// commit writes synchronously, so the value is saved before the screen can close.
				if (click == 0) {
					click += 1;
					sign_dept_auto_iv.setImageResource(R.drawable.huizhi_open_activity);
					edit.putBoolean(cta.SIGNSETTING, true);
					edit.commit();
				} else {
					click = 0;
					sign_dept_auto_iv.setImageResource(R.drawable.huizhi_close_activity);
					edit.putBoolean(cta.SIGNSETTING, false);
					edit.commit();
				}
			}
		});
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();// 清除左右布局
		rightTitle.removeAllViews();
		title = (TextView) findViewById(R.id.title_maintitle);// 标题
		title.setText("自动打卡");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// Returns the launching intent unchanged; the caller must re-read the preference
				// to see the new value.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returns = true;
		// The back key is consumed with true after finishing; all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
			finish();
		} else {
			returns = super.onKeyDown(keyCode, event);
		}
		return returns;
	}

}
