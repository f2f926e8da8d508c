/*
 * Shows the contents of one document task folder (its subfolders first, then its files), fetched
 * from a server 25 items per page through DocumentTaskChild, which posts each result back to the
 * Handler. onCreate reads the task id and name from the Intent and the user id from shared
 * preferences, then requests the first page with action 5. A pull-down refresh requests action 6,
 * and scrolling onto the footer requests the next page with action 7. The Handler merges each
 * response into tasklist and filelist, which DocumentChildAdapter renders. The search box filters
 * those lists locally into copies and rebuilds the adapter on them.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.DocumentTask;
import com.synerex.mobile.entity.DocumentTaskChild;
import com.synerex.mobile.entity.DocumentTaskSub;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CustomProgressDialog;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DocumentTaskChildActivity extends WrapActivity {
	private PullToRefreshNativeListView listview;
	private DocumentChildAdapter adapter;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private View footer;
    private Activity activity;
    private DocumentTaskChild dtaskchild;
    private ArrayList<DocumentTask> tasklist;
    private ArrayList<MessageFile> filelist;
    private ArrayList<DocumentTask> queryDocTask;
    private ArrayList<MessageFile> queryFilelist;
    private Dialog dialog;
    private String taskid;
    private String taskname;
    private String userId;
    private EditText query;
    private ImageButton clearSearch;
    private ImageView doc_water;//无数据显示
    private TextView textView;//文件夹名称
    private boolean scroolState = false;//监控listView的状态
    //true为搜索全部文件，false为搜索当前列表	
    private boolean isSearchAllTask = true;
    private AppContext cta;
	/**
	 * Assigned in initviews and used only by hideInput, so hideInput must not run before
	 * initviews.
	 */
	InputMethodManager imm = null;
	UserLog userLog = null;
	/**
	 * Records user actions such as opening a file or focusing the search box.
	 */
	UserLogDao userLogDao;
   //listview的下拉刷新监控
    private PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			 // A refresh reloads page 1 as action 6. It also clears scroolState so that load-more
			 // can fire again afterwards.
			 if(isSearchAllTask){
				 getDatas(1, 6);
				 scroolState = false;
			 }
		}
	};
   //滚动到页底，或者是ListView的高超未超过一屏
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			listview.onScrollStateChanged(view, scrollState);
            if(!isSearchAllTask)
            	return;
			// Nothing is paged until the first page has put at least one folder or file into the
			// lists.
			if (tasklist.size() == 0 && filelist.size() == 0)
				return;
			boolean loadMore = false;
			try {
				// Load-more triggers only when the footer is the last visible row. If
				// getPositionForView throws, for example because the footer is not on screen, no
				// load starts.
				loadMore = view.getPositionForView(footer) == view.getLastVisiblePosition();
			} catch (Exception e) {
				loadMore = false;
			}
			// The tag is the paging state written by handleFooterMore: 1 means more pages, 3 means
			// all loaded, 4 means empty. Only state 1 allows a request.
			int lvDataState = StringUtils.toInt(listview.getTag());
			// scroolState blocks a second load-more request until appendListData, a failed request
			// or a pull-down refresh resets it.
			if (scroolState == false && loadMore && lvDataState == 1) {
				scroolState = true;
				foot_more.setText(R.string.load_ing);
				foot_progress.setVisibility(View.VISIBLE);
				int currentCount = tasklist.size() + filelist.size();
				// The count of loaded rows gives the current page number, and the request asks for
				// the one after it. With 25 rows, (25-1)/25+1 = 1, so page 2 is requested. With 26
				// rows, (26-1)/25+1 = 2, so page 3 is requested.
				int pageIndex = currentCount > 0 ? (currentCount - 1) /25 + 1: currentCount/25 + 1;
				showLoadProgress(true);
				getDatas(pageIndex +1, 7);
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};


    
 
    //listview的item的点击事件
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// List positions are offset by one from the data, so position 0 is ignored. So is any
			// position past the last data row, such as the footer. For example, with 3 folders,
			// position 2 is folder index 1 and position 4 is file index 0.
			if(position > adapter.sublist.size() + adapter.file_list.size() || position <= 0)
			{
				return;
			}
			if(position <= adapter.sublist.size())
             {
            	 DocumentTask dt = adapter.sublist.get(position - 1);
            	 Intent intent = new Intent(activity,DocumentTaskFileActivity.class);
            	 intent.putExtra("taskid", dt.getTaskId());
            	 intent.putExtra("taskname", dt.getTaskName());
            	 startActivity(intent);
            	 	
             }
             else
             {
            	//记录用户行为日志
         		userLog = new UserLog("710057", "点文件自动下载打开", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null,"4");
        		userLogDao.saveUserLog(userLog);
 				// The file index skips the folder rows and the one-row offset.
 				MessageFile messageFile=adapter.file_list.get(position - adapter.sublist.size() - 1);
                new LoadDocumentDataTask(activity, messageFile.getFileId(), messageFile.getFilename(),userId,messageFile.getSizeNum()).execute();

           }
		}
		};
		
    //设置ListView的adapter的值
		private void setListData(ArrayList<DocumentTask> list,ArrayList<MessageFile> fileList) {
		// A new adapter is built on every call. filetype is fixed at 25 here, so file rows show
		// the uploader's name and the "more" button.
		adapter = new DocumentChildAdapter(this,list,fileList,25);
		listview.setAdapter(adapter);
	}
	
		private void appendListData(DocumentTaskSub sub) {
		// The Handler has already extended the lists in place, so the adapter only needs to
		// redraw.
		scroolState = false;
		adapter.notifyDataSetChanged();
	}
    //显示加载的Progress
		private void showLoadProgress(boolean flag) {
		if(flag){
			foot_progress.setVisibility(View.VISIBLE);
		}else {
			foot_progress.setVisibility(View.GONE);
		}
	}
    //取消加载浮动窗
		private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
    //去服务器请求相关数据
		@SuppressLint("SimpleDateFormat")public void getDatas(int pageIndex , int action) {
		if (NetUtils.hasNetwork(this)) {
			// The request is signed with the current day: the timestamp is the yyyyMMdd date in
			// Base64, and the sign is the Base64 of the MD5 of "server" followed by that same date
			// string.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = formatter.format(new Date());
			String formatTimestamp_base64=Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start="server"+ formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try { 
				paramJson.put("timestamp",formatTimestamp_base64);
				paramJson.put("sign",signBase64);
				paramJson.put("service_Type","CFileSearchService");
				paramJson.put("service_Method","cfileList");
				paramJson.put("id", userId);
				paramJson.put("taskId", taskid);
				// pageIndex is sent as startNumber with a fixed page size of 25. This must match
				// the 25 used by handleFooterMore and the scroll listener.
				paramJson.put("startNumber",String.valueOf(pageIndex));
				paramJson.put("pageSize",String.valueOf(25));
				// The result comes back asynchronously to handler, carrying the action in arg1 so
				// the Handler can tell a first load, a refresh and a load-more apart.
				dtaskchild.getData(paramJson,pageIndex,action);
			} catch (Exception e) { }
		} else {
			Toast.makeText(this, "请检查网络连接状况", 1500).show();
			// Without a network, the load-more lock and spinner are reset so that a later scroll
			// can retry.
			scroolState = false;
			showLoadProgress(false);
		}
	}
    
   //从其它界面传递过来的相关信息
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			cta = (AppContext) this.getApplicationContext();
			// This replaces the preferences object held on the application context with the
			// USER_INFORMATION preferences before the user id is read from it.
			cta.sharedPreferences = this.getSharedPreferences("USER_INFORMATION", this.MODE_PRIVATE);
			userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
			taskid = getIntent().getStringExtra("taskid");
			taskname = getIntent().getStringExtra("taskname");
			setContentView(R.layout.document_list);
			userLogDao = cta.getUserLogDao(this);
			activity = this;
			tasklist = new ArrayList<DocumentTask>();
			filelist = new ArrayList<MessageFile>();
			queryFilelist = new ArrayList<MessageFile>();
			queryDocTask = new ArrayList<DocumentTask>();
			// DocumentTaskChild must be created with the handler before the first getDatas call,
			// because getDatas sends through it.
			dtaskchild = new DocumentTaskChild(handler);
			initviews();
			getDatas(1, 5);
		}
   //初始化一些组件
		private void initviews() {
		// textView is assigned in initTopMenu, so initTopMenu must have run before this line.
		textView.setText(taskname);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		doc_water = (ImageView)findViewById(R.id.doc_water);
		dialog = new CustomProgressDialog(this, R.style.custom_dialog_background_style);
		footer = this.getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView)footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar)footer.findViewById(R.id.listview_foot_progress);
		listview = (PullToRefreshNativeListView)this.findViewById(R.id.doc_child_list);
		// The footer must be added before the scroll listener can locate it with
		// getPositionForView.
		listview.addFooterView(footer);
		listview.setOnItemClickListener(clickItem);
		listview.setOnRefreshListener(refreshListener);
		listview.setOnScrollListener(scrollListener);
		//添加取消搜索的事件
		clearSearch = (ImageButton)findViewById(R.id.search_clear);
		query = (EditText)findViewById(R.id.query);
		//搜索框输入内容的事件监听
		query.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				}else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
				//初始化搜索的队列
				queryDocTask.clear();
				queryFilelist.clear();
				if (tasklist != null && !tasklist.isEmpty()) { 
					for (DocumentTask dt : tasklist) {
						if (dt.getTaskName().indexOf(s+"") != -1) {
							queryDocTask.add(dt);
						}
					}
				}
				if (filelist != null && !filelist.isEmpty()) { 
					for (MessageFile mf : filelist) {
						if (mf.getFilename().indexOf(s+"") != -1) {
							queryFilelist.add(mf);
						}
					}
				}
				if(s.length() < 0){
					setListData(tasklist, filelist);
				}
				// The adapter is rebuilt on the filtered copies rather than on tasklist and
				// filelist themselves.
				setListData(queryDocTask, queryFilelist);
			} 
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		//添加清除搜素框的监听事件
		clearSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with empty text, which hides this button
				// and refilters the lists to show everything.
				query.getText().clear();
			}
		});
		//点搜索文件的监听事件
		query.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// This fires both when the box gains focus and when it loses it, so each change of
				// focus is logged.
				userLog = new UserLog("710056", "点搜索文件", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null,"4");
				userLogDao.saveUserLog(userLog);
				
			}
		});
		}

		@Override
		protected void initTopMenu() {
			super.initTopMenu();
			leftTitle.removeAllViews();
			rightTitle.removeAllViews();
			// The title is made focusable because a marquee only scrolls while its view has focus.
			// A repeat limit of -1 makes it scroll indefinitely.
			textView = (TextView) findViewById(R.id.title_maintitle);
			textView.setFocusable(true);
			textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			textView.setMarqueeRepeatLimit(-1);
			textView.setFocusableInTouchMode(true);
			Button left_button = this.addLeftButton();
			left_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The keyboard is hidden before the activity finishes.
					hideInput();
					finish();
				}
			});
	
		}
		
    //增加对应的适配器，这里是主要的列表显示
		class DocumentChildAdapter extends BaseAdapter
		{
			class ViewHolder
			{
				private ImageView doc_item_icon = null;
				private TextView item_name; //文件名
				private TextView item_size;//子标题大小
				private TextView item_file_number;//文件的数量
				private TextView item_creater; //文件创建者
				private TextView item_creater_depart;
				private TextView item_create_time; 
				private LinearLayout item_more_layout;
			}
			private DocumentFileMoreView dfilemore;
			private Activity context = null;
			private LayoutInflater inflater = null;
		    public List<MessageFile> file_list = null;
		    public List<DocumentTask> sublist = null;
	        /**
	         * This holder is shared across every getView call, so it holds whichever row was bound
	         * most recently.
	         */
	        ViewHolder holder = null;
	        private int filetype;
	        public MessageFile clickMf;
	        
	     public MessageFile getClickMf() {
				return clickMf;
			}
			public void setClickMf(MessageFile clickMf) {
				this.clickMf = clickMf;
			}
		public DocumentChildAdapter(Activity context,List<DocumentTask> list,
	            List<MessageFile> filelist ,int filetype){
				this.context = context;
				this.sublist = list;
				this.file_list = filelist;
				this.filetype=filetype;
			}
			@Override
			public int getCount() {
				return sublist.size() + file_list.size();
			}
			@Override
			public Object getItem(int position) {
				return  position < sublist.size() ? sublist.get(position) : file_list.get(position - sublist.size());
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh holder is used only when a new row is inflated. A recycled view gets its
				// stored holder back from its tag.
				holder = new ViewHolder();
				if(convertView == null){
					inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.document_list_item, null);
					holder.doc_item_icon = (ImageView) convertView.findViewById(R.id.doc_item_icon);
					holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
					holder.item_size = (TextView) convertView.findViewById(R.id.item_size);
					holder.item_file_number = (TextView) convertView.findViewById(R.id.item_file_number);
					holder.item_creater = (TextView) convertView.findViewById(R.id.item_creater);
					holder.item_creater_depart = (TextView) convertView.findViewById(R.id.item_creater_depart);
					holder.item_create_time = (TextView) convertView.findViewById(R.id.item_create_time);
					holder.item_more_layout = (LinearLayout) convertView.findViewById(R.id.item_more_layout);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder)convertView.getTag();
				}
				if(position < sublist.size()){
					DocumentTask dt = sublist.get(position);
					int imageRes = R.drawable.folder_icon;
					holder.doc_item_icon.setImageResource(imageRes);
				    holder.item_name.setText(dt.getTaskName());
				    // Folder rows hide the size and the "more" button but show the file count and
				    // the creator's department.
				    holder.item_size.setVisibility(View.GONE);
				    holder.item_file_number.setVisibility(View.VISIBLE);
				    holder.item_creater_depart.setVisibility(View.VISIBLE);
				    holder.item_file_number.setText("文件的数量:" + dt.getFileListCount() + "个");
				    holder.item_creater.setText(dt.getCreateName());
				    holder.item_creater_depart.setText(dt.getCreateDept());
				    holder.item_create_time.setText(userTime(dt.getCreateTime()));
				    holder.item_more_layout.setVisibility(View.GONE);
				}else{
					final MessageFile messageFile=file_list.get(position - sublist.size());
					// filetype 30 shows a fixed administrator label and hides the "more" button.
					// Any other value shows the uploader's name and the button.
					if(filetype == 30){
						holder.item_creater.setText("管理员");
						holder.item_more_layout.setVisibility(View.GONE);
					}else{
						holder.item_creater.setText(messageFile.getUsername());
						holder.item_more_layout.setVisibility(View.VISIBLE);
					}
					holder.item_file_number.setVisibility(View.GONE);
				    holder.item_more_layout.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							hideInput();
                            setClickMf(messageFile);
                            // The popup gets the tapped file and the adapter's full file list, and
                            // appears at the bottom of the window.
                            dfilemore = new DocumentFileMoreView(context,getClickMf(),filetype,31,file_list);
							dfilemore.showAtLocation(holder.item_file_number, Gravity.BOTTOM, 0, 0);
						}
					});
					MessageFile mfmore = file_list.get(position - sublist.size());
					holder.doc_item_icon.setImageResource(gainFileType(mfmore.getFileType()));
					holder.item_name.setText(mfmore.getFilename());
					holder.item_size.setVisibility(View.VISIBLE);
					// sizeNum is treated as kilobytes. Values under 1000 show as K, and larger
					// ones are divided by 1024 to show as M. For example, 512 gives "512.0K" and
					// 2048 gives "2.0M".
					double size = Double.valueOf(mfmore.getSizeNum());
					if(size<1000){
						holder.item_size.setText(updateNumber(size)+"K");
					}else{
						holder.item_size.setText(updateNumber(size/1024)+"M");
					}
					holder.item_file_number.setVisibility(View.GONE);
					holder.item_creater.setText(mfmore.getUsername());
					holder.item_creater_depart.setVisibility(View.GONE);
					holder.item_create_time.setText(userTime(mfmore.getCreateTime()));
				}
				return convertView;
			}
			private String updateNumber(double size) {
				// The pattern "0.0" always gives exactly one decimal place.
				DecimalFormat dt = new DecimalFormat("0.0");
				return dt.format(size) ;
			}
			/**
			 * Extensions are compared exactly, including the dot and case. Any unlisted value,
			 * such as ".docx" or ".JPG", gets the default icon.
			 */
			private int gainFileType(String filetype){
				int fileImage = R.drawable.default_icon;
				if(filetype.equals(".doc")){
					fileImage = R.drawable.word;
				}else if(filetype.equals(".xls") || filetype.equals(".xlsx")){
					fileImage = R.drawable.xls;
				}else if(filetype.equals(".ppt") || filetype.equals(".pptx")){
					fileImage = R.drawable.ppt;
				}else if(filetype.equals(".txt")){
					fileImage = R.drawable.txt;
				}else if(filetype.equals(".pdf")){
					fileImage = R.drawable.pdf;
				}else if(filetype.equals(".png") || filetype.equals(".jpg")){
					fileImage = R.drawable.png;
				}
				return fileImage;
			}
			public String userTime(String create){
				// Keeps the first 16 characters, so a value shaped like yyyy-MM-dd HH:mm:ss
				// becomes yyyy-MM-dd HH:mm. Input shorter than 16 characters makes substring
				// throw.
				return create.substring(0,16);
			}
	    }
	    
	    
	  /**
		 * 消息处理
		 */
		private Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				// what 0 and 1 end loading: they hide the spinner, release the load-more lock,
				// mark the footer as full and finish the refresh. what 2 carries a result, with
				// the action in arg1.
				switch (msg.what) {
				case 0:
				case 1:
					showLoadProgress(false);
					scroolState = false;
					foot_more.setText(R.string.load_full);
					
					listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					dismissDialog();
					break;
				case 2:
					doc_water.setVisibility(View.INVISIBLE);
					switch (msg.arg1) {
					case 5:// 首次加载
					case 6:// 下拉刷新事件
						if(msg.obj instanceof DocumentTaskChild){
							if(query != null){
								// The search text is cleared first, so its watcher runs against
								// the old lists before they are cleared and rebuilt below.
								query.setText("");
							}
							clearListDatas();
							DocumentTaskChild dtaskchild = (DocumentTaskChild)msg.obj;
	 						List<DocumentTaskSub> doclist = dtaskchild.getRecords();
 							if(doclist != null && !doclist.isEmpty()){
 								// Only the first record is used. Its subfolders and files are
 								// appended to the live lists.
 								DocumentTaskSub ds = doclist.get(0);
 								tasklist.addAll(ds.getSubfileList());
 								filelist.addAll(ds.getFileList());
 								setListData(tasklist, filelist);
 								handleFooterMore(ds,msg.arg1);
							}else{
								// An empty response still rebinds the adapter so that the cleared
								// lists show as empty.
								setListData(tasklist, filelist);
								if (msg.arg1 == 6) {
									listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
								}
							}
						}
						dismissDialog();
						break;
					case 7:// 加载更多
						if(msg.obj instanceof DocumentTaskChild){
							DocumentTaskChild dtaskchild = (DocumentTaskChild)msg.obj;
	 						List<DocumentTaskSub> doclist = dtaskchild.getRecords();
 							if(doclist != null && !doclist.isEmpty()){
 								DocumentTaskSub ds = doclist.get(0);
 								tasklist.addAll(ds.getSubfileList());
 								filelist.addAll(ds.getFileList());
 								// Load-more keeps the current adapter and only notifies it, unlike
 								// a first load or refresh, which rebuild it.
 								appendListData(ds);
 								handleFooterMore(ds,msg.arg1);
							}
						}
						dismissDialog();
						break;
					default:
						dismissDialog();
						break;
					}
					break;
				default:
					dismissDialog();
					break;
				}
			}
			
			// Sets the footer text and the list's paging tag from the response's counts. The
			// footer shows load-more only when the response held exactly one full page.
			private void handleFooterMore(DocumentTaskSub docsub,int type) {
				
				int getCount = -1;
				try {
					// The page size is the folder count plus the file count of this response. For
					// example, 10 + 15 = 25 means more pages may follow, while 10 + 3 = 13 means
					// all items are loaded. If parsing fails, the value stays -1, which is below
					// 25 and counts as full.
					getCount = Integer.parseInt(docsub.getSubfileListCount()) + Integer.parseInt(docsub.getFileListCount());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if(filelist.size() >= 0 ){
					// A count above 25 matches neither branch and leaves the previous tag and text
					// in place.
					if (getCount < 25) {
						listview.setTag(3);
						adapter.notifyDataSetChanged();
						foot_more.setText(R.string.load_full);
					}else if (getCount == 25) {
						listview.setTag(1);
						adapter.notifyDataSetChanged();
						foot_more.setText(R.string.load_more);
					}
				}else{
					if (getCount == -1) {
						listview.setTag(1);
						foot_more.setText(R.string.load_error);
					}
				}
				// An empty adapter overrides the earlier state with tag 4, so scrolling never
				// requests another page.
				if (adapter.getCount() == 0) {
					listview.setTag(4);
					foot_more.setText(R.string.load_empty);
				}
				
				foot_progress.setVisibility(View.GONE);
				showLoadProgress(false);
				// After a refresh, the header is closed and the list scrolls back to its first
				// row.
				if (type == 6) {
					listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					listview.setSelection(0);
				}
			}
			private void clearListDatas() {
				tasklist.clear();
				filelist.clear();
			}
		};
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// The activity reference is dropped when the activity is destroyed.
			activity = null;
		}
		
		/*
		 * 隐藏软件盘
		 */
		 public void hideInput(){
			 // This relies on imm and query, which are set in initviews.
			 imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
		}
}
