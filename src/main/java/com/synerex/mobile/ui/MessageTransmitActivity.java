/*
 * Lets the user forward a message: the message arrives in the starting intent, its original author
 * and text are shown, and the user can edit a forwarding note and @-mention contacts picked on
 * another screen. Picked contacts build up in atlist, and their ids are joined into ids, which
 * transmitComment later sends as receiverIds. Pressing send logs the click, builds a signed JSON
 * request and posts it on a background thread. The outcome returns to releaseHandler on the UI
 * thread, which hides the progress dialog and then either reports an error or returns RESULT_OK
 * and closes.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.MessageDynamic;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageTransmitActivity extends WrapActivity {

	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final static int SELECT_TASK_TAKEPART = 1;// 选择参与人
	private ProgressDialog loadRelease; // 发布动态加载动画
	private MessageDynamic md;
	private List<MessageDynamic> mdlist;

	private RoundImage release_transmit_user_photo;// 原消息发送者头像
	private TextView release_transmit_user_name;// 原消息发送者用户名
	private TextView release_transmit_user_info;// 原消息内容
	private EditText release_transmit_info;// 转发的内容
	private ImageView release_transmit_btn;// @

	private String release_transmi_txt;// 转发的内容

	/**
	 * Comma-separated user ids of all mentioned contacts, rebuilt from atlist after each pick; it
	 * stays empty until a pick adds someone.
	 */
	private String ids = "";
	/**
	 * Grows with every pick and is never cleared, so contacts from several picks are all kept, and
	 * picking the same contact twice adds it twice.
	 */
	private List<ContactPeople> atlist = new ArrayList<ContactPeople>();

	InputMethodManager imm = null;
	UserLog userLog = null;
	public String userId;
	UserLogDao userLogDao;

	private AppContext cta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta=(AppContext) getApplicationContext();
		cta.sharedPreferences=getSharedPreferences("USER_INFORMATION", MODE_PRIVATE);
		userLogDao=cta.getUserLogDao(this);
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// 获取即将转发的md
		md = (MessageDynamic) (getIntent().getSerializableExtra("message_detail"));

		// initView reads md, so md must be set first; a missing "message_detail" extra leaves md
		// null and initView throws on getTransMessageList.
		setContentView(R.layout.message_transmit_layout);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		release_transmit_info = (EditText) findViewById(R.id.release_transmit_info);
		release_transmit_user_photo = (RoundImage) findViewById(R.id.release_transmit_user_photo);
		release_transmit_user_name = (TextView) findViewById(R.id.release_transmit_user_name);
		release_transmit_user_info = (TextView) findViewById(R.id.release_transmit_user_info);
		mdlist = md.getTransMessageList();
		// When md carries a chain of earlier forwards, the header shows that chain instead of md.
		// Each loop pass writes the same three views, so the last entry in the list stays visible.
		// md's own author and text are then prefilled into the edit box as "//@name : content".
		if (mdlist.size() != 0) {
			for (int i = 0; i < mdlist.size(); i++) {
				MessageDynamic transMd = mdlist.get(i);
				if (transMd.getHeadId() != null
						&& !transMd.getHeadId().equals("")) {
					ImageLoader.getInstance().displayImage(
							"http://www.server.example/rest/download/"
									+ transMd.getHeadId(),
							release_transmit_user_photo,
							Util.getViewPagerOption());
				} else {
					release_transmit_user_photo.setImageResource(R.drawable.blank);
				}
				release_transmit_user_name.setText(transMd.getUsername());// 用户名称
				release_transmit_user_info.setText(transMd.getContent());// 用户描述
			}
			//先填充原md的用户名，然后才填充原消息的内容
			release_transmit_info.setText("//@" + md.getUsername() + " : " + md.getContent());
		} else {
			// No chain, so md itself is shown; a null or empty head id falls back to the blank
			// drawable.
			if (md.getHeadId() != null && !md.getHeadId().equals("")) {
				ImageLoader
						.getInstance()
						.displayImage(
								"http://www.server.example/rest/download/"
										+ md.getHeadId(),
								release_transmit_user_photo,
								Util.getViewPagerOption());
			} else {
				release_transmit_user_photo.setImageResource(R.drawable.blank);
			}
			release_transmit_user_name.setText(md.getUsername());// 用户名称
			release_transmit_user_info.setText(md.getContent());// 用户描述
		}

		release_transmit_btn = (ImageView) findViewById(R.id.release_transmit_btn);
		release_transmit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到参与人选择
				Intent intent = new Intent(MessageTransmitActivity.this,
						NewSelectContactActivity.class);
				Bundle databundle = new Bundle();
				databundle.putString("whichSelect", "takepart");
				intent.putExtras(databundle);
				// The picked contacts come back in onActivityResult under this request code.
				startActivityForResult(intent, SELECT_TASK_TAKEPART);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the text and ids unchanged.
		if (resultCode == RESULT_OK) {
			ArrayList<ContactPeople> listContacts;
			String atString;
			switch (requestCode) {
			case SELECT_TASK_TAKEPART:// 选择参与人
				atString = "";
				ContactPeople cp;
				if (release_transmit_info.getText().toString() == null
						|| release_transmit_info.getText().toString()
								.equals("")) {
					atString = "";
				} else {
					// New mentions are appended after the current text, e.g. "hi" plus picks Ann
					// and Bo gives "hi@Ann @Bo ".
					atString = release_transmit_info.getText().toString();
				}
				if (data.getSerializableExtra("listContacts") != null) {
					listContacts = (ArrayList<ContactPeople>) data
							.getSerializableExtra("listContacts");
					for (int i = 0; i < listContacts.size(); i++) {
						cp = listContacts.get(i);
						atlist.add(cp);
						atString = atString + "@" + cp.getUserName() + " ";
					}
				}
				// Rebuilt from the whole atlist, e.g. ids 7 and 9 give "7,9,", and the substring
				// drops the trailing comma to leave "7,9". The isEmpty guard avoids substring(0,
				// -1) on an empty builder.
				StringBuilder sb_partIds = new StringBuilder();
				for (int i = 0; i < atlist.size(); i++) {
					cp = atlist.get(i);
					sb_partIds.append(cp.getUserId());
					sb_partIds.append(",");
				}
				if (!atlist.isEmpty()) {
					ids = sb_partIds.substring(0, sb_partIds.length() - 1);
				}
				release_transmit_info.setText(atString);
				// 光标移到末尾
				Editable etext = release_transmit_info.getText();
				// Moves the cursor to the end so typing continues after the inserted mentions.
				if (etext instanceof Spannable) {
					Spannable spanText = (Spannable) etext;
					Selection.setSelection(spanText, etext.length());
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard whenever the screen loses focus.
		imm.hideSoftInputFromWindow(release_transmit_info.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears the inherited title containers before adding only a back button and a send
		// button.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView top_title = (TextView) findViewById(R.id.title_maintitle);
		top_title.setText("转发");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageTransmitActivity.this.finish();
			}
		});
		TextView release_button = addRightButton();
		release_button.setText("发送");
		release_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs the click with status "1" before sending; transmitJson writes a second
				// entry with status "0" and a reason if the send fails.
				userLog = new UserLog("610019", "点击转发动态",
						cta.sharedPreferences.getString(
								cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(
								cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(), "1", null,
						null, "4");
				userLogDao.saveUserLog(userLog);
				//发送转发
				transmitComment();
			}
		});
	}

	
	
	/**
	 * 发送转发
	 */
	private void transmitComment() {
		// Trimmed so whitespace-only text counts as empty and the content falls back to the
		// default "转发".
		release_transmi_txt = release_transmit_info.getText().toString().trim();
		PhoneState state = new PhoneState(MessageTransmitActivity.this);
		if (state.isConnectedToInternet()) {
			// The dialog is created once and reused on later sends.
			if (loadRelease == null) {
				loadRelease = new ProgressDialog(
						MessageTransmitActivity.this);
				loadRelease.setMessage("正在发布...");
			}
			loadRelease.show();
			String timestamp = Util.formatTimeString();
			// The timestamp is sent Base64-encoded, and the sign is the MD5 of "server" plus the
			// raw timestamp, uppercased, then Base64-encoded, so the server can recompute the sign
			// from the timestamp.
			String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());
			String sign_start = "server" + timestamp;
			String sign_md5 = Util.md5(sign_start).toUpperCase();
			String sign_base64 = Base64Utils.encode(sign_md5.getBytes());
			JSONObject json = new JSONObject();
			try {
				json.put("timestamp", timestamp_base64);// timestamp
				json.put("sign", sign_base64);// 签名(md5+base64)
				json.put("service_Type", "MessageService");
				json.put("service_Method", "transmit");
				json.put("id", userId);// 发布者的ID
				// With a chain, each pass overwrites msgId, so the last entry's id is sent;
				// without one, md's own id is used.
				if (mdlist.size() > 0) {
					for (int i = 0; i < mdlist.size(); i++) {
						json.put("msgId", mdlist.get(i).getMsgId());
					}
				} else {
					json.put("msgId", md.getMsgId());
				}

				if (release_transmi_txt.equals("")
						|| release_transmi_txt.equals("")) {
					json.put("content", "转发");// 评论内容
				} else {
					json.put("content", release_transmi_txt);// 评论内容
				}
				// receiverIds is added only when at least one contact was mentioned.
				if (ids != null && !ids.equals("")) {
					json.put("receiverIds", ids);// 被通知人ID
				}
				json.put("dapartIds", "");// 接收部门ID集合
				json.put("groupIds", "");// 接收讨论组ID集合
				json.put("type", "5");// 消息类型
				json.put("deviceType", "4");//设备类型
				transmitJson(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			showDialog("请检查网络状态是否正常", MessageTransmitActivity.this);
		}
	}

	/**
	 * 发送普通动态数据
	 * 
	 * @param paraJson
	 */
	private void transmitJson(final JSONObject paraJson) {
		// Runs the network call off the UI thread and posts the outcome to releaseHandler: 2 with
		// the response as obj on success, 1 when the server's result is anything but "0", and 0 on
		// any exception, including connection and parse errors.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(
							ReqServer._postJson("http://www.server.example:12544", paraJson));
					// A result of "0" means success; any other value is logged together with the
					// full response.
					if (jsonObject.getString("result").equals("0")) {
						releaseHandler.sendMessage(releaseHandler.obtainMessage(
								2, jsonObject));
					} else {
						userLog = new UserLog("610019", "点击转发动态",
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_USERNAME, ""),
								DateUtil.getCurrentDateTime(),
								DateUtil.getCurrentDateTime(), "0", "转发动态失败",
								jsonObject.toString(), "4");
						userLogDao.saveUserLog(userLog);
						releaseHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					userLog = new UserLog("610019", "点击转发动态",
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(), "0", "转发动态失败",
							"Exception:连接服务器发生异常", "4");
					userLogDao.saveUserLog(userLog);
					releaseHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Created as a field while the activity is constructed, so it is bound to the UI thread's
	 * looper, and the dialog and toasts can be used safely from handleMessage.
	 */
	Handler releaseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismisses the dialog first, whatever the outcome.
			if (loadRelease != null) {
				loadRelease.dismiss();
			}
			switch (msg.what) {
			case 0:
				Toast.makeText(MessageTransmitActivity.this, "连接服务器发生异常!",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Skipped while the activity is finishing, so no dialog is shown over a screen
				// that is closing.
				if (!(MessageTransmitActivity.this.isFinishing())) {
					MessageTransmitActivity.this.showDialog("消息为空",
							MessageTransmitActivity.this);
				}
				break;
			case 2:
				// An empty intent with RESULT_OK tells the calling screen that the forward
				// succeeded.
				Intent intent = new Intent();  
				setResult(Activity.RESULT_OK, intent);  
				finish();  
				break;
			}
		}
	};
	

}
