/*
 * Lets a user register an account with an email address and password by posting a signed request
 * to a remote JSON service, off the UI thread. The title bar's right button saves a usage record,
 * validates the email, checks connectivity, shows a progress dialog and builds the request.
 * registerJson runs the call on a new thread and hands a numeric outcome code to registerHandler,
 * which closes the dialog and either shows a failure alert or moves on to LoginActivity. A text
 * link switches to mobile-number registration instead. userLogDao must be set in onCreate before
 * any click, since every handler writes through it.
 */
package com.synerex.mobile.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
 * 邮箱用户注册页面
 * 
 */
public class EmailUserRegister extends WrapActivity {
	private EditText username_et;// 注册邮箱
	private EditText setpassword_et;// 设置密码
	private TextView go_register_mobile_tv;// 手机号注册

	/**
	 * Filled from the form on each submit, trimmed, so the request builder uses the latest values.
	 */
	private String internetId;
	private String internetPass;
	/**
	 * Created on the first submit and reused afterwards; registerHandler dismisses it whatever the
	 * outcome.
	 */
	private ProgressDialog loadRegisterpd;

	/**
	 * Looked up from the application context in onCreate; both click handlers save a UserLog
	 * through it before doing anything else.
	 */
	UserLogDao userLogDao;
	UserLog userLog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emailuserregister);
		findView();
		// cta may already be set by the base activity; it is assigned here only when still null,
		// because the DAO lookup below needs it.
		if(cta==null){
			cta = (AppContext) getApplicationContext();
		}
		userLogDao=cta.getUserLogDao(this);
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears whatever the base class put into the title bar, so only this screen's back and
		// submit buttons remain.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		TextView title_tv = (TextView) findViewById(R.id.title_maintitle);
		title_tv.setText("邮箱注册");

		Button leftTitle_button = addLeftButton();
		leftTitle_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EmailUserRegister.this.finish();
			}
		});

		TextView submitButton = addRightButton();
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A usage record is saved on every submit tap, before validation, so rejected
				// attempts are logged too.
				userLog=new UserLog("110021", "提交按钮","0", "0", DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", "系统功能", "注册账号", "4");
				userLogDao.saveUserLog(userLog);
				internetId = username_et.getText().toString().trim(); 
				internetPass = setpassword_et.getText().toString().trim();
				// Checks run in this order: an empty email shows a dialog, a malformed one a
				// toast, no connection a toast; a request is sent only when all three pass.
				if(TextUtils.isEmpty(internetId)){
					showDialog("邮箱不得为空",EmailUserRegister.this);
				}else{
					boolean flag = Util.isEmail(internetId);
					if(!flag){
						Toast.makeText(cta, "请输入合法的邮箱地址", Toast.LENGTH_SHORT).show();
						return;
					}else {
						PhoneState phone = new PhoneState(EmailUserRegister.this);
						if(phone.isConnectedToInternet()){
							if (loadRegisterpd == null) {
								loadRegisterpd = new ProgressDialog(EmailUserRegister.this);
								loadRegisterpd.setMessage("正在注册...");
							}
							loadRegisterpd.show();
							
							// timestamp and sign both come from this one formatTimestamp value:
							// timestamp is its Base64 form, and sign is the Base64 of the MD5
							// result of "server" followed by the same raw value.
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
								paramJson.put("service_Method", "signIn");
								paramJson.put("email", internetId);
								paramJson.put("password", internetPass);
								paramJson.put("type","2");//注册类型:邮箱注册
								paramJson.put("channel","1");//注册渠道:安卓客户端
								registerJson(paramJson);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							
						}else{
							Toast.makeText(EmailUserRegister.this, "请检查网络连接是否正常!", Toast.LENGTH_SHORT).show();
						}
					}
				}	
			}
		});
	}
	
	/**
	 * 注册
	 */
	Handler registerHandler = new Handler(){
		// The Handler was created with the activity on the main thread, so this method may touch
		// views; it dismisses the progress dialog before any branch runs.
		public void handleMessage(final android.os.Message msg) {
			if(loadRegisterpd!=null){
				loadRegisterpd.dismiss();
			}
			switch (msg.what) {
			// Code 0 (an exception during the request or parsing) and code 1 (any unrecognised
			// server result) share the same failure alert.
			case 0:
			case 1:
				new AlertDialog.Builder(EmailUserRegister.this)
				.setMessage("注册失败！")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.cancel();
					}
				}).show();
				break;

			// Code 2 comes from server result "0"; finish() removes this form from the back stack,
			// so back does not return to it after login opens.
			case 2:
				Toast.makeText(cta, "邮箱注册成功,请先去邮箱激活!", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(EmailUserRegister.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			// Code 6 (address already registered) also opens login; any other code only dismisses
			// the dialog.
			case 6:
				Toast.makeText(EmailUserRegister.this, "该邮箱已经注册，请登录！", Toast.LENGTH_SHORT).show();
				Intent intentt = new Intent(EmailUserRegister.this, LoginActivity.class);
				startActivity(intentt);
				finish();
				break;
			}
		}
	};

	/**
	 * 提交json数据到服务器上验证用户注册
	 * @param paraJson
	 */
	private void registerJson(final JSONObject paraJson) {
		// The post blocks, so it runs on a fresh thread; each submit starts a new thread with its
		// own Message.
		new Thread(new Runnable() {
			Message message = new Message();
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(ReqServer._postJson(
							"http://api.service-host.example:12544", paraJson));
					// Maps the server's result string to handler codes: "0" becomes 2, "6" becomes
					// 6, anything else 1. A missing result key or an unparsable reply throws and
					// becomes 0.
					if (jsonObject.getString("result").equals("0")) {
						// 注册成功
						message.what = 2;
					} else if(jsonObject.getString("result").equals("6")){
						//邮箱已经被注册
						message.what = 6;
					} else{
						message.what = 1;
					}
				} catch (Exception e) {
					message.what = 0;
				}
				// Queues the code on the main thread, where registerHandler reads msg.what.
				registerHandler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * 找到组件
	 */
	private void findView() {
		// Called from onCreate right after setContentView, so the views exist. The link saves a
		// usage record, opens MobileUserRegister and closes this screen.
		go_register_mobile_tv =(TextView)findViewById(R.id.go_register_mobile_tv);
		go_register_mobile_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userLog=new UserLog("110022", "使用手机注册","0", "0", DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", "系统功能", "注册账号", "4");
				userLogDao.saveUserLog(userLog);
				Intent intent = new Intent(EmailUserRegister.this,MobileUserRegister.class);
				startActivity(intent);
				finish();
			}
		});
		username_et = (EditText)findViewById(R.id.regi_email_value);
		setpassword_et = (EditText)findViewById(R.id.regiemail_password);
	}
	
	/**
	 * The lifecycle overrides below only delegate to the base class.
	 */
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

}
