/*
 * Shows the signed-in user's message feed as a paged, pull-to-refresh list. When a vote has just
 * been created, it also sends follow-up requests for that vote. Page requests go through getDatas
 * to a MessageData object built around the handler, and results come back as Message objects. A
 * what value of 0 or 1 means completion and 2 carries data, whose arg1 of 5, 6 or 7 marks a first
 * load, a pull refresh or a next page. The handler, the scroll listener and handleFooterMore share
 * msgList, scroolState and the list view's Integer tag: 1 allows more paging, 3 means all loaded
 * and 4 means empty.
 */
package com.synerex.mobile.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 投票列表页
 */
public class VoteListActivity extends WrapActivity {
	/**
	 * Hidden as soon as any data message (what 2) reaches the handler.
	 */
	private ImageView message_water;// 水印
	private Dialog dialog;
	private ProgressDialog pd;
	private PullToRefreshNativeListView listView;
	public MessageDynamicAdapter msgAdapter;
	/**
	 * Set while a next-page request is in flight, so repeated scroll-idle events at the bottom do
	 * not fire duplicate page loads; cleared by appendListData and by pull refresh.
	 */
	private boolean scroolState = false;
	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;
	/**
	 * Sends the page requests and reports back through handler; it is created in initComponents,
	 * so getDatas must not run before that.
	 */
	private MessageData msgdatapage;
	/**
	 * Backing list for the adapter: emptied and refilled on first load and refresh, appended to on
	 * next-page loads; its size decides the next page number.
	 */
	private ArrayList<MessageDynamic> msgList;
	private String userId;

	AppContext cta;
	UserLog userLog = null;
	UserLogDao userLogDao;

	/**
	 * Handles results posted by msgdatapage; every message, whatever its what value, ends by
	 * dismissing the progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// These carry no records: they hide the footer spinner, mark the footer as fully
			// loaded and close the pull-to-refresh header with the current time.
			case 0:
			case 1:
				showLoadProgress(false);
				foot_more.setText(R.string.load_full);
				listView.onRefreshComplete(new StringBuilder(
						cta.getString(R.string.pull_to_refresh_update))
						.append(new Date().toLocaleString()).toString());
				break;
			case 2:
				message_water.setVisibility(View.INVISIBLE);
				switch (msg.arg1) {
				// 5 is the first load from onCreate; it replaces the list contents and rebuilds
				// the adapter through setListData.
				case 5:
					if (msg.obj instanceof MessageData) {
						clearListDatas();
						msgList
								.addAll(((MessageData) msg.obj)
										.getRecords());
						setListData(msgList);
						handleFooterMore(msg);
					}
					break;
				// A pull refresh takes the same path as the first load; handleFooterMore
				// additionally closes the header and scrolls to the top when arg1 is 6.
				case 6:
					if (msg.obj instanceof MessageData) {
						clearListDatas();
						msgList
								.addAll(((MessageData) msg.obj)
										.getRecords());
						setListData(msgList);
						handleFooterMore(msg);
					}
					break;
				// 7 is a next-page result, so records are appended to the existing adapter instead
				// of replacing it.
				case 7:
					if (msg.obj instanceof MessageData) {
						appendListData(((MessageData) msg.obj));
						handleFooterMore(msg);
					}
					break;
				}
				msgAdapter.notifyDataSetChanged();
				break;
			}
			dismissDialog();
		}

		// Adds the new page to msgList, points the adapter at it and clears scroolState so the
		// scroll listener may request the following page.
		private void appendListData(MessageData tdp) {
			msgList.addAll(tdp.getRecords());
			msgAdapter.list = msgList;
			scroolState = false;
			msgAdapter.notifyDataSetChanged();
		}

		// Sets the footer text and the list tag from the size of the page just received, compared
		// with the page size 25 that getDatas requests. For example, a page of 25 records sets tag
		// 1 and the load-more text, while a page of 12 sets tag 3 and the load-full text; any tag
		// other than 1 stops the scroll listener from fetching further.
		private void handleFooterMore(Message msg) {

			// Stays -1 only if reading the record count fails, which selects the read-error branch
			// below.
			int getCount = -1;
			try {
				MessageData obj = (MessageData) msg.obj;
				getCount = obj.getRecords().size();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			if (msgList.size() >= 0) {
				if (getCount < 25) {// 数据已全部加载
					listView.setTag(Integer.valueOf(3));
					msgAdapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_full);
				} else if (getCount == 25) {// 还有数据要加载
					listView.setTag(Integer.valueOf(1));
					msgAdapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_more);
				}
			} else if (getCount == -1) {// 读取失败
				listView.setTag(Integer.valueOf(1));
				foot_more.setText(R.string.load_error);
			}

			// 当前视图没有可加载的数据也没有错误提示直接显示"没有更多数据"
			if (msgAdapter.getCount() == 0) {
				// Tag 4 overrides the earlier result whenever the adapter reports zero rows, for
				// example a first load that returns no records.
				listView.setTag(Integer.valueOf(4));
				foot_more.setText(R.string.load_empty);
			}

			foot_progress.setVisibility(View.GONE);
			showLoadProgress(false);

			// Only a pull refresh has its header closed here and the list scrolled back to the
			// first row; first and next-page loads keep the current position.
			if (msg.arg1 == 6) {
				listView.onRefreshComplete(new StringBuilder(
						cta.getString(R.string.pull_to_refresh_update))
						.append(new Date().toLocaleString()).toString());
				listView.setSelection(0);
			}
		}
	};

	/**
	 * Pull-to-refresh requests page 1 with action 6 and clears scroolState so a pending bottom
	 * load no longer blocks paging.
	 */
	private PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			getDatas(1, 6);
			scroolState = false;
		}
	};

	private void showLoadProgress(boolean b) {
		if (b) {
			foot_progress.setVisibility(View.VISIBLE);
		} else {
			foot_progress.setVisibility(View.GONE);
		}
	}

	/**
	 * Forwards both callbacks to the pull-to-refresh list so its header keeps working. On each
	 * scroll-state change it also checks whether the footer is the last visible item.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			listView.onScrollStateChanged(view, scrollState);
			// 数据为空--不用继续下面代码了
			if (msgList.size() == 0)
				return;
			// 判断是否滚动到底部
			boolean scrollEnd = false;
			try {
				// Any exception while locating the footer is treated as not being at the end.
				if (view.getPositionForView(footer) == view
						.getLastVisiblePosition())
					scrollEnd = true;
			} catch (Exception e) {
				scrollEnd = false;
			}

			// The tag written by handleFooterMore gates paging: only the value 1 allows another
			// request.
			int lvDataState = StringUtils.toInt(listView.getTag());
			if (!scroolState && scrollEnd
					&& lvDataState == 1) {// 最后一条展示时加载
				scroolState = true;
				foot_more.setText(R.string.load_ing);
				foot_progress.setVisibility(View.VISIBLE);
				// 当前pageIndex
				// 每页25条，总数除以25向上取整即为页码
				int _pageIndex = msgList.size();
				// With 25 rows the current page is (25-1)/25+1 = 1 and page 2 is requested; with
				// 50 rows it is 2 and page 3 is requested. An empty list would give page 1, but
				// the early return above already excludes it.
				_pageIndex = _pageIndex > 0 ? (_pageIndex - 1) / 25 + 1
						: _pageIndex / 25 + 1;

				showLoadProgress(true);

				// 加载数据中
				getDatas(_pageIndex + 1, 7);

			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			listView.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};

	/**
	 * Only positions 1 to msgList.size() are accepted; each maps to msgList item position-1, which
	 * is passed whole to the comment screen under the message_detail extra.
	 */
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position <= msgList.size() && position > 0) {
				Intent intent = new Intent(VoteListActivity.this,
						MessageCommentActivity.class);
				MessageDynamic md = msgList
						.get(position - 1);
				intent.putExtra("message_detail", md);
				startActivity(intent);
			}
		}
	};

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void clearListDatas() {
		msgList.clear();
	}

	/**
	 * Builds the signed messageList request and hands it to msgdatapage. index is the 1-based page
	 * sent as startNumber. Callers pass 5 as the action for the first load, 6 for refresh and 7
	 * for the next page, the same values the handler branches on in arg1.
	 */
	public void getDatas(int index, int action) {
		PhoneState phoneState = new PhoneState(this);
		// When offline, only a toast is shown and nothing is sent, so this call never reaches the
		// handler.
		if (phoneState.isConnectedToInternet()) {
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			// The signature is the MD5 of the literal prefix plus the same timestamp, then Base64;
			// here the MD5 hex is used as returned, whereas the AsyncTasks below upper-case it
			// first.
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "SearchService");
				paramJson.put("service_Method", "messageList");
				// 分组 0-全部 1星标 2投票 3视频 4任务 5文件
				paramJson.put("type", "0");
				// 消息类型 1公开 2好友
				String getkeyType = "2";
				paramJson.put("messageType", getkeyType);
				paramJson.put("id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// 读取第几页数据
				int startNum = index;
				paramJson.put("startNumber", String.valueOf(startNum));
				// Kept at 25 to match the page-size checks in handleFooterMore and the page
				// arithmetic in the scroll listener.
				paramJson.put("pageSize", String.valueOf(25));

				msgdatapage.getData(paramJson, index, action);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(VoteListActivity.this, "请检查网络连接状况", 1500).show();
		}
	}

	// 设置listview
	private void setListData(List<MessageDynamic> msgdynamic) {
		// Creates a fresh adapter over the given list and attaches it, replacing any earlier one;
		// appendListData later reuses this adapter.
		msgAdapter = new MessageDynamicAdapter(this, msgdynamic, userId);
		listView.setAdapter(msgAdapter);
		msgAdapter.notifyDataSetChanged();
	}

	private View activityView;

	@Override
	protected void onCreate(Bundle icicle) {
		// initComponents must run before getDatas because it creates msgdatapage and msgList; cta
		// is also assigned before the request, which reads the login id from it.
		super.onCreate(icicle);
		activityView = getLayoutInflater().inflate(R.layout.votelist,
				null);
		setContentView(activityView);
		initComponents();
		cta = (AppContext) getApplicationContext();
		userId = cta.sharedPreferences.getString(
				cta.LOGIN_USER_ID, "");
		userLogDao = cta.getUserLogDao(this);
		
		getDatas(1, 5);
		
		// Launch extras describe a vote just created; they start the same follow-up tasks as the
		// release screen's result in onActivityResult.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String voteId = bundle.getString("voteId");
			String votetitle = bundle.getString("votetitle");
			String content = bundle.getString("content");
			String ids = bundle.getString("ids");
			boolean is_share = bundle.getBoolean("isShare");
			String endDate = bundle.getString("endDate");

			if (bundle.getSerializable("attachIdList") != null) {
				List<String> attachIdList = (ArrayList<String>) bundle
						.getSerializable("attachIdList");
				// getAttachFileIds needs a non-empty list, which this check ensures.
				if (!attachIdList.isEmpty())
					new AttachLinkVoteTask(userId, content, voteId,
							getAttachFileIds(attachIdList), "1").execute();
			}
			if (is_share) {
				new ShareVote(this, voteId, votetitle, content, endDate)
						.execute();
			}
			// 通知联系人和群组发起了投票
			new VoteLinkDynamicTask(userId, "发起了一个投票", voteId, ids, "2",
					votetitle).execute();
		}

	}

	/**
	 * Reads only the size of the blank drawable, without decoding pixels, because
	 * inJustDecodeBounds is set; the returned options carry outWidth and outHeight.
	 */
	private BitmapFactory.Options initImageOption() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(),
				R.drawable.blank, options);
		return options;
	}

	/**
	 * The footer is inflated and added before the listeners are set; its text and progress views
	 * are the ones the handler and the scroll listener update.
	 */
	private void initComponents() {
		message_water = (ImageView) findViewById(R.id.message_water);
		dialog = new CustomProgressDialog(this,
				R.style.custom_dialog_background_style);
		footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);

		listView = (PullToRefreshNativeListView) findViewById(R.id.vote_listview);
		listView.addFooterView(footer);
		listView.setOnItemClickListener(clickItem);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnScrollListener(scrollListener);

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		// 初始化dataPage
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
		{
		// Request code 0x03 is the vote release screen opened from the right title button; on
		// success its extras drive the same follow-ups as the launch extras in onCreate.
		if (resultCode == RESULT_OK)
		{ 
			
			switch (requestCode)
			{
				case 0x03:		
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String voteId = bundle.getString("voteId");
						String votetitle = bundle.getString("votetitle");
						String content = bundle.getString("content");
						String ids = bundle.getString("ids");
						boolean is_share = bundle.getBoolean("isShare");
						String endDate = bundle.getString("endDate");

						if (bundle.getSerializable("attachIdList") != null) {
							List<String> attachIdList = (ArrayList<String>) bundle
									.getSerializable("attachIdList");
							if (!attachIdList.isEmpty())
								new AttachLinkVoteTask(userId, content, voteId,
										getAttachFileIds(attachIdList), "1").execute();
						}
						if (is_share) {
							new ShareVote(this, voteId, votetitle, content, endDate)
									.execute();
						}
						// 通知联系人和群组发起了投票
						new VoteLinkDynamicTask(userId, "发起了一个投票", voteId, ids, "2",
								votetitle).execute();
					}
					break;
			}
		}
			
	}

	// 附件关联投票
	class AttachLinkVoteTask extends AsyncTask<Void, Void, JSONObject> {
		private String userId;
		private String content;
		private String voteId;
		private String fileId;
		private String type;

		public AttachLinkVoteTask(String userId, String content,
				String voteId, String fileId, String type) {
			this.userId = userId;
			this.content = content;
			this.voteId = voteId;
			this.fileId = fileId;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		/**
		 * result=0 成功
		 * 
		 */
		protected JSONObject doInBackground(Void... params) {
			// Runs off the main thread: builds a signed voteFile request with the comma-joined
			// file ids and posts it. Any network or parse failure returns null, which
			// onPostExecute ignores.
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
				paramJson.put("service_Type", "VoteService");
				paramJson.put("service_Method", "voteFile");
				paramJson.put("id", userId);
				paramJson.put("content", content);
				paramJson.put("voteId", voteId);
				paramJson.put("fileId", fileId);
				paramJson.put("type", type);
				paramJson.put("deviceType", "4");

				JSONObject json;
				try {
					json = new JSONObject(ReqServer._postJson(
							"http://server.example:12544", paramJson));
					return json;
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
			// Only result "0" produces a success toast; other codes and a missing result field are
			// dropped without notice.
			if (result != null) {
				try {
					String rs = result.getString("result");
					if (rs.equals("0")) {
						Toast.makeText(VoteListActivity.this, "附件关联投票成功!",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {

				}
			}
		}
	}

	// 创建和发起投票发送消息给联系人和群组
	class VoteLinkDynamicTask extends AsyncTask<Void, Void, JSONObject> {
		private String userId;
		private String content;
		private String voteId;
		private String receiverIds;
		private String type;
		private String voteTitle;

		public VoteLinkDynamicTask(String userId, String content,
				String voteId, String receiverIds, String type, String voteTitle) {
			this.userId = userId;
			this.content = content;
			this.voteId = voteId;
			this.receiverIds = receiverIds;
			this.type = type;
			this.voteTitle = voteTitle;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		/**
		 * result=0 成功
		 * 
		 */
		protected JSONObject doInBackground(Void... params) {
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
				paramJson.put("service_Type", "MessageService");
				paramJson.put("service_Method", "message");
				paramJson.put("id", userId);
				paramJson.put("content", content);
				// voteId and receiverIds are sent only when non-empty. With no receivers, a vote
				// goes to the company of the cached login user if that cache exists; otherwise
				// neither field is sent.
				if (!StringUtils.isEmpty(voteId)) {
					paramJson.put("voteId", voteId);
				}
				if (!StringUtils.isEmpty(receiverIds))
					paramJson.put("receiverIds", receiverIds);
				else {
					if (!StringUtils.isEmpty(voteId)
							&& Util.webUtil
									.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA))
						paramJson
								.put("companyIds",
										((ContactPeople) Util.webUtil
												.readObject(CommonData.SAVE_LOGIN_USER_DATA))
												.getCompanyId());
				}
				paramJson.put("type", type);
				paramJson.put("deviceType", "4");

				JSONObject json;
				try {
					json = new JSONObject(ReqServer._postJson(
							"http://server.example:12544", paramJson));
					return json;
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
			if (result != null) {
				try {
					String rs = result.getString("result");
					if (rs.equals("0")) {
						// On success, page 1 is reloaded through the refresh path (action 6).
						getDatas(1, 6);
					}
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Joins the ids with commas and drops the trailing one, so [a, b] gives "a,b"; an empty list
	 * would make substring(0, -1) throw, so callers check isEmpty first.
	 */
	private String getAttachFileIds(List<String> attachs) {
		StringBuilder sb_attach = new StringBuilder();
		for (String str : attachs) {
			sb_attach.append(str);
			sb_attach.append(",");
		}
		return sb_attach.substring(0, sb_attach.length() - 1);
	}
	
	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);

		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		// Only the left padding is converted from dip; the other sides are raw pixels.
		leftTitle.setPadding(DimenUtil.dip(VoteListActivity.this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);

		return backBtn;
	}
	
	@Override
	protected void setImageByOriginalSize(View view, int resId,
			ViewGroup layout) {
		// Sizes the view to the drawable's intrinsic size divided by 1.2, so 60x48 becomes 50x40,
		// using layout params of the parent's type so that the later addView accepts them.
		Drawable myGrid = getResources().getDrawable(resId);
		view.setBackgroundDrawable(myGrid);
		int width = (int) (myGrid.getIntrinsicWidth() / 1.2);
		int height = (int) (myGrid.getIntrinsicHeight() / 1.2);
		if (layout instanceof RelativeLayout)
			view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		else if (layout instanceof LinearLayout)
			view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		else if (layout instanceof FrameLayout)
			view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		else
			view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title areas are cleared first, so repeated calls do not stack buttons.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView messageTitle = (TextView) this
				.findViewById(R.id.title_maintitle);
		messageTitle.setText("投票");

		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		TextView tv_faqi = addRightButton();
		tv_faqi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Records the tap as a user log entry before opening the release screen, whose
				// result returns through onActivityResult with code 0x03.
				userLog = new UserLog("400018",
						"点击右上角发起投票", cta.sharedPreferences.getString(
								cta.LOGIN_USER_ID, ""), cta.sharedPreferences
								.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(), DateUtil
								.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				
				Intent intent = new Intent(VoteListActivity.this, VoteReleaseActivity.class);
				startActivityForResult(intent, 0x03);
			}
		});
	}


	@Override
	public TextView addRightButton() {
		// Reuses the inherited tv_finish view; initTopMenu clears rightTitle just before calling
		// this, so the view is not already a child there when it is added.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("发起");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	
}
