/*
 * Shows a pull-to-refresh list of dynamic messages that pages in 25 records at a time and can be
 * filtered by a type chosen from the title popup. Every load goes through getDatas, which builds a
 * signed JSON request and hands it to msgdatapage. The handler later receives the result and, by
 * the action code in arg1 (5 first load, 6 refresh, 7 next page), replaces or extends msgList and
 * updates the footer. The list view's tag holds the paging state that the scroll listener reads
 * before asking for another page. For the unfiltered view, the first page is also kept in a local
 * cache, so a later start can show it without a network call.
 */
package com.synerex.mobile.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.synerex.mobile.entity.MessageData;
import com.synerex.mobile.entity.MessageDynamic;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.CustomProgressDialog;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.TitlePopup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends WrapActivity, whose title containers (leftTitle, rightTitle, centerTitle) and tv_finish
 * are filled in by the overrides below.
 */
public class DynamicsActivity extends	WrapActivity{
	private View activityView;
	private PullToRefreshNativeListView listView;
	private ImageView message_water;//无动态处水印
	AppContext cta;
	
	/** 数据model */
	private MessageData msgdatapage;
	/**
	 * Backing list for the adapter; the handler, scroll listener and item click listener all read
	 * or change this one instance.
	 */
	private  ArrayList<MessageDynamic> msgList;
	private  List<MessageDynamic> cachemsgList;
	/** LisView适配器 */
	public MessageDynamicAdapter msgAdapter;
	/** 标示-修改 */
	public final static int UPDATE = 1;
	/** 提示对话框 */
	private Dialog dialog;//加载数据dialog
	/** 发布动态跳转请求码*/
	private final int REQUESTCODE_RELEASEDYNAMIC_JUMP = 2;
	
	/** ListView脚布局控件 */
	private View footer;
	private TextView foot_more;//脚布局textView
	private ProgressBar foot_progress;//加载进度条

	/**
	 * True while a next-page request is pending, so repeated scroll events do not send it again;
	 * appendListData and a pull refresh set it back to false.
	 */
	private boolean scroolState = false;
	private TitlePopup titlePopup;
	/** 动态消息类别*/
	private String messageType = "";
	
	private TextView textView;
	private ImageView title_maintitle_drop_iv;
	UserLog userLog = null; 
	private String userId;
	
	UserLogDao userLogDao;
	
	/**
	 * Components are created before the cache check so that msgList, listView and the handler
	 * exist when cached data or a response arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityView = getLayoutInflater().inflate(R.layout.dynamiclist, null);
		setContentView(activityView);
		initComponents();
		cta = (AppContext) getApplicationContext();
		userLogDao = cta.getUserLogDao(this);
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		// A cached list is shown as-is and no request is sent on this path; the user gets fresh
		// data only by pulling to refresh.
		if(Util.webUtil.isExistDataCache(CommonData.SAVE_NEW_DYNAMIC)){
			cachemsgList = (List<MessageDynamic>) Util.webUtil.readObject(CommonData.SAVE_NEW_DYNAMIC);
			if(cachemsgList!= null && !cachemsgList.isEmpty()){
				for(MessageDynamic md : cachemsgList){
					msgList.add(md);
				}
				setListData(msgList);
				// Tag 1 means more pages may exist, which lets the scroll listener load the next
				// page after the cached rows.
				listView.setTag(1);
				message_water.setVisibility(View.INVISIBLE);
			}
			
		} else {
			// Action 5 is a first load; its handler branch saves the result to the cache if none
			// exists yet.
			getDatas( 1 , 5);
		}
		
	}
	
	/**
	 * 初始化控件
	 */
	private void initComponents(){
		message_water = (ImageView)findViewById(R.id.message_water);
		/** 创建对话框 */
		dialog = new CustomProgressDialog(this, R.style.custom_dialog_background_style);
		footer= getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more =(TextView)footer.findViewById(R.id.listview_foot_more);
		foot_progress=(ProgressBar)footer.findViewById(R.id.listview_foot_progress);
		listView=(PullToRefreshNativeListView)findViewById(R.id.dynamic_listview);
		listView.addFooterView(footer);
		listView.setOnItemClickListener(clickItem);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnScrollListener(scrollListener);
		
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The handler is passed in here, so every result of msgdatapage.getData comes back through
		// handleMessage.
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
	
	/**
	 * 设置控件的背景，按原图大小设置
	 * @param view
	 * @param resId
	 * @param layout
	 */
	@Override
	protected void setImageByOriginalSize(View view, int resId, ViewGroup layout) {
		Drawable drawable = getResources().getDrawable(resId);
		view.setBackgroundDrawable(drawable);
		// Each side is scaled down by 1.2 and truncated; for example a 60 by 45 pixel drawable
		// gives 50 by 37.
		int dipWidth = (int) (drawable.getIntrinsicWidth() / 1.2);
		int dipHeight = (int) (drawable.getIntrinsicHeight() / 1.2);
		// The layout params must match the parent's type, so the parent layout is checked before
		// any params are built.
		if (layout instanceof RelativeLayout) {
			view.setLayoutParams(new RelativeLayout.LayoutParams(dipWidth, dipHeight));
		} else {
			if (layout instanceof LinearLayout) {
				view.setLayoutParams(new LinearLayout.LayoutParams(dipWidth, dipHeight));
			} else {
				if (layout instanceof FrameLayout) {
					view.setLayoutParams(new FrameLayout.LayoutParams(dipWidth, dipHeight));
				} else {
					view.setLayoutParams(new ViewGroup.LayoutParams(dipWidth, dipHeight));
				}
			}
		}
	}
	
	/** 顶部样式 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		/** 设置标题 */
		updateTitle("动态" ,"msg");
	}
	
	
	/** 更新标题 */
	public void updateTitle(String titlename, String dealType) {
		// Both side containers are cleared first, so calling this again does not leave duplicate
		// buttons.
		leftTitle.removeAllViews();
		
		rightTitle.removeAllViews();
		
		/** 标题图标 */
		title_maintitle_drop_iv = (ImageView)findViewById(R.id.title_maintitle_drop_iv);
		title_maintitle_drop_iv.setVisibility(View.VISIBLE);
		/** 标题 */
		textView = (TextView) findViewById(R.id.title_maintitle);;
		textView.setText("全部动态");
		/** 下拉框 标题 */
		titlePopup = new TitlePopup(this, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction("投票");
		titlePopup.addAction("活动");
		titlePopup.addAction("任务");
		titlePopup.addAction("全部动态");
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
				@Override
				public void onItemClick(String item, int position) {
					// Each choice records a UserLog entry, sets the messageType filter that
					// getDatas sends, and empties msgList before the reload below.
					switch (position) {
						case 0://投票
							userLog = new UserLog("600015", "点击投票查看投票动态列表", 
									cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""), 
									cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), 
									DateUtil.getCurrentDateTime(), 
									DateUtil.getCurrentDateTime(),"1", 
									null, null, "4");
							userLogDao.saveUserLog(userLog);
							messageType = "2";
							textView.setText(getResources().getString(R.string.vote));
							clearListDatas();
							break;
						case 1://活动
							userLog = new UserLog("600017", "点击活动查看活动动态列表", 
									cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""), 
									cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), 
									DateUtil.getCurrentDateTime(), 
									DateUtil.getCurrentDateTime(),"1", 
									null, null, "4");
							userLogDao.saveUserLog(userLog);
							messageType = "3";
							textView.setText(getResources().getString(R.string.event));
							clearListDatas();
							break;
						case 2://任务
							userLog = new UserLog("600019", "点击任务查看任务动态列表", 
									cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""), 
									cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), 
									DateUtil.getCurrentDateTime(), 
									DateUtil.getCurrentDateTime(),"1", 
									null, null, "4");
							userLogDao.saveUserLog(userLog);
							messageType = "4";
							textView.setText(getResources().getString(R.string.task));
							clearListDatas();
							break;
						case 3://全部
							userLog = new UserLog("600004", "点击查看全部动态列表", 
									cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""), 
									cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), 
									DateUtil.getCurrentDateTime(), 
									DateUtil.getCurrentDateTime(),"1", 
									null, null, "4");
							userLogDao.saveUserLog(userLog);
							messageType = "";
							textView.setText(getResources().getString(R.string.all_message));
							clearListDatas();
							break;
					}
					// Runs after every choice; action 6 replaces the list with the first page for
					// the new filter.
					getDatas(1, 6);
				}
			});
		// A tap on the title logs the action and opens the type popup under the tapped view.
		centerTitle.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						userLog = new UserLog("600003", "点击多动态类型切换按钮", 
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""), 
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), 
								DateUtil.getCurrentDateTime(), 
								DateUtil.getCurrentDateTime(),"1", 
								null, null, "4");
						userLogDao.saveUserLog(userLog);
						titlePopup.show(v);
					}
				});
		/** 返回按钮 */
		Button button_left = addLeftButton();
		button_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		/** 右上角发布按钮 */
		TextView rightTextView = addRightButton();
		rightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userLog = new UserLog("600002", "点右上角发布动态", 
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), 
						DateUtil.getCurrentDateTime(), 
						DateUtil.getCurrentDateTime(),"1", 
						null, null, "4");
				userLogDao.saveUserLog(userLog);
				// Started for a result so that a successful publish reloads the list in
				// onActivityResult.
				Intent intent = new Intent(DynamicsActivity.this,MessageReleaseActivtity.class);
				startActivityForResult(intent, REQUESTCODE_RELEASEDYNAMIC_JUMP);
			}
		});
	}

	/** 返回按钮样式 */
	@Override
	public Button addLeftButton() {
		// Sized from the drawable through setImageByOriginalSize, using leftTitle as the parent
		// for the layout params.
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn,R.drawable.return_btn_selector, leftTitle);
		/** 内边距, 参数px */
		leftTitle.setPadding(DimenUtil.dip(this,10), 4, 10, 4);
		leftTitle.addView(backBtn);
		/** 设置位置 */
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	
	/*** 右上角发布按钮样式*/
	@Override
	public TextView addRightButton() {
		// Reuses tv_finish from the base class as the publish button and adds it to the right
		// title container.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("发布");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	/**加载进度的显示标志*/
	private void showLoadProgress(boolean b){
		// Shows or hides only the footer progress bar; the footer text is set separately by the
		// callers.
		if(b){
			foot_progress.setVisibility(View.VISIBLE);
		}else{
			foot_progress.setVisibility(View.GONE);
		}
	}
	
	/**关闭提示对话框*/
	private void dismissDialog(){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	/**清空消息列表*/
	private void clearListDatas(){
		// Only the data list is emptied; the adapter is not notified here, so callers rebuild or
		// notify it afterwards.
		msgList.clear();
	}
	
	/** 刷新监听处理 */
	private PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
		// Reloads the first page as a refresh and allows paging again.
		public void onRefresh() {
			getDatas(1, 6);
			scroolState = false;
		}
	};
	
	/**获取动态列表数据*/
	public void getDatas(int pageNum,int action){
		// Without a connection no request is sent and only a toast is shown, so the handler is
		// never called for that attempt.
		if(new PhoneState(this).isConnectedToInternet()){
			// The timestamp is sent Base64-encoded, and the sign is the Base64 of the MD5 hex of
			// "server" followed by the same timestamp.
			String timeStamp = Util.formatTimeString();
			String timestamp_base64 = Base64Utils.encode(timeStamp.getBytes());
			String sign_start = "server"+ timeStamp;
			String sign_md5 = Util.md5(sign_start);
			String sign = Base64Utils.encode(sign_md5.getBytes());
			/** 部分请求参数 */
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", timestamp_base64);
				paramJson.put("sign", sign);
				paramJson.put("service_Type", "SearchService");
				paramJson.put("service_Method", "messageList");
				paramJson.put("type", "0");
				paramJson.put("messageType", messageType);//动态消息类别
				paramJson.put("id", userId);
				// startNumber carries the page number, not a record offset, and pageSize is fixed
				// at 25.
				int startNum = pageNum;
				paramJson.put("startNumber", startNum+"");
				paramJson.put("pageSize", 25+"");
				// The action code passed through here comes back as arg1 in the handler (5, 6 or
				// 7).
				msgdatapage.getData(paramJson,pageNum,action);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(this, "请检查网络连接状况", 1500).show();
		}
	}
	/**根据数据，设置Adapter*/
	private void setListData(List<MessageDynamic> msgdynamic){
		msgAdapter = new MessageDynamicAdapter(this, msgdynamic,userId);
		listView.setAdapter(msgAdapter);
		msgAdapter.notifyDataSetChanged();
	}
	/** 上拉或滚动监听处理 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			listView.onScrollStateChanged(view, scrollState);
			// With an empty list nothing is loaded on scroll; only a refresh or a filter change
			// fills it.
			if (msgList.size() == 0) {//empty
			} else {
				boolean loadMore=false;
				try {
					view.getPositionForView(footer);
					// More is loaded only when the footer row is the last visible row; if
					// getPositionForView throws, for example because the footer is not attached,
					// the exception is caught and nothing loads.
					loadMore = view.getPositionForView(footer) == view.getLastVisiblePosition();
				} catch (Exception e) {
					loadMore = false;
				}
				// Paging only continues when the tag is 1; tags 3 (no more data) and 4 (empty)
				// stop it.
				int lvDataState=StringUtils.toInt(listView.getTag());
				if ((!scroolState) && loadMore && lvDataState==1) {
					scroolState=true;
					foot_more.setText(R.string.load_ing);
					foot_progress.setVisibility(View.VISIBLE);
					int pageindex =1;
					int size =msgList.size();
					if(size > 0){
						// Counts the pages already loaded: 50 rows give (49)/25+1 = 2, and 30 rows
						// give 29/25+1 = 2, so in both cases page 3 is requested next.
						pageindex = (size-1) / 25 + 1;
					}else{
						pageindex = size / 25 + 1;
					}
					showLoadProgress(true);
					getDatas(pageindex+1, 7);
				}
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};
	
	/** 处理数据加载结果 */
	private Handler handler = new Handler() {
		// Message codes 0 and 1 end any loading state, and code 2 carries a MessageData result
		// whose arg1 picks how it is merged.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 1:
				// Both codes reset the footer to the full state and end the pull-to-refresh header
				// with the current time.
				showLoadProgress(false);
				foot_more.setText(R.string.load_full);
				listView.onRefreshComplete(cta.getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				break;
			case 2:
				// A result has arrived, so the watermark shown for an empty list is hidden.
				message_water.setVisibility(View.INVISIBLE);
				switch (msg.arg1) {
					case 7://翻页加载
						// The new records are appended to the existing adapter; this branch
						// depends on setListData having created msgAdapter earlier.
						if(msg.obj instanceof MessageData){
							appendListData((MessageData)msg.obj);
							handleFooterMore(msg);
						}
						dismissDialog();
						break;
					case 5://首次加载
						if(msg.obj instanceof MessageData){
							clearListDatas();
							MessageData messageData =(MessageData)msg.obj;
							// The records replace whatever msgList held; the cache is written only
							// when none exists yet and the list is not empty.
							msgList.addAll(messageData.getRecords());
							//缓存消息列表
							if(!Util.webUtil.isExistDataCache(CommonData.SAVE_NEW_DYNAMIC) 
									&& !msgList.isEmpty()){
								//保存数据至缓存
								Util.webUtil.saveObject(msgList, CommonData.SAVE_NEW_DYNAMIC);
							}
							setListData(msgList);
							if(msgList !=null && !msgList.isEmpty()){
								// The first entry's createTime is stored as the newest time in the
								// list.
								saveLastDate(msgList.get(0).getCreateTime());
							}
							handleFooterMore(msg);
						}
						dismissDialog();
						break;
					case 6://刷新
						if(msg.obj instanceof MessageData){
							clearListDatas();
							MessageData messageData =(MessageData)msg.obj;
							msgList.addAll(messageData.getRecords());
							// cachemsgList now refers to the same list as msgList, not a separate
							// copy.
							cachemsgList = msgList;
							//缓存消息列表
							if(Util.webUtil.isExistDataCache(CommonData.SAVE_NEW_DYNAMIC) 
									&& !cachemsgList.isEmpty() && "".equals(messageType)){
								// The cache is replaced only when it already exists, the result is
								// not empty, and no type filter is set, so filtered lists never
								// overwrite the cached full list.
								Util.webUtil.deleteLocalObject(CommonData.SAVE_NEW_DYNAMIC);
								//保存数据至缓存
								Util.webUtil.saveObject(msgList, CommonData.SAVE_NEW_DYNAMIC);
							}
							setListData(msgList);
							if(msgList !=null && !msgList.isEmpty()){
								saveLastDate(msgList.get(0).getCreateTime());
							}
							handleFooterMore(msg);
						}
						dismissDialog();
						break;
				}
				break;
			}
			// Runs after every message, including codes 0 and 1, so the loading dialog always
			// closes.
			dismissDialog();
		}

		/**
		 * 处理加载状态
		 * @param msg Message消息封装
		 */
		private void handleFooterMore(Message msg) {
			// Stays -1 if the records cannot be read, which is the value checked for a failed
			// load.
			int msgDataCount = -1;//接收的消息数量
			try {
				MessageData messageData =(MessageData) msg.obj;
				msgDataCount=messageData.getRecords().size();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if(msgList.size() >= 0){
				// A short page means the server has no more records: 24 rows set tag 3 and stop
				// paging.
				if(msgDataCount < 25){//当前无更多消息
					listView.setTag(3);
					msgAdapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_full);
				}else if(msgDataCount == 25){
					listView.setTag(1);
					msgAdapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_more);
				}
				
				
			}else if(msgDataCount == -1){//接收消息失败
				listView.setTag(1);
				foot_more.setText(R.string.load_error);
			}
			
			//获取到的消息列表为空的情况
			if(msgAdapter.getCount() == 0){
				listView.setTag(4);
				foot_more.setText(R.string.load_empty);
			}
			/**隐藏脚布局中的 progress*/
			foot_progress.setVisibility(View.GONE);
			showLoadProgress(false);
			// Only a refresh closes the pull-to-refresh header and scrolls back to the top.
			if(msg.arg1 == 6 ){
				listView.onRefreshComplete(cta.getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				listView.setSelection(0);
			}
		}

		/**
		 * 缓存最新动态内容的创建时间
		 * @param msgDynamic_createTime
		 */
		private void saveLastDate(String msgDynamic_createTime) {
			//缓存当前列表中最新动态的时间
			Util.webUtil.saveObject(msgDynamic_createTime, CommonData.SAVE_DYNAMICS_LASTDATE);
		}

		/**
		 * 追加加载的列表数据
		 * @param tdp
		 */
		private void appendListData(MessageData tdp) {
			// Appends the new page to msgList, points the adapter at that list and clears
			// scroolState so the next page can be requested.
			msgList.addAll(tdp.getRecords());
			msgAdapter.list = msgList;
			scroolState=false;
			msgAdapter.notifyDataSetChanged();
		}
	};
	/**item点击处理**/
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Positions past the last entry return early.
			if(position > msgList.size()) return;
			// Positions are shifted by one against msgList: position 0 opens nothing, and position
			// n opens entry n-1.
			if(position > 0){
				MessageDynamic md = msgList.get(position-1);
				Intent intent =  new Intent(DynamicsActivity.this,  MessageCommentActivity.class);
				intent.putExtra("message_detail", md);
				startActivityForResult(intent,UPDATE);

			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results change nothing.
		if(resultCode == RESULT_OK){
			switch(requestCode){
				case UPDATE:
					// Returning from a detail page, after a publish, or with code 41 reloads the
					// first page as a refresh.
					getDatas(1, 6);
					break;
				case REQUESTCODE_RELEASEDYNAMIC_JUMP:
				case 41:
					getDatas(1, 6);
					break;
				case 3:
					// Code 3 passes the returned extras on to VoteListActivity; without extras
					// nothing happens.
					Bundle bundle = data.getExtras();
					if (bundle != null){
						/** 如果有返回的值，执行跳转 */
						Intent intent = new Intent(this.cta, VoteListActivity.class);
						// The activity is started from the application context rather than this
						// activity, and Android requires FLAG_ACTIVITY_NEW_TASK when doing so.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtras(bundle);
						this.cta.startActivity(intent);
					}
			}
		}
	}
}
