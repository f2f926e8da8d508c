/*
 * Shows the logged-in user's task folders as a paged, pull-to-refresh list, with a local search
 * and a tap that opens the folder in DocumentTaskChildActivity. getDatas builds a signed JSON
 * request and hands it to DocumentTaskParent, which replies through the handler. The message's
 * arg1 carries the action code: 5 for the first load, 6 for a pull-down refresh and 7 for the next
 * page. The handler fills or extends listdocTask and rebuilds the DocumentParentAdapter. It then
 * uses the list view's tag to record whether another 25-record page may be requested, and the
 * scroll listener reads that tag.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.DocumentTask;
import com.synerex.mobile.entity.DocumentTaskParent;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CustomProgressDialog;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.TaskComparator;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DocumentTaskParentActivity extends WrapActivity {
	// 标题栏
	private TextView textView;
	private EditText query;// 查询框
	private ImageButton clearSearch;// 查询框右侧取消按钮
	private Activity activity;
	private DocumentTaskParent docTaskPage;
	private String userId;
	private ArrayList<DocumentTask> listdocTask;
	/**
	 * Holds the current search hits. It is rebuilt from listdocTask on every text change and
	 * becomes the adapter's list while a search is shown.
	 */
	private ArrayList<DocumentTask> queryDocTask;
	private Dialog dialog;
	private PullToRefreshNativeListView listview;
	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private DocumentParentAdapter adapter;
	/**
	 * Set when a pull-down refresh request is sent and cleared by the handler, so repeated pulls
	 * do not send overlapping refreshes.
	 */
	private boolean isRefreshState = false;// 设置初始状态
	/**
	 * Set when a load-more request is sent and cleared by the handler or when data is replaced, so
	 * scroll events cannot queue duplicate page requests.
	 */
	private boolean scroolState = false;// 滚动状态
	/**
	 * Gates both pull-to-refresh and load-more; while false, neither listener fetches anything.
	 */
	private boolean isSearchAllTask = true;
	// 图片
	private ImageView doc_water;
	//软件内的存储类
	private AppContext cta;
	// 隐藏键盘
	InputMethodManager imm = null;
	//日志
	UserLog userLog = null;
	UserLogDao userLogDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta = (AppContext) this.getApplicationContext();
		cta.sharedPreferences = this.getSharedPreferences("USER_INFORMATION", Context.MODE_PRIVATE);
		userId=cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		userLogDao = cta.getUserLogDao(this);
		setContentView(R.layout.document_list);
		activity = this;
		listdocTask = new ArrayList<DocumentTask>();
		queryDocTask=new ArrayList<DocumentTask>();
		// Results come back asynchronously as Messages on handler, so handler must exist before
		// this object is built; field initialisers run before onCreate.
		docTaskPage = new DocumentTaskParent(handler);
		initviews();
		// The first page is requested with action 5, which the handler treats as a full replace of
		// the list.
		getDatas(1, 5);
	}
	/**
	 * 初始化控件  设置
	 */
	private void initviews() {
		// textView is assigned in initTopMenu, so that method must have run before this line.
		textView.setText("任务文件");
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		doc_water=(ImageView)findViewById(R.id.doc_water);
		dialog = new CustomProgressDialog(this,R.style.custom_dialog_background_style);
		// 初始化ListView——使用委托类：PullToRefreshNativeListView
		footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
		listview = (PullToRefreshNativeListView) findViewById(R.id.doc_child_list);
		listview.addFooterView(footer);// 添加底部视图 必须在setAdapter前
		listview.setOnItemClickListener(clickItem);
		listview.setOnRefreshListener(refreshListener);
		listview.setOnScrollListener(scrollListener);
		// 查询部分
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		query = (EditText) findViewById(R.id.query);
		query.addTextChangedListener(new TextWatcher() {// 查询功能
					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count) {
						if (s.length() > 0) {
							clearSearch.setVisibility(View.VISIBLE);
						} else {
							clearSearch.setVisibility(View.INVISIBLE);
						}
						queryDocTask.clear();//清空检索数据 
						if (listdocTask != null && !listdocTask.isEmpty()) {
							for (DocumentTask dt : listdocTask) {
									// An empty query matches every task, because indexOf("")
									// returns 0, so clearing the box shows the whole list again.
									if (dt.getTaskName().indexOf(s + "") != -1) {
										queryDocTask.add(dt);
									}
							}
						}
						if (s.length() < 0) {
							setListData(listdocTask);
						}
						// The adapter is rebuilt on the filtered copy, so listdocTask itself is
						// never shrunk by a search.
						setListData(queryDocTask);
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
		
		query.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// A log entry is saved on every focus change, both gaining and losing focus, not
				// only when a search is typed.
				userLog=new UserLog("700045", "搜索", cta.sharedPreferences.
		    			getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),
		    			DateUtil.getCurrentDateTime(),"1",null,null,"4");
		    	userLogDao.saveUserLog(userLog);
			}
		});
	
	}
	// 当前选中项的监听
			private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 使用当前显示的列表（可能是检索结果）
					List<DocumentTask> shownList = adapter != null ? adapter.parentlist : listdocTask;
					// List positions are shifted by one: position 0 is rejected and item
					// position-1 is used. A position above the list size, such as the footer row,
					// is ignored.
					if (position <= shownList.size() && position > 0) {
						userLog=new UserLog("700046", "点击进入任务文件夹", cta.sharedPreferences.
				    			getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),
				    			DateUtil.getCurrentDateTime(),"1",null,null,"4");
				    	userLogDao.saveUserLog(userLog);
						Intent intent = new Intent(activity, DocumentTaskChildActivity.class);
						// Reads from the list the adapter is showing, so a tap on a search hit
						// opens that hit rather than the same index in the full list.
						intent.putExtra("taskid", shownList.get(position - 1).getTaskId());
						intent.putExtra("taskname", shownList.get(position- 1).getTaskName());
						startActivity(intent);
					}
				}
			};
			//设置ListView的数据
		private void setListData(List<DocumentTask> doc) {
			int len = doc.size();
			String[] endDateArrs = new String[len];
			// Sorts the caller's list in place, so listdocTask or queryDocTask keeps the sorted
			// order after this call.
			Collections.sort(doc, new TaskComparator());//放在进入业务默认排序
			for (int i = 0; i < endDateArrs.length; i++) {
				 DocumentTask dt = doc.get(i);
				 // For a createTime in yyyy-MM-dd form, characters 5 and 6 are the two month
				 // digits. Each row's month is stored at the same index as its task.
				 String createtime = dt.getCreateTime().substring(5,7);//获得创建时间的月份
				 endDateArrs[i] = createtime;//放到流程头中
			}
			// A new adapter is made each time, which resets the list's scroll position to the top.
			adapter = new DocumentParentAdapter(this, doc, endDateArrs);
			listview.setAdapter(adapter);
			}
		// 添加ListView的数据
		private void appendListData(DocumentTaskParent tdp) {
			// New records are merged into the full list and the whole list is re-sorted, so a
			// fetched page may be spread among rows already shown.
			listdocTask.addAll(tdp.getRecords());
			int len = listdocTask.size();
			String[] endDateArrs = new String[len];
			Collections.sort(listdocTask, new TaskComparator());//放在进入业务默认排序
			for (int i = 0; i < endDateArrs.length; i++) {
				 DocumentTask pro = listdocTask.get(i);
				 String createtime = pro.getCreateTime().substring(5,7);//获得创建时间的月份
				 endDateArrs[i] = createtime;//放到流程头中
			}
			// The existing adapter is updated in place instead of replaced, so the list keeps its
			// scroll position while a page is appended.
			adapter.parentArr = endDateArrs;
			adapter.parentlist = listdocTask;
			scroolState = false;
			adapter.notifyDataSetChanged();
		}
		private void showLoadProgress(boolean show) {
			if (show){
				foot_progress.setVisibility(View.VISIBLE);
			}else{
				foot_progress.setVisibility(View.GONE);
			}
		}

		private void dismissDialog() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
			// 刷新ListView的监听
			private PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					if (isSearchAllTask) { // 这里区分加载和搜索
						if(new PhoneState(activity).isConnectedToInternet()){
							// A refresh is ignored while one is already pending; the handler
							// clears the flag when the reply arrives.
							if (!isRefreshState) {
								isRefreshState = true;
								getDatas(1, 6);
							}
						}else{
							android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
					        builder.setMessage("请检查网络状态是否正常");
					        builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
					            public void onClick(DialogInterface dialog, int whichButton){
					            }
					        });
					        builder.show();
						}
						scroolState = false;
					}
				}
			};

			// ListView滚动监听
			private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if (isSearchAllTask) { // 这里区分加载和搜索
						listview.onScrollStateChanged(view, scrollState);
						// Load-more is only considered when no page request is pending and at
						// least one page is already loaded.
						if (!scroolState && listdocTask.size() != 0) {
							// 判断是否滚动到底部
							boolean scrollEnd = false;
							try {
								// The end is reached when the footer is the last visible row; any
								// exception from the lookup counts as not at the end.
								if (view.getPositionForView(footer) == view.getLastVisiblePosition())
									scrollEnd = true;
							} catch (Exception e) {
								scrollEnd = false;
							}
							// Tag 1 is set by handleFooterMore only after a full page of 25
							// arrived. Tags 3 (no more) and 4 (empty) stop further paging.
							int lvDataState = StringUtils.toInt(listview.getTag());
							if (!scroolState && scrollEnd && lvDataState == 1) {
								//检查网络
								if(new PhoneState(activity).isConnectedToInternet()){
								scroolState = true;
								foot_more.setText(R.string.load_ing);
								foot_progress.setVisibility(View.VISIBLE);
								// 当前pageIndex
								int pageIndex = listdocTask.size();
								if (pageIndex > 0)
									pageIndex = (pageIndex - 1) / 25
											+ 1;
								else
									pageIndex = pageIndex / 25 + 1;
								showLoadProgress(true);
								getDatas(pageIndex + 1, 7);
								}else{
									android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
							        builder.setMessage("请检查网络状态是否正常");
							        builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
							            public void onClick(DialogInterface dialog, int whichButton){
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
	 * 消息机制 handle 
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// What values 0 and 1 reset the pending flags and mark the footer as fully loaded
			// without touching the data; 2 carries a DocumentTaskParent in obj and the action code
			// in arg1.
			switch (msg.what) {
			case 0:
			case 1:
				isRefreshState = false;
				scroolState = false;
				showLoadProgress(false);// 进度条消失
				foot_more.setText(R.string.load_full);// 脚加载完毕
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				break;
			case 2:
				doc_water.setVisibility(View.INVISIBLE);//隐藏水印
				// Action 5 replaces the list, 6 also empties the search box and scrolls to the
				// top, and 7 appends a page.
				switch (msg.arg1) {
				case 5:
					if (msg.obj instanceof DocumentTaskParent) {
						clearListDatas();
						listdocTask.addAll(((DocumentTaskParent) msg.obj).getRecords());
						setListData(listdocTask);// 设置首次加载的list数据
						handleFooterMore(msg);
					}
					break;
				case 6:
					if (msg.obj instanceof DocumentTaskParent) {
						// Clearing the text runs the TextWatcher against the old list first; the
						// lines below then replace that view with the fresh full list.
						if (query != null) {
							query.setText("");
						}
						clearListDatas();
						listdocTask.addAll(((DocumentTaskParent) msg.obj).getRecords());
						setListData(listdocTask);
						handleFooterMore(msg);
					}
					isRefreshState = false;
					break;
				case 7: // 加载更多
					if (msg.obj instanceof DocumentTaskParent) {
						appendListData((DocumentTaskParent) msg.obj);
						handleFooterMore(msg);
					}
					break;
				}
				// 刷新ListView
				adapter.notifyDataSetChanged();
				break;
			}
			// The progress dialog is closed after every reply, whichever code it carries.
			dismissDialog();
		}
		//清空listdocTask中的所有数据 
		private void clearListDatas() {
			listdocTask.clear();
		}
		
		// 处理ListView的Footer
		private void handleFooterMore(Message msg) {
			int viewCount = -1;// 本次返回的记录数，-1表示获取失败
			try {
				DocumentTaskParent dt =  (DocumentTaskParent) msg.obj;
				// The size of this reply alone, not the total list, decides the footer state: 10
				// records gives tag 3 (no more), exactly 25 gives tag 1 (more may follow).
				viewCount = dt.getRecords().size();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (listdocTask.size() >= 0) { // 当返回数据小于25，说明已经没有更多
				if (viewCount < 25) { // 小于页显示数量，显示“加载完毕”
					listview.setTag(3);
					adapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_full);
				} else if (viewCount == 25) {// 满一页，显示“加载更多”
					listview.setTag(1);
					adapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_more);
				}
			} else if (viewCount == -1) {// 或请求失败
				listview.setTag(1);
				foot_more.setText(R.string.load_error);
			}

			// An empty adapter overrides the tags above with tag 4 and the empty text. This checks
			// the rows shown, which may be search hits.
			if (adapter.getCount() == 0) {// 无数据
				listview.setTag(4);
				foot_more.setText(R.string.load_empty);
			}

			foot_progress.setVisibility(View.GONE);//隐藏进度圈
			showLoadProgress(false);
			// Only action 6 ends the pull-down animation here and jumps back to the first row.
			if (msg.arg1 == 6) { // 下拉刷新完成
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				listview.setSelection(0);//回到顶部
			}
		}
	};
	@SuppressLint("SimpleDateFormat")
	public void getDatas(int pageIndex, int action) {
		// Without a network, only a toast is shown and no reply reaches the handler, so no pending
		// flag set before the call is cleared.
		if(NetUtils.hasNetwork(this)==true){
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
		String formatTimestamp = s.format(new Date());
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
		// The sign is the Base64 of the MD5 of "server" followed by the same yyyyMMdd date that is
		// sent Base64-encoded as timestamp, so both depend on the device's current date.
		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "CFileSearchService");
			paramJson.put("service_Method", "taskfileList");
			paramJson.put("id", userId);
			// startNumber is sent as the page number (1, 2, 3 …), not as a record offset.
			int startNum = pageIndex;
			paramJson.put("startNumber", startNum + "");
			// The page size here must match the 25 used by the scroll listener and
			// handleFooterMore, or the page count and the "more" check go wrong.
			paramJson.put("pageSize", 25 + "");
			docTaskPage.getData(paramJson, pageIndex, action);
		} catch (Exception e) {
		}
		}else{
		  Toast.makeText(this, "请检查网络连接状况", 1500).show();		
		}
	}
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();// 清空右边的标题
		textView = (TextView) findViewById(R.id.title_maintitle);
		// 设置后退按键显示
		Button left_button = addLeftButton();
		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInput();
				DocumentTaskParentActivity.this.finish();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen that returns RESULT_OK triggers a full reload of page 1 as action 5.
		if(resultCode==RESULT_OK){
			getDatas(1, 5);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activity = null;
	}
	// 关闭软键盘
	public void hideInput() {
		imm.hideSoftInputFromWindow(query.getWindowToken(), 0); // 隐藏键盘
	}
	/**
	 * Binds each DocumentTask to a row view. parentlist and parentArr are public so appendListData
	 * can swap them in place, and the two must always have the same length and order.
	 */
	class DocumentParentAdapter extends BaseAdapter {
		private Context context = null;// 上下文对象

		private LayoutInflater inflater = null;// 动态布局映射

		public List<DocumentTask> parentlist = null;// 全部数据

		private int temp = -1;// 流程头

		public String[] parentArr;//流程头方向

		/*
		 * 列表项视图缓存
		 */
		class ViewHolder {
			private RelativeLayout doc_head_layout;
			private TextView doc_head_month = null;
			private TextView doc_head_file_number = null;
			
			private ImageView doc_item_icon = null;
			private TextView item_name;
			private TextView item_size;
			private TextView item_file_number;
			private TextView item_creater;
			private TextView item_creater_depart;
			private TextView item_create_time;
			private LinearLayout item_more_layout;
		}

		// 构造
		public DocumentParentAdapter(Context context,List<DocumentTask> list, String[] endDateArray) {
			this.context = context;
			parentlist=list;
			parentArr=endDateArray;
		}
		// 适配器的数据数量
		public int getCount() {
			return parentlist.size();
		}

		public Object getItem(int position) {
			return parentlist.get(position);
		}

		/**
		 * Every row reports id 0; callers here take the position instead.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View view, ViewGroup parent) {
			// Reads the month header for this row, although the row layout below does not use it.
			String s  = parentArr[position]; // 获取当前position的头
			ViewHolder holder = null;
			if (view == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.document_list_item, null);
				holder = new ViewHolder();
				holder.doc_item_icon = (ImageView) view.findViewById(R.id.doc_item_icon);
				holder.item_name = (TextView) view.findViewById(R.id.item_name);
				holder.item_size = (TextView) view.findViewById(R.id.item_size);
				holder.item_file_number = (TextView) view.findViewById(R.id.item_file_number);
				holder.item_creater = (TextView) view.findViewById(R.id.item_creater);
				holder.item_creater_depart = (TextView) view.findViewById(R.id.item_creater_depart);
				holder.item_create_time = (TextView) view.findViewById(R.id.item_create_time);
				holder.item_more_layout = (LinearLayout) view.findViewById(R.id.item_more_layout);
				// item_file_number is hidden when a task has zero files and shown again otherwise,
				// so a recycled row is reset. getSubtasks and getFileListCount must be
				// numeric strings, or parseInt throws.
				holder.item_more_layout.setVisibility(View.GONE);//设置隐藏
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			DocumentTask dt=parentlist.get(position);
			holder.item_name.setText(dt.getTaskName());
			//文件大小不显示
			holder.item_size.setVisibility(View.INVISIBLE);
			//文件的数量
			if(Integer.parseInt(dt.getSubtasks())+Integer.parseInt(dt.getFileListCount())>0){
				holder.item_file_number.setText("文件的数量:"+(Integer.parseInt(dt.getSubtasks())+Integer.parseInt(dt.getFileListCount()))+"个");
				holder.item_file_number.setVisibility(View.VISIBLE);
			}else{
				holder.item_file_number.setVisibility(View.GONE);
			}
			holder.item_creater.setText(dt.getCreateName());
			holder.item_creater_depart.setText(dt.getCreateDept());
			holder.item_create_time.setText(userTime(dt.getCreateTime()));
			return view;
		}
		//获得时间到分钟
		 public String userTime(String create){
	    	   // Keeps the first 16 characters, year through minutes, as in yyyy-MM-dd HH:mm. A
	    	   // shorter string makes substring throw.
	    	   return create.substring(0, 16);
	      }
	 }
}
