/*
 * Shows a paged, pull-to-refresh list of activity messages for the logged-in user, and starts the
 * server calls that follow after an activity is created. getDatas builds a signed JSON request and
 * hands it to a MessageData object that was built around this activity's handler. The handler then
 * fills, replaces or extends msgList according to the action code (5 first load, 6 refresh, 7 next
 * page) and updates the footer state. The footer state is kept as an integer tag on the list view.
 * Two AsyncTasks post follow-up requests for a new activity, and the first of them triggers a
 * refresh when it succeeds.
 */
package com.synerex.mobile.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.MessageData;
import com.synerex.mobile.entity.MessageDynamic;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.CustomProgressDialog;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListActivity extends WrapActivity {
	/**
	 * Request code for opening a message's detail screen; a RESULT_OK from it reloads the first
	 * page.
	 */
	private static final int DETAIL = 1;

	private View progress;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private View footer;
	private PullToRefreshNativeListView listView;
	private ImageView message_water;
	private View activityView;
	private String userId;
	private ArrayList<MessageDynamic> msgList;
	private MessageData msgdatapage;
	private ProgressDialog pd;
	AppContext cta;
	WaitDialog waitDlg;
	private Dialog dialog;
	public MessageDynamicAdapter msgAdapter;
	UserLogDao userLogDao;
	/**
	 * Guard against duplicate next-page requests: set when a scroll-triggered load starts, cleared
	 * when the page is appended or a refresh begins.
	 */
	private boolean scroolState = false;

	UserLog userLog = null;

	/**
	 * Runs on the main thread for loader results; it always closes and nulls the wait dialog
	 * first, so the next getDatas call can create a new one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 关闭等待框
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
				waitDlg = null;
			}
			switch (msg.what) {
			// 服务器执行错误
			case 0:
			// Codes 0 and 1 both end a load without data: the footer shows the full-list text and
			// any pull-to-refresh spinner is stopped.
			case 1:
				showLoadProgress(false);
				foot_more.setText(R.string.load_full);
				listView.onRefreshComplete(cta.getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				break;
			// A successful load: arg1 carries the same action code that was passed to getDatas.
			case 2:
				message_water.setVisibility(View.INVISIBLE);
				switch (msg.arg1) {
				// 第一次载入数据
				case 5:
					// Codes 5 and 6 replace the whole list and build a fresh adapter; code 7
					// appends to the existing one.
					if (msg.obj instanceof MessageData) {
						clearListDatas();
						msgList.addAll(((MessageData) msg.obj).getRecords());
						setListData(msgList);
						handleFooterMore(msg);
					}
					break;
				// 手动刷新重新载入数据
				case 6:
					if (msg.obj instanceof MessageData) {
						clearListDatas();
						msgList.addAll(((MessageData) msg.obj).getRecords());
						setListData(msgList);
						handleFooterMore(msg);
					}
					break;
				// 加载下一页
				case 7:
					if (msg.obj instanceof MessageData) {
						appendListData((MessageData) msg.obj);
						handleFooterMore(msg);
					}
					break;
				default:
					break;
				}
				msgAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// 关闭dialog
			dismissDialog();
		}

		// Adds one page to msgList and clears scroolState, so scrolling to the footer can request
		// the next page.
		private void appendListData(MessageData datas) {
			msgList.addAll(datas.getRecords());
			msgAdapter.list = msgList;
			scroolState = false;
			msgAdapter.notifyDataSetChanged();
		}

		// Sets the footer state from the size of the page just received: fewer than 25 records
		// marks the list full (tag 3), exactly 25 leaves more to load (tag 1), and an empty
		// adapter marks it empty (tag 4). Only tag 1 lets the scroll listener fetch another page.
		private void handleFooterMore(Message msg) {
			int getCount = -1;
			try {
				MessageData data = (MessageData) msg.obj;
				getCount = data.getRecords().size();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (msgList.size() >= 0) {
				if (getCount < 25) {
					listView.setTag(3);
					msgAdapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_full);
				} else if (getCount == 25) {
					listView.setTag(1);
					msgAdapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_more);
				}
			} else if (getCount == -1) {
				listView.setTag(1);
				foot_more.setText(R.string.load_error);
			}
			if (msgAdapter.getCount() == 0) {
				listView.setTag(4);
				foot_more.setText(R.string.load_empty);
			}
			foot_progress.setVisibility(View.GONE);
			showLoadProgress(false);
			// Only a manual refresh (action 6) resets the refresh header and scrolls back to the
			// top.
			if (msg.arg1 == 6) {
				listView.onRefreshComplete(cta.getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				listView.setSelection(0);// 返回最顶部
			}
		}
	};
	/**
	 * Pull-to-refresh reloads page 1 as action 6 and unlocks paging.
	 */
	private PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
		public void onRefresh() {
			// 刷新数据
			getDatas(1, 6);
			scroolState = false;
		}
	};
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			listView.onScrollStateChanged(view, scrollState);
			if (msgList.size() == 0)
				return;
			boolean scrollEnd = false;
			try {
				// getPositionForView can fail when the footer is not attached, so any exception
				// counts as not at the end.
				if (view.getPositionForView(footer) == view.getLastVisiblePosition())
					scrollEnd = true;
			} catch (Exception e) {
				scrollEnd = false;
			}
			int lvDataState = StringUtils.toInt(listView.getTag());
			// A next page is fetched only when no paged load is running, the footer is visible and
			// the footer tag says more data exists.
			if (!scroolState && scrollEnd && lvDataState == 1) {
				scroolState = true;
				foot_more.setText(R.string.load_ing);
				foot_progress.setVisibility(View.VISIBLE);
				int dataSize = msgList.size();
				int curpage = 0;
				if (dataSize > 0) {
					// Number of pages already held at 25 per page, rounded up: 25 items give page
					// 1 and request page 2; 26 items give page 2 and request page 3.
					curpage = (dataSize - 1) / 25 + 1;
				} else {
					curpage = dataSize / 25 + 1;
				}
				getDatas(curpage + 1, 7);
				showLoadProgress(true);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Row positions are offset by one, so position 0 is ignored and position n opens
			// msgList entry n-1.
			if (position <= msgList.size() && position > 0) {
				Intent intent = new Intent(ActivityListActivity.this,
						MessageCommentActivity.class);
				MessageDynamic md = msgList.get(position - 1);
				intent.putExtra("message_detail", md);
				startActivityForResult(intent, DETAIL);
			}
		}
	};

	private void showLoadProgress(boolean b) {
		if (b)
			foot_progress.setVisibility(View.VISIBLE);
		else
			foot_progress.setVisibility(View.GONE);
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void clearListDatas() {
		msgList.clear();
	}

	/**
	 * Sends a paged message-list request only when the device is online and a login user ID is
	 * stored; otherwise it shows a toast or does nothing. The result is delivered to the handler,
	 * which acts on the given action code.
	 */
	public void getDatas(int pageIndex, int action) {
		Context ctx = this;
		if (new PhoneState(ctx).isConnectedToInternet()) {
			String formatTimestamp = Util.formatTimeString(); // 字符串时间戳
			// The request carries the Base64 timestamp and a sign made from the Base64 of the MD5
			// of "server" plus the same timestamp, so both must come from one formatTimeString
			// call.
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes()); // Base64编码
			String sign_start = "server" + formatTimestamp; // sign = “server”+tm;
			String signMd5 = Util.md5(sign_start); // 32位Md5加密
			String signBase64 = Base64Utils.encode(signMd5.getBytes()); // Base64编码

			if (!TextUtils.isEmpty(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")))// 判断登陆
			{
				// Only one wait dialog is shown at a time; the handler closes it and sets it back
				// to null.
				if (waitDlg == null) {
					waitDlg = new WaitDialog(this);
					waitDlg.setStyle(1);
					waitDlg.setText("正在加载数据");
					waitDlg.show();
				}

				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64); // 服务器时间戳，用于验证请求是否有效

					paramJson.put("sign", signBase64); // 客户端签名，用于服务器验证请求合法性
					paramJson.put("service_Type", "SearchService"); // 服务名
					paramJson.put("service_Method", "messageList"); // 服务类中定义的方法名

					paramJson.put("type", "0");
					paramJson.put("messageType", "3");
					paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")); // 用户ID

					// The page index is sent unchanged as startNumber, with a fixed page size of
					// 25 that matches the size checks in the handler and the scroll listener.
					int startNum = pageIndex;
					paramJson.put("startNumber", String.valueOf(startNum)); // 页码
					paramJson.put("pageSize", String.valueOf(25)); // 每页条数
					msgdatapage.getData(paramJson, pageIndex, action);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(ctx, "请检查网络连接状况", 1500).show();
		}
	}

	/**
	 * A new adapter is created on each full reload, so the handler calls on msgAdapter must not
	 * run before the first setListData.
	 */
	private void setListData(List<MessageDynamic> msgdynamic) {
		msgAdapter = new MessageDynamicAdapter(this, msgdynamic, userId);
		listView.setAdapter(msgAdapter);
		msgAdapter.notifyDataSetChanged();
	}

	/**
	 * Joins the IDs with commas, for example ["a","b","c"] gives "a,b,c". The list must be
	 * non-empty, and both callers check for that before calling.
	 */
	private String getAttachFileIds(List<String> attachs) {
		StringBuilder sb_attach = new StringBuilder();
		for (String attach : attachs) {
			sb_attach.append(attach);
			sb_attach.append(",");
		}
		return sb_attach.substring(0, sb_attach.length() - 1);
	}

	/**
	 * cta has to be set before getDatas(1, 5), because the request reads the login ID from its
	 * preferences.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityView = this.getLayoutInflater().inflate(R.layout.activitylist, null);
		setContentView(activityView);
		initComponents();
		cta = (AppContext) getApplicationContext();
		userLogDao = cta.getUserLogDao(this);

		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");

		getDatas(1, 5);

		// 获取 活动详细信息(如果有)
		Bundle bundle_event = getIntent().getExtras();
		// When launched with activity extras, it links any attachments, optionally shares, and
		// posts the activity message, the same as the result handling for request code 4.
		if (bundle_event != null) {
			String activityId = bundle_event.getString("activityId");
			String activityTitle = bundle_event.getString("activityTitle");
			String ids = bundle_event.getString("ids");
			boolean is_share = bundle_event.getBoolean("isShare");
			String endDate = bundle_event.getString("endDate");
			if (bundle_event.getSerializable("attachIdList") != null) {
				List<String> attachIdList = (ArrayList<String>) bundle_event
						.getSerializable("attachIdList");
				if (!attachIdList.isEmpty())
					new AttachLinkEventTask(userId, "关联附件描述呀", activityId, getAttachFileIds(attachIdList),
							"1").execute();
			}

			if (is_share) {
				new ShareEvent(this, activityId, activityTitle, endDate).execute();
			}

			new ActivityLinkDynamicTask(userId, "发起了一个活动", activityId, ids, "3", activityTitle)
					.execute();
		}

	}

	/**
	 * Builds the footer and wires the list listeners. It creates msgList and the MessageData
	 * loader bound to the handler, and both must exist before the first getDatas call.
	 */
	private void initComponents() {
		message_water = (ImageView) findViewById(R.id.message_water);
		dialog = new CustomProgressDialog(this, R.style.custom_dialog_background_style);
		footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
		listView = (PullToRefreshNativeListView) findViewById(R.id.activity_listview);
		// The footer is added as a list row so the scroll listener can find its position.
		listView.addFooterView(footer);
		listView.setOnItemClickListener(clickItem);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnScrollListener(scrollListener);
		// 获取界面宽度值
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		msgdatapage = new MessageData(handler);
		msgList = new ArrayList<MessageDynamic>();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10.0F), 4, 10, 4);// 左边按钮所在的容器
		leftTitle.addView(backBtn);

		backBtn.setGravity(Gravity.LEFT);

		return backBtn;
	}

	@Override
	protected void setImageByOriginalSize(View view, int res, ViewGroup layout) {
		Drawable drawable = getResources().getDrawable(res);
		view.setBackgroundDrawable(drawable);
		int dipWidth = (int) (drawable.getIntrinsicWidth() / 1.2);
		int dipHeight = (int) (drawable.getIntrinsicHeight() / 1.2);
		if (layout instanceof RelativeLayout)
			view.setLayoutParams(new RelativeLayout.LayoutParams(dipWidth, dipHeight));
		else if (layout instanceof LinearLayout)
			view.setLayoutParams(new LinearLayout.LayoutParams(dipWidth, dipHeight));
		else if (layout instanceof FrameLayout)
			view.setLayoutParams(new FrameLayout.LayoutParams(dipWidth, dipHeight));
		else
			view.setLayoutParams(new ViewGroup.LayoutParams(dipWidth, dipHeight));
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();

		// Clears both title containers before adding the back and create buttons, so repeated
		// calls do not stack duplicate buttons.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		// 中间的标题
		TextView tv = (TextView) this.findViewById(R.id.title_maintitle);
		tv.setText("活动");
		Button btn = addLeftButton();
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityListActivity.this.finish();
			}
		});
		// 发起按钮
		TextView tv_faqi = addRightButton();
		tv_faqi.setOnClickListener(new View.OnClickListener() {

			/**
			 * 打开活动编辑
			 */
			@Override
			public void onClick(View v) {
				Intent event_intent = new Intent(ActivityListActivity.this,
						EventReleaseActivity.class);
				// Request code 4 marks a return from the activity editor and is handled in
				// onActivityResult.
				startActivityForResult(event_intent, 4);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case DETAIL:
				getDatas(1, 6);
				break;
			case 4:
				// 获取 活动详细信息
				Bundle bundle_event = data.getExtras();
				if (bundle_event != null) {
					String activityId = bundle_event.getString("activityId");
					String activityTitle = bundle_event.getString("activityTitle");
					String ids = bundle_event.getString("ids");
					boolean is_share = bundle_event.getBoolean("isShare");
					String endDate = bundle_event.getString("endDate");
					if (bundle_event.getSerializable("attachIdList") != null) {
						List<String> attachIdList = (ArrayList<String>) bundle_event
								.getSerializable("attachIdList");
						if (!attachIdList.isEmpty())
							new AttachLinkEventTask(userId, "关联附件描述呀", activityId,
									getAttachFileIds(attachIdList), "1").execute();
					}

					if (is_share) {
						new ShareEvent(this, activityId, activityTitle, endDate).execute();
					}

					new ActivityLinkDynamicTask(userId, "发起了一个活动", activityId, ids, "3",
							activityTitle).execute();

					getDatas(1, 6);
				}
				break;
			default:
				break;
			}

		}

	}

	@Override
	public TextView addRightButton() {
		// Reuses the inherited tv_finish view as the right-hand create button rather than creating
		// a new one.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("发起");
		rightTitle.addView(tv_finish);

		return tv_finish;
	}

	/**
	 * @Description:添加关联活动动态
	 * @Fields content: 动态内容
	 **/
	class ActivityLinkDynamicTask extends AsyncTask<Void, Void, JSONObject> {
		private String userId;
		private String content;
		private String activityId;
		private String receiverIds;
		private String type;
		private String activityTitle;

		/**
		 * Posts a message tied to an activity. The receiver list is sent when present; otherwise,
		 * when there is an activity ID and a cached login user, that user's company ID is sent.
		 */
		public ActivityLinkDynamicTask(String userId, String content, String activityId,
				String receiverIds, String type, String activityTitle) {
			this.userId = userId;
			this.content = content;
			this.activityId = activityId;
			this.receiverIds = receiverIds;
			this.type = type;
			this.activityTitle = activityTitle;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject object = null;
			String formatTimestamp = Util.formatTimeString(); // 字符串时间戳
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes()); // Base64编码
			String sign_start = "server" + formatTimestamp; // sign = “server”+tm;
			// Unlike getDatas, this task upper-cases the MD5 digest before Base64-encoding it.
			String signMd5 = Util.md5(sign_start).toUpperCase(); // 32位Md5加密此处大写
			String signBase64 = Base64Utils.encode(signMd5.getBytes()); // Base64字符串;
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64); // 服务器时间戳，用于验证请求是否有效
				paramJson.put("sign", signBase64); // 客户端签名，用于服务器验证请求合法性
				paramJson.put("service_Type", "MessageService"); // 服务名
				paramJson.put("service_Method", "message"); // 服务类中定义的方法名
				paramJson.put("id", userId);
				paramJson.put("content", content);
				if (!StringUtils.isEmpty(activityId))
					paramJson.put("activityId", activityId);
				if (!StringUtils.isEmpty(receiverIds))
					paramJson.put("receiverIds", receiverIds);
				else if (!StringUtils.isEmpty(activityId)
						&& Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
					ContactPeople cp = (ContactPeople) Util.webUtil
							.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					paramJson.put("companyIds", cp.getCompanyId());
				}

				paramJson.put("type", type);
				paramJson.put("deviceType", "4");

				String url1 = "http://server.example:12544";
				try {
					// 发送POST请求
					object = new JSONObject(ReqServer._postJson(url1, paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);
			try {
				if (result != null) {
					// A result of "0" reloads the first page so the new activity message appears;
					// any exception while reading the reply is ignored.
					if (result.getString("result").equals("0")) {
						getDatas(1, 6);
					}
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Links comma-joined attachment file IDs to an activity on the server and shows a toast when
	 * the server answers with result "0".
	 */
	class AttachLinkEventTask extends AsyncTask<Void, Void, JSONObject> {
		private String userId;
		private String content;
		private String eventId;
		private String fileId;
		private String type;

		public AttachLinkEventTask(String userId, String content, String eventId, String fileId,
				String type) {
			this.userId = userId;
			this.content = content;
			this.eventId = eventId;
			this.fileId = fileId;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject object = null;
			String formatTimestamp = Util.formatTimeString(); // 字符串时间戳
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes()); // Base64编码
			String sign_start = "server" + formatTimestamp; // sign = “server”+tm;
			String signMd5 = Util.md5(sign_start).toUpperCase(); // 32位Md5加密此处大写
			String signBase64 = Base64Utils.encode(signMd5.getBytes()); // Base64字符串;

			// Without a user ID no request is sent and the task returns null.
			if (!TextUtils.isEmpty(userId)) {
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64); // 服务器时间戳，用于验证请求是否有效
					paramJson.put("sign", signBase64); // 客户端签名，用于服务器验证请求合法性
					paramJson.put("service_Type", "ActivityService"); // 服务名
					paramJson.put("service_Method", "activityFile"); // 服务类中定义的方法名
					paramJson.put("id", userId);
					paramJson.put("content", content);
					paramJson.put("activityId", eventId);
					paramJson.put("fileId", fileId);
					paramJson.put("type", type);
					paramJson.put("deviceType", "4");

					String url1 = "http://server.example:12544";
					try {
						// 发送POST请求
						object = new JSONObject(ReqServer._postJson(url1, paramJson));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);
			try {
				if (result != null) {
					if (result.getString("result").equals("0")) {
						Toast.makeText(ActivityListActivity.this, "附件关联活动成功!", Toast.LENGTH_LONG)
								.show();
					}
				}
			} catch (Exception e) {
			}
		}
	}

}
