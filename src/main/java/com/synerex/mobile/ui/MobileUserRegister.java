/*
 * Runs the phone-number registration screen, where the user asks for an SMS verification code and
 * then submits the number, code and password. Tapping codebtn checks the number format and calls
 * isExist, whose message to verifyCodeHandler leads to obtainCode. obtainCode starts getCode on a
 * background thread and a one-second Timer that counts 120 seconds down on the button. getCode
 * stores the server's captcha in sendCode, and submit checks the typed code against it.
 * registerJson then sends a signIn request, and registerHandler turns the numeric outcome into a
 * dialog, a toast or a move to LoginActivity. Each button tap first saves a UserLog record through
 * userLogDao.
 */
package com.synerex.mobile.ui;

import android.app.AlertDialog.Builder;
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册界面
 */
public class MobileUserRegister extends WrapActivity {

	private EditText regi_mobile_verify_et;
	private EditText setpassword_et;
	private EditText username_et;
	// 手机验证码
	private String sendCode;
	/**
	 * Phone number and password, read and trimmed when submit is tapped, then put into the signIn
	 * request.
	 */
	private String internetId;
	private String internetPass;
	/**
	 * Created on the first submit that passes validation and reused after that; registerHandler
	 * dismisses it for every outcome.
	 */
	private ProgressDialog loadRegisterpd;
	private boolean canReObtainCode = true;// 是否可获取验证码
	private TextView go_registeremail_tv;
	private Button codebtn;

	/**
	 * Set in onCreate and used by every click listener to save a UserLog record before the
	 * listener does its own work.
	 */
	UserLogDao userLogDao;
	UserLog userLog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobileuserregister);
		findView();
		cta = (AppContext) getApplicationContext();

		userLogDao = cta.getUserLogDao(MobileUserRegister.this);
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Removes the inherited title views so only this screen's back and submit buttons are
		// shown.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("手机注册");

		Button back_btn = addLeftButton();
		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		TextView submitButton = addRightButton();
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The log record is saved before validation, so a tap is logged even when its
				// input is rejected.
				userLog = new UserLog("110016", "提交按钮", "0", "0",
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", "系统功能", "注册账号", "4");
				userLogDao.saveUserLog(userLog);
				
				
				internetId = username_et.getText().toString().trim();
				internetPass = setpassword_et.getText().toString().trim();
				String user_inputVeryCode = regi_mobile_verify_et.getText()
						.toString().trim();

				// Checks run in order: empty number, bad format, code mismatch, no network; the
				// first failure shows a dialog and nothing is sent. If no code was requested yet,
				// sendCode is null, so equals returns false and any typed code fails at the third
				// check.
				if (internetId == null || "".equals(internetId.trim())) {
					showDialog("手机号码不得为空",MobileUserRegister.this);
				} else if (!Util.isMobileNO((internetId))) {
					showDialog("手机号码不正确",MobileUserRegister.this);
				} else if (!user_inputVeryCode.equals(sendCode)) {
					showDialog("验证码输入不正确，请重新输入",MobileUserRegister.this);
				} else if (!new PhoneState(MobileUserRegister.this)
						.isConnectedToInternet()) {
					showDialog("请检查网络状态是否正常",MobileUserRegister.this);
				} else {
					if (loadRegisterpd == null) {
						loadRegisterpd = new ProgressDialog(
								MobileUserRegister.this);
						loadRegisterpd.setMessage("正在注册...");
					}
					loadRegisterpd.show();

					// 签名: "server" + 时间戳 取 md5 后再 Base64
					String timestamp = Util.formatTimeString();
					// The timestamp field and the sign are both built from the same timestamp
					// value; getCode builds the identical pair.
					String timestamp_base64 = Base64Utils
							.encode(timestamp.getBytes());
					String tempStr = "server" + timestamp;
					String tempMd5 = Util.md5(tempStr);
					String tempBase64 = Base64Utils.encode(tempMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", timestamp_base64);
						paramJson.put("sign", tempBase64);
						paramJson.put("service_Type", "UserService");
						paramJson.put("service_Method", "signIn");
						paramJson.put("mobilephone", internetId);// 用户名字
						paramJson.put("password", internetPass);// 密码
						paramJson.put("captcha", user_inputVeryCode);// 验证码
						paramJson.put("type", "1");
						paramJson.put("channel", "1");
						// A JSONException from any put skips this call, so no request is sent.
						registerJson(paramJson);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 注册
	 */
	private void registerJson(final JSONObject paraJson) {
		// Runs the HTTP call off the UI thread and reports back through registerHandler with
		// msg.what: 2 for result "0", 6 for "6", 4 for "4", 1 for any other result, and 0 for any
		// exception, including a missing "result" key.
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject result = new JSONObject(ReqServer._postJson(
							"http://www.server.example:12544", paraJson));
					if (result.getString("result").equals("0")) {// 注册成功
						msg.what = 2;
					} else if (result.getString("result").equals("6")) {// 个人帐号已存在
						msg.what = 6;
					} else if (result.getString("result").equals("4")) {// 验证码错误
						msg.what = 4;
					} else {// 注册失败
						msg.what = 1;
					}
				} catch (Exception e) {
					msg.what = 0;
				}
				// Sent on every path, so the handler always runs and dismisses the progress
				// dialog.
				registerHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created when the activity is constructed, so handleMessage runs on the UI thread and can
	 * touch views and dialogs.
	 */
	Handler registerHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (loadRegisterpd != null) {
				loadRegisterpd.dismiss();
			}
			switch (msg.what) {
			case 0:
			case 1:
				new Builder(MobileUserRegister.this)
						.setMessage("注册失败！")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).show();
				break;

			// Outcomes 2 and 6 both open LoginActivity and finish this screen; 4 only shows a
			// toast and leaves the input in place.
			case 2:
				Toast.makeText(MobileUserRegister.this, "手机注册成功,请登录", Toast.LENGTH_SHORT).show();
				// 注册成功跳转到登录界面
				Intent intent = new Intent(MobileUserRegister.this,
						LoginActivity.class);
				startActivity(intent);
				// 将当前界面销毁掉避免 再次回到此界面
				finish();
				break;
			case 4:// 验证码错误
				Toast.makeText(MobileUserRegister.this, "验证码错误，请重新获取验证码！", Toast.LENGTH_SHORT)
						.show();
				break;
			case 6:// 该手机号已经注册
				Toast.makeText(MobileUserRegister.this, "该手机已经注册，请登录！", Toast.LENGTH_SHORT).show();
				// 跳转到登录界面
				Intent intent2 = new Intent(MobileUserRegister.this,
						LoginActivity.class);
				startActivity(intent2);
				// 将当前界面销毁掉避免 再次回到此界面
				finish();
				break;
			}

		};
	};

	/** 获取验证码 */
	private void getCode(final String account) {
		// Builds the same signed request as submit, with the getCaptcha method. msg.what is 2 when
		// result is "0", 1 for any other result and 0 on an exception; arg1 is always 8.
		new Thread() {
			public void run() {
				Message msg = new Message();
				String timestamp = Util.formatTimeString();
				String timestamp_base64 = Base64Utils.encode(timestamp
						.getBytes());
				String tempStr = "server" + timestamp;
				String tempMd5 = Util.md5(tempStr);
				String tempBase64 = Base64Utils.encode(tempMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", timestamp_base64);
					paramJson.put("sign", tempBase64);
					paramJson.put("service_Type", "CaptchaService");
					paramJson.put("service_Method", "getCaptcha");
					paramJson.put("mobilephone", "" + account);
					paramJson.put("type", "1");

					JSONObject result = new JSONObject(ReqServer._postJson(
							"http://www.server.example:12544", paramJson));
					if (result.getString("result").equals("0")) {// 验证码发送成功
						// Written on this background thread and read later by the submit listener
						// on the UI thread.
						sendCode = result.getString("captcha");
						msg.what = 2;
					} else {// 验证码发送失败
						msg.what = 1;
					}
				} catch (Exception e) {
					msg.what = 0;
				}
				msg.arg1 = 8;
				verifyCodeHandler.sendMessage(msg);
			}
		}.start();
	}

	Handler verifyCodeHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
			case 1:
				Toast.makeText(MobileUserRegister.this, "验证码发送失败，请重新提交信息发送！",
						Toast.LENGTH_SHORT).show();
				// If a countdown is running, its next tick, at most one second later, computes
				// (reObtainCodeTime - now) / 1000 <= 0 and re-enables codebtn.
				reObtainCodeTime = System.currentTimeMillis();// 发送失败，结束计时以便重新获取
				break;

			case 2:
				// Within what 2, arg1 tells the sources apart: 8 comes from getCode after a code
				// was sent, and 10 comes from isExist with its answer.
				switch (msg.arg1) {
				case 8:
					showDialog("验证码已发送，请注意查收，2分钟后未收到请重试！",MobileUserRegister.this);
					break;
					
			case 10:// 是否存在
				// isExist always posts false, so this path reaches obtainCode.
				if ((Boolean) msg.obj) {
					showDialog("该手机号已注册示例平台，不能重复注册！", MobileUserRegister.this);
				} else {
					// 点击获取验证码开始计时
					obtainCode();
				}
				break;
				}
				break;
			}
		}

	};

	/**
	 * Binds the views and their listeners; tv_finish is an inherited field.
	 */
	private void findView() {

		codebtn = (Button) findViewById(R.id.regi_mobile_veryfy_bt);
		tv_finish = (TextView) findViewById(R.id.baseright_title_tv);

		go_registeremail_tv = (TextView) findViewById(R.id.go_registeremail_tv);
		go_registeremail_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs the tap, then switches to EmailUserRegister and finishes, so Back does not
				// return here.
				userLog = new UserLog("110017", "使用邮箱注册", "0", "0",
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				
				Intent go_registeremail = new Intent(
						MobileUserRegister.this, EmailUserRegister.class);
				startActivity(go_registeremail);
				finish();

			}
		});
		regi_mobile_verify_et = (EditText) findViewById(R.id.regi_mobile_verify_et);
		username_et = (EditText) findViewById(R.id.regi_mobile_value);
		setpassword_et = (EditText) findViewById(R.id.firstpassword);
		codebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {				
				userLog = new UserLog("110013", "获取注册验证码", "0", "0",
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);				
				
				String mobileNo = username_et.getText().toString();// 获得手机号码
				// Only the number format is checked here; a valid number goes through isExist
				// before any code request.
				if (!Util.isMobileNO(mobileNo)) {// 如果手机号码不正确
					showDialog("请输入正确的手机号码",MobileUserRegister.this);
				} else {
					isExist(mobileNo);
				}
			}
		});
	}

	/**
	 * Makes no network call: on a background thread it posts what 2, arg1 10 and obj false to
	 * verifyCodeHandler.
	 */
	private void isExist(final String mobileNo) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = false;
				msg.arg1 = 10;
				verifyCodeHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private Timer reObtainCodeTimer;
	private TimerTask reObtainCodeTimerTask;
	private Handler reObtainCodeHandler;
	/**
	 * Deadline in milliseconds at which codebtn is enabled again; verifyCodeHandler moves it to
	 * now when sending fails.
	 */
	private long reObtainCodeTime;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * 点击获取验证码开始计时
	 */
	private void obtainCode() {
		// canReObtainCode is false from the start of a countdown until the tick handler sees time
		// <= 0, so a second countdown cannot start while one is running.
		if (canReObtainCode) {
			// Created here on the UI thread, so the Timer thread's sendEmptyMessage leads to
			// button updates on the UI thread. It must exist before the timer is scheduled,
			// because the first tick has no delay.
			reObtainCodeHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Integer division truncates. For example, 30.4 s after the start, (120000 -
					// 30400) / 1000 = 89, and the button shows "获取验证码(89)".
					int time = (int) ((reObtainCodeTime - System
							.currentTimeMillis()) / 1000);
					if (time <= 0) {
						if (reObtainCodeTimer != null) {
							reObtainCodeTimer.cancel();
						}
						reObtainCodeTimer = null;
						canReObtainCode = true;
						codebtn.setText("获取手机验证码");
						codebtn.setEnabled(true);
					} else {
						codebtn.setText("获取验证码(" + time + ")");
						codebtn.setEnabled(false);
					}
				};
			};

			canReObtainCode = false;
			// getCode runs asynchronously; the deadline below is set right away and does not wait
			// for the server's reply.
			getCode(username_et.getText().toString());

			reObtainCodeTime = System.currentTimeMillis() + 120000l;
			reObtainCodeTimer = new Timer();
			reObtainCodeTimerTask = new TimerTask() {
				@Override
				public void run() {
					reObtainCodeHandler.sendEmptyMessage(1);
				}
			};
			// Starts with no delay and fires every 1000 ms on the Timer's own thread; the handler
			// cancels the timer once time reaches zero.
			reObtainCodeTimer.schedule(reObtainCodeTimerTask, 0, 1000);
		} else {
			Toast.makeText(MobileUserRegister.this, "暂时不能获取验证码",
					Toast.LENGTH_SHORT).show();
		}
	}
}
