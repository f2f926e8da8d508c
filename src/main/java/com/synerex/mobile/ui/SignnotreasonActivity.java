/*
 * A screen where the user writes a reason for a late or early sign-in and submits it. onCreate
 * reads the sign-in details from the launching Intent, then findView fills and watches the text
 * box, while initTopMenu, called back by WrapActivity, adds the back and done buttons. Tapping
 * done checks for text and a network, then SignSubmit shows a progress dialog and posts a signed
 * JSON request from a background thread. That thread reports to SignHandle on the main thread with
 * what 1 for failure or 2 with the reply, and an accepted reply finishes the screen with
 * RESULT_OK.
 */
package com.synerex.mobile.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import org.json.JSONObject;

/**
 *补充未打卡理由填写界面
 */
public class SignnotreasonActivity extends WrapActivity {

	private InputMethodManager imm = null; //用于隐藏软键盘
	private EditText reason_et; //填写理由控件
	private TextView tv;
	private String content;
	private ScaleAnimation scaleAnimation; // 缩放动画
	private ScaleAnimation disScaleAnimation;
	private ProgressDialog sendRetroaction; //上传进度对话框
	/**
	 * Shows how many of 100 characters are left.
	 */
	private TextView font_count_tv;
	/**
	 * "1" selects the late hint; any other value selects the early hint.
	 */
	private String type;
	private String signInId;
	private String signInManageId;
	private String latitude;
	private String longitude;
	private String address;
	/**
	 * A reason entered earlier, prefilled into the text box.
	 */
	private String reason;

	@Override
	public void onCreate(Bundle savedInstanceState) { // 初始化界面
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_not_reason);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		type=this.getIntent().getStringExtra("type");
		signInId=this.getIntent().getStringExtra("signInId");
		signInManageId=this.getIntent().getStringExtra("signInManageId");
		latitude=this.getIntent().getStringExtra("latitude");
		longitude=this.getIntent().getStringExtra("longitude");
		address=this.getIntent().getStringExtra("address");
		// The launching Intent must carry extras, because getExtras() returns null when there are
		// none.
		reason=this.getIntent().getExtras().getString("reason");
		// Must run after type and reason are read, since findView uses both.
		findView();
	}

	@Override
	protected void initTopMenu() { // 由WrapActivity回调,用于在顶部标题栏添加控件

		super.initTopMenu();

		// Clears the default title bar views before adding this screen's own buttons.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		TextView tv_title = (TextView) findViewById(R.id.title_maintitle);
		tv_title.setText("补充未打卡理由");

		TextView tv_back = addLeftButton();
		tv = addRightButton();
		tv.setText("完成");
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				content = reason_et.getText().toString();
				// A reason made only of spaces counts as empty.
				if (content == null || "".equals(content.trim())) {
					Toast.makeText(SignnotreasonActivity.this, "请输入您的反馈", Toast.LENGTH_SHORT).show();
				} else {
					if (NetUtils.hasNetwork(SignnotreasonActivity.this)) {
						SignSubmit();
					} else {
						Toast.makeText(SignnotreasonActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns the same RESULT_OK and Intent as a successful submit.
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void findView() {
		// 获取控件
		font_count_tv = (TextView) findViewById(R.id.font_count);
		reason_et = (EditText) findViewById(R.id.reason_et);
		reason_et.setText(reason);
		// 设置hint提示
		if(type.equals(String.valueOf(1))){
			reason_et.setHint("迟到了，请说明一下理由");
		}else{
			reason_et.setHint("早退了，请说明一下理由");
		}
	

		// 缩放动画
		scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(200);
		disScaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		disScaleAnimation.setDuration(200);

		// 理由文本监听器
		reason_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the done button when there is text and hides it when empty; the visibility
				// checks stop the animation from restarting on every keystroke.
				if (reason_et.getText().toString().length() > 0) {
					if (tv.getVisibility() == View.GONE) {
						tv.setVisibility(View.VISIBLE);
						tv.startAnimation(scaleAnimation);
					}
				} else {
					if (tv.getVisibility() == View.VISIBLE) {
						tv.startAnimation(disScaleAnimation);
						tv.setVisibility(View.GONE);
					}
				}
				// For example, 30 characters typed shows 70.
				font_count_tv.setText(String.valueOf(100 - reason_et.getText().toString().length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A landscape change is rewritten as portrait before it reaches super.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
			newConfig.setTo(newConfig);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		 // Hides the keyboard whenever the screen leaves the foreground.
		 imm.hideSoftInputFromWindow(reason_et.getWindowToken(), 0); // 强制隐藏键盘
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops any running scale animation before the references are dropped.
		tv.clearAnimation();
		scaleAnimation = null;
		disScaleAnimation = null;
		super.onDestroy();
	}
	
	
	public void SignSubmit() {
		// The dialog is built once and reused on later submits.
		if (sendRetroaction == null) {
			sendRetroaction = new ProgressDialog(SignnotreasonActivity.this);
			sendRetroaction.setMessage("正在提交理由...");
		}
		sendRetroaction.show();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// If the network is gone by now, nothing is sent to SignHandle.
				if (NetUtils.hasNetwork(SignnotreasonActivity.this)) {
					String timestamp = Util.formatTimeString();
					String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());
					// The signature is the MD5 of "server" plus the timestamp, upper-cased, then
					// Base64-encoded like the timestamp.
					String sign_start = "server" + timestamp;
					String sign = Util.md5(sign_start).toUpperCase();
					String sign_base64 = Base64Utils.encode(sign.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", timestamp_base64);
						paramJson.put("sign", sign_base64);
						paramJson.put("service_Type", "SignInService");
						paramJson.put("service_Method", "sign");
						// The logged-in user id, or an empty string if none is stored.
						paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
						paramJson.put("latitude", latitude);
						paramJson.put("longitude", longitude);
						String deviceToken = Util.getDeviceId(getApplicationContext());
						// A missing device id is sent as an empty string.
						if (TextUtils.isEmpty(deviceToken)) {
							deviceToken = "";
						}
						paramJson.put("deviceToken", deviceToken);
						paramJson.put("address", address);
						paramJson.put("signInId", signInId);
						paramJson.put("signInManageId", signInManageId);
						paramJson.put("type", type);
						// Reads the text box again rather than the saved content field.
						paramJson.put("content", reason_et.getText().toString());
						JSONObject json = new JSONObject(ReqServer._postJson("http://api.example:12544", paramJson));
						// Only result "0" sends message 2 with the reply; any other result, or any
						// exception while building, posting or parsing, sends message 1.
						if (json.getString("result").equals("0")) {
							SignHandle.sendMessage(SignHandle.obtainMessage(2, json));
						} else {
							SignHandle.sendMessage(SignHandle.obtainMessage(1, null));
						}
					} catch (Exception e) {
						SignHandle.sendMessage(SignHandle.obtainMessage(1, null));
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Created on the main thread during field setup, so handleMessage runs on the UI thread and
	 * may touch views.
	 */
	Handler SignHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) { // 签到回调
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what) {
			case 1:
				if (sendRetroaction != null) {
					sendRetroaction.dismiss();
				}
				Toast.makeText(SignnotreasonActivity.this, "提交理由失败！", 1000).show();
				break;
			case 2:
				if (sendRetroaction != null) {
					sendRetroaction.dismiss();
				}
				try {
					String status = ((JSONObject) msg.obj).optString("status");
					// Status 5 or 4 shows its message and leaves the screen open without setting a
					// result.
					if (status.equals("5") || status.equals("4")) {// 未打卡：已在别的设备上打卡或位置不正确
						Toast.makeText(SignnotreasonActivity.this, status.equals("5") ? "您已在别的设备上打卡！" : "您当前打卡位置不正确！",
								Toast.LENGTH_LONG).show();
						break;
					}
					// Any other status counts as accepted: the result is set and the screen
					// closes.
					Intent intent = getIntent();
					setResult(RESULT_OK, intent);
					Toast.makeText(SignnotreasonActivity.this, "提交理由成功！", 1000).show();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
}
