/*
 * Screen for replying to a message: the user types a comment, can insert @mentions picked from a
 * contact screen, and sends it to a remote service. The mention button starts the contact picker,
 * and onActivityResult appends the chosen names to the text and rebuilds the comma-separated
 * receiver id string. The send button validates the text and connectivity, builds a signed JSON
 * request and hands it to a background thread. That thread reports back through releaseHandler on
 * the UI thread, which closes the progress dialog and then finishes the screen, shows an alert or
 * shows a toast.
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
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评论
 *
 */
public class MessageCommentReleaseActivity extends WrapActivity {
	private AppContext cta;
	private ImageView release_comment_btn;
	private EditText release_comment_info;
	private String release_comment_txt;
	private MessageDynamic messageDynamic;
	/**
	 * Holds every contact picked during this screen's life, across repeated picker visits, so
	 * later picks add to earlier ones; the receiver ids come from this list, not from the edited
	 * text.
	 */
	private List<ContactPeople> atlist = new ArrayList<ContactPeople>();
	private static final int SELECT_TASK_TAKEPART = 1;// 成员
	/**
	 * Comma-separated user ids sent as receiverIds; it stays empty until at least one contact has
	 * been picked.
	 */
	private String ids = "";
	private ProgressDialog loadRelease;
	public String userId;
	InputMethodManager imm = null;
	/**
	 * Shared by the UI thread and the request thread, each of which overwrites it before saving a
	 * log entry.
	 */
	UserLog userLog = null;
	UserLogDao userLogDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta = (AppContext) getApplicationContext();
		cta.sharedPreferences = getSharedPreferences(
				"USER_INFORMATION", cta.MODE_PRIVATE);
		userLogDao = cta.getUserLogDao(this);
		userId = cta.sharedPreferences.getString(
				cta.LOGIN_USER_ID, "");

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// The message being replied to; releaseComment reads its id, so this screen needs the
		// "message_detail" extra to send.
		messageDynamic = (MessageDynamic) getIntent().getSerializableExtra(
				"message_detail");
		setContentView(R.layout.message_comment);
		initView();
	}

	private void initView() {
		release_comment_info = (EditText) findViewById(R.id.release_comment_info);
		release_comment_btn = (ImageView) findViewById(R.id.release_comment_btn);
		release_comment_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs the tap as a success entry before the contact picker opens.
				userLog = new UserLog("611019",
						"点“@”添加联系人", cta.sharedPreferences
								.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(
								cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(), "1", null, null,
						"4");
				userLogDao.saveUserLog(userLog);
				Intent intent = new Intent(MessageCommentReleaseActivity.this,
						NewSelectContactActivity.class);
				Bundle databundle = new Bundle();
				databundle.putString("whichSelect", "takepart");
				intent.putExtras(databundle);
				// The request code routes the picker's result into the SELECT_TASK_TAKEPART branch
				// of onActivityResult.
				startActivityForResult(intent, SELECT_TASK_TAKEPART);
			}

		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker changes neither the text nor the recipient list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_TASK_TAKEPART:
				String info = "";
				// Keeps what the user has already typed, so new mentions go after it.
				if (release_comment_info.getText().toString() != null
						&& !release_comment_info.getText().toString()
								.equals("")) {
					info = release_comment_info.getText().toString();
				}
				if (data.getSerializableExtra("listContacts") != null) {
					List<ContactPeople> listContacts = (ArrayList<ContactPeople>) data
							.getSerializableExtra("listContacts");
					for (int i = 0; i < listContacts.size(); i++) {
						ContactPeople cp = listContacts.get(i);
						atlist.add(cp);
						// Each picked contact becomes "@name " at the end of the text, for example
						// "Hi" plus Ann and Bo gives "Hi@Ann @Bo ".
						info += "@" + cp.getUserName() + " ";
					}
				}

				// Rebuilt from the whole accumulated list each time, so a contact picked twice
				// appears twice.
				StringBuilder sb_partIds = new StringBuilder();
				for (int i = 0; i < atlist.size(); i++) {
					ContactPeople cp = atlist.get(i);
					sb_partIds.append(cp.getUserId());
					sb_partIds.append(",");

				}

				if (!atlist.isEmpty()) {
					// Drops the trailing comma, for example ids 5 and 9 give "5,9," and then
					// "5,9".
					ids = sb_partIds.substring(0, sb_partIds.length() - 1);
				}
				release_comment_info.setText(info);

				// setText puts the cursor at the start, so it is moved to the end to let the user
				// keep typing after the mentions.
				CharSequence text = release_comment_info.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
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
		// Closes the soft keyboard when the screen leaves the foreground, using the comment
		// field's window token.
		imm.hideSoftInputFromWindow(release_comment_info.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title areas are cleared first so that only the back and send buttons set up here
		// remain.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView tv = (TextView) findViewById(R.id.title_maintitle);
		tv.setText("评论");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView release_button = addRightButton();
		release_button.setText("发送");
		release_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs the send tap as a success entry before validation, so it is recorded even
				// when the text turns out to be empty.
				userLog = new UserLog("611022",
						"点击发送完成动态评论", cta.sharedPreferences
								.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(
								cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(), "1", null, null,
						"4");
				userLogDao.saveUserLog(userLog);
				releaseComment();
			}
		});
	}

	/**
	 * 发表消息评论
	 */
	private void releaseComment() {

		// Trimmed so that text made only of spaces is treated as empty.
		release_comment_txt = release_comment_info.getText().toString().trim();

		if (release_comment_txt.equals("")) {
			new AlertDialog.Builder(MessageCommentReleaseActivity.this)
					.setMessage("消息不能为空")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).show();
		} else {
			if (new PhoneState(this).isConnectedToInternet()) {
				// The progress dialog is created once and reused on later sends; releaseHandler
				// dismisses it when the thread reports back.
				if (loadRelease == null) {
					loadRelease = new ProgressDialog(this);
					loadRelease.setMessage("正在发布...");
				}

				loadRelease.show();

				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils
						.encode((formatTimestamp.getBytes()));
				// The signature is the uppercase MD5 of "server" followed by the raw timestamp,
				// Base64-encoded, while the timestamp itself is sent Base64-encoded.
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start).toUpperCase();
				String signBase64 = Base64Utils.encode((signMd5.getBytes()));
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);

					paramJson.put("service_Type",
							"MessageService");
					paramJson.put("service_Method", "reply");

					paramJson.put("id", userId);
					paramJson.put("msgId", messageDynamic.getMsgId());
					paramJson.put("content", release_comment_txt);
					paramJson.put("receiverIds", ids);
										
					paramJson.put("deviceType", "4");

					// A JSONException skips this call, so the request is never started and the
					// progress dialog stays open.
					commentJson(paramJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				new AlertDialog.Builder(this)
						.setMessage("网络未连接，请检查网络是否连接！")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).show();
			}
		}
	}

	// 消息评论
	private void commentJson(final JSONObject paraJson) {
		// Runs the blocking HTTP post off the UI thread; results reach the UI only through
		// releaseHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject response = new JSONObject(ReqServer._postJson(
							"http://www.service.example:12544", paraJson));
					String result = response.getString("result");
					// Only a "result" of "0" counts as success; any other value is logged as a
					// failure together with the full response text.
					if (result.equals("0")) {
						releaseHandler.sendMessage(releaseHandler
								.obtainMessage(2, response));
					} else {
						userLog = new UserLog("611022",
								"点击发送完成动态评论",
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_USERNAME, ""),
								DateUtil.getCurrentDateTime(),
								DateUtil.getCurrentDateTime(), "0", "动态评论失败",response.toString() ,"4");
						userLogDao.saveUserLog(userLog);
						releaseHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					userLog = new UserLog("611022",
							"点击发送完成动态评论",
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(), "0", "动态评论失败", "连接服务器发生异常!" ,"4");
					userLogDao.saveUserLog(userLog);
					releaseHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Created with no Looper argument during the activity's construction, so it is bound to the UI
	 * thread's looper and runs its messages there.
	 */
	Handler releaseHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every outcome closes the progress dialog before it is handled.
			if (loadRelease != null) {
				loadRelease.dismiss();
			}
			switch (msg.what) {
			case 2:
				Intent intent = new Intent();
				// Success returns RESULT_OK to the caller and closes the screen.
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 1:
				// Skips the alert if the screen is already closing, because showing a dialog on a
				// finishing activity can fail.
				if (!isFinishing()) {
					new AlertDialog.Builder(MessageCommentReleaseActivity.this)
							.setMessage("消息为空!")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.cancel();
										}
									}).show();
				}
				break;
			case 0:
				// Exceptions from the request thread end here with a short toast, and the screen
				// stays open so the user can retry.
				Toast.makeText(MessageCommentReleaseActivity.this, "连接服务器发生异常!",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
}
