/*
 * Shows a splash screen, then after one second decides where the app goes: a guide screen while
 * the stored first-use flag is still 0, otherwise a screen chosen from the cached login user.
 * onCreate loads the private "survey" preferences into the static pref before the timer fires, and
 * every static preference helper reads or writes through that field, so they need onCreate's
 * normal branch to have run first. When Util.clickPushSign is set, the activity finishes at once
 * and clears that flag instead.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.ui.fragments.FragmentChangeActivity;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页面
 */
public class AppStart extends Activity {

	/**
	 * Name of the private preferences file that holds the first-use flag.
	 */
	private static final String PREFERENCES_NAME = "survey";

	/**
	 * Shared by all the static helpers below; stays null until the non-push branch of onCreate
	 * assigns it.
	 */
	public static SharedPreferences pref;
	/**
	 * Kept static so the static isAppFirstUse and setAppAlreadyUse can resolve the preference key
	 * string.
	 */
	private static Context context;
	/**
	 * Fallback for resolving the key when context is null.
	 */
	private static AppContext cta_local;
	private  Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		cta_local = (AppContext) this.getApplicationContext();
		//当点击推送跳转进来判断
		if( Util.clickPushSign) {
			onPause();
			finish();
			// Reset so the next normal launch shows the splash again.
			Util.clickPushSign=false;
		} else {
			setContentView(R.layout.screensplash);
			pref = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
			// pref is assigned on the line above, before the delayed check reads the first-use
			// flag.
			timerJump();
		}
	}
	
	private void timerJump(){
		timer = new Timer();
		// Fires once after 1000 ms on the Timer's own thread, not the UI thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				startActivity();
			}
		}, 1000);
	}

	/**
	 * Routes by the cached user: no cache or a null object goes to LoginActivity; a status other
	 * than "2" goes to FragmentChangeActivity; status "2" with no end time also goes there; status
	 * "2" with an end time already past is set to "1", saved and sent to LoginActivity; anything
	 * else goes to MainActivity.
	 */
	private void redirectToLogin() {
		Intent intent = new Intent();
		if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
			if(Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA) != null){
				ContactPeople contact= (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
				if(contact.getValidationStatus() != null && contact.getValidationStatus().equals("2")){
					//当向服务器发送登录请求的时候，如果接收到的时间为空，将跳转到主页面。否则判断时间日期。
					Date birthdayDate = null;
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					if(contact.getEndTime() != null){
						
						try {
							// An unparsable end time leaves birthdayDate null, which falls through
							// to MainActivity below.
							birthdayDate = df.parse(contact.getEndTime());
						} catch (ParseException e) 
						{	
							e.printStackTrace();
						}
						
						Date date_now = new Date();
						//判断是否进行跳转
						if(birthdayDate != null && birthdayDate.getTime() - date_now.getTime() < 0){
							contact.setValidationStatus("1");
							intent = new Intent(this,LoginActivity.class);
							// Once "1" is saved, the next launch goes to FragmentChangeActivity
							// because the status is no longer "2".
							Util.webUtil.saveObject(contact, CommonData.SAVE_LOGIN_USER_DATA);
						}else{
							intent.setClass(this, MainActivity.class);
						}
					}else{
						intent.setClass(this, FragmentChangeActivity.class);
					}
					
				}else{
					intent.setClass(this, FragmentChangeActivity.class);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(intent);
				this.finish();
			}else{
				Intent intent1 = new Intent(this, LoginActivity.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(intent1);
				this.finish();
			}
		}else{
			Intent intent1 = new Intent(this, LoginActivity.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent1);
			this.finish();
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 判断应用程序是否第一次使用，并进入其它界面.
	 */
	private void startActivity() {
		boolean appFirstUse = isAppFirstUse();
		if (appFirstUse) {
			Intent intent = new Intent(this, GuideNewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        this.startActivity(intent);
	        finish();
		} else {
			redirectToLogin();
		}
	}

	/**
	 * 判断app是不是第一次安装并启动
	 * 
	 * @return true是，false否
	 */
	public static boolean isAppFirstUse() {
		// A missing key reads as 0 through the default, so a fresh install counts as first use;
		// with neither context nor cta_local set it returns true without touching pref.
		boolean isAppFirstUse = true;
		if (context == null) {
			if (cta_local == null) {
				isAppFirstUse = true;
			} else {
				int first_use_int = getIntPreferences(cta_local.getResources()
						.getString(R.string.Pref_IS_APP_FIRST_USE));

				if (first_use_int != 0) {
					isAppFirstUse = false;
				} else {
					isAppFirstUse = true;
				}

			}

		} else {
			int first_use_int = getIntPreferences(context.getResources()
					.getString(R.string.Pref_IS_APP_FIRST_USE));

			if (first_use_int != 0) {
				isAppFirstUse = false;
			} else {
				isAppFirstUse = true;
			}
		}

		return isAppFirstUse;
	}

	/**
	 * 设置app已经安装过了
	 */
	public static void setAppAlreadyUse() {
		// Stores 1, which isAppFirstUse then reads as not first use; needs both context and pref
		// to be set already.
		setIntPreferences(
				context.getResources().getString(R.string.Pref_IS_APP_FIRST_USE),
				1);
	}

	public static void setIntPreferences(String key, int value) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		// commit writes synchronously rather than in the background.
		editor.commit();
	}

	public static int getIntPreferences(String key) {
		return getIntPreferences(key, 0);
	}

	public static int getIntPreferences(String key, int defalutValue) {
		return pref.getInt(key, defalutValue);
	}

}
