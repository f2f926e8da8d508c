/*
 * Shows a QR code for one task. The task id comes from the launching Intent; an AsyncTask asks the
 * remote service for that task's code text, and the text is rendered as a bitmap into the image
 * view. onCreate reads the extra, inflates the layout and finds the view before starting the task,
 * because onPostExecute writes to iv_qr_image. A progress dialog shows while the request runs and
 * is dismissed on every outcome; failures are reported by toasts.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.EncodingHandler;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码页面
 *
 */
public class ErweimaActivity extends WrapActivity {
	private ImageView iv_qr_image;
	
	private ProgressDialog erweimapd;
	/**
	 * Read from the "taskId" extra. If it is absent the value is null, and JSONObject.put with a
	 * null value removes the key, so the request then carries no taskId.
	 */
	String taskId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        taskId = getIntent().getStringExtra("taskId");
		setContentView(R.layout.erweima);
		findView();
		// Started after findView so the image view is ready when the result arrives.
		new ErweimaTask(taskId).execute();
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		// This screen has no right-hand button, so that area is hidden as well as cleared.
		rightTitle.setVisibility(View.GONE);

		TextView title_tv = (TextView) findViewById(R.id.title_maintitle);
		title_tv.setText("二维码");

		Button leftTitle_button = addLeftButton();
		leftTitle_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ErweimaActivity.this.finish();
			}
		});
	}

	/**
	 * Keeps its own copy of the task id, passed in when the task is built.
	 */
	class ErweimaTask extends AsyncTask<Void, Void, JSONObject>{
		private String taskId;
		public ErweimaTask(String taskid){
			this.taskId=taskid;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created once and reused if the task runs again.
			if (erweimapd == null) {
                erweimapd = new ProgressDialog(ErweimaActivity.this);
                erweimapd.setMessage("正在获取二维码...");
            }
            erweimapd.show();
		}
		@SuppressLint("SimpleDateFormat")
		@Override
		protected JSONObject doInBackground(Void... params) {
			// Here the timestamp is a date-only yyyyMMdd string from the device clock and default
			// time zone, so every request on the same day carries the same timestamp and sign.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = dateFormat.format(new Date()); //时间戳
			/**
			 * BASE64编码得到参数: timestamp
			 */
			String  formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			/**
			 * 生成签名sign
			* 1、固定字符串server与时间戳(格式:yyyyMMdd)拼接
			* 
			* 2、将拼接结果进行md5加密
			* 
			* 3、对md5加密结果进行BASE64编码
			* 
			*/
			String sign_start = "server" + formatTimestamp; 
			String signMd5 = Util.md5(sign_start);			
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign",signBase64);
				paramJson.put("service_Type", "TaskSearchService");
				paramJson.put("service_Method", "qrcode");
				// The user id comes from shared preferences on the application context; an empty
				// string is sent when none is stored.
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""));
				paramJson.put("taskId", taskId);
				try {
					// Network or parse failures are printed and fall through to return null.
					return new JSONObject(ReqServer._postJson("http://api.service-host.example:12544", paramJson));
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
			if (erweimapd != null) {
				erweimapd.dismiss();
			}
			// A null result means the request could not be built or sent, and that case gets its
			// own toast.
			if (result != null) {
				try {
					// A result other than "0" shows no message: the dialog closes and the image
					// stays empty.
					if (result.getString("result").equals("0")) {
						String qrcode = result.getString("qrcode");
						if(!qrcode.equals("")){
							// An encoding error or a missing qrcode key throws and lands in the
							// catch below.
							Bitmap qrCodeBitmap = EncodingHandler.createQRCode(qrcode, 400);
							iv_qr_image.setImageBitmap(qrCodeBitmap);
						}else{
							Toast.makeText(ErweimaActivity.this, "暂未获取到二维码链接地址", Toast.LENGTH_SHORT).show();
						}
					} 
				} catch (Exception e) {
					Toast.makeText(ErweimaActivity.this, "生成二维码失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ErweimaActivity.this, "请求参数出错", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	/**
	 * Must run after setContentView; onPostExecute uses the view stored here.
	 */
	private void findView() {
		iv_qr_image = (ImageView) findViewById(R.id.iv_qr_image);
	}

	/**
	 * The remaining overrides only call the base class.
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
