/*
 * Shows one sales clue for viewing or editing, and sends detail, save, transfer, return and delete
 * requests for it to the server. onCreate reads the clue and an edit flag from the launching
 * intent, then findView binds the views, fills the fields, starts the detail request that loads
 * the activity-record list, and wires the bottom buttons; initTopMenu adds a back button and a
 * save action. Each request method builds a signed JSON body on a new thread, posts it, and turns
 * the response's result code into a message for its own Handler, which then updates the UI on the
 * main thread. Each successful change returns RESULT_OK with the launching intent and finishes. A
 * transfer needs a contact chosen first through NewSelectContactActivity.
 */
package com.synerex.mobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.RecordListAdapter;
import com.synerex.mobile.entity.ActivityRecord;
import com.synerex.mobile.entity.Clue;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 线索编辑Activity
 * 
 */
public class ClueMoveActivity extends WrapActivity {

	/**
	 * clue_move_to_ll is the recipient row, made visible only after a contact is picked;
	 * clue_move_bottom_ll holds the transfer, return and delete buttons and is hidden in read-only
	 * mode.
	 */
	private LinearLayout clue_move_to_ll, clue_move_bottom_ll;
	/**
	 * font_count_tv shows how many of 200 characters remain in the record input, recomputed on
	 * every text change.
	 */
	private TextView clue_move_customcontact_tv, clue_move_cluename_tv,
			font_count_tv;// 联系人
	private RoundImage header;// 移交人
	/**
	 * The first four inputs are the editable clue fields that save validates; clue_move_record_et
	 * is an optional follow-up note, sent as activityContent.
	 */
	private EditText clue_move_customname_et, clue_move_company_et,
			clue_move_product_et, clue_move_remark_et, clue_move_record_et;
	private Button clue_move_to_btn, clue_move_back_btn, clue_move_delete_btn;
	private TextView rightBtn;
	private TextView title;

	/**
	 * clue_move_record_rl wraps the record input and is hidden when editing is disabled; the
	 * record list itself stays visible.
	 */
	private RelativeLayout clue_move_record_rl;
	private ListView clue_move_record_listview;

	/**
	 * records and adapter are rebuilt from each successful detail response; nothing else modifies
	 * them.
	 */
	private List<ActivityRecord> records;
	private RecordListAdapter adapter;

	/**
	 * people is set only by onActivityResult, and always together with click becoming 1, so the
	 * transfer confirmation that reads its user id is reached only after a contact was picked.
	 */
	private ContactPeople people;
	/**
	 * The clue comes from the "clue" intent extra and may be null; in that case no detail request
	 * is sent, the fields stay empty, and delete and save do nothing.
	 */
	private Clue clue;// 当前线索
	/**
	 * edit comes from the "edit" extra and defaults to true when the extra is absent; false
	 * switches findView into read-only mode.
	 */
	boolean edit;
	private InputMethodManager imm;

	/**
	 * Request code for the contact picker, matched again in onActivityResult.
	 */
	private int SELECT_CLUE_RESPON = 1;
	/**
	 * click tracks the transfer button's mode: 0 means no recipient yet, so a tap opens the
	 * picker; 1 means a recipient was picked, so a tap asks for confirmation.
	 */
	private int click = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clue_move_layout);
		// The extras must be read before findView, because findView branches on edit and clue.
		Intent intent = getIntent();
		if (intent != null) {
			clue = (Clue) getIntent().getSerializableExtra("clue");
			edit = getIntent().getBooleanExtra("edit", true);
		}
		findView();
	}

	private void findView() {
		clue_move_customcontact_tv = (TextView) this
				.findViewById(R.id.clue_move_customcontact_tv);// 联系人(客户)
		header = (RoundImage) this.findViewById(R.id.clue_move_header_iv);
		clue_move_cluename_tv = (TextView) this
				.findViewById(R.id.clue_move_cluename_tv);// 线索标题
		clue_move_customname_et = (EditText) this
				.findViewById(R.id.clue_move_customname_et);// 客户名
		clue_move_company_et = (EditText) this
				.findViewById(R.id.clue_move_company_et);// 公司名
		clue_move_product_et = (EditText) this
				.findViewById(R.id.clue_move_product_et);// 产品名
		clue_move_remark_et = (EditText) this
				.findViewById(R.id.clue_move_remark_et);// 备注信息
		clue_move_to_btn = (Button) this.findViewById(R.id.clue_move_to_btn);// 移交
		clue_move_back_btn = (Button) this.findViewById(R.id.clue_move_back_btn);// 退回
		clue_move_delete_btn = (Button) this.findViewById(R.id.clue_move_delete_btn);// 删除
		clue_move_record_et = (EditText) this.findViewById(R.id.clue_move_record_et);// 添加记录
		font_count_tv = (TextView) this.findViewById(R.id.font_count);// 文字计数
		clue_move_to_ll = (LinearLayout) this.findViewById(R.id.clue_move_to_ll);// 移交人layout
		clue_move_record_listview = (ListView) this.findViewById(R.id.clue_move_record_listview);// 线索记录
		clue_move_record_rl = (RelativeLayout) this.findViewById(R.id.clue_move_record_rl);// 线索记录rl
		clue_move_bottom_ll = (LinearLayout) this.findViewById(R.id.clue_move_bottom_ll);// 底部按钮
		// Read-only mode disables the four fields, sets their text color explicitly to black, and
		// hides the record input, the bottom buttons and the top-right save area.
		if (!edit) {
			// 不能编辑
			clue_move_customname_et.setEnabled(false);
			clue_move_company_et.setEnabled(false);
			clue_move_product_et.setEnabled(false);
			clue_move_remark_et.setEnabled(false);
			clue_move_record_rl.setVisibility(View.GONE);
			clue_move_customname_et.setTextColor(getResources().getColor(
					R.color.black));
			clue_move_company_et.setTextColor(getResources().getColor(
					R.color.black));
			clue_move_product_et
					.setTextColor(getResources().getColor(R.color.black));
			clue_move_remark_et.setTextColor(getResources().getColor(
					R.color.black));
			clue_move_bottom_ll.setVisibility(View.GONE);
			rightTitle.setVisibility(View.INVISIBLE);
		}
		// 发送请求
		if (clue != null) {
			// The detail request runs asynchronously, so the record list fills in later through
			// detailClueHandle; without network only a toast is shown and the list stays empty.
			if (NetUtils.hasNetwork(this)) {
				detailClue(clue.getId());
			} else {
				Toast.makeText(ClueMoveActivity.this, "请检查网络连接状况！ ",1000).show();
			}
		}
		// The watcher rejects any single insertion of three or more characters that does not fully
		// match pattern by restoring the earlier text, and refreshes the counter after every
		// change, e.g. 12 characters shows 188.
		clue_move_record_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
										int count) {
				// Example: pasting "a b" at position 5 gives count 3 and input "a b", which
				// matches no alternative, so the text saved in beforeTextChanged is restored;
				// typing one character at a time (count 1) is never checked.
				if (!resetText) {
					// Shorter insertions, such as single keystrokes, skip the check entirely.
					if (count >= 3) {// 表情符号的字符长度最小为3
						CharSequence input = s.subSequence(cursorPos, cursorPos
								+ count);
						Matcher emojiMatcher = pattern.matcher(input.toString());
						if (!emojiMatcher.matches()) {
							resetText = true;
							Toast.makeText(ClueMoveActivity.this, "不支持表情输入", Toast.LENGTH_SHORT).show();
							// setText re-enters this watcher synchronously; because resetText is
							// already true, beforeTextChanged skips its save and this method takes
							// the else branch, which clears the flag.
							clue_move_record_et.setText(tmp);
							clue_move_record_et.invalidate();
						}
					}
				} else {
					// During the restore, start is 0 and count is the full length, so tmp receives
					// the whole restored text and the next user edit is checked again.
					tmp = s.subSequence(start, start + count).toString();
					resetText = false;
				}

				// 字数计数
				font_count_tv.setText(new StringBuilder(
						String.valueOf(200 - clue_move_record_et.getText()
								.toString().length())).toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
											int after) {
				// Saves the cursor position and the full text before each user edit; this is
				// skipped during a restore so the text being put back is not overwritten.
				if (!resetText) {
					cursorPos = start;
					tmp = s.toString();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The fields are filled from the intent's clue right away; the title sits in a
		// non-editable TextView and is sent back unchanged as clueTitle on save.
		if (clue != null) {
			clue_move_cluename_tv.setText(clue.getTitle());
			clue_move_customname_et.setText(clue.getName());
			clue_move_company_et.setText(clue.getCompanyName());
			clue_move_product_et.setText(clue.getProductName());
			clue_move_remark_et.setText(clue.getRemark());
		}

		clue_move_to_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideInputKeyCode();
				// With click 0 the picker opens and its result arrives in onActivityResult; with
				// click 1 the transfer is confirmed.
				if (click == 0) {
					Intent intent = new Intent(ClueMoveActivity.this,
							NewSelectContactActivity.class);
					Bundle databundle = new Bundle();
					databundle.putString("whichSelect", "respons");
					intent.putExtras(databundle);
					startActivityForResult(intent, SELECT_CLUE_RESPON);
				} else {
					// Network is checked here and again inside moveToClue's thread; if it drops in
					// between, the request is silently skipped.
					if (NetUtils.hasNetwork(ClueMoveActivity.this)) {
						// 确认移交
						Dialog alertDialog = new AlertDialog.Builder(
								ClueMoveActivity.this)
								.setTitle("提示")
								.setMessage("您确定移交该条线索吗？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// people is non-null here, because click only
												// becomes 1 when a non-null contact was returned.
												moveToClue(clue.getId(),
														people.getUserId());
												dialog.dismiss();
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Cancelling restores the initial state (label, blue
												// color, hidden recipient row, click 0), so the next
												// tap reopens the picker; people keeps the old
												// contact until a new pick replaces it.
												clue_move_to_btn
														.setText("移交");
												clue_move_to_btn
														.setTextColor(getResources()
																.getColor(
																		R.color.blue));
												clue_move_to_ll
														.setVisibility(View.GONE);
												click = 0;
												dialog.cancel();
											}
										}).create();
						alertDialog.show();
					} else {
						Toast.makeText(ClueMoveActivity.this, "请检查网络连接状况！ ",
								1000).show();
					}

				}

			}
		});

		// Return asks for confirmation, then calls moveBackClue with the current clue's id.
		clue_move_back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideInputKeyCode();
				if (NetUtils.hasNetwork(ClueMoveActivity.this)) {
					// 确认退回
					Dialog alertDialog = new AlertDialog.Builder(
							ClueMoveActivity.this)
							.setTitle("提示")
							.setMessage("您确定退回该条线索吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											moveBackClue(clue.getId());
											dialog.dismiss();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).create();
					alertDialog.show();
				} else {
					Toast.makeText(ClueMoveActivity.this, "请检查网络连接状况！ ", 1000)
							.show();
				}

			}
		});
		
		clue_move_delete_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideInputKeyCode();
				if (NetUtils.hasNetwork(ClueMoveActivity.this)) {
					// With no clue loaded, the delete tap does nothing even when the network is
					// available.
					if (clue != null) {
						// 确认删除
						Dialog alertDialog = new AlertDialog.Builder(
								ClueMoveActivity.this)
								.setTitle("提示")
								.setMessage("您确定删除该条线索吗？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												deleteClue(clue.getId());
												dialog.dismiss();
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										}).create();
						alertDialog.show();
					}
				} else {
					Toast.makeText(ClueMoveActivity.this, "请检查网络连接状况！ ", 1000)
							.show();
				}
				
			}
		});
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();

		// Both title containers are emptied first so that only the buttons added below remain.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("线索详情");

		Button button = addLeftButton();

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputKeyCode();
				finish();
			}
		});

		// addRightNewButton returns the same rightTitle container, so the click listener covers
		// the whole right area, not just the label.
		rightTitle = addRightNewButton();
		rightTitle.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				hideInputKeyCode();
				// The fields are validated in order, and only the first empty one produces a
				// toast; the record note is not required.
				if (TextUtils.isEmpty(clue_move_customname_et.getText()
						.toString())) {
					Toast.makeText(ClueMoveActivity.this, "请输入客户姓名", 1000)
							.show();
				} else if (TextUtils.isEmpty(clue_move_company_et.getText()
						.toString())) {
					Toast.makeText(ClueMoveActivity.this, "请输入公司名称", 1000)
							.show();
				} else if (TextUtils.isEmpty(clue_move_product_et.getText()
						.toString())) {
					Toast.makeText(ClueMoveActivity.this, "请输入产品名称", 1000)
							.show();
				} else if (TextUtils.isEmpty(clue_move_remark_et.getText()
						.toString())) {
					Toast.makeText(ClueMoveActivity.this, "请输入备注信息", 1000)
							.show();
				} else {
					if (NetUtils.hasNetwork(ClueMoveActivity.this)) {
						// Saving needs a loaded clue; the title is taken from the TextView, the
						// rest from the inputs.
						if (clue != null) {
							editClue(clue.getId(),
									clue_move_cluename_tv.getText().toString(),
									clue_move_customname_et.getText()
											.toString(), clue_move_company_et
											.getText().toString(),
									clue_move_product_et.getText().toString(),
									clue_move_remark_et.getText().toString(),
									clue_move_record_et.getText().toString());
						}
					} else {
						Toast.makeText(ClueMoveActivity.this,
								"请检查网络连接状况", 2000).show();
					}
				}

			}
		});
	}

	public void hideInputKeyCode() {
		// The input method manager is fetched on each call and kept in imm.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = ClueMoveActivity.this.getCurrentFocus();
		// With no focused view there is no window token, and nothing is hidden.
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Adds a white "保存" label to rightTitle; the left padding is 10 raw pixels while the right
	 * padding is 10 dip converted by DimenUtil.
	 */
	private LinearLayout addRightNewButton() {
		rightBtn = new TextView(this);
		rightBtn.setText("保存");
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightBtn.setTextColor(getResources().getColor(R.color.white));// 设置颜色
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the result code and the request code must match, so a cancelled pick leaves the
		// transfer button in picker mode.
		if (resultCode == RESULT_OK && SELECT_CLUE_RESPON == requestCode) { // 所选择的联系人
			people = (ContactPeople) data.getExtras().getSerializable(
					"contactpeople");
			// A missing contact extra leaves every state unchanged.
			if (people != null) {
				clue_move_to_ll.setVisibility(View.VISIBLE);
				// The avatar is loaded by appending the contact's head id to the download path.
				ImageLoader.getInstance().displayImage(
						"http://server.example/rest/download/"
								+ people.getHeadId(), header,
						Util.getContactsViewPagerOption());
				// Switching click to 1 turns the next tap into the confirmation step; the label
				// changes to "确认移交" and turns red.
				click = 1;
				clue_move_to_btn.setText("确认移交");
				clue_move_to_btn.setTextColor(getResources().getColor(R.color.red));
				clue_move_customcontact_tv.setText(people.getUserName()); // 客户联系人
			}
		}
	}

	/**
	 * 线索移交
	 */
	Handler moveToClueHandle = new Handler() {
		// Handles moveToClue results: 1 means failure (server result "1" or any exception), 2
		// means success, 99 means a server error; other values are ignored.
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what) {
				case 1:// 线索移交失败
					Toast.makeText(ClueMoveActivity.this, "线索移交失败！", 1000).show();
					break;
				case 2:// 线索移交成功
					JSONObject obj = (JSONObject) msg.obj;
					try {
						Toast.makeText(ClueMoveActivity.this, "线索移交成功！", 1000)
								.show();

						// Success returns the original intent with RESULT_OK so the caller can
						// tell that the clue changed, then closes this screen.
						Intent intent = getIntent();
						setResult(RESULT_OK, intent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 99:// 服务器返回异常
					Toast.makeText(ClueMoveActivity.this, "服务器维护中...！", 1000)
							.show();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Runs the transfer on a new thread, because the POST blocks; all UI work goes through
	 * moveToClueHandle.
	 */
	public void moveToClue(final String clueId, final String userId) {
		new Thread(new Runnable() {
			public void run() {
				// Without network inside the thread, nothing is sent and no message is posted, so
				// the user gets no feedback.
				if (NetUtils.hasNetwork(ClueMoveActivity.this)) {
					// The timestamp is sent base64-encoded; sign is the MD5 of a fixed prefix plus
					// the raw timestamp, uppercased, then base64-encoded. The same steps repeat in
					// every request method.
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils
							.encode(formatTimestamp.getBytes());
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "ClueService");
						paramJson.put("service_Method", "assignClue");
						// Here "id" carries the recipient's user id, whereas the other requests
						// put the logged-in user's id in it.
						paramJson.put(
								"id",
								userId);
						paramJson.put("clueId", clueId);

						JSONObject response = new JSONObject(
								ReqServer._postJson("http://server.example:12544",
										paramJson));
						Log.d("ClueAddActivity", "移交线索," + response);
						// Only "0", "1" and "99" post a message; any other result leaves the
						// screen open with no toast.
						if (response.getString("result").equals("0")) {
							moveToClueHandle.sendMessage(moveToClueHandle
									.obtainMessage(2, response));
						} else if (response.getString("result").equals("1")) {
							moveToClueHandle.sendMessage(moveToClueHandle
									.obtainMessage(1, response));
						} else if (response.getString("result").equals("99")) {
							moveToClueHandle.sendMessage(moveToClueHandle
									.obtainMessage(99, response));
						}
					} catch (Exception e) {
						// Any exception, including a network error, unparsable JSON or a missing
						// "result" key, is reported as failure with a null obj.
						moveToClueHandle.sendMessage(moveToClueHandle
								.obtainMessage(1, null));
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	/**
	 * 线索退回
	 */
	Handler moveBackClueHandle = new Handler() {
		// Same code mapping as for transfer, applied to moveBackClue results.
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what) {
				case 1:// 线索退回失败
					Toast.makeText(ClueMoveActivity.this, "退回失败！", 1000).show();
					break;
				case 2:// 线索退回成功
					JSONObject obj = (JSONObject) msg.obj;
					try {
						Toast.makeText(ClueMoveActivity.this, "线索退回成功！", 1000)
								.show();

						Intent intent = getIntent();
						setResult(RESULT_OK, intent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 99:// 服务器返回异常
					Toast.makeText(ClueMoveActivity.this, "服务器维护中..！", 1000)
							.show();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Sends the return request (service method cancleClue) for the given clue, identified by the
	 * logged-in user.
	 */
	public void moveBackClue(final String clueId) {
		new Thread(new Runnable() {
			public void run() {
				if (NetUtils.hasNetwork(ClueMoveActivity.this)) {
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
							.getBytes());
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "ClueService");
						paramJson.put("service_Method", "cancleClue");
						// The user id is read from cta.sharedPreferences under cta.LOGIN_USER_ID,
						// defaulting to an empty string when nothing is stored.
						paramJson.put("id",
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""));
						paramJson.put("clueId", clueId);

						JSONObject response = new JSONObject(
								ReqServer._postJson("http://server.example:12544",
										paramJson));
						Log.d("ClueNoveActivity", "退回线索," + response);
						if (response.getString("result").equals("0")) {
							moveBackClueHandle.sendMessage(moveBackClueHandle
									.obtainMessage(2, response));
						} else if (response.getString("result").equals("1")) {
							moveBackClueHandle.sendMessage(moveBackClueHandle
									.obtainMessage(1, response));
						} else if (response.getString("result").equals("99")) {
							moveBackClueHandle.sendMessage(moveBackClueHandle
									.obtainMessage(99, response));
						}
					} catch (Exception e) {
						moveBackClueHandle.sendMessage(moveBackClueHandle
								.obtainMessage(1, null));
						e.printStackTrace();
					}
				}
			}
		}).start();

	}
	
	/**
	 * 线索删除
	 */
	Handler deleteClueHandle = new Handler() {
		// Same code mapping, applied to deleteClue results; success closes the screen with
		// RESULT_OK.
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what) {
				case 1:// 线索删除失败
					Toast.makeText(ClueMoveActivity.this, "线索删除失败！", 1000).show();
					break;
				case 2:// 线索删除成功
					JSONObject obj = (JSONObject) msg.obj;
					try {
						Toast.makeText(ClueMoveActivity.this, "线索删除成功！", 1000)
								.show();
	
						Intent intent = getIntent();
						setResult(RESULT_OK, intent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 99:// 服务器返回异常
					Toast.makeText(ClueMoveActivity.this, "服务器维护中..！", 1000)
							.show();
					break;
				default:
					break;
			}
		}
	};

//	removeClue 删除线索
//	id 执行人
//	clueId 线索ID
	
	public void deleteClue(final String clueId) {
		// Sends removeClue with the logged-in user's id and the clue id, logging the parameters
		// before the POST.
		new Thread(new Runnable() {
			public void run() {
				if (NetUtils.hasNetwork(ClueMoveActivity.this)) {
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
							.getBytes());
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "ClueService");
						paramJson.put("service_Method", "removeClue");
						paramJson.put("id",
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""));
						paramJson.put("clueId", clueId);
						Log.d("ClueMoveActivity", "删除线索,paramJson:" + paramJson);
						JSONObject response = new JSONObject(
								ReqServer._postJson("http://server.example:12544",
										paramJson));
						Log.d("ClueMoveActivity", "删除线索,response:" + response);
						if (response.getString("result").equals("0")) {
							deleteClueHandle.sendMessage(deleteClueHandle
									.obtainMessage(2, response));
						} else if (response.getString("result").equals("1")) {
							deleteClueHandle.sendMessage(deleteClueHandle
									.obtainMessage(1, response));
						} else if (response.getString("result").equals("99")) {
							deleteClueHandle.sendMessage(deleteClueHandle
									.obtainMessage(99, response));
						}
					} catch (Exception e) {
						deleteClueHandle.sendMessage(deleteClueHandle
								.obtainMessage(1, null));
						e.printStackTrace();
					}
				}
			}
		}).start();

	}
	
	
	Handler editClueHandle = new Handler() {
		// Same code mapping, applied to editClue results.
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what) {
				case 1:// 线索修改失败
					Toast.makeText(ClueMoveActivity.this, "线索修改失败！", 1000).show();
					break;
				case 2:// 线索修改成功
					JSONObject obj = (JSONObject) msg.obj;
					try {
						Toast.makeText(ClueMoveActivity.this, "线索修改成功！", 1000)
								.show();
	
						Intent intent = getIntent();
						setResult(RESULT_OK, intent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 99:// 服务器返回异常
					Toast.makeText(ClueMoveActivity.this, "服务器维护中...！", 1000)
							.show();
					break;
				default:
					break;
			}
		}
	};
	
//	editClue 修改线索信息
//	id 执行人
//	clueId 线索ID
//	clueTitle 线索标题
//	clueName 客户姓名
//	clueCompanyName 公司名称
//	productName 产品名称
//	remark 备注
//	activityContent 跟进内容
	
	public void editClue(final String clueId, final String clueTitle, final String customer,
							final String clueCompanyName, final String productName, final String remark, final String activityContent) {
		// Sends service method addClue together with clueId and every edited field, with "id" set
		// to the logged-in user.
		new Thread(new Runnable() {
			public void run() {
				if (NetUtils.hasNetwork(ClueMoveActivity.this)) {
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
							.getBytes());
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "ClueService");
						paramJson.put("service_Method", "addClue");
						paramJson.put("id",
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""));
						// regionId is added only when cached login user data exists; that cached
						// object is read as a ContactPeople.
						if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
							paramJson.put("regionId", ((ContactPeople)Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA)).getRegionId());
						}
						paramJson.put("clueId", clueId);
						paramJson.put("clueTitle", clueTitle);
						paramJson.put("clueName", customer);
						paramJson.put("clueCompanyName", clueCompanyName);
						paramJson.put("productName", productName);
						paramJson.put("remark", remark);
						// activityContent is an empty string when no note was typed.
						paramJson.put("activityContent", activityContent);
						Log.d("ClueMoveActivity", "修改线索,paramJson" + paramJson);
						JSONObject response = new JSONObject(
								ReqServer._postJson("http://server.example:12544",
										paramJson));
						Log.d("ClueMoveActivity", "修改线索," + response);
						if (response.getString("result").equals("0")) {
							editClueHandle.sendMessage(editClueHandle
									.obtainMessage(2, response));
						} else if (response.getString("result").equals("1")) {
							editClueHandle.sendMessage(editClueHandle
									.obtainMessage(1, response));
						} else if (response.getString("result").equals("99")) {
							editClueHandle.sendMessage(editClueHandle
									.obtainMessage(99, response));
						}
					} catch (Exception e) {
						editClueHandle.sendMessage(editClueHandle
								.obtainMessage(1, null));
						e.printStackTrace();
					}
				}
			}
		}).start();

	}
	
	/**
	 * 线索详情
	 */
	Handler detailClueHandle = new Handler() { 
		// On success, turns activityRecordList into ActivityRecord objects and shows them; failure
		// and 99 only show a toast.
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what) {
				case 1:// 获取线索详情失败
					Toast.makeText(ClueMoveActivity.this, "获取线索详情失败！", 1000).show();
					break;
				case 2:// 线索详情成功
					JSONObject obj = (JSONObject) msg.obj;
					try {
						// If activityRecordList is missing, this throws before records is
						// replaced; if a record lacks activityContent or createTime, the loop
						// stops and the adapter is left as it was.
						JSONArray jsonArray = obj.getJSONArray("activityRecordList");
						List<JSONObject> docJsonList = JsonRpcUtils
								.resolveJsonArray(jsonArray);
						records = new ArrayList<ActivityRecord>();
						// Each array element gives one record made of its content and creation
						// time, kept in server order.
						for (int i = 0; i < docJsonList.size(); i++) {
							JSONObject obj1 = docJsonList.get(i);
							String activityContent = obj1.getString("activityContent");
							String createTime = obj1.getString("createTime");
							ActivityRecord record = new ActivityRecord();
							record.setContent(activityContent);
							record.setCreateTime(createTime);
							records.add(record);
						}
						
						//测试
						for (int j = 0; j < records.size(); j++) {
							ActivityRecord a = records.get(j);
							Log.d("record", a.getContent()+"--"+a.getCreateTime());
						}
						// A new adapter is created on every response and attached with setAdapter,
						// which shows the list.
						adapter = new RecordListAdapter(ClueMoveActivity.this,
								records);
						adapter.notifyDataSetChanged();
						clue_move_record_listview.setAdapter(adapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 99:// 服务器返回异常
					Toast.makeText(ClueMoveActivity.this, "服务器维护中...！", 1000)
							.show();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Fetches the clue's details and activity records; unlike the other requests, it sends no user
	 * id.
	 */
	public void detailClue(final String clueId) {
		new Thread(new Runnable() {
			public void run() {
				if (NetUtils.hasNetwork(ClueMoveActivity.this)) {
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
							.getBytes());
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "ClueService");
						paramJson.put("service_Method", "detailClue");
						paramJson.put("clueId", clueId);
						Log.d("ClueMoveActivity", "线索详情,paramJson" + paramJson);
						JSONObject response = new JSONObject(
								ReqServer._postJson("http://server.example:12544",
										paramJson));
						Log.d("ClueMoveActivity", "线索详情," + response);
						if (response.getString("result").equals("0")) {
							detailClueHandle.sendMessage(detailClueHandle
									.obtainMessage(2, response));
						} else if (response.getString("result").equals("1")) {
							detailClueHandle.sendMessage(detailClueHandle
									.obtainMessage(1, response));
						} else if (response.getString("result").equals("99")) {
							detailClueHandle.sendMessage(detailClueHandle
									.obtainMessage(99, response));
						}
					} catch (Exception e) {
						detailClueHandle.sendMessage(detailClueHandle
								.obtainMessage(1, null));
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	// 判断表情的输入
	boolean resetText;
	/**
	 * cursorPos holds the start of the pending edit from beforeTextChanged and is where the
	 * inserted chunk is cut out.
	 */
	int cursorPos;
	/**
	 * tmp holds the text from before the edit, which is restored on rejection; right after a
	 * restore, it holds the restored text.
	 */
	String tmp;
	String reg = "^([a-z]|[A-Z]|[0-9]|[\u2E80-\u9fff]){3,}" +
			"|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?" +
			"|[wap.]{4}" +
			"|[www.]{4}" +
			"|[blog.]{5}" +
			"|[bbs.]{4}" +
			"|[.com]{4}" +
			"|[.cn]{3}" +
			"|[.net]{4}" +
			"|[.org]{4}" +
			"|[http://]{7}" +
			"|[ftp://]{6}$";

	/**
	 * Field initializers run in textual order, so reg is already set when this compiles; the
	 * pattern is built once per activity instance.
	 */
	Pattern pattern = Pattern.compile(reg);
}
