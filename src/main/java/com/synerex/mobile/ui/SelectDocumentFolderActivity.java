/*
 * Lists the subfolders and files of one document folder so the user can pick files, then returns
 * the picks to the calling screen. getDatas builds a signed "folderList" request that
 * DocumentFolderList runs. DocumentFolderList reports back through the handler, which fills
 * folderlist and filelist and rebuilds or extends the adapter. The list view's tag holds the
 * paging state, which the scroll listener reads to decide whether to fetch the next page of 25.
 * Item clicks toggle selection in selectMessageFiles and selectfileNumber, which the "完成" button
 * puts into the result intent.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.synerex.mobile.entity.DocumentFolder;
import com.synerex.mobile.entity.DocumentFolderList;
import com.synerex.mobile.entity.DocumentSubFolder;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CustomProgressDialog;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.FolderComparator;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.TaskFileComparator;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ConfirmDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 文档子目录列表
 */
@SuppressLint("HandlerLeak")
public class SelectDocumentFolderActivity extends WrapActivity {

	/**
	 * Static reference to the running instance, set in onCreate and cleared in onDestroy.
	 */
	static Activity activity;
	private Dialog dialog;
	public String fileFolderId;
	private String foldername;
	private TextView textView;
	public SelectDocumentFolderAdapter adapter;
	// 加载状态
	private boolean scroolState=false;
	private View footer;
	private PullToRefreshNativeListView listview;
	private ProgressBar foot_progress;
	private ImageView doc_water;
	private TextView foot_more;
	InputMethodManager imm=null;
	private EditText query; // 关键词查询
	private ImageButton clearSearch; // 清除查询条件
	/**
	 * Loader that runs requests built by getDatas and posts the results to handler.
	 */
	private DocumentFolderList docfolder;
	private AppContext cta;
	private String userId;
	private List<MessageFile> selectMessageFiles;
	private ArrayList<DocumentFolder> folderlist;
	private ArrayList<MessageFile> filelist;
	private boolean isSearchAllTask=true;
	/**
	 * Count of selected files, starting from the number the caller passed, so the cap of 9 covers
	 * earlier selections too.
	 */
	private int selectfileNumber;
	/**
	 * When this equals "no", the 9-file cap in the click handler is skipped.
	 */
	private String limit;
	/**
	 * Result list sent back by the "完成" button; the current selections are added to it just before
	 * returning.
	 */
	private List<MessageFile> messageFiles;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// what 0 and 1 end the loading state and show "load full"; what 2 carries a result,
			// with arg1 naming the action that requested it.
			switch (msg.what) {
			case 0:
			case 1:
				showLoadProgress(false);
				foot_more.setText(R.string.load_full);
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)+ new Date().toLocaleString());
				break;
			case 2:
				doc_water.setVisibility(View.INVISIBLE);
				// Every inner case returns, so case 2 never falls through to the outer default.
				switch (msg.arg1) {
				case 5:
				// 5 is the first load and 6 is pull-to-refresh; both replace the current lists
				// rather than append to them.
				case 6:// 首次加载、下拉刷新
					if (msg.obj instanceof DocumentFolderList) {
						clearListDatas();
						DocumentFolderList dpp = (DocumentFolderList) msg.obj;
						List<DocumentSubFolder> df = dpp.getRecords();
						if(df != null && !df.isEmpty()){
							DocumentSubFolder ds = df.get(0);
							folderlist.addAll(ds.getFileFolderList());
							filelist.addAll(ds.getFileList());
							setListData(folderlist, filelist);
							handleFooterMore(ds,msg.arg1);
						}else if(msg.arg1==6){
							setListData(folderlist, filelist);
							listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)+ new Date().toLocaleString());
						}
					}
					dismissDialog();
					return;
				// Load more appends to the current lists and keeps the adapter instance.
				case 7:// 加载更多
					if(msg.obj instanceof DocumentFolderList){
						DocumentFolderList dpp = (DocumentFolderList)msg.obj;
						List<DocumentSubFolder> docfol = dpp.getRecords();
						if(docfol != null && !docfol.isEmpty()){
							DocumentSubFolder df = docfol.get(0);
							appendListData(df);
							handleFooterMore(df,msg.arg1);
						}
					}
					dismissDialog();
					return;
				default:
					dismissDialog();
					return;
				}
			default:
				break;
			}
			dismissDialog();
		};

		private void clearListDatas() {
			folderlist.clear();
			filelist.clear();
		}

		// Sets the list tag from the page size the server reports: tag 1 means more can load, 3
		// means everything is loaded, 4 means empty. For example, "10" folders plus "15" files
		// gives 25, a full page, so the tag becomes 1. "10" plus "5" gives 15, so the tag becomes
		// 3.
		private void handleFooterMore(DocumentSubFolder docsub,int action) {
			int getCount = -1;
			try {
				getCount = Integer.parseInt(docsub.getFileFolderListCount())+
						Integer.parseInt(docsub.getFileListCount());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (getCount >= 0) {
				if (getCount< 25) {
					listview.setTag(3);
					adapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_full);
				} else if (getCount== 25) {
					listview.setTag(1);
					adapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_more);
				}
			} else if (getCount== -1) {
				listview.setTag(1);
				foot_more.setText(R.string.load_error);
			}
			// An empty adapter overrides the earlier choice with tag 4.
			if (adapter.getCount() == 0) {
				listview.setTag(4);
				foot_more.setText(R.string.load_empty);
			}
			foot_progress.setVisibility(View.GONE);
			showLoadProgress(false);
			// Only a pull-to-refresh closes the pull header and jumps back to the top.
			if(action==6){
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)+ new Date().toLocaleString());
				listview.setSelection(0);// 切换刷新时返回顶部
			}
		
		}
	};
	/**
	 * 下拉刷新监听
	 */
	private PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
		public void onRefresh() {
			// Refresh and paging are handled only while isSearchAllTask is true.
			if(isSearchAllTask){
				getDatas(1, 6);
				// Clears the in-flight flag so a later scroll can page again after the refresh.
				scroolState=false;
			}
		}
	};

	/**
	 * 滚动条滑动监听
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(isSearchAllTask){
				listview.onScrollStateChanged(view, scrollState);
				// Paging is skipped when nothing has loaded yet.
				if (folderlist.size() == 0 && filelist.size() == 0)
					return;
				// 根据listview滑动的位置判断是否要自动加载更多
				boolean scrollEnd = false;
				try {
					// Throws if the footer is not attached, which is treated as not at the end.
					if (view.getPositionForView(footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(listview.getTag());
				// scroolState blocks a second request until appendListData clears it, and tag 1
				// means a further page exists.
				if (!scroolState && scrollEnd && lvDataState == 1) {
					scroolState=true;
					foot_more.setText(R.string.load_ing);
					foot_progress.setVisibility(View.VISIBLE);
					int allComment = folderlist.size() + filelist.size();
					// Pages are derived from the loaded row count. For example, 30 rows give
					// (29/25+1)=2, so page 3 is requested. 25 rows give 1, so page 2 is requested.
					// 0 rows give 1.
					int currentPage = allComment > 0 ? ((allComment - 1) / 25 + 1)
							: allComment / 25 + 1; 
					// 显示进度条
					showLoadProgress(true);
					getDatas(currentPage + 1, 7);
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			listview.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Position 0 and positions past the last data row, such as the footer, are ignored.
			// Folder rows occupy positions 1 through folderlist.size(), and clicking them does
			// nothing here.
			if (position > (adapter.folderlist.size() + adapter.filelist.size())|| position <= 0)
				return;
			if (position > adapter.folderlist.size()) {
				// File index is the position minus the folder rows minus the leading row. For
				// example, with 3 folders, position 5 maps to file index 1.
				MessageFile df = adapter.filelist.get(position - adapter.folderlist.size()- 1);
				if(df.isSelectFile()){
					df.setSelectFile(false);
					selectMessageFiles.remove(df);
					selectfileNumber=selectfileNumber-1;
				}else{
					if(!TextUtils.isEmpty(limit)&&limit.equals("no")){
						df.setSelectFile(true);
						selectMessageFiles.add(df);
						selectfileNumber=selectfileNumber+1;
					}else{
						// Refuses a tenth selection and shows a notice instead; the running count
						// includes files the caller had already chosen.
						if(selectfileNumber>=9){
							ConfirmDialog dialog = new ConfirmDialog(
									SelectDocumentFolderActivity.this, "提示", "文件关联个数超过9个",
									"确定", null);
							dialog.show();
							dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
								@Override
								public void doConfirm() {
									dialog.dismiss();
								}
								@Override
								public void doCancel() {
									dialog.cancel();
								}
							});
							return;
						}else{
							df.setSelectFile(true);
							selectMessageFiles.add(df);
							selectfileNumber=selectfileNumber+1;
						}
					}
				}
				// Redraws only after a file toggle, so the row shows its new selected state.
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Sorts both lists, then rebuilds the adapter from them. Each createTime must have at least 7
	 * characters, or substring(5, 7) throws.
	 */
	private void setListData(ArrayList<DocumentFolder> folder,
			ArrayList<MessageFile> file) {
		String[] subArrs = new String[folder.size()];
		Collections.sort(folder, new FolderComparator());
		for (int i = 0; i < subArrs.length; i++) {
			DocumentFolder dtasks = folder.get(i);
			String createtime = dtasks.getCreateTime();
			createtime = createtime.substring(5, 7);
			subArrs[i] = createtime;
		}
		
		String[] fileArrs = new String[file.size()];
		Collections.sort(file, new TaskFileComparator());
		for (int i = 0; i < fileArrs.length; i++) {
			MessageFile dfile = file.get(i);
			String createtime = dfile.getCreateTime();
			createtime = createtime.substring(5, 7);
			fileArrs[i] = createtime;
		}
		if(selectMessageFiles!=null){
			for (int i = 0; i < file.size(); i++) {
				MessageFile messageFile = file.get(i);
				for (int j = 0; j < selectMessageFiles.size(); j++) {
					MessageFile mf=selectMessageFiles.get(j);
					// A loaded file counts as already selected when both its fileId and its
					// filename match. The loaded instance then replaces the stored one, so
					// remove(df) in the click handler finds the same object that the list shows.
					if(messageFile.getFileId().equals(mf.getFileId())&&messageFile.getFilename().equals(mf.getFilename())){
						messageFile.setSelectFile(true);
						selectMessageFiles.set(j, messageFile);
					}
				}
			}
		}
		adapter = new SelectDocumentFolderAdapter(this, folder,file);
		listview.setAdapter(adapter);
	}

	/**
	 * Merges a new page into the existing lists and re-sorts the whole of each list, so new rows
	 * may land between older ones. It then reassigns the adapter's lists, re-initialises it and
	 * clears scroolState so the next page can be requested.
	 */
	private void appendListData(DocumentSubFolder ds) {
		folderlist.addAll(ds.getFileFolderList());
		filelist.addAll(ds.getFileList());
		String[] subArrs = new String[folderlist.size()];
		Collections.sort(folderlist, new FolderComparator());
		for (int i = 0; i < subArrs.length; i++) {
			DocumentFolder dtasks = folderlist.get( i);
			String createtime = dtasks.getCreateTime();
			createtime = createtime.substring(5, 7);
			subArrs[i] = createtime;
		}
		String[] fileArrs = new String[filelist.size()];
		Collections.sort(filelist, new TaskFileComparator());
		for (int i = 0; i < fileArrs.length; i++) {
			MessageFile dfile = filelist.get(i);
			String createtime = dfile.getCreateTime();
			createtime = createtime.substring(5, 7);
			fileArrs[i] = createtime;
		}
		adapter.folderlist = folderlist;
		adapter.filelist = filelist;
		scroolState = false;
		adapter.init();
		adapter.notifyDataSetChanged();
	}

	private void showLoadProgress(boolean b) {
		if (b) {
			foot_progress.setVisibility(View.VISIBLE);
		} else {
			foot_progress.setVisibility(View.GONE);
		}

	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

	}

	@SuppressLint("SimpleDateFormat")
	public void getDatas(int pageIndex, int action) {
		if (NetUtils.hasNetwork(this)) {
			// Both the timestamp and the sign depend on the current date as yyyyMMdd. The sign is
			// the Base64 of the MD5 of "server" followed by that date.
			SimpleDateFormat s1=new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s1.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start= "server"+formatTimestamp;
			
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());							        
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);// 时间戳
				paramJson.put("sign", signBase64);// 效验值
				paramJson.put("service_Type", "CFileSearchService");// 服务类型
				paramJson.put("service_Method", "folderList");// 服务方法
				paramJson.put("id", userId);// 用户号码
				paramJson.put("fileFolderId", fileFolderId);// 目录Id
				paramJson.put("startNumber", String.valueOf(pageIndex));// 开始条数
				paramJson.put("pageSize", String.valueOf(25));// 每页显示条数
			} catch (Exception e) {
			}
			// A failure while filling the JSON is swallowed, so the request is still sent with
			// whatever fields were set.
			docfolder.getData(paramJson, pageIndex, action);
		} else {
			// With no network nothing is requested, so the list keeps its current state.
			Toast.makeText(this, "请检查网络连接状况", 1500).show();
		}
	}  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta=(AppContext)getApplicationContext();
		cta.sharedPreferences = this.getSharedPreferences(
				"USER_INFORMATION", Context.MODE_PRIVATE);
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		
		setContentView(R.layout.document_list);
		activity = SelectDocumentFolderActivity.this;

		Intent intent = getIntent();
		if (intent != null) {
			foldername = (String) intent.getSerializableExtra("foldername");
			fileFolderId = (String) intent.getSerializableExtra("folderid");
			// The caller must pass selectfileNumber as a numeric string, or parseInt throws.
			selectfileNumber=Integer.parseInt(intent.getStringExtra("selectfileNumber"));
			selectMessageFiles=(List<MessageFile>) intent.getSerializableExtra("messageFiles");
			limit=intent.getStringExtra("LIMIT");
		}
		
		// The lists and the loader must exist before initviews and before the first getDatas,
		// because the handler and the listeners use them.
		folderlist = new ArrayList<DocumentFolder>();
		filelist = new ArrayList<MessageFile>();
		docfolder = new DocumentFolderList(handler);
		initviews();
		// Starts the first page with action 5.
		getDatas(1, 5);
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideInput() {
		imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
	}
	
	private void initviews() {
		// Defaults the selection lists to empty so that later adds and loops need no null checks.
		if(messageFiles==null){
			messageFiles=new ArrayList<MessageFile>();
		}
		if(selectMessageFiles==null){
			selectMessageFiles=new ArrayList<MessageFile>();
		}
		imm = (InputMethodManager)SelectDocumentFolderActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		doc_water = (ImageView) findViewById(R.id.doc_water);
		// textView is assigned in initTopMenu, so that method must have run before this line.
		textView.setText(foldername);
		dialog = new CustomProgressDialog(this,
				R.style.custom_dialog_background_style);  
		footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);

		listview = (PullToRefreshNativeListView) findViewById(R.id.doc_child_list); 
		listview.addFooterView(footer);// 添加底部视图 必须在setAdapter前
		listview.setOnItemClickListener(clickItem);  
		listview.setOnRefreshListener(refreshListener);
		listview.setOnScrollListener(scrollListener);
		
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		query = (EditText) findViewById(R.id.query);
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}

				// Filtering works on the adapter's data; before the first load there is no adapter
				// and typing only toggles the clear button.
				if (adapter != null) {
					adapter.filterFolderData(s.toString());
					adapter.filterFileData(s.toString());
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged, which hides the clear button and removes
				// the filter.
				query.getText().clear();
			}
		});
		
	}

	protected void initTopMenu() {
		super.initTopMenu();
		
		// Removes the inherited title buttons before adding the back button and the "完成" label.
		leftTitle.removeAllViews(); 
		rightTitle.removeAllViews(); 
		
		textView = (TextView) findViewById(R.id.title_maintitle);
		
		// 返回按钮
		Button left_button = addLeftButton();
		left_button.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				hideInput();
				finish();
			}
		});

		rightTitle = addRight();

		rightTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectMessageFiles!=null){
					// Puts the current selections into the result list. The same intent, now with
					// messageFiles and selectfileNumber added, is returned with RESULT_OK.
					messageFiles.addAll(selectMessageFiles);
				}
				Intent intent = getIntent();
		        Bundle bundle=new Bundle();
		        bundle.putSerializable("messageFiles", (Serializable)messageFiles);
		        bundle.putString("selectfileNumber", String.valueOf(selectfileNumber));
		        intent.putExtras(bundle);
				SelectDocumentFolderActivity.this.setResult(RESULT_OK, intent);
				SelectDocumentFolderActivity.this.finish();
			}
		});
	}
	/**
	 * Adds the "完成" label to rightTitle and returns that same container, so the click listener
	 * covers the whole right area.
	 */
	private LinearLayout addRight() {
		TextView rightBtn = new TextView(this);
		rightBtn.setText("完成");
		rightBtn.setTextColor(getResources().getColor(R.color.white));
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);//设置text右靠
		return rightTitle;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it does not outlive the activity.
		activity=null;
	}
}
