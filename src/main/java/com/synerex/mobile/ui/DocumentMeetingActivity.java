/*
 * Shows a paged list of meetings for the logged-in user's region, with pull-to-refresh,
 * scroll-to-load-more and a local title filter. getDatas builds a signed JSON request and hands it
 * to a DocumentMeeting loader that was built around the handler. Results come back as handler
 * messages whose arg1 says whether to replace the list (5, 6) or append a page (7). The list
 * view's tag holds the paging state (1 more pages, 3 all loaded, 4 empty), and the scroll listener
 * reads it before asking for the next page. The isRefreshState and scroolState flags stop a second
 * refresh or page request from starting while one is pending.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.DocumentMeeting;
import com.synerex.mobile.entity.Meeting;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.CustomProgressDialog;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.MeetingComparator;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DocumentMeetingActivity extends WrapActivity {

	private Activity activity = null;
	private TextView textView;
	private PullToRefreshNativeListView listview;
	private DocumentMeetingAdapter adapter;
	private EditText query;
	private ImageButton clearSearch;
	private RelativeLayout query_rl,blank_prom_icon_rl;
	private TextView blank_prom_icon_tip,blank_prom_icon_tv;	
	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private ImageView doc_water;
	/**
	 * listMeeting holds every meeting loaded so far; queryMeeting is rebuilt from it on each
	 * keystroke of the search box.
	 */
	private ArrayList<Meeting> listMeeting,queryMeeting;
	private Dialog dialog;
	private String userId;
	private String regionId;
	private AppContext cta;
	// 会议文件数据加载
	private DocumentMeeting docTaskPage;
	// 刷新当前状态
	private boolean isRefreshState = false, scroolState = false;
	private boolean isSearchAllTask = true;
	InputMethodManager imm = null;
	UserLogDao userLogDao;
	UserLog userLog = null;

	/**
	 * Receives the loader's results on the UI thread; every message, whatever its kind, ends by
	 * dismissing the progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 and 1 share one path: clear the refresh flag, mark the footer as fully loaded
			// and stamp the pull-to-refresh header with the current time.
			switch (msg.what) {
			case 0:
			case 1:
				                 isRefreshState = false;
				                 // 隐藏底部更多信息进度条
				                 showLoadProgress(false);
				                 // 设置加载更多为加载完毕
				                 foot_more.setText(R.string.load_full);
				                 
				                 listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)+ new Date().toLocaleString());
				                 break;

			// what 2 carries a DocumentMeeting page; the arg1 values match the action codes this
			// activity passes to getDatas: 5 first load, 6 pull-to-refresh, 7 next page.
			case 2:
				 doc_water.setVisibility(View.INVISIBLE);
				switch (msg.arg1) {
				case 5:
					if (msg.obj instanceof DocumentMeeting) {		
						clearListDatas();
						listMeeting.addAll(((DocumentMeeting) msg.obj).getRecords());
						setListData(listMeeting);
						handleFooterMore(msg);
					}
					break;
				case 7:
					if (msg.obj instanceof DocumentMeeting) {
						DocumentMeeting apage = (DocumentMeeting) msg.obj;
						appendListData(apage);
						handleFooterMore(msg);
					}
					break;
				// Clearing the search text fires the TextWatcher, which filters the old list
				// first; the lines after it then replace the list with the fresh page and a new
				// adapter.
				case 6:
					if (msg.obj instanceof DocumentMeeting) {
						if (query != null) {
							query.setText("");
						}
						clearListDatas();
						listMeeting.addAll(((DocumentMeeting) msg.obj).getRecords());
						setListData(listMeeting);
						handleFooterMore(msg);
					}
					isRefreshState = false;
					break;
				}
				// After case 5 or 6 this targets the adapter that setListData has just created.
				adapter.notifyDataSetChanged();
			}
			dismissDialog();
		}

		private void clearListDatas() {
			listMeeting.clear();
		}
		// Sets the paging tag and footer text from the size of the page just received, with 25 as
		// the page size used in getDatas.
		private void handleFooterMore(Message msg) {
			int newCaseCount = -1;
			try {
				DocumentMeeting pageModel = (DocumentMeeting) msg.obj;
				newCaseCount = pageModel.getRecords().size();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// With 12 records the tag becomes 3 (all loaded), and with exactly 25 it becomes 1,
			// which lets the scroll listener load more; a count above 25 leaves the tag and footer
			// text unchanged.
			if (listMeeting.size() >= 0) {
				// 返回数小于每页数量25，则表示全部加载完毕
				if (newCaseCount < 25) {
					listview.setTag(3);
					adapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_full);
				} else if (newCaseCount == 25) {
					listview.setTag(1);
					adapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_more);
				}
			} else if (newCaseCount == -1) {
				listview.setTag(1);
				foot_more.setText(R.string.load_error);
			}

			// An empty adapter overrides the choice above with tag 4, so a load-more request is
			// never made for an empty list.
			if (adapter.getCount() == 0) {
				listview.setTag(4);
				foot_more.setText(R.string.load_empty);
			}

			foot_progress.setVisibility(View.GONE);
			showLoadProgress(false);
			
			// Only a pull-to-refresh (action 6) closes the refresh header and jumps back to the
			// first row.
			if (msg.arg1 == 6) {
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)+ new Date().toLocaleString());
				listview.setSelection(0);
			}
		}
	};

	/**
	 * Reloads page 1 with action 6; isRefreshState blocks further refreshes until the handler
	 * clears it.
	 */
	private PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (isSearchAllTask) {
				if (new PhoneState(activity).isConnectedToInternet()) {
					if (!isRefreshState) {
						isRefreshState = true;
						getDatas(1, 6);
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setMessage("请检查网络状态是否正常");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					builder.show();
				}
				// Resetting the load-more flag here means a page request still pending does not
				// block scrolling once the refresh has started.
				scroolState = false;
			}
		}
	};

	/**
	 * Starts a next-page load when scrolling stops with the footer as the last visible row, the
	 * tag at 1 and no load pending.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isSearchAllTask) {
				listview.onScrollStateChanged(view, scrollState);
				if (!DocumentMeetingActivity.this.scroolState && listMeeting.size() != 0) {
					boolean loadMore = false;
					// If the footer is not attached, getPositionForView can fail; the exception is
					// swallowed and loadMore stays false.
					try {
						loadMore = view.getPositionForView(footer) == view
								.getLastVisiblePosition();
					} catch (Exception e) {
					}
					int lvDataState = StringUtils.toInt(listview.getTag());

					if (!DocumentMeetingActivity.this.scroolState && loadMore && lvDataState == 1) {
						if (new PhoneState(activity).isConnectedToInternet()) {
							// Set before the request so that further scroll events cannot start a
							// duplicate; appendListData clears it when the page arrives.
							DocumentMeetingActivity.this.scroolState = true;
							foot_more.setText(R.string.load_ing);
							foot_progress.setVisibility(View.VISIBLE);
							// The number of pages already loaded is (size - 1) / 25 + 1, so 25
							// items give page 1 and a request for page 2, and 30 items give page 2
							// and a request for page 3.
							int currentPageIndex = (listMeeting.size() > 0) ? (((listMeeting.size() - 1) / 25) + 1): (((listMeeting.size() + 0) / 25) + 1);
							showLoadProgress(true);
							getDatas(currentPageIndex + 1,7);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setMessage("请检查网络状态是否正常");
							builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								});
							builder.show();
						}
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			listview.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};

	/**
	 * Opens the tapped meeting's folder screen after writing a user-action log entry.
	 */
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Rows are offset by one, so position 0 and the footer (position size + 1) are
			// ignored; parentlist is the filtered list while a search is active, so the tap maps
			// to the meeting the user sees.
			if (position <= adapter.parentlist.size() && position > 0) {
				// 记录用户点击进入任务文件夹日志
				userLog = new UserLog("700046", "点击进入任务文件夹", cta.sharedPreferences.
						getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				Intent intent = new Intent(activity,DocumentMeetingChildActivity.class);
				intent.putExtra("objectId",adapter.parentlist.get(position - 1).getObjectId());
				intent.putExtra("MeetingName",adapter.parentlist.get(position - 1).getTitle());
				
				startActivity(intent);
			}
		}
	};

	/**
	 * Sorts the given list in place with MeetingComparator and binds it through a new adapter, so
	 * the caller's list becomes the adapter's backing list.
	 */
	private void setListData(List<Meeting> doc) {
		String[] endDateArrs = new String[doc.size()];
		
		// 按会议的开始时间排序
		Collections.sort(doc, new MeetingComparator());
		
		for (int i = 0; i < endDateArrs.length; i++) {
			Meeting dt = doc.get(i);
			// Takes characters 5 and 6 of each start time; a start time shorter than 7 characters
			// throws StringIndexOutOfBoundsException.
			String createtime = dt.getStarttime().substring(5, 7);
			endDateArrs[i] = createtime;
		}
		adapter = new DocumentMeetingAdapter(this, doc, endDateArrs);
		listview.setAdapter(adapter);
	}

	/**
	 * Appends a page to the full list, sorts it again and rebuilds the per-row array, reusing the
	 * current adapter instead of creating a new one.
	 */
	private void appendListData(DocumentMeeting documentMeeting) {
		listMeeting.addAll(documentMeeting.getRecords());
		String[] endDateArrs = new String[listMeeting.size()];
		
		// 按会议的开始时间排序
		Collections.sort(listMeeting, new MeetingComparator());
		
		for (int i = 0; i < endDateArrs.length; i++) {
			Meeting pro = listMeeting.get(i);
			String createtime = pro.getStarttime().substring(5, 7);
			endDateArrs[i] = createtime;
		}
		adapter.parentArr = endDateArrs;
		// Points the adapter back at the full list, which replaces any filtered list that was
		// shown.
		adapter.parentlist = listMeeting;
		scroolState = false;
		adapter.notifyDataSetChanged();
	}

	private void showLoadProgress(boolean show) {
		if (show) {
			foot_progress.setVisibility(View.VISIBLE);
		} else {
			foot_progress.setVisibility(View.GONE);
		}
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Sends nothing without a network; otherwise every error while building or sending the request
	 * is swallowed and the handler gets no message from this call.
	 */
	@SuppressLint("SimpleDateFormat")
	public void getDatas(int PageIndex, int action) {
		//判断设备网络是否联接成功，是否能连通网络
		if(NetUtils.hasNetwork(this)){
			// The timestamp is the current date as yyyyMMdd; it is sent Base64-encoded, and sign
			// is the MD5 of the literal prefix plus that date, also Base64-encoded.
			SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyyMMdd");
			//取得时间戳
			String timestamp = dateFormat1.format(new Date());
			//Base64编码
			String timestamp_base64 = Base64Utils.encode((timestamp).getBytes());
			
			String sign_start = "server" +timestamp;
			//md5签名
			String sign = Util.md5(sign_start); 
			String sign_base64 = Base64Utils.encode((sign).getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				  paramJson.put("timestamp", timestamp_base64);
				  paramJson.put("sign", sign_base64);
				  paramJson.put("service_Type", "MettingRoomSearchService");
				  paramJson.put("service_Method", "getBookList");
				  // regionId is added only when the cached login contact exists; onCreate reads
				  // the same cache.
				  if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
					  ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					  paramJson.put("regionId", contact.getRegionId());
				  }
				  //申请人id
				  paramJson.put("id", userId);
				  // The page number is sent unchanged as startNumber, with a fixed pageSize of 25
				  // that matches the limits in handleFooterMore and the scroll listener.
				  int startNum=PageIndex;
				  paramJson.put("type", "3");
				  //参数pagesize为每页查询记录的数量
				  paramJson.put("startNumber", String.valueOf(startNum));
				  paramJson.put("pageSize", String.valueOf(25));
				  // The loader receives the page index and action code, and the handler's arg1
				  // values match these action codes.
				  docTaskPage.getData(paramJson, PageIndex, action);
			} catch (Exception e) {
			}
		}else{
			Toast.makeText(this,"请检查网络连接状况",1500).show();
		}
	}

	/**
	 * Views are built only when the cached login contact exists, and the first page (action 5)
	 * loads only when that contact has a non-empty regionId.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta = (AppContext) getApplicationContext();
		// Replaces the shared application preferences with the USER_INFORMATION file before userId
		// is read from it.
		cta.sharedPreferences = getSharedPreferences("USER_INFORMATION",MODE_PRIVATE);
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		userLogDao = cta.getUserLogDao(this);
		setContentView(R.layout.document_list);
		activity = this;
		listMeeting = new ArrayList<Meeting>();
		queryMeeting=new ArrayList<Meeting>();
		docTaskPage = new DocumentMeeting(handler);
		
		if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
			  ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			  regionId = contact.getRegionId();
			  initviews();
	    }
 	   if(!TextUtils.isEmpty(regionId)){
 		   getDatas(1, 5);
 	   }
	}

	/**
	 * Uses textView, which only initTopMenu assigns, so initTopMenu must have run before this
	 * method.
	 */
	private void initviews() {
		textView.setText("会议文件");
		query_rl=(RelativeLayout)findViewById(R.id.query_rl);
		blank_prom_icon_rl = (RelativeLayout)findViewById(R.id.blank_prom_icon_rl);
		blank_prom_icon_tip = (TextView)findViewById(R.id.blank_prom_icon_tip);
		blank_prom_icon_tv = (TextView)findViewById(R.id.blank_prom_icon_tv);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		doc_water = (ImageView) findViewById(R.id.doc_water);
		dialog = new CustomProgressDialog(this,R.style.custom_dialog_background_style);
		footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
		// The footer is added before setListData ever calls setAdapter, and the scroll listener
		// compares its position with the last visible row.
		listview = (PullToRefreshNativeListView) findViewById(R.id.doc_child_list);
		// 添加列表尾部状态提示信息布局
		listview.addFooterView(footer);
		
		listview.setOnItemClickListener(clickItem);
		listview.setOnRefreshListener(refreshListener);
		listview.setOnScrollListener(scrollListener);
		query = (EditText) findViewById(R.id.query);
		// Without a region, the list and search box are hidden and a prompt to join a company is
		// shown instead.
		if(TextUtils.isEmpty(regionId)){
			blank_prom_icon_rl.setVisibility(View.VISIBLE);
			blank_prom_icon_tv.setVisibility(View.VISIBLE);
			blank_prom_icon_tip.setText(getResources().getString(R.string.blank_join_company_text));
			
			listview.setVisibility(View.GONE);	
			rightTitle.setVisibility(View.GONE);
			query.setVisibility(View.GONE);
			query_rl.setVisibility(View.GONE);
			doc_water.setVisibility(View.GONE);
		}else{
			blank_prom_icon_rl.setVisibility(View.GONE);
			doc_water.setVisibility(View.VISIBLE);
			listview.setVisibility(View.VISIBLE);
			query_rl.setVisibility(View.VISIBLE);
			query.setVisibility(View.VISIBLE);
			clearSearch = (ImageButton) findViewById(R.id.search_clear);
			// Rebuilds queryMeeting on every change with a case-sensitive substring match on the
			// title; an empty query matches every title, because indexOf("") is 0.
			query.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
					if(s.length()>0){
						clearSearch.setVisibility(View.VISIBLE);	
					}else{
						clearSearch.setVisibility(View.INVISIBLE);	
					}
					
					queryMeeting.clear();
					if (listMeeting != null && !listMeeting.isEmpty()) {
						for (Meeting dt : listMeeting) {
							if (dt.getTitle().indexOf(s + "") != -1) {
								queryMeeting.add(dt);
							}
						}
					}
					if(s.length()<0){
						setListData(listMeeting);
					}else{
						// Always rebinds to queryMeeting, which setListData then sorts in place.
						setListData(queryMeeting);
					}					
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
	
				@Override
				public void afterTextChanged(Editable s) {
				}
	
			});
			clearSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					query.getText().clear();
				}
			});
			
			// Writes a search log entry on every focus change, both when the box gains focus and
			// when it loses it.
			query.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            @Override
	            public void onFocusChange(View v, boolean hasFocus) {
	            	// 记录用户搜索日志
	            	userLog = new UserLog("700045", "搜索", cta.sharedPreferences.
							getString(cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
					userLogDao.saveUserLog(userLog);
	            }
	        });
		}
		
		// Opens the company screen in create mode from the empty-region prompt.
		blank_prom_icon_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_createCom = new Intent(DocumentMeetingActivity.this, OrganCompanyActivity.class);
				intent_createCom.putExtra("goCreate", "goCreate");
				startActivity(intent_createCom);
				
			}
		});		
	}
	
	/**
	 * Clears both title bar containers, keeps a reference to the main title view and adds a back
	 * button that closes the keyboard before finishing.
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		textView = (TextView) findViewById(R.id.title_maintitle);
		Button left_button = addLeftButton();
		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInput();
				finish();
			}
		});
	}

	/**
	 * Depends on imm and query, which are assigned only when initviews has run.
	 */
	public void hideInput(){
		imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
	}
	
	/**
	 * Any screen that returns RESULT_OK triggers a reload of page 1 with action 5.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
		   getDatas(1, 5);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activity = null;
	}

	/**
	 * Binds meetings to rows; parentlist and parentArr are public so appendListData can swap them
	 * in place before notifying.
	 */
	class DocumentMeetingAdapter extends BaseAdapter {
		private Context context = null;
		private LayoutInflater inflater = null;
		public List<Meeting> parentlist = null;
		public String[] parentArr;

		public DocumentMeetingAdapter(Context context, List<Meeting> list,
				String[] endDateArray) {
			this.context = context;
			this.parentlist = list;
			this.parentArr = endDateArray;
		}

		@Override
		public int getCount() {
			return parentlist.size();
		}

		@Override
		public Object getItem(int position) {
			return parentlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so callers cannot tell rows apart by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.document_meeting_item,null);
				holder = new ViewHolder();
				holder.item_name = (TextView) convertView.findViewById(R.id.item_name);			
				holder.item_create_time = (TextView) convertView.findViewById(R.id.item_create_time);
				convertView.setTag(holder);	
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
		
			Meeting meeting = parentlist.get(position);
			holder.item_name.setText(meeting.getTitle());
			holder.item_create_time.setText(userTime(meeting.getStarttime()));
			
			return convertView;
		}
		
		/**
		 * Keeps the first 16 characters of the start time; a shorter string throws
		 * StringIndexOutOfBoundsException.
		 */
		public String userTime(String createTime){
			String timeStr=createTime;
			//截取后台返回日期的前16位（到分钟）
			timeStr=createTime.substring(0, 16);		
			return timeStr;
		}

		class ViewHolder {
			private TextView item_name, item_create_time;
		}
	}
}
