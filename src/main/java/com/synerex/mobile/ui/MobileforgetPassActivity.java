/*
 * Runs the phone-number password recovery screen: the user enters a number, requests a
 * verification code, types it back and submits. A code request flows from the code button through
 * isExist and verifyCodeHandler into obtainCode, which starts a 120-second button countdown and a
 * getCode worker thread that stores the server's captcha in sendCode. Submitting checks the number
 * and compares the typed code with sendCode, then registerJson posts a forgetPwd request on
 * another thread and findPasswordHandler reports the outcome on the UI thread. Each tracked
 * interaction also saves a UserLog through userLogDao.
 */
package com.synerex.mobile.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class MobileforgetPassActivity extends WrapActivity {

	// 密码找回
	private Button codebtn;
	private TextView forget_goemail_tv;
	private EditText username_et, forget_mobile_verify_et;
	private ProgressDialog goFindPasspd;
	private Handler reObtainCodeHandler;
	/**
	 * Cleared while a countdown runs; obtainCode refuses a new request until the countdown handler
	 * sets it back to true.
	 */
	private boolean canReObtainCode = true;
	/**
	 * Absolute end of the countdown in epoch milliseconds; moving it to the current time makes the
	 * next tick finish the countdown.
	 */
	private long reObtainCodeTime;
	private Timer reObtainCodeTimer;
	private TimerTask reObtainCodeTimerTask;
	
	/**
	 * Captcha returned by the last successful getCode; it stays null until then, so the equals
	 * check on submit fails for any typed code.
	 */
	private String sendCode;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobileuserforget);
		findView();
		// userLogDao is assigned after findView, which is fine because the listeners findView
		// installs only run on later user events.
		cta = (AppContext)getApplicationContext();
		userLogDao = cta.getUserLogDao(this);
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView bartitle = (TextView) this.findViewById(R.id.title_maintitle);
		bartitle.setText("手机找回");
		Button left_Button = addLeftButton();
		left_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			}
		});
		TextView submitButton = addRightButton();
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				userLog = new UserLog("110005","提交按钮","0","0",DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
				String userName = username_et.getText().toString().trim();
				String user_inputVeryCode = forget_mobile_verify_et.getText().toString().trim();
				// userName is already trimmed, so an all-space entry also lands here as empty.
				if(userName==null||"".equals(userName.trim())){
					showDialog("手机号码不得为空", MobileforgetPassActivity.this);
				}else if(!Util.isMobileNO(userName)){
					showDialog("手机号码不正确", MobileforgetPassActivity.this);
				}else if(!user_inputVeryCode.equals(sendCode)){
					showDialog("验证码输入不正确，请重新输入", MobileforgetPassActivity.this);
				} else {
					PhoneState ps = new PhoneState(MobileforgetPassActivity.this);
					if (ps.isConnectedToInternet()) {
						// The progress dialog is built once and reused; findPasswordHandler
						// dismisses it whatever the result.
						if (goFindPasspd == null) {
							goFindPasspd = new ProgressDialog(
									MobileforgetPassActivity.this);
							goFindPasspd.setMessage("正在提交信息...");
						}
						goFindPasspd.show();
						// 生成签名start
						String timestamp = Util.formatTimeString();// 时间戳
						String timestamp_base64 = Base64Utils.encode(timestamp
								.getBytes());// 对时间戳进行base64加密
						// The sign is the MD5 of "server" followed by the raw timestamp, then
						// Base64-encoded; the timestamp field carries the Base64 of that same
						// timestamp string.
						String sign_start = "server" + timestamp;// 签名（md5）：md5（key+时间戳）
						String sign_md5 = Util.md5(sign_start);
						String sign_base64 = Base64Utils
								.encode(sign_md5.getBytes());
						// 生成签名end
						JSONObject paramJson = new JSONObject();
						try {
							paramJson.put("timestamp", timestamp_base64);
							paramJson.put("sign", sign_base64);
							paramJson.put("service_Type", "UserService");
							paramJson.put("service_Method", "forgetPwd");
							paramJson.put("mobilephone", userName);
							paramJson.put("captcha", user_inputVeryCode);
							paramJson.put("type", "1");
							paramJson.put("channel", "1");
							// The request runs on a background thread, and the dialog shown above
							// stays up until findPasswordHandler receives the reply.
							registerJson(paramJson);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(MobileforgetPassActivity.this,
								"请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	UserLogDao userLogDao;
	UserLog userLog = null;
	

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there. The what
	 * codes come from registerJson: 0 means an exception, 1 means any other result, 2 means result
	 * "0", and 4 means result "4".
	 */
	Handler findPasswordHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (goFindPasspd != null) {
				goFindPasspd.dismiss();
			}
			switch (msg.what) {
			// An exception and an unexpected result show the same failure dialog.
			case 0:
			case 1:
				new AlertDialog.Builder(MobileforgetPassActivity.this)
						.setMessage("获取失败,请检查网络!")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).show();
				break;
			case 2:
				// On success LoginActivity is started while this screen stays on the back stack.
				Toast.makeText(MobileforgetPassActivity.this,
						"您的密码已经发到您手机，请查收!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(MobileforgetPassActivity.this,
						LoginActivity.class);
				startActivity(intent);
				break;
			case 4:
				Toast.makeText(MobileforgetPassActivity.this,
						"验证码输入有误，请重新输入！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Posts the request off the UI thread and maps the reply to a what code for
	 * findPasswordHandler.
	 */
	private void registerJson(JSONObject paraJson) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(ReqServer._postJson(
							"http://www.service.example:12544", paraJson));
					// If "result" is missing, getString throws; the catch turns that into code 0.
					if (jsonObject.getString("result").equals("0")) {
						message.what = 2;
					} else if (jsonObject.getString("result").equals("4")) {
						message.what = 4;
					} else {
						message.what = 1;
					}
				} catch (Exception e) {
					message.what = 0;
				}
				findPasswordHandler.sendMessage(message);
			}
		}).start();
	}

	// 获取验证码
	private void getCode(String account) {
		// Signs the request the same way as the submit path and asks CaptchaService for a code for
		// this number. On result "0" it keeps the returned captcha, written from this worker
		// thread.
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				// 生成签名start
				String timestamp = Util.formatTimeString();// 时间戳
				String timestamp_base64 = Base64Utils.encode(timestamp
						.getBytes());// 对时间戳进行base64加密
				String sign_start = "server" + timestamp;// 签名（md5）：md5（key+时间戳）
				String sign_md5 = Util.md5(sign_start);
				String sign_base64 = Base64Utils.encode(sign_md5.getBytes());
				// 生成签名end
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", timestamp_base64);
					paramJson.put("sign", sign_base64);
					paramJson.put("service_Type", "CaptchaService");
					paramJson.put("service_Method", "getCaptcha");
					paramJson.put("mobilephone", "" + account);
					paramJson.put("type", "2");
					JSONObject jsonObject = new JSONObject(
							ReqServer._postJson("http://www.service.example:12544", paramJson));
					if (jsonObject.getString("result").equals("0")) {
						sendCode = jsonObject.getString("captcha");
						message.what = 2;
					} else {
						message.what = 1;
					}
				} catch (Exception e) {
					message.what = 0;
				}
				// arg1 8 tells verifyCodeHandler this is a getCode reply rather than the isExist
				// reply, which uses 10.
				message.arg1 = 8;
				verifyCodeHandler.sendMessage(message);
			}
		}.start();
	}

	private void findView() {
		// 密码找回
		codebtn = (Button) findViewById(R.id.forget_mobile_veryfy_bt);
		forget_goemail_tv = (TextView) findViewById(R.id.forget_goemail_tv);
		forget_mobile_verify_et = (EditText) findViewById(R.id.forget_mobile_verify_et);
		username_et = (EditText) findViewById(R.id.forget_mobile_value);
		username_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				userLog = new UserLog("110001","手机号码输入","0","0",DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
			}
		});
		forget_mobile_verify_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				userLog = new UserLog("110003","验证码输入","0","0",DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
				
			}
		});
		// The number is checked with Util.isMobileNO before any request is made.
		codebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userLog = new UserLog("110002","获取验证码","0","0",DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
				String account = username_et.getText().toString();
				if(Util.isMobileNO(account)){
					isExist(account);
				}else{
					showDialog("请输入正确的手机号码", MobileforgetPassActivity.this);
				}
			}
		});
		forget_goemail_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userLog = new UserLog("110006","使用邮箱找回","0","0",DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
				Intent intent = new Intent(MobileforgetPassActivity.this,EmailforgetPassActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * Dispatches first on what, with 0 and 1 meaning failure and 2 meaning success, then on arg1
	 * to tell a getCode reply (8) from an isExist reply (10).
	 */
	Handler verifyCodeHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 1:
				Toast.makeText(MobileforgetPassActivity.this, "验证码发送失败，请重新提交信息发送！", Toast.LENGTH_SHORT).show();
				// Resetting the end time means the next one-second tick computes destTime <= 0,
				// stops the timer and re-enables the button.
				reObtainCodeTime = System.currentTimeMillis();// 发送失败，结束计时以便重新获取
				break;
			case 2:
				switch (msg.arg1) {
				case 8:
					showDialog("验证码已发送，请注意查收，2分钟后未收到请重试！", MobileforgetPassActivity.this);
					break;
				case 10:
					// obj carries a boxed Boolean set by isExist.
					boolean isExist = (Boolean)msg.obj;
					if(isExist){
						showDialog("该手机号已注册库塔思，不能重复注册！", MobileforgetPassActivity.this);					
					}else{
						obtainCode();
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Posts what 2, arg1 10 and obj false, so verifyCodeHandler goes on to call obtainCode.
	 */
	private void isExist(final String account) {
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 2;
				message.obj = false;
				message.arg1 = 10;
				verifyCodeHandler.sendMessage(message);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void obtainCode() {
		if (canReObtainCode) {
			// The handler is created on the UI thread, so it can update codebtn for the Timer
			// ticks that post to it.
			reObtainCodeHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Whole seconds left, rounded down. For example, 45,800 ms left shows 45; 800
					// ms left gives 0 and ends the countdown.
					int destTime = (int) ((reObtainCodeTime - System
							.currentTimeMillis()) / 1000);
					if (destTime <= 0) {
						if (reObtainCodeTimer != null) {
							reObtainCodeTimer.cancel();
						}
						reObtainCodeTimer = null;
						canReObtainCode = true;
						codebtn.setText("获取手机验证码");
						codebtn.setEnabled(true);
					} else {
						codebtn.setText("获取验证码(" + destTime + ")");
						codebtn.setEnabled(false);
					}
				}
			};
			// Set before the request starts, so taps during the countdown reach the toast branch.
			canReObtainCode = false;
			getCode(username_et.getText().toString());
			// 120 * 1000 ms is two minutes, matching the wait given in the "code sent" dialog.
			reObtainCodeTime = System.currentTimeMillis() + 120 * 1000l;
			reObtainCodeTimer = new Timer();
			reObtainCodeTimerTask = new TimerTask() {
				@Override
				public void run() {
					reObtainCodeHandler.sendEmptyMessage(1);
				}
			};
			// The first tick runs at once and then one runs each second. TimerTask runs on the
			// Timer's thread, so it only posts an empty message, and the button changes are made
			// in reObtainCodeHandler.
			reObtainCodeTimer.schedule(reObtainCodeTimerTask, 0, 1000l);
		} else {
			Toast.makeText(this, "暂时不能获取验证码", Toast.LENGTH_SHORT).show();
		}
	}
}
