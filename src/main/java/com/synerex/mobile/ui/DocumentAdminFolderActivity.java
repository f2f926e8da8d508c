/*
 * Shows the folders and documents inside one document folder, whose id and name arrive in the
 * launching Intent, as a paged, pull-to-refresh list with a local name filter. getDatas builds a
 * signed JSON request and hands it to a DocumentFolderList, whose replies come back through the
 * handler. The handler either replaces folderlist and filelist (first load or refresh) or appends
 * a page to them. The list's tag records whether more pages exist, and the scroll listener reads
 * it together with scroolState to request the next page once. Tapping a folder opens it in
 * DocumentAdminFileActivty, while tapping a document starts LoadDocumentDataTask.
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
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.synerex.mobile.util.FolderComparator;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.TaskFileComparator;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 文档管理层次文件夹界面
 */
public class DocumentAdminFolderActivity extends WrapActivity{
	private Activity activity;
	private ProgressBar foot_progress;
	private TextView foot_more;//列表底部加载提示
	private View footer;
	private PullToRefreshNativeListView listview;
	private ArrayList<DocumentFolder> folderlist;//文件夹
	private ArrayList<MessageFile> filelist;//文档
	private TextView textView;//标题
	private Dialog dialog;
	private DocumentFolderAdapter adapter;
	private AppContext cta;
	private String userId;
	private ImageView doc_water;//加载时出现,提示无数据
	/**
	 * True while a next-page request is outstanding; it is cleared by handler replies, by
	 * appendListData, and by getDatas when there is no network.
	 */
	private boolean scroolState=false;
	private DocumentFolderList docfolder;
	private String foldername;//被点击文件夹的名字
	private String fileFolderId;
	/**
	 * Filtered subsets of folderlist and filelist, rebuilt on every keystroke in the search box.
	 */
	private ArrayList<DocumentFolder> queryFolderlist;
	private ArrayList<MessageFile> queryFilelist;
	private EditText query;
	private ImageButton clearSearch;
	/**
	 * Gates both pull-to-refresh and paging; it starts true.
	 */
	private boolean isSearchAllTask = true;
	InputMethodManager imm = null;
			
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 0 and 1 end any loading state without touching the lists: the footer shows
			// load_full, paging is unblocked and the refresh header is closed.
			case 0:
			case 1:
				showLoadProgress(false);//ListView图标状态显示
				foot_more.setText(R.string.load_full);
				scroolState=false;
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)+ new java.util.Date().toLocaleString());
				dismissDialog();
				break;
			case 2:
				doc_water.setVisibility(View.INVISIBLE);
				// arg1 matches the action passed to getDatas: 5 first load or reload, 6
				// pull-to-refresh, 7 next page.
				switch (msg.arg1) {
				case 5:
				case 6:
					if(msg.obj instanceof DocumentFolderList){
						// setText("") fires the text watcher, which builds an adapter from the old
						// lists; the lists are cleared afterwards and setListData below replaces
						// that adapter.
						if(query!=null){
							query.setText("");
						}
						clearListDatas();
						DocumentFolderList dpp=(DocumentFolderList) msg.obj;
						List<DocumentSubFolder> df=dpp.getRecords();
						// Only the first record is read; with no records, the emptied lists are
						// still installed so the list shows nothing.
						if(df!=null&&!df.isEmpty()){
							DocumentSubFolder ds=df.get(0);
							folderlist.addAll(ds.getFileFolderList());
							filelist.addAll(ds.getFileList());
							//更新列表的数据信息
							setListData(folderlist, filelist);
							handleFooterMore(ds, msg.arg1);
						}else{
							setListData(folderlist, filelist);
						}
					}
					dismissDialog();
					break;
				case 7:
					// Paging is unblocked and the footer reset before the new page is merged.
					scroolState=false;
					showLoadProgress(false);
					foot_more.setText(R.string.load_more);
					if(msg.obj instanceof DocumentFolderList){
						DocumentFolderList dpp=(DocumentFolderList) msg.obj;
						List<DocumentSubFolder> docfol=dpp.getRecords();
						if(docfol!=null&&!docfol.isEmpty()){
							DocumentSubFolder df=docfol.get(0);
							// appendListData 自己追加新一页的数据
							appendListData(df);
							handleFooterMore(df, msg.arg1);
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
		private void clearListDatas(){
			folderlist.clear();
			filelist.clear();
		}
		/**
		 * 处理列表底部更多加载
		 * @param action 
		 */
		private void handleFooterMore(DocumentSubFolder docsub ,int action) {
			// Stays -1 if either count string fails to parse.
			int getCount = -1;
			try{
				int folderSize=Integer.parseInt(docsub.getFileFolderListCount());
				int fileSize=Integer.parseInt(docsub.getFileListCount());
				getCount=folderSize+fileSize;
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			if (filelist.size()>=0) {// 显示(加载更多)
				// The page size is 25, so fewer than 25 items means the last page and tag 3 stops
				// paging; exactly 25 sets tag 1 so the scroll listener may fetch more. Example: 20
				// folders plus 5 files gives 25, tag 1. A count above 25 leaves the tag unchanged.
				if (getCount<25) {
					listview.setTag(3);
					adapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_full);	
				} else if (getCount==25) {
					listview.setTag(1);
					adapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_more);	
				}
			} else if (getCount==-1) {// 数据错误
				listview.setTag(1);
				foot_more.setText(R.string.load_error);
			}
			//列表无数据
			if(adapter.getCount()==0){
				listview.setTag(4);
				foot_more.setText(R.string.load_empty);
			}
			foot_progress.setVisibility(View.GONE);
			showLoadProgress(false);//ListView图标状态显示
			// Only a pull-to-refresh reply closes the header and jumps back to the top row.
			if(action==6){
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)+ new java.util.Date().toLocaleString());
				listview.setSelection(0);
			}
		}
	};
	/**下拉刷新*/
	private PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
		public void onRefresh() {
			if (isSearchAllTask) {
				getDatas(1, 6);
				scroolState=false;
			}
		}
	};
	/**滚屏监听事件（加载更多）*/
	private AbsListView.OnScrollListener scrollListener=new AbsListView.OnScrollListener() {
		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isSearchAllTask) {
				listview.onScrollStateChanged(view, scrollState);
				// With nothing loaded there is nothing to page after.
				if (folderlist.size()==0&&filelist.size()==0) {
					return;
				}
				boolean scrollEnd = false;
				try {
					// The end is reached when the footer is the last visible row; any exception
					// counts as not at the end.
					if (view.getPositionForView(footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch(Exception e) {
					scrollEnd = false;
				}
				int lvDataState = StringUtils.toInt(listview.getTag());
				// scroolState blocks a second request until its reply or failure resets it. Without it
				// every scroll-idle event at the bottom would fetch the same page again.
				if (scroolState==false && scrollEnd && lvDataState == 1) {
					scroolState=true;
					foot_more.setText(R.string.load_ing);
					foot_progress.setVisibility(View.VISIBLE);
					int getCount=folderlist.size()+filelist.size();
					int pageIndex;
					// Example: 25 loaded items give (24/25)+1 = 1, so page 2 is requested; 50
					// items give (49/25)+1 = 2, so page 3 is requested.
					if(getCount>0){
						pageIndex =((getCount -1)/25)+1;
					}else{
						pageIndex =(getCount/25)+1;
					}
					showLoadProgress(true);//ListView图标状态显示
					getDatas(pageIndex+1, 7);
				}
			}
		}
		
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}; 
	/**item的点击事件，进入文件列表界面*/
	private AdapterView.OnItemClickListener clickItem=new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions are shifted by one, so position 1 is the first folder, and documents
			// follow the folders. Example: with 3 folders, position 4 maps to filelist index 0.
			// Position 0 and positions past both lists are ignored.
			if ( position <= (adapter.folderlist.size()+adapter.filelist.size()) && position>0) {
				if(position <= adapter.folderlist.size()){//文件夹
					DocumentFolder df=adapter.folderlist.get(position-1);
					Intent intent=new Intent(activity,DocumentAdminFileActivty.class);
					intent.putExtra("folderid", df.getFileFolderId());
					intent.putExtra("foldername", df.getFileFolderName());
					startActivity(intent);
				}else{//文档
					MessageFile df=adapter.filelist.get(position-adapter.folderlist.size()-1);
					new LoadDocumentDataTask(activity, df.getFileId(), df.getFilename(), userId, df.getSizeNum()).execute();
				}
			}
		}
	};
	/**
	 * 填充文件夹和文档列表数据
	 */
	private void setListData(ArrayList<DocumentFolder> dff,ArrayList<MessageFile> df){
		
		// Sorts the passed lists in place, then keeps characters 5 and 6 of each create time in
		// arrays that parallel the sorted order; a create time shorter than 7 characters throws.
		String[] subArrs = new String[dff.size()];
		Collections.sort(dff, new FolderComparator());
		for (int i=0;i<subArrs.length;i++) {
			DocumentFolder dtasks = dff.get(i);
			String createtime = dtasks.getCreateTime();
			createtime=createtime.substring(5, 7);
			subArrs[i] = createtime;
		}
		
		String[] fileArrs = new String[df.size()];
		Collections.sort(df, new TaskFileComparator());
		for (int i = 0; i < fileArrs.length; i++) {
			MessageFile dfile = df.get(i);
			String createtime = dfile.getCreateTime();
			createtime = createtime.substring(5, 7);
			fileArrs[i] = createtime;
		}
		// A new adapter is installed on every call, which resets the list's scroll position;
		// appendListData updates the existing one instead.
		adapter = new DocumentFolderAdapter(this,dff,df,subArrs,fileArrs,
				29,30,
				31);
		listview.setAdapter(adapter);
	}
	/**
	 * Requires that setListData has already created the adapter. The merged lists are re-sorted as
	 * a whole, so rows from the new page are placed by the comparators rather than at the end.
	 */
	private void appendListData(DocumentSubFolder ds){
		folderlist.addAll(ds.getFileFolderList());
		filelist.addAll(ds.getFileList());
		String[] subArrs = new String[folderlist.size()];
		Collections.sort(folderlist, new FolderComparator());
		for (int i=0;i<subArrs.length;i++) {
			DocumentFolder dtasks = folderlist.get(i);
			String createtime = dtasks.getCreateTime();
			createtime=createtime.substring(5, 7);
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
		adapter.subArrs=subArrs;
		adapter.fileArrs=fileArrs;
		adapter.folderlist=folderlist;
		adapter.filelist=filelist;
		scroolState=false;
		// Called after the fields are replaced so that it works on the merged lists.
		adapter.init();
		adapter.notifyDataSetChanged();
	}
	/**
	 * ListView图标状态响应
	 * @param b 状态（true为加载进度条显示，false为加载进度条隐藏）
	 */
	private void showLoadProgress(boolean b) {
		if (b==true) {
			foot_progress.setVisibility(View.VISIBLE);
		} else {
			foot_progress.setVisibility(View.GONE);
		}
	}
	private void dismissDialog(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
	/**
	 * 获取文件夹文档接口
	 * @param pageIndex 	页码
	 * @param action 	填充不同UI的数据
	 */
	@SuppressLint("SimpleDateFormat")
	public void getDatas(int pageIndex,int action) {
		if (NetUtils.hasNetwork(this)) {
			// The timestamp is today's date as yyyyMMdd, Base64-encoded. The sign is Util.md5 of a
			// fixed prefix plus the same date, also Base64-encoded, so both depend on the device's
			// date.
			SimpleDateFormat s=new SimpleDateFormat("yyyyMMdd");
	        String formatTimestamp=s.format(new Date());
	        String formatTimestamp_base64=Base64Utils.encode(formatTimestamp.getBytes());
	        String sign_start = "SIGN_KEY_PLACEHOLDER"+ formatTimestamp;
	        String signMd5=Util.md5(sign_start);
	        String signBase64=Base64Utils.encode(signMd5.getBytes());
	        JSONObject paramJson = new JSONObject();
	        try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CFileSearchService");
				paramJson.put("service_Method", "folderList");
				paramJson.put("id", userId);
				paramJson.put("fileFolderId", fileFolderId);
				// startNumber carries the page index itself, not an item offset; the page size of
				// 25 matches the limit checked in handleFooterMore.
				int startNum=pageIndex;
				paramJson.put("startNumber", String.valueOf(startNum));
				paramJson.put("pageSize", String.valueOf(25));
			} catch (Exception e) {
			}
	        docfolder.getData(paramJson, pageIndex, action);
		} else {
			Toast.makeText(this, "请检查网络连接状况", 1500).show();
			// When offline during paging, the flag is reset so that a later scroll can retry;
			// other actions only show the toast.
			if(action==7){
				scroolState=false;
				showLoadProgress(false);
				foot_more.setText(R.string.load_more);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta=(AppContext) getApplicationContext();
		cta.sharedPreferences=getSharedPreferences("USER_INFORMATION", MODE_PRIVATE);
		// userId is "" when no login id is stored.
		userId=cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		setContentView(R.layout.document_list);
		activity=this;
		folderlist=new ArrayList<DocumentFolder>();
		filelist=new ArrayList<MessageFile>();
		queryFolderlist = new ArrayList<DocumentFolder>();
		queryFilelist = new ArrayList<MessageFile>();
		// Replies are delivered through the handler, which was created on the main thread with
		// this activity.
		docfolder = new DocumentFolderList(handler);
		initviews();
		// The first load uses action 5, which replaces the lists.
		getDatas(1,5);
	}
	/**
	 * 布局的初始化
	 */
	private void initviews() {
		doc_water = (ImageView) findViewById(R.id.doc_water);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		foldername = (String) getIntent().getSerializableExtra("foldername");
		fileFolderId=(String) getIntent().getSerializableExtra("folderid");
		textView.setText(foldername);
		dialog=new CustomProgressDialog(this, R.style.custom_dialog_background_style);
		footer=getLayoutInflater().inflate(R.layout.listview_footer, null);
    	foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
    	foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
    	listview=(PullToRefreshNativeListView) findViewById(R.id.doc_child_list);
    	// The footer is added before any adapter is set, which older ListView versions require.
    	listview.addFooterView(footer);
    	listview.setOnItemClickListener(clickItem);
    	listview.setOnRefreshListener(refreshListener);
    	listview.setOnScrollListener(scrollListener);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		query = (EditText) findViewById(R.id.query);
		query.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
				// Case-sensitive substring match over the pages already loaded; empty text matches
				// every item because indexOf("") returns 0.
				queryFolderlist.clear();
				queryFilelist.clear();
				if (folderlist!=null&&!folderlist.isEmpty()) {
					for (DocumentFolder df:folderlist) {
						if (df.getFileFolderName().indexOf(s + "") != -1) {
							queryFolderlist.add(df);
						}
					}
				}
				if (filelist!=null&&!filelist.isEmpty()) {
					for (MessageFile mf:filelist) {
						if (mf.getFilename().indexOf(s + "") != -1) {
							queryFilelist.add(mf);
						}
					}
				}
				if (s.length() < 0) {
					setListData(folderlist, filelist);
				} else {
					// Each keystroke installs a new adapter built from the filtered lists.
					setListData(queryFolderlist, queryFilelist);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires the watcher, which shows all loaded items again.
				query.getText().clear();
			}
		});
	}
	/**
	 * 顶栏
	 */
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		textView=(TextView) findViewById(R.id.title_maintitle);
		Button left_button=addLeftButton();
		left_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideInput();
				DocumentAdminFolderActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child reporting RESULT_OK reloads page 1, replacing the lists.
		if(resultCode==RESULT_OK){
			getDatas(1, 5);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activity=null;
	}
	//收起键盘  
	   public void hideInput() {  
	    // Hides the keyboard tied to the search box before the back button finishes the activity.
	    imm.hideSoftInputFromWindow(query.getWindowToken(), 0);  
	   } 
}
