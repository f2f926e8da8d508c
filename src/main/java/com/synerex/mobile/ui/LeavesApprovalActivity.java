/*
 * Shows one leave request fetched from the server and lets the current user approve or reject it
 * with a written opinion. onCreate starts GetLeavesDetailTask, which fills mLeaves on the
 * background thread; its onPostExecute then calls fillData and addListener on the UI thread, so
 * both rely on mLeaves already being set. Agree and disagree set the status field, log the click
 * and call approvalLeaves, which builds a signed request and runs ApprovalTask. On a "0" reply,
 * ApprovalTask writes status into mLeaves and returns it to the calling activity under "MyLeaves"
 * before finishing.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.Leaves;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.EditDialog;
import com.synerex.mobile.view.WaitDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假审批
 */
public class LeavesApprovalActivity extends WrapActivity {
	private ImageView userIcon;
	private TextView userName;
	private TextView leavesType_tv;
	private TextView num_tv;
	private TextView remaindays_tv;
	private TextView startDate_tv;
	private TextView endDate_tv;
	private TextView causeContent_tv;
	private TextView comment_tv;
	/**
	 * Null until the detail request returns "0"; after a successful approval it is the object
	 * handed back to the caller.
	 */
	private Leaves mLeaves;
	/**
	 * Created once by the first ApprovalTask and reused for every later submission.
	 */
	private WaitDialog wDlg;
	/**
	 * Status code sent with the approval: agree sets "3" and disagree sets "2" before the request
	 * is built.
	 */
	private String status = "1";
	
	UserLogDao userLogDao;
	UserLog userLog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaves_approve_details);
		userLogDao = cta.getUserLogDao(LeavesApprovalActivity.this);
		initUI();

		// The detail is loaded only when the network is up and an id was passed. Otherwise no task
		// runs and the layout keeps its default contents.
		final String objectId = getIntent().getStringExtra("objectId");
		if (NetUtils.hasNetwork(this) && !TextUtils.isEmpty(objectId)) {
			getLeaveData(objectId);
		}
	}

	public void getLeaveData(String objectId) {
		new GetLeavesDetailTask(objectId).execute();
	}

	/**
	 * 初始化界面UI
	 */
	private void initUI() {
		userName = (TextView) findViewById(R.id.userName);
		leavesType_tv = (TextView) findViewById(R.id.leavesType_tv);
		num_tv = (TextView) findViewById(R.id.num_tv);
		remaindays_tv = (TextView) findViewById(R.id.remaindays_tv);
		startDate_tv = (TextView) findViewById(R.id.startDate_tv);
		endDate_tv = (TextView) findViewById(R.id.endDate_tv);
		causeContent_tv = (TextView) findViewById(R.id.causeContent_tv);
		comment_tv = (TextView) findViewById(R.id.comment_tv);
		findViewById(R.id.line).setVisibility(View.VISIBLE);
		findViewById(R.id.approvalName_ll).setVisibility(View.GONE);
		findViewById(R.id.approvalName_line).setVisibility(View.GONE);
		userIcon = (ImageView) findViewById(R.id.userIcon);

		// Fills the views only if mLeaves is already set when the layout is built.
		if (mLeaves != null) {
			userName.setText(mLeaves.getUsername());
			leavesType_tv.setText(mLeaves.getTypename());
			num_tv.setText(mLeaves.getTotal_days());
			remaindays_tv.setText(mLeaves.getSurplue_days());
			startDate_tv.setText(mLeaves.getStartDate());
			endDate_tv.setText(mLeaves.getEndDate());
			causeContent_tv.setText(mLeaves.getContent());
			updateUserHead();
		}
	}

	/**
	 * Runs after a "0" detail reply. A request in state "1" shows the operation row; in any other
	 * state the opinion is shown as fixed text, or its row is hidden when there is none.
	 */
	private void fillData() {
		if (mLeaves != null) {
			userName.setText(mLeaves.getUsername());
			leavesType_tv.setText(mLeaves.getTypename());
			num_tv.setText(mLeaves.getTotal_days());
			remaindays_tv.setText(mLeaves.getSurplue_days());
			startDate_tv.setText(mLeaves.getStartDate());
			endDate_tv.setText(mLeaves.getEndDate());
			causeContent_tv.setText(mLeaves.getContent());
			updateUserHead();
			if (mLeaves.getState().equals("1")) {
				findViewById(R.id.operate_ll).setVisibility(View.VISIBLE);
			} else {
				if (StringUtils.isNullOrEmpty(mLeaves.getComment())) {
					findViewById(R.id.comment_ll).setVisibility(View.GONE);
				} else {
					comment_tv.setText(mLeaves.getComment());
					comment_tv.setClickable(false);
				}

			}
		}
	}

	/**
	 * The opinion view only gets a click listener when the request is in state "1", so only then
	 * can the opinion be edited through the dialog.
	 */
	private void addListener() {
		if (mLeaves != null) {
			if (mLeaves.getState().equals("1"))
				comment_tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openEditDialog();
					}
				});
		}
		findViewById(R.id.agree_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both buttons refuse to submit while the opinion is empty, so the server never
				// receives a blank comment.
				if (StringUtils.isNullOrEmpty(comment_tv.getText().toString())) {
					Toast.makeText(LeavesApprovalActivity.this, "意见不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					status = "3";
					// The click is logged locally under its own action code before the request is
					// sent. This happens even if approvalLeaves later finds no network.
					userLog = new UserLog(
							"510004",
							"点击同意",
							cta.sharedPreferences
									.getString(cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(), "1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					approvalLeaves();
				}
			}
		});
		findViewById(R.id.disagree_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (StringUtils.isNullOrEmpty(comment_tv.getText()
								.toString())) {
							Toast.makeText(LeavesApprovalActivity.this, "意见不能为空",
									Toast.LENGTH_SHORT).show();
						} else {
							// Same path as agree, except the status is "2" and the log code is
							// "510005".
							status = "2";
							userLog = new UserLog(
									"510005",
									"点击拒绝",
									cta.sharedPreferences
											.getString(cta.LOGIN_USER_ID, ""),
									cta.sharedPreferences.getString(
											cta.LOGIN_USER_USERNAME, ""),
									DateUtil.getCurrentDateTime(),
									DateUtil.getCurrentDateTime(), "1", null,
									null, "4");
							userLogDao.saveUserLog(userLog);
							approvalLeaves();
						}
					}
				});

	}

	/**
	 * 打开输入评论框
	 */
	private void openEditDialog() {
		// The dialog limits input to 120 characters. It opens with the current opinion when that
		// text is not blank, so the user can edit it instead of retyping it.
		final EditDialog dlg = new EditDialog(LeavesApprovalActivity.this);
		dlg.setTitle("意见");
		dlg.setProgressParams(-2);
		dlg.setMaxInputLenth(120);
		if (comment_tv.getText() != null
				&& !"".equals(comment_tv.getText().toString().trim())) {
			dlg.setText(comment_tv.getText() + "");
		}
		dlg.setLeftListener(new EditDialog.LeftListener() {

			@Override
			public void OnLeftClickListener(String content) {
				// Copies the dialog's edited text into the opinion view, which the agree and
				// disagree handlers read when they submit.
				comment_tv.setText(dlg.getEditContent());
			}
		});

		dlg.show();
	}

	private void updateUserHead() {
		// When the head id equals "1" nothing is loaded, and the layout's default icon stays.
		// Otherwise the image is fetched by appending the id to the download path.
		if (!mLeaves.getUserHeadId().equals("1")) {
			ImageLoader.getInstance()
					.displayImage(
							"http://www.server.example/rest/download/"
									+ mLeaves.getUserHeadId(),
							userIcon,
							Util.getLeaveContactsViewPagerOption());
		}
	}

	private void approvalLeaves() {
		// Without a connection, a dialog with a no-op OK button is shown and nothing is sent. The
		// status chosen by the click stays set.
		if (new PhoneState(this).isConnectedToInternet()) {
			// 1.组合timestamp；2.timestamp转Base64；3.服务密钥+timestamp，进行MD5加密；4.Base64转码；5.组合请求JSON，发送请求

			String formatTimestamp = Util.formatTimeString();
			// The timestamp is sent Base64-encoded, while the signature hashes "server" joined to
			// the raw timestamp. The server can then decode the timestamp and recompute the
			// signature; GetLeavesDetailTask builds the same two values.
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());// 2.
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);// 3.
			String signBase64 = Base64Utils.encode(signMd5.getBytes());// 4.

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "LeaveService");
				paramJson.put("service_Method", "approval");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("leaveId", mLeaves.getId());
				paramJson.put("status", status);
				// The opinion is read from the view at send time, so it is whatever the edit
				// dialog last wrote there.
				paramJson.put("comment", comment_tv.getText().toString());

				// The task is started only after every field was added, because a JSONException
				// skips the execute call.
				new ApprovalTask(paramJson).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("请检查网络状态是否正常");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			builder.show();
		}
	}

	@Override
	protected void initTopMenu() {
		// 初始化头部
		super.initTopMenu();
		// Both title areas are cleared before the back button is added, so only this screen's
		// button appears.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView titleTextView = (TextView) this
				.findViewById(R.id.title_maintitle);
		titleTextView.setText("请假条");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		// Only the left padding is converted from dp; the other three values are raw pixels.
		leftTitle.setPadding(DimenUtil.dip(this, 10.0F), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(android.view.Gravity.LEFT);
		return backBtn;
	}

	class ApprovalTask extends AsyncTask<Void, Void, String> {
		private JSONObject mParamJson;

		public ApprovalTask(JSONObject paramJson) {
			mParamJson = paramJson;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (wDlg == null) {
				wDlg = new WaitDialog(LeavesApprovalActivity.this);
				wDlg.setStyle(1);
				wDlg.setText("正在提交数据");
			}
			wDlg.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Any network or parse failure is caught and turned into "", which onPostExecute
			// reports through its final branch as an error with empty text.
			try {
				JSONObject result = new JSONObject(
						ReqServer._postJson("http://www.server.example:12544", mParamJson));
				Log.v("LEAVES_TAG",
						"=======___result:" + result.getString("result"));
				return result.getString("result");

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The shared wait dialog is closed before any result is handled, so it never stays
			// open after a reply.
			wDlg.close();
			if (result == null) {
				Toast.makeText(LeavesApprovalActivity.this, "审批失败", Toast.LENGTH_SHORT).show();
			} else if (result.equals("0")) {
				Toast.makeText(LeavesApprovalActivity.this, "审批成功", Toast.LENGTH_SHORT).show();
				mLeaves.setState(status);
				Intent data = new Intent();
				data.putExtra("MyLeaves", mLeaves);
				setResult(Activity.RESULT_OK, data);
				finish();
			} else if (result.equals("1")) {
				Toast.makeText(LeavesApprovalActivity.this, "审批失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LeavesApprovalActivity.this,
						"错误（" + result + "）,审批失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	private class GetLeavesDetailTask extends
			AsyncTask<Void, Void, String> {
		/**
		 * Each GetLeavesDetailTask holds its own wait dialog, separate from the shared wDlg used
		 * for approvals.
		 */
		private WaitDialog waitDlg;
		private String objectId;

		GetLeavesDetailTask(String objectId) {
			this.objectId = objectId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(LeavesApprovalActivity.this);
                waitDlg.setStyle(1);
                waitDlg.setText("正在加载数据,请稍后");
			}
            waitDlg.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());// 2.
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);// 3.
			String signBase64 = Base64Utils.encode(signMd5.getBytes());// 4.

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "LeaveSearchService");
				paramJson.put("service_Method", "detail");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("leaveId", objectId);
				// A field is read only when the result is "0", and getString throws if any listed
				// key is missing. One absent key then turns the whole load into a null result.
				JSONObject result = new JSONObject(
						ReqServer._postJson("http://www.server.example:12544", paramJson));
				if ("0".equals(result.getString("result"))) {
	                    mLeaves = new Leaves();
	                    mLeaves.setUserid(result.getString("userId"));
	                    mLeaves.setId(result.getString("leaveId"));
	                    mLeaves.setUsername(result.getString("username"));
	                    mLeaves.setUserHeadId(result.getString("headId"));
	                    mLeaves.setStartDate(result.getString("startDate"));
	                    mLeaves.setEndDate(result.getString("endDate"));
	                    mLeaves.setTotal_days(result.getString("num"));
	                    mLeaves.setSurplue_days(result.getString("remaindays"));
	                    mLeaves.setTypeId(result.getString("typeId"));
	                    mLeaves.setTypename(result.getString("typename"));
	                    mLeaves.setContent(result.getString("content"));
	                    mLeaves.setState(result.getString("status"));
	                    mLeaves.setAuditId(result.getString("auditId"));
	                    mLeaves.setAuditName(result.getString("auditName"));
	                    mLeaves.setComment(result.getString("comment"));
	                    mLeaves.setTypeColor(result.getString("typeColor"));
	                    mLeaves.setCreateTime(result.getString("createTime"));
	                    mLeaves.setPos(result.getString("pos"));
				}
				// The result code is returned even when it is not "0", so onPostExecute can tell a
				// server refusal apart from a failed call.
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only after an exception. onPostExecute treats null as "show nothing", so a
			// failed load leaves the screen unfilled with no message.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is closed only if it is still showing, which guards against a second
			// close.
			if (waitDlg != null && waitDlg.isShowing()) {
 				waitDlg.close();
			}
			if (result != null) {
				if ("0".equals(result)) {
					// fillData must run before addListener: both read the freshly set mLeaves, and
					// addListener's click rule depends on the same state check.
					fillData();
					addListener();
				} else {
					Toast.makeText(getApplicationContext(),
							"获取详情失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
