/*
 * Shows one message passed in through the intent and tells the server in the background that it
 * was read. onCreate fills the views from the "singleMsg" extra and starts a ReadMsg task. That
 * task sets isRead only when the server answers with result "0". Both the back key and the title
 * back button finish with RESULT_OK and attach the message under "messageread" only when isRead is
 * true, so the caller can tell a confirmed read from an unconfirmed one.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.Messages;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desc 消息详情界面
 * 
 */
public class MessagesDetail extends WrapActivity {

	private TextView showSendMsgName_tv;// 发送人姓名
	private TextView showSendMsgContent_tv;// 发送消息内容
	private ImageView img_sendUser_iv;// 发送人头像
	/**
	 * Set by ReadMsg.onPostExecute on the main thread; pressing back before the task completes
	 * returns without the message.
	 */
	private boolean isRead = false;// 消息是否已经读取，服务器是否获取反馈
	private Messages messages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		// The intent must carry "singleMsg", and its head ID must be non-null, or findView throws
		// on its first check.
		messages = (Messages) getIntent().getSerializableExtra("singleMsg");
		findView(messages);
		new ReadMsg(messages).execute();
	}

	private void findView(Messages msg) {
		showSendMsgName_tv = (TextView) findViewById(R.id.message_detail_fasongren_tv);
		showSendMsgContent_tv = (TextView) findViewById(R.id.message_detail_content);
		img_sendUser_iv = (ImageView) findViewById(R.id.message_detail_userimg);
		// A head ID of "1" selects a bundled icon by gender (female only for "1", male otherwise);
		// any other ID is downloaded by appending it to the download URL.
		if (msg.getHeadId().equals("1")) {
			if (!TextUtils.isEmpty(msg.getUsergender())
					&& msg.getUsergender().equals("0")) {// 男：0，女：1
				img_sendUser_iv.setImageResource(R.drawable.male_icon);
			} else if (msg.getUsergender() != null
					&& msg.getUsergender().equals("1")) {
				img_sendUser_iv.setImageResource(R.drawable.female_icon);
			} else {
				img_sendUser_iv.setImageResource(R.drawable.male_icon);
			}
		} else {
			// Gender picks the display options for the download: "0" male, "1" female, and
			// anything else, including null, the generic contact options.
			if (msg.getUsergender() != null && msg.getUsergender().equals("0"))
				ImageLoader.getInstance()
						.displayImage(
								"http://www.appserver.example/rest/download/"
										+ msg.getHeadId(),
								img_sendUser_iv,
								Util.getMaleContactsViewPagerOption());
			else if (msg.getUsergender() != null
					&& msg.getUsergender().equals("1"))
				ImageLoader.getInstance()
						.displayImage(
								"http://www.appserver.example/rest/download/"
										+ msg.getHeadId(),
								img_sendUser_iv,
								Util.getFemaleContactsViewPagerOption());
			else {
				ImageLoader.getInstance().displayImage(
						"http://www.appserver.example/rest/download/"
								+ msg.getHeadId(), img_sendUser_iv,
						Util.getContactsViewPagerOption());
			}
		}
		showSendMsgName_tv.setText(msg.getUsername());
		showSendMsgContent_tv.setText(msg.getContent());
	}

	// 侦听返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the title back button so both exits return the same result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			if (isRead) {
				bundle.putSerializable("messageread", messages);
				intent.putExtras(bundle);
			}
			// RESULT_OK is sent even when the read was not confirmed; only the extras differ.
			MessagesDetail.this.setResult(Activity.RESULT_OK, intent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		// 设置标题
		TextView title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("消息详情");

		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				if (isRead) {
					bundle.putSerializable("messageread", messages);
					intent.putExtras(bundle);
				}
				MessagesDetail.this.setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * @desc 后台修改该消息是否已读取状态
	 * 
	 */
	class ReadMsg extends AsyncTask<Void, Void, JSONObject> {
		private Messages msgvar;

		public ReadMsg(Messages msg) {
			msgvar = msg;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// The timestamp here is only the date (yyyyMMdd), and the MD5 output is Base64-encoded
			// without upper-casing it.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = dateFormat.format(new Date());
			String formatTimestamp_base64 = Base64Utils
					.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "PersonalMsgService");
				paramJson.put("service_Method", "readMsg");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("msgId", msgvar.getMsgId());
				try {
					return new JSONObject(
							ReqServer._postJson(
									"http://www.appserver.example:12544",
									paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached when building the JSON or the request fails; onPostExecute treats null as a
			// server failure.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// A result other than "0" leaves isRead false and shows nothing.
					if (result.getString("result").equals("0")) {
						isRead = true;// 不为空同时返回值为成功，则修改标记
					}
				} catch (Exception e) {
					// Reached when the response has no "result" key.
					Toast.makeText(MessagesDetail.this, "设置消息读取失败",
							Toast.LENGTH_SHORT).show();
				}
			} else
				Toast.makeText(MessagesDetail.this, "服务器请求失败",
						Toast.LENGTH_SHORT).show();
		}
	}
}
