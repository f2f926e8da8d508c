/*
 * Shows a QR code for one document. onCreate reads the document id from the launching intent,
 * inflates the layout, binds the image view and then starts an ErweimaTask. The task shows a
 * progress dialog, builds and posts a dated, signed JSON request off the UI thread, and back on
 * the UI thread turns the returned qrcode text into a bitmap or shows a toast. The progress dialog
 * field is shared by onPreExecute and onPostExecute.
 */
package com.synerex.mobile.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

public class ErweimaDocActivity extends WrapActivity {
	
	private ImageView iv_qr_image;
	String fileId;
	private ProgressDialog erweimapd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent it = getIntent();
        /**
         * 获取在别的activity中传过来的文档id
         */
        fileId = it.getStringExtra("fileId");
        
		setContentView(R.layout.erweima);
		
		// The image view must be bound before the task starts, because onPostExecute writes the
		// bitmap into it.
		findView();
		
		// 设置文档id后开始调用异步线程获取二维码链接地址
		ErweimaTask share_task = new ErweimaTask(fileId);
		share_task.execute();
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		rightTitle.setVisibility(View.GONE);
		
		TextView textView = (TextView) findViewById(R.id.title_maintitle);
		textView.setText("二维码");
		Button left_button = addLeftButton();
		left_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ErweimaDocActivity.this.finish();
			}
		});
	}
	
	private void findView() {
		iv_qr_image = (ImageView) findViewById(R.id.iv_qr_image);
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

	/********************** JSON调用模块 *********************/
	class ErweimaTask extends AsyncTask<Void, Void, JSONObject> {
		
		private String fileId;
		
		public ErweimaTask(String fileId) {
			this.fileId = fileId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created only once and is reused if another task runs on the same
			// activity.
			if(erweimapd == null) {
				erweimapd = new ProgressDialog(ErweimaDocActivity.this);
				erweimapd.setMessage("正在获取二维码...");
			}
			erweimapd.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			
			/**获取时间戳 8位 格式：yyyyMMdd*/
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			// Today's date becomes eight digits, and the timestamp is the Base64 of those digit
			// bytes.
			String now = df.format(new Date());
			String timestamp = Base64Utils.encode(now.getBytes());
			
			/**获取sign并加密*/
			String sign = "server" + now;
			String md5String = Util.md5(sign);
			sign = Base64Utils.encode(md5String.getBytes());
			
			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put("timestamp", timestamp);
				jsonObject.put("sign", sign);
				jsonObject.put("service_Type", "CFileSearchService");
				jsonObject.put("service_Method", "qrcode");
				// If no login id is stored, an empty string is sent as the user id.
				jsonObject.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				jsonObject.put("fileId", fileId);
				
				// 发送请求并获取返回数据
				try {
					// A failed post or a reply that is not JSON is printed and falls through to
					// return null.
					return new JSONObject(ReqServer._postJson("http://www.server.example:12544", jsonObject));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A null result makes onPostExecute show the request-error toast.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(erweimapd != null)
				erweimapd.dismiss();
			
			if(result != null) {
				try {
					// A missing "result" or "qrcode" key throws and shows the generation-failure
					// toast. Any result other than "0" closes the dialog and shows nothing.
					if(result.getString("result").equals("0")) {
						
						String erweimaSting = result.getString("qrcode");
						if(!erweimaSting.equals("")) {
							// The qrcode text is encoded into a bitmap, with 350 passed as the
							// size.
							Bitmap qrCodeBitmap=EncodingHandler.createQRCode(erweimaSting, 350);
							iv_qr_image.setImageBitmap(qrCodeBitmap);
						}else {
							Toast.makeText(ErweimaDocActivity.this, "暂未获取到二维码链接地址", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(ErweimaDocActivity.this, "生成二维码失败", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(ErweimaDocActivity.this, "请求参数出错", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
}
