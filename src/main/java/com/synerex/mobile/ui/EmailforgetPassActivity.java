/*
 * Sends a password-recovery request for an email address to the remote JSON service and reports
 * the outcome. The title bar's submit button saves a usage record, checks that the address is
 * non-empty and well formed and that the device is online, then shows a progress dialog and builds
 * a signed request. registerJson posts it on a background thread and passes a numeric code to
 * findPasswordHandler, which closes the dialog and shows an alert or toast, opening LoginActivity
 * on success. A link opens the mobile-number recovery screen without closing this one.
 */
package com.synerex.mobile.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱找回密码页面
 */
public class EmailforgetPassActivity extends WrapActivity {
	private EditText username_et;// 找回邮箱
	private TextView forget_gomobile_tv;// 手机号找回

	private ProgressDialog goFindPasspd;
	
	/**
	 * Set in onCreate; both click handlers save a UserLog through it, so it must exist before the
	 * views can be clicked.
	 */
	UserLogDao userLogDao;
	UserLog userLog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emailuserforget);
		findView();
		// Unlike the registration screen, the application context is assigned here every time.
		cta = (AppContext) getApplicationContext();
		userLogDao=cta.getUserLogDao(this);
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title_tv = (TextView) findViewById(R.id.title_maintitle);
		title_tv.setText("邮箱找回");
		Button leftTitle_button = addLeftButton();
		leftTitle_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EmailforgetPassActivity.this.finish();
			}
		});

		TextView submitButton = addRightButton();
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged on every tap, before the input is checked.
				userLog=new UserLog("110009", "提交按钮","0", "0", DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", "系统功能", "邮箱找回密码", "4");
				userLogDao.saveUserLog(userLog);
				String userName = username_et.getText().toString().trim();
				// getText().toString() yields a string, so in practice the empty test decides; an
				// empty field falls to the dialog in the final else.
				if(userName!=null && !"".equals(userName.trim()) ){
					if(!Util.isEmail(userName)){
						showDialog("邮箱格式不正确",EmailforgetPassActivity.this);
						return;
						
					}else{
						PhoneState phone = new PhoneState(EmailforgetPassActivity.this);
						if(phone.isConnectedToInternet()){
							if (goFindPasspd == null) {
								goFindPasspd = new ProgressDialog(EmailforgetPassActivity.this);
								goFindPasspd.setMessage("正在提交信息...");
							}
							goFindPasspd.show();
							
							// timestamp and sign are derived from the same formatTimestamp value:
							// timestamp is its Base64 form, and sign is the Base64 of the MD5
							// result of "server" plus that value.
							String formatTimestamp = Util.formatTimeString();//时间戳
							String  formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
							String sign_start = "server" + formatTimestamp;
							String signMd5 = Util.md5(sign_start);			
							String signBase64 = Base64Utils.encode(signMd5.getBytes());
							JSONObject paramJson = new JSONObject();
							try {
								paramJson.put("timestamp", formatTimestamp_base64);
								paramJson.put("sign", signBase64);
								paramJson.put("service_Type", "UserService");
								paramJson.put("service_Method", "forgetPwd");
								paramJson.put("email", userName);
								paramJson.put("type", "2");// 找回密码类型:邮箱找回
								paramJson.put("channel", "1");// 渠道:安卓客户端
								registerJson(paramJson);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							Toast.makeText(EmailforgetPassActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					showDialog("注册邮箱不得为空",EmailforgetPassActivity.this);
					return;
				}
			}
		});
	}


	/**
	 * 找回密码
	 */
	Handler findPasswordHandler = new Handler() {
		// Created with the activity on the main thread, so these branches may update the UI; the
		// dialog is dismissed before any of them runs.
		public void handleMessage(android.os.Message msg) {
			if(goFindPasspd !=null){
				goFindPasspd.dismiss();
			}
			switch (msg.what) {
			// Code 0 (an exception) and code 1 (an unrecognised result) show the same alert.
			case 0:
			case 1:
				new AlertDialog.Builder(EmailforgetPassActivity.this)
				.setMessage("获取失败,请检查网络!")
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,final int which) {
						dialog.cancel();
					}
				}).show();
				break;

			// On success LoginActivity is started but this activity is not finished, so back
			// returns here.
			case 2:
				Toast.makeText(EmailforgetPassActivity.this,
						"您的密码已经发到您邮箱，请查收!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(EmailforgetPassActivity.this,
						LoginActivity.class);
				startActivity(intent);
				break;
			// Code 4 only shows a toast and leaves the user on this screen to try again.
			case 4:
				Toast.makeText(EmailforgetPassActivity.this,
						"验证码输入有误，请重新输入！", Toast.LENGTH_SHORT).show();

				break;
			}
		};
	};

	/**
	 * 提交json数据到服务器上找回密码
	 * 
	 * @param paraJson
	 */
	private void registerJson(final JSONObject paraJson) {

		// Runs the blocking post on a new thread for each submit; the Message is created with the
		// Runnable and filled in inside run.
		new Thread(new Runnable() {
			Message message = new Message();

			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(ReqServer._postJson(
							"http://api.service-host.example:12544", paraJson));
					// Server result "0" maps to code 2, "4" to 4, and any other value to 1; any
					// exception, including a missing result key, gives 0.
					if (jsonObject.getString("result").equals("0")) {
						// 找回密码成功
						message.what = 2;
					} else if(jsonObject.getString("result").equals("4")) {
						// 邮箱验证码输入有误
						message.what = 4;
					} else{
						message.what = 1;
					}
				} catch (Exception e) {
					message.what = 0;
				}
				// Hands the code to the main thread for findPasswordHandler.
				findPasswordHandler.sendMessage(message);
			}
		}).start();
	}
	

	/**
	 * 找到组件
	 */
	private void findView() {
		forget_gomobile_tv  =(TextView)findViewById(R.id.forget_gomobile_tv);
		forget_gomobile_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Unlike the submit log entry, this one passes null for the two category fields.
				userLog=new UserLog("110010", "使用手机找回","0", "0", DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				
				Intent intent = new Intent(EmailforgetPassActivity.this,MobileforgetPassActivity.class);
				// finish() is not called, so this screen stays on the back stack under the mobile
				// recovery screen.
				startActivity(intent);
			}
		});
		username_et = (EditText)findViewById(R.id.forget_email_value);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
