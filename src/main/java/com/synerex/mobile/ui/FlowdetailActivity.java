/*
 * Shows one flow record, named by the flowTemplateResId intent extra, and lets the logged-in user
 * approve, reject, remind pending approvers or edit it. onCreate binds the views, then
 * getFlowDetail posts a signed JSON request on a worker thread and passes the reply to
 * detailHandle. On the main thread, detailHandle fills the attachment grids, the node list and the
 * approver list, and decides which title button and approval bar to show. The approve and reject
 * buttons call stateFlow, whose reply reaches StateHandle; it returns the updated record to the
 * caller and closes the screen. The title button either runs RemindFlowTask or opens the edit
 * screen, depending on flow_state_update as detailHandle left it.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.DynamicFileAdapter;
import com.synerex.mobile.adapter.FlowAdapter;
import com.synerex.mobile.adapter.FlowUserAdapter;
import com.synerex.mobile.adapter.NewCommenImageGridAdapter;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.ProcessModule;
import com.synerex.mobile.entity.ShenpiObject;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowdetailActivity extends WrapActivity {

	private FlowAdapter flowAdapter;// 节点
	private FlowUserAdapter userAdapter;// 审批人
	private ListView flow_list_lv, flow_shenpiuser_lv;
	private LinearLayout flow_pass_ll, flow_notpass_ll, flow_opinion_ll,
			flow_state_ll;
	private EditText flow_opinion_et,module_num_et;
	/**
	 * Set from the detail response and forwarded to the edit screen when not empty.
	 */
	String flowTemplateId, flowTemplateName;
	private String flowTemplateResId, type;
	private GridView image_announcement_grid, file_announcement_grid;
	private DynamicFileAdapter fileAdapter;
	private NewCommenImageGridAdapter imageAdapter;
	private LinearLayout file_gridview_ll;
	/**
	 * Every attachment from the detail response, images and other files alike; detailHandle sorts
	 * each one into the image grid or the file grid.
	 */
	private List<LoadedImage> fileList = new ArrayList<LoadedImage>();
	/**
	 * Built fresh from the response's flowElementList and forwarded to the edit screen.
	 */
	private List<ProcessModule> pmList; // 流程节点集合
	private List<ContactPeople> shenpiList = new ArrayList<ContactPeople>();// 审批人
	private TextView shenpi_username_tv, flow_shenpi_opinion_tv;
	/**
	 * Filled from the detail response and returned to the caller after an approval; stays null if
	 * the detail never arrived.
	 */
	private ShenpiObject so;
	/**
	 * Starts as "3" and is changed only to "4", by detailHandle, when some approver rejected and
	 * the login user created the flow; the title button reads it to choose between reminding and
	 * editing.
	 */
	private String flow_state_update = "3"; // 流程状态 3待审,4驳回
	/**
	 * Set by detailHandle when the login user ID appears in the approver list; while true the
	 * remind button is not offered.
	 */
	private boolean isShenpiUser = false;// 该流程是否包含登录用户
	private String userId; // 登录主账号ID
	/**
	 * Filled by detailHandle with approvers other than the login user whose status is "0";
	 * RemindFlowTask sends only to the first entry.
	 */
	private List<String> needShenpiUserIds = new ArrayList<String>(); // 待审状态的审批人ID
	/**
	 * Built from the response's fileList and forwarded to the edit screen.
	 */
	List<MessageFile> attachList; // 附件集合

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flowTemplateResId = getIntent().getStringExtra("flowTemplateResId");
		type = getIntent().getStringExtra("type");
		setContentView(R.layout.flow_detail);
		userLogDao = cta.getUserLogDao(this);
		// Read before findView because the approver adapter is built with this ID; it is an empty
		// string when no login user is stored.
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		findView();
		// Without this extra no request is made and the lists stay empty.
		if (!TextUtils.isEmpty(flowTemplateResId))
			getFlowDetail(flowTemplateResId, type);
	}

	@Override
	public TextView addRightButton() {
		// Shown with the edit label here, but initTopMenu hides it right away, so it only appears
		// once detailHandle has chosen its text.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("编辑");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	/** 初始化顶部菜单栏 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title bars are emptied so they hold only the buttons added below.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) this.findViewById(R.id.title_maintitle)).setText("流程详情");
		Button button = this.addLeftButton();
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlowdetailActivity.this.finish();
			}
		});
		TextView remindOrEditButton = this.addRightButton();
		// Stays hidden until detailHandle decides between the remind and edit labels.
		tv_finish.setVisibility(View.GONE);
		remindOrEditButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In mode "3" a click reminds the pending approvers if any are known, or otherwise
				// reports that the approval has passed; any other mode opens the edit screen.
				if (flow_state_update.equals("3")) { // 待审状态,催批
					if (needShenpiUserIds != null
							&& !needShenpiUserIds.isEmpty()) {
						// The click is logged locally before the remind request is sent.
						userLog = new UserLog(
								"510049",
								"点击右上角的催批",
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_USERNAME, ""),
								DateUtil.getCurrentDateTime(),
								DateUtil.getCurrentDateTime(), "1", null, null,
								"4");
						userLogDao.saveUserLog(userLog);
						new RemindFlowTask().execute();
					} else {
						Toast.makeText(FlowdetailActivity.this, "该审批已通过",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// 编辑流程
					Intent inten = new Intent(FlowdetailActivity.this,
							UpdateModuledefineActivity.class);
					// Each extra is added only when present; the list elements must be
					// Serializable for the Intent to be written.
					if (!TextUtils.isEmpty(flowTemplateId)) {
						inten.putExtra("flowTemplateId", flowTemplateId);
					}
					if (!TextUtils.isEmpty(flowTemplateName)) {
						inten.putExtra("flowTemplateName", flowTemplateName);
					}
					if (shenpiList != null && !shenpiList.isEmpty()) {
						inten.putExtra("shenpiList",
								(Serializable) shenpiList);
					}
					if (attachList != null && !attachList.isEmpty()) {
						inten.putExtra("attachList",
								(Serializable) attachList);
					}
					if (pmList != null && !pmList.isEmpty()) {
						inten.putExtra("pmList",
								(Serializable) pmList);
					}
					startActivity(inten);
					// Closes this screen so the edit screen takes its place.
					FlowdetailActivity.this.finish();
				}

			}
		});
	}

	UserLog userLog;
	UserLogDao userLogDao;

	/** 获取流程详Detail. */
	public void getFlowDetail(final String flowTemplateResId, final String type) {
		// Runs on a worker thread; without a network nothing is sent and no message reaches
		// detailHandle.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (NetUtils.hasNetwork(FlowdetailActivity.this)) {
					String timestamp = Util.formatTimeString();
					String timestamp_base64 = Base64Utils.encode(timestamp
							.getBytes());
					// The sign is the Base64 form of the uppercased Util.md5 digest of "server"
					// plus the same raw timestamp that is sent Base64-encoded.
					String sign_start = "server" + timestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String sign = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", timestamp_base64);
						paramJson.put("sign", sign);
						paramJson.put("service_Type",
								"flowTemplateResComSearchService");
						paramJson.put("service_Method",
								"flowTemplateResDetail");
						paramJson.put("id", cta.sharedPreferences
								.getString(cta.LOGIN_USER_ID, ""));
						paramJson.put("flowTemplateResId", flowTemplateResId);
						paramJson.put("type", type);
						JSONObject response = new JSONObject(ReqServer
								._postJson("http://flow.example:12544", paramJson));
						// Only result "0" delivers the response; any other result or exception
						// sends message 1, which the handler ignores.
						if (response.getString("result").equals("0")) {
							detailHandle
									.sendMessage(detailHandle.obtainMessage(
											2, response));
						} else {
							detailHandle
									.sendMessage(detailHandle.obtainMessage(
											1, null));
						}

					} catch (Exception e) {
						detailHandle.sendMessage(detailHandle
								.obtainMessage(1, null));
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	/**
	 * Created on the main thread, so its messages run there and may touch views.
	 */
	Handler detailHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Failures are ignored, so the screen simply stays empty.
			case 1:// error
				break;
			case 2:
				JSONObject response = (JSONObject) msg.obj;
				try {
					so = new ShenpiObject();
					flowTemplateId = response.getString("flowTemplateId");
					String createId = response.getString("createId");
					String createName = response.getString("createName");
					String createTime = response.getString("createTime");
					flowTemplateName = response.getString("flowTemplateName");
					String num = response.getString("num");
					so.setFlowTemplateName(flowTemplateName);
					so.setNum(num);
					so.setId(flowTemplateId);
					so.setCreateId(createId);
					so.setCreateTime(createTime);
					so.setCreateName(createName);
					// Looked up again in case the field is not yet bound.
					if (module_num_et == null)
						module_num_et = (EditText) findViewById(R.id.module_num_et);
					module_num_et.setText(num);
					JSONArray typesJsonArray = response
							.getJSONArray("fileList");

					List<JSONObject> jsList = JsonRpcUtils
							.resolveJsonArray(typesJsonArray);
					attachList = new ArrayList<MessageFile>();
					for (JSONObject jsnews : jsList) {
						LoadedImage loadedImage = new LoadedImage();
						loadedImage.setFileid(jsnews.getString("fileId"));
						loadedImage.setThumbFileId(jsnews.getString("fileThumbId"));
						loadedImage.setFileType(jsnews.getString("fileType"));
						loadedImage.setUsername(jsnews.getString("username"));
						loadedImage.setFileUserId(jsnews.getString("userId"));
						loadedImage.setSizeNum(jsnews.getString("sizeNum"));
						loadedImage.setFileName(jsnews.getString("filename"));
						loadedImage.setCreatetime(jsnews
								.getString("createTime"));
						MessageFile mf = new MessageFile();
						mf.setFilename(jsnews.getString("filename"));
						mf.setFileId(jsnews.getString("fileId"));
						mf.setFileThumbId(jsnews.getString("fileThumbId"));
						attachList.add(mf);
						fileList.add(loadedImage);
					}
					// A name that does not end in one of the fileEndingImage extensions goes to
					// the file grid: sizeNum "120" becomes "120K", an empty size becomes "0k", and
					// the grid is made visible; any other name goes to the image grid.
					for (LoadedImage li : fileList) {
						if (!Util.checkEndsWithInStringArray(li.getFileName(),
								getResources().getStringArray(
										R.array.fileEndingImage))) {
							if (!TextUtils.isEmpty(li.getSizeNum())) {
								li.sizeNum = Long.valueOf(li.getSizeNum())
										+ "K";
							} else {
								li.sizeNum = "0k";
							}
							addFile(li);
							if (file_gridview_ll.getVisibility() == View.GONE) {
								file_gridview_ll.setVisibility(View.VISIBLE);
							}
						} else {
							addImage(li);
						}
					}
					// 添加流程节点
					JSONArray processJsonArray = response
							.getJSONArray("flowElementList");
					List<JSONObject> processJsonList = JsonRpcUtils
							.resolveJsonArray(processJsonArray);
					// Each node is kept both in pmList for the edit screen and in the adapter for
					// display.
					pmList = new ArrayList<ProcessModule>();
					for (JSONObject doc : processJsonList) {
						ProcessModule pm = new ProcessModule();
						pm.setId(doc.getString("flowElementId"));
						pm.setContent(doc.getString("content"));
						pm.setName(doc.getString("name"));
						pm.setType(doc.getString("type"));
						pmList.add(pm);
						flowAdapter.add(pm);
					}
					flowAdapter.notifyDataSetChanged();
					// 添加审批人
					JSONArray userJsonArray = response
							.getJSONArray("flowElementResUserList");
					List<JSONObject> userJsonList = JsonRpcUtils
							.resolveJsonArray(userJsonArray);
					boolean flowState_reject = false;
					// Status "0" marks a pending approver and "2" a rejection; the login user's
					// own entry controls the approval bar, while every other pending entry is
					// collected for reminding.
					for (JSONObject user : userJsonList) {
						ContactPeople cp = new ContactPeople();
						cp.setUserName(user.getString("username"));
						cp.setUserId(user.getString("userId"));
						String userStatus = user.getString("status");
						// A single rejection anywhere is enough to set the flag.
						if (userStatus.equals("2")) {
							flowState_reject = true;
						}
						cp.setStatus(userStatus);
						if (user.getString("userId").equals(
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""))) {
							isShenpiUser = true;
							if (!userStatus.equals("0")) { // 该审批人已操作，隐藏审批按钮
								flow_state_ll.setVisibility(View.GONE);
							} else {
								// 只有一个审批人时隐藏意见提示
								if (userJsonArray.length() == 1) {
									flow_shenpi_opinion_tv
											.setVisibility(View.GONE);
								} else {
									flow_shenpi_opinion_tv
											.setVisibility(View.VISIBLE);
								}
								shenpi_username_tv.setText(user
										.getString("username"));
								flow_state_ll.setVisibility(View.VISIBLE);
								flow_opinion_ll.setVisibility(View.VISIBLE);
							}
						} else {
							if (userStatus.equals("0")) { // 有待审核用户，流程状态为待审
								flow_state_update = "3";
								needShenpiUserIds
										.add(user.getString("userId")); // 待审核用户id集合
							}
						}
						cp.setUserId(user.getString("userId"));
						cp.setHeadId(user.getString("headId"));
						cp.setContent(user.getString("content"));
						if (shenpiList == null) {
							shenpiList = new ArrayList<ContactPeople>();
						}
						shenpiList.add(cp);
						userAdapter.add(cp);
					}
					// Example: the creator sees statuses "1","2" from two approvers, so the mode
					// becomes "4" and the title button reads "编辑"; without a rejection the button
					// is hidden here.
					if (flowState_reject
							&& createId.equals(cta.sharedPreferences
									.getString(cta.LOGIN_USER_ID, ""))) {
						flow_state_update = "4";
						tv_finish.setText("编辑");
						tv_finish.setVisibility(View.VISIBLE);
					}else{
						tv_finish.setVisibility(View.GONE);
					}
					
					// Example: a creator who is not an approver, with statuses "1","0","0", keeps
					// mode "3" and gets the remind button, with two IDs collected in
					// needShenpiUserIds.
					if (flow_state_update.equals("3") && !isShenpiUser) { // 标记待审
						tv_finish.setText("催批");
						tv_finish.setVisibility(View.VISIBLE);
					}
					userAdapter.notifyDataSetChanged();
					flow_shenpiuser_lv.setAdapter(userAdapter);
					// The creator never sees the approval bar, even when also listed as an
					// approver.
					if (createId.equals(cta.sharedPreferences.getString(
							cta.LOGIN_USER_ID, ""))) {
						flow_state_ll.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	private void addFile(LoadedImage value) {
		// Each added item refreshes its grid right away.
		fileAdapter.addPhoto(value);
		fileAdapter.notifyDataSetChanged();
	}

	private void addImage(LoadedImage value) {
		imageAdapter.addPhoto(value);
		imageAdapter.notifyDataSetChanged();
	}

	private void findView() {
		module_num_et=(EditText)findViewById(R.id.module_num_et);
		flow_shenpiuser_lv = (ListView) findViewById(R.id.flow_shenpiuser_lv);
		flow_pass_ll = (LinearLayout) findViewById(R.id.flow_pass_ll);
		flow_notpass_ll = (LinearLayout) findViewById(R.id.flow_notpass_ll);
		flow_opinion_et = (EditText) findViewById(R.id.flow_opinion_et);
		flow_state_ll = (LinearLayout) findViewById(R.id.flow_state_ll);
		flow_list_lv = (ListView) findViewById(R.id.flow_list_lv);
		shenpi_username_tv = (TextView) findViewById(R.id.shenpi_username_tv);
		flow_shenpi_opinion_tv = (TextView) findViewById(R.id.flow_shenpi_opinion_tv);
		// Both adapters start empty; detailHandle adds to them when the reply arrives.
		flowAdapter = new FlowAdapter(this, R.layout.flow_item_layout);
		flow_list_lv.setAdapter(flowAdapter);
		userAdapter = new FlowUserAdapter(this, R.layout.flow_usershenpi_item_layout, userId);
		flow_shenpiuser_lv.setAdapter(userAdapter);
		flow_opinion_ll = (LinearLayout) findViewById(R.id.flow_opinion_ll);
		flow_pass_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An opinion is required for both approving and rejecting.
				if (TextUtils.isEmpty(flow_opinion_et.getText().toString())) {
					Toast.makeText(FlowdetailActivity.this, "请输入审批意见",
							Toast.LENGTH_SHORT).show();
				} else {
					hideSoftInput();
					userLog = new UserLog(
							"510055",
							"审批人同意",
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(), "1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					// Status "1" approves; stateFlow sends the opinion text along with it.
					stateFlow("1");
				}
			}
		});
		flow_notpass_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(flow_opinion_et.getText().toString())) {
					Toast.makeText(FlowdetailActivity.this, "请输入审批意见",
							Toast.LENGTH_SHORT).show();
				} else {
					hideSoftInput();
					userLog = new UserLog(
							"510056",
							"审批人拒绝",
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(), "1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					// Status "2" rejects.
					stateFlow("2");
				}
			}
		});
		file_gridview_ll = (LinearLayout) findViewById(R.id.file_gridview_ll);
		image_announcement_grid = (GridView) findViewById(R.id.image_announcement_grid);
		file_announcement_grid = (GridView) findViewById(R.id.file_announcement_grid);
		imageAdapter = new NewCommenImageGridAdapter(this);
		image_announcement_grid.setAdapter(imageAdapter);
		fileAdapter = new DynamicFileAdapter(this);
		file_announcement_grid.setAdapter(fileAdapter);
		// The item click handlers are supplied by the adapters themselves.
		image_announcement_grid.setOnItemClickListener(imageAdapter.messageImageClickItem);
		file_announcement_grid.setOnItemClickListener(fileAdapter.messageFileClickItem);
	}

	/** 审批流程 */
	public void stateFlow(final String status) {
		// Runs on a worker thread; without a network nothing is sent and the screen stays open.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (NetUtils.hasNetwork(FlowdetailActivity.this)) {
					String timestamp = Util.formatTimeString();
					String timestamp_base64 = Base64Utils.encode(timestamp
							.getBytes());
					String sign_start = "server" + timestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String sign = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", timestamp_base64);
						paramJson.put("sign", sign);
						paramJson.put("service_Type",
								"flowTemplateResService");
						paramJson.put("service_Method",
								"checkFlowTemplateRes");
						paramJson.put("id", cta.sharedPreferences
								.getString(cta.LOGIN_USER_ID, ""));
						paramJson.put("flowTemplateResId", flowTemplateResId);
						paramJson.put("status", status);
						paramJson.put("content", flow_opinion_et.getText()
								.toString());
						JSONObject response = new JSONObject(ReqServer
								._postJson("http://flow.example:12544", paramJson));
						// The success message carries the status that was sent, so StateHandle can
						// report approval or rejection.
						if (response.getString("result").equals("0")) {
							StateHandle.sendMessage(StateHandle
									.obtainMessage(2, status));
						} else {
							StateHandle.sendMessage(StateHandle
									.obtainMessage(1, null));
						}

					} catch (Exception e) {
						StateHandle
								.sendMessage(StateHandle.obtainMessage(1, null));
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	Handler StateHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Any failure, including a non-"0" result, shows a toast and closes the screen without
			// setting a result.
			case 1:// error
				Toast.makeText(FlowdetailActivity.this, "审批失败",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2: // 页面设置待审核通过或拒绝,将状态返回流程列表展示页面
				// The record's status is set to the code that was sent and returned with RESULT_OK
				// under "ShenpiObject"; if the detail never loaded, so is null and the extra is
				// null.
				if (((String) msg.obj).equals("1")) {
					Toast.makeText(FlowdetailActivity.this, "审批通过",
							Toast.LENGTH_SHORT).show();
					if (so != null)
						so.setStatus("1");
					Intent intent = new Intent();
					intent.putExtra("ShenpiObject", so);
					FlowdetailActivity.this.setResult(RESULT_OK, intent);
					FlowdetailActivity.this.finish();
				} else {
					Toast.makeText(FlowdetailActivity.this, "审批拒绝",
							Toast.LENGTH_SHORT).show();
					if (so != null)
						so.setStatus("2");
					Intent intent = new Intent();
					intent.putExtra("ShenpiObject", so);
					FlowdetailActivity.this.setResult(RESULT_OK, intent);
					FlowdetailActivity.this.finish();
				}
				break;
			default:
				break;
			}
		}
	};

	private void hideSoftInput() {
		// Skipped when the window keeps the keyboard hidden or no view has focus, since the window
		// token comes from the focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& FlowdetailActivity.this.getCurrentFocus() != null) {

			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			inputManager.hideSoftInputFromWindow(FlowdetailActivity.this
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * Sends a push reminder to a pending approver while a wait dialog is shown, then reports the
	 * outcome in a toast.
	 */
	private class RemindFlowTask extends AsyncTask<Void, Void, String> {
		private WaitDialog waitDlg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// An AsyncTask instance runs only once, so each click builds a new task and the dialog
			// is created here every time.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(FlowdetailActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在发送催批请求,请稍等");
			}
			waitDlg.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String timestamp = Util.formatTimeString();
			String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());
			String sign_start = "server" + timestamp;
			String signMd5 = Util.md5(sign_start);
			String sign = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", timestamp_base64);
				paramJson.put("sign", sign);
				paramJson.put("service_Type", "PushMsgService");
				paramJson.put("service_Method", "pushSend");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				if (needShenpiUserIds != null && !needShenpiUserIds.isEmpty()) {
					// Only the first pending approver is reminded; with an empty list the request
					// goes out without a userId.
					paramJson.put("userId", needShenpiUserIds.get(0));
				}
				paramJson.put("pushId", flowTemplateResId);
				paramJson.put("pushType", 17);
				// Used when the detail never arrived and so is still null.
				String createUsername = "有人";
				if (so != null) {
					createUsername = so.getCreateName();
				}
				paramJson.put("content", createUsername + "请求您尽快批复，请查看!");

				JSONObject responseJson = new JSONObject(
						ReqServer._postJson("http://flow.example:12544", paramJson));
				// Returns the server's result code, or null after any exception.
				return responseJson.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			// A null result, from an exception, closes the dialog without a toast.
			if (result != null) {
				if ("0".equals(result)) {
					Toast.makeText(getApplicationContext(), "催批成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "催批失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
