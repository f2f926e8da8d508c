/*
 * Lets the user type feedback, shows a send button only while the field has text, and posts the
 * text to the server from a background task. Unsent text is written to private SharedPreferences
 * in onStop and loaded back into the field by findView on the next launch. A successful send
 * clears that store and sets isSendSuccess so that onStop does not write the text back. onCreate
 * must set up mshaPreferences before it calls findView, because findView reads the saved draft.
 * The text watcher in findView also uses tv, the send button that initTopMenu creates.
 */
package com.synerex.mobile.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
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
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RetroactionActivity extends WrapActivity {

    private EditText retroaction_et;
	private TextView font_count_tv;
	private TextView tv;
    private ScaleAnimation scaleAnimation;// 放大动画
    private ScaleAnimation disScaleAnimation;// 缩小动画
	/**
	 * Used both as the preferences file name and as the key of the single draft string stored in
	 * that file.
	 */
	private final String SharedPreferences_Content_Name = "RetroactionContent";
	private SharedPreferences mshaPreferences;
    private InputMethodManager imm = null;
    private String content;
    /**
     * Set only after the server confirms the send; onStop checks it to decide whether to save the
     * draft.
     */
    private boolean isSendSuccess = false;
    UserLogDao userLogDao;
    UserLog userLog = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retroaction);
        if(cta==null)
    		cta = (AppContext) getApplicationContext(); 
        userLogDao = cta.getUserLogDao(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mshaPreferences = getSharedPreferences(SharedPreferences_Content_Name, Context.MODE_PRIVATE);
		findView();
    }

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("反馈");
		Button left_btn = addLeftButton();
		tv = addRightButton();
		tv.setText("发送");
		tv.setVisibility(View.GONE);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The log entry is saved before the empty check, so every tap on send is logged,
				// including taps that send nothing.
				userLog = new UserLog("100017", "反馈内容发送",cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""),DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,null,"4");
    			userLogDao.saveUserLog(userLog);
				content = retroaction_et.getText().toString();
				// Trimming means text made only of spaces is rejected with a toast and no task
				// starts.
				if(null == content || "".equals(content.trim())){
					Toast.makeText(RetroactionActivity.this, "请输入您的反馈", Toast.LENGTH_SHORT).show();
					return ;
				}
				new SendRetroactionTask().execute();
			}	
		});
		left_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Leaving with an empty field wipes the stored draft so that old text is
						// not restored later; with text present the store is left alone and onStop
						// saves the current text.
						if (retroaction_et.getText()==null
								|| "".equalsIgnoreCase(retroaction_et.getText().toString().trim())) {
							cleanSaveContent();
						}
						RetroactionActivity.this.finish();
					}
				});

	}
	private void findView() {
			font_count_tv = (TextView) findViewById(R.id.font_count);
			retroaction_et = (EditText) findViewById(R.id.retroaction_et);

			scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF,
					.5f, Animation.RELATIVE_TO_SELF, .5f);
			scaleAnimation.setDuration(200);
	
			disScaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF,
					.5f, Animation.RELATIVE_TO_SELF, .5f);
			disScaleAnimation.setDuration(200);
			retroaction_et.addTextChangedListener(new TextWatcher(){

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if (retroaction_et.getText().toString().length() > 0) {
						if (tv.getVisibility() == View.GONE) {
							tv.setVisibility(View.VISIBLE);
							tv.startAnimation(scaleAnimation);
						}
					}else{
						if (tv.getVisibility() == View.VISIBLE) {
							tv.startAnimation(disScaleAnimation);
							tv.setVisibility(View.GONE);
						}
					}
					// Shows how many characters remain out of 200; for example, 35 typed
					// characters display "165".
					font_count_tv.setText(200-retroaction_et.getText().toString().length()+"");
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			// Calling setText on the restored draft fires the watcher above, so the send button
			// and the counter match the loaded text right away.
			String content = getSaveContent();
			if (content != null && !"".equals(content)) {
				retroaction_et.setText(content);
				// Puts the cursor after the last character of the restored text.
				retroaction_et.setSelection(retroaction_et.length());
			}
	}

	private void saveContent(String strContent) {
		Editor editor = mshaPreferences.edit();
		editor.putString(SharedPreferences_Content_Name, strContent);
		// commit writes synchronously, so the draft is on disk before onStop returns.
		editor.commit();
	}
	private String getSaveContent() {
		return mshaPreferences.getString(SharedPreferences_Content_Name, null);
	}

	private void cleanSaveContent() {
		Editor editor = mshaPreferences.edit();
		// clear removes every key in this preferences file, not just the draft key; only that one
		// key is ever written here.
		editor.clear();
		editor.commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
			newConfig.setTo(newConfig);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard whenever the screen loses focus.
		imm.hideSoftInputFromWindow(retroaction_et.getWindowToken(), 0);
	}

	@Override
	protected void onStop() {
		// The untrimmed text is saved, but only if it has non-space content and no send has
		// succeeded yet.
		if (!isSendSuccess && !retroaction_et.getText().toString().trim().equals(""))
			saveContent(retroaction_et.getText().toString());
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		tv.clearAnimation();
		scaleAnimation = null;
		disScaleAnimation = null;
		super.onDestroy();
	}
	/**
	 * Created on the first send and reused for later sends.
	 */
	private ProgressDialog sendRetroaction =null;
	
	class SendRetroactionTask extends AsyncTask<Void, Void, JSONObject> {
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(sendRetroaction == null){
				sendRetroaction = new ProgressDialog(RetroactionActivity.this);
				sendRetroaction.setMessage("正在发送反馈意见...");
			}
			sendRetroaction.show();
		}
	
		@Override
		protected JSONObject doInBackground(final Void... unused) {
				//时间戳格式化 base64
		String formatTimestamp = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
		String signTold = "server" + formatTimestamp;
		//sign  md5 and base64
		String signMd5 = Util.md5(signTold).toUpperCase();
		String signBase64 = Base64Utils.encode(signMd5.getBytes());
		
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "UserService");
				paramJson.put("service_Method", "suggestion");
				// Falls back to an empty string when no login id is stored.
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""));
				paramJson.put("content",content);
				paramJson.put("deviceType", "4");
				try {
					// Any failure in the post or in parsing the reply ends here and returns null,
					// which onPostExecute reports as a request-parameter error.
					return new JSONObject(ReqServer._postJson("http://www.server.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(sendRetroaction!= null)		
				sendRetroaction.dismiss(); 
			if (result != null) {
				try {
					// A "result" of "0" counts as success: the draft is cleared, the flag is set,
					// and the screen closes. Any other value, or a missing key (getString throws),
					// shows the failure toast and keeps the text.
					if (result.getString("result").equals("0")) {
						cleanSaveContent();
						isSendSuccess = true;
						// Toasts use the application context so they stay visible after finish
						// closes this screen.
						Toast.makeText(cta, "发送反馈成功", Toast.LENGTH_SHORT).show();
						RetroactionActivity.this.finish();
					} else {
						Toast.makeText(cta, "发送反馈失败", Toast.LENGTH_SHORT).show();
				}
				} catch (JSONException e1) {
					Toast.makeText(cta, "发送反馈失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(cta, "请求参数出错", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
