/*
 * Lets the user pick a target folder inside their department's folder and moves a file into it.
 * onCreate reads the file and source folder ids from the intent and the department id from the
 * cached login user, then searchDepartFolder resolves the department's folder id. searchHandler
 * stores that id and loads page 1 through getDatas, whose results come back to handler. Clicking a
 * row runs moveToMyFile on a worker thread, and moveToFileHandle finishes with RESULT_OK on
 * success. State shared across these steps lives in fields: departFolderId, folderlist, the list
 * tag and scroolState.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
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
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.DocumentDepart;
import com.synerex.mobile.entity.DocumentFolder;
import com.synerex.mobile.entity.DocumentSubFolder;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.CustomProgressDialog;
import com.synerex.mobile.util.FolderComparator;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.tencent.mm.sdk.platformtools.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentDepartFolderSelectActivity extends WrapActivity {
	private PullToRefreshNativeListView listview;
	private EditText query;
	private ImageButton clearSearch;
	private ImageView doc_water;
	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private TextView textView;
	/**
	 * Performs the folder-list request and reports back to handler; msg.arg1 carries the action
	 * passed to getDatas.
	 */
	private DocumentDepart docperson;
	public DocumentDepartAdapter adapter;
	private ArrayList<DocumentFolder> folderlist;
	private ArrayList<DocumentFolder> queryFolderlist;
	/**
	 * Set while a next-page request is pending so that scrolling cannot start a second one;
	 * cleared by appendListData and by a pull refresh.
	 */
	private boolean scroolState = false;
	private boolean isSearchAllTask = true;
	private AppContext cta;
	private String userId;
	/**
	 * Source folder id read from the intent extras and sent as fileFolderId in the move request.
	 */
	public String fileFolderId="";
	InputMethodManager imm = null;
	int fileMoveType;
	/**
	 * Destination folder id, taken from the clicked row just before moveToMyFile runs.
	 */
	private String tofileFolderId;
	/**
	 * Resolved by searchDepartFolder and sent as fileFolderId by every getDatas call, so the list
	 * cannot load before that search succeeds.
	 */
	private String departFolderId;
	private String departFolderName;
	private String fileId;
	private String departmentId;
	/** 加载条 */
	private Dialog dialog;

	/**
	 * Receives folder-list results on the UI thread; what 2 carries data, and arg1 picks replace
	 * (5 initial, 6 refresh) or append (7 next page).
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The placeholder image is hidden on every message, including failures.
			doc_water.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			// Both codes end any loading state and mark the list as fully loaded.
			case 0:
			case 1:
				showLoadProgress(false);
				foot_more.setText(R.string.load_full);
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				dismissDialog();
				break;
			case 2:
				switch (msg.arg1) {
				case 5:
				case 6:
					if (msg.obj instanceof DocumentDepart) {
						Log.i("refresh handler:","coming here!!!!!!!!!!!!!");
						// The old rows are dropped before the first page is added, so a refresh
						// replaces the list rather than growing it.
						clearListDatas();
						DocumentDepart dpp = (DocumentDepart) msg.obj;
						List<DocumentSubFolder> df = dpp.getRecords();
						if (df != null && !df.isEmpty()) {
							// Only the first record is read; its folder list becomes the page.
							DocumentSubFolder ds = df.get(0);
							folderlist.addAll(ds.getFileFolderList());
							setListData(folderlist);
							handleFooterMore(ds, msg.arg1);
						}
					}
					dismissDialog();
					break;
				// The next page is merged into folderlist, which also re-sorts it and resets
				// scroolState.
				case 7:
					if (msg.obj instanceof DocumentDepart) {
						DocumentDepart dpp = (DocumentDepart) msg.obj;
						List<DocumentSubFolder> docfol = dpp.getRecords();
						if (docfol != null && !docfol.isEmpty()) {
							DocumentSubFolder df = docfol.get(0);
							appendListData(df);
							handleFooterMore(df, msg.arg1);
						}
					}
					dismissDialog();
					break;
				default:
					dismissDialog();
				}
				break;
			default:
				dismissDialog();
			}
		}

		private void clearListDatas() {
			folderlist.clear();
		}

		// Sets the list tag that the scroll listener reads: 4 empty, 1 more pages available, 3
		// fully loaded.
		private void handleFooterMore(DocumentSubFolder docsub, int action) {

			int total = 0;
			try {
				// If either count is not numeric, total stays 0 and the footer shows fully loaded.
				total = Integer.parseInt(docsub.getFileFolderListCount())+ Integer.parseInt(docsub.getFileListCount()); // folders plus files
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// The adapter is checked rather than the page, so an empty first page gives the empty
			// text.
			if (adapter.getCount() == 0) {
				listview.setTag(4);
				foot_more.setText(R.string.load_empty);
			} else if (total == 25 && !docsub.getFileFolderList().isEmpty()) {
				listview.setTag(1);
				foot_more.setText(R.string.load_more);
			} else {
				listview.setTag(3);
				foot_more.setText(R.string.load_full);
			}
			foot_progress.setVisibility(View.GONE);
			showLoadProgress(false);
			// Only a pull refresh ends the refresh header and scrolls back to the top.
			if (action == 6) {
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				listview.setSelection(0);
			}
		}
	};

	/**
	 * Pulling down reloads page 1 as action 6 and clears scroolState, so paging can start again.
	 */
	private PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
		public void onRefresh() {
			if (isSearchAllTask) {
				getDatas(1, 6);
				scroolState = false;
			}
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isSearchAllTask) {
				listview.onScrollStateChanged(view, scrollState);
				// Paging is considered only when no request is pending and some rows exist.
				if (!DocumentDepartFolderSelectActivity.this.scroolState&& folderlist.size() != 0) {

					boolean scrollEnd = false;
					try {
						if (view.getPositionForView(footer) == view.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
					}

					// The tag written by handleFooterMore; only 1 allows another page.
					int lvDataState = StringUtils.toInt(listview.getTag());
					if (!DocumentDepartFolderSelectActivity.this.scroolState&& scrollEnd&& lvDataState == 1) {
						DocumentDepartFolderSelectActivity.this.scroolState = true;

						foot_more.setText(R.string.load_ing);
						foot_progress.setVisibility(View.VISIBLE);

						// Derives the last loaded page from the row count with page size 25. For
						// example, 25 rows gives (24/25)+1 = 1 and 26 rows gives 2, so the request
						// is for page 2 or page 3.
						int currentPageIndex = 1;
						int dataSize = folderlist.size();
						if (dataSize > 0) {
							currentPageIndex = ((dataSize - 1) / 25 + 1);// 25 is support pageSize
						} else {
							currentPageIndex = (dataSize / 25 + 1);
						}
				        showLoadProgress(true);
						// Action 7 makes handler append the result.
						getDatas(currentPageIndex + 1, 7);

					}
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			listview.onScroll(view, firstVisibleItem, visibleItemCount,totalItemCount);
		}
	};

	/**
	 * Clicking a folder row selects it as the destination and starts the move.
	 */
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			hideInput();
			// Positions past the row count, such as the footer, are ignored.
			if (position > adapter.folderlist.size()) {
				return;
			}
			// Rows are indexed one lower than list positions, so position 1 maps to the first
			// folder. This reads the adapter's current list, which may be the search-filtered one.
			DocumentFolder folder = adapter.folderlist.get(position - 1);
			tofileFolderId = folder.getFileFolderId();
			moveToMyFile();
		}
	};
	
	private DocMonitorUploadThread muThread;
	/**
	 * Reacts when the upload monitor thread reports; what 1 stops and clears that thread, then
	 * reloads page 1 as a refresh.
	 */
	Handler MonitorHandler=new Handler(){
	 	@Override
		public void handleMessage(Message msg) {
	 		switch (msg.what) {
	 	           case 1:                                              //之前有文件上传  现在全部上传完成        
	 	
		   				if(muThread != null){
		   					muThread.interrupt();
		   					muThread = null;
		   				}
		   				getDatas(1, 6);
		   										
						break;
		   }
		   super.handleMessage(msg);
	 	}
	 };
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.cta = (AppContext) getApplicationContext();
		// userId must be read before any request, since getDatas and appendListData rely on it.
		cta.sharedPreferences = getSharedPreferences("USER_INFORMATION", MODE_PRIVATE);
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		setContentView(R.layout.document_folder_list);
		activity = this;
		Intent intent=getIntent();
		if(intent!=null){
			Bundle b=intent.getExtras();
			// The intent must carry extras here; fileId and fileFolderId are later sent unchanged
			// in the move request.
			fileId=b.getString("fileId");
			fileFolderId=b.getString("fileFolderId");
		}
		folderlist = new ArrayList<DocumentFolder>();
		queryFolderlist = new ArrayList<DocumentFolder>();
		docperson = new DocumentDepart(handler);
		initviews();
		// The department id comes only from the cached login user; without it the folder search is
		// skipped and the list stays empty.
		if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
			ContactPeople cp=(ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			departmentId=cp.getDepartId();
		}
		if(!TextUtils.isEmpty(departmentId)){
			searchDepartFolder();	
		}
		
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		textView = (TextView) findViewById(R.id.title_maintitle);
		Button left_button = addLeftButton();
		left_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideInput();
				finish();
			}
		});
	}

	private void initviews() {
		textView.setText("我的部门文件夹");
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		doc_water = (ImageView) findViewById(R.id.doc_water);
		dialog = new CustomProgressDialog(this,R.style.custom_dialog_background_style);
		footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
		listview = (PullToRefreshNativeListView) findViewById(R.id.doc_child_list);
		// The footer is added before any adapter is set, and the scroll listener finds it by
		// position to detect the end of the list.
		listview.addFooterView(footer);
		listview.setOnItemClickListener(clickItem);
		listview.setOnRefreshListener(refreshListener);
		listview.setOnScrollListener(scrollListener);
		query = (EditText) findViewById(R.id.query);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		query.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
					} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
				// Filters only the rows already loaded. An empty query keeps every folder, since
				// indexOf of an empty string is 0.
				queryFolderlist.clear();
				if(folderlist!=null){
				for (DocumentFolder df : folderlist) {
					if (df.getFileFolderName().indexOf(s + "") != -1) { // folder name contains the query
						queryFolderlist.add(df);
					}
				}
				}
				// A length is never negative, so the filtered list is what gets shown.
				if(s.length()<0){ 
					setListData(folderlist);
				}else{
				    setListData(queryFolderlist);
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				query.getText().clear();
			}
		});

	}

	/**
	 * Sorts the given list in place with FolderComparator and builds a new adapter. Each row gets
	 * a label made of characters 5 and 6 of its creation time, so a shorter creation time throws.
	 */
	private void setListData(ArrayList<DocumentFolder> dff) {
		String[] subArrs = new String[dff.size()];
		Collections.sort(dff, new FolderComparator());
		for (int i = 0; i < subArrs.length; i++) {
			DocumentFolder dtasks = dff.get(i);
			String createtime = dtasks.getCreateTime().substring(5, 7);
			subArrs[i] = createtime;
		}
		adapter = new DocumentDepartAdapter(this, dff, subArrs);
		listview.setAdapter(adapter);
	}

	/**
	 * Adds the new page, keeps only folders whose user id equals userId, re-sorts, and rebuilds
	 * the labels the same way setListData does.
	 */
	private void appendListData(DocumentSubFolder ds) {
		folderlist.addAll(ds.getFileFolderList());
		for (Iterator<DocumentFolder> it = folderlist.iterator(); it.hasNext();) {
			// This filter runs over the whole merged list, not just the new page, so the row count
			// can drop and change the next page index.
			if (!it.next().getUserId().equals(userId)) { // delete
				it.remove();
			}
		}
		String[] subArrs = new String[folderlist.size()];
		Collections.sort(folderlist, new FolderComparator());
		for (int i = 0; i < subArrs.length; i++) {
			DocumentFolder dtasks = folderlist.get(i);
			String createtime = dtasks.getCreateTime().substring(5, 7);
			subArrs[i] = createtime;
		}
		// The existing adapter is updated in place rather than replaced, so the scroll position is
		// kept.
		adapter.subArrs = subArrs;
		adapter.folderlist = folderlist;
		// Clearing this lets the next scroll to the footer request another page.
		scroolState = false;
		adapter.init();
		adapter.notifyDataSetChanged();
	}

	private void showLoadProgress(boolean b) {
		if (b)
			foot_progress.setVisibility(View.VISIBLE);
		else
			foot_progress.setVisibility(View.GONE);
	}

	private void dismissDialog() {
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void getDatas(int pageIndex, int action) {
		if (NetUtils.hasNetwork(this)) {
			// The timestamp is the day in yyyyMMdd format, Base64 encoded.
			SimpleDateFormat s=new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp=s.format(new Date());
			String formatTimestamp_base64=Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			// The signature is the MD5 of "server" plus the same timestamp, Base64 encoded. Unlike
			// the move and search requests, it is not uppercased first.
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp",formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CFileSearchService");
				paramJson.put("service_Method", "folderList");
				paramJson.put("id", userId);
				paramJson.put("fileFolderId", departFolderId);
				int startNum=pageIndex;
				paramJson.put("startNumber", String.valueOf(startNum));
				paramJson.put("pageSize", String.valueOf(25));
			} catch (Exception e) {
			}
			docperson.getData(paramJson, pageIndex, action);
		} else {
			// Without a network, nothing is requested and a pending refresh or footer spinner is
			// left as it is.
			Toast.makeText(this, "请检查网络连接状况", 1500).show();
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activity = null;
	}
	
	/**
	 * Set in onCreate and cleared in onDestroy; searchDepartFolder uses it for its network check
	 * and toast.
	 */
	static Activity activity;
	public void hideInput(){
		imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
	}
	/**
	 * Posts the move request from a background thread and reports through moveToFileHandle. With
	 * no network, nothing is sent and nothing is shown.
	 */
	public void moveToMyFile(){
		new Thread(new Runnable() {
			public void run() {
			if (NetUtils.hasNetwork(DocumentDepartFolderSelectActivity.this)) {
				String formatTimestamp=Util.formatTimeString();
				String formatTimestamp_base64=Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				// The hex digest is uppercased before Base64 encoding, unlike in getDatas.
				String signMd5 = Util.md5(sign_start).toUpperCase();
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp",formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type","CFileService");
					paramJson.put("service_Method", "moveFile");
					paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
					paramJson.put("fileId", fileId);
					paramJson.put("fileFolderId", fileFolderId);
					paramJson.put("tofileFolderId", tofileFolderId);
					JSONObject response = new JSONObject(ReqServer._postJson("http://server.example:12544",paramJson));
					Log.d("moveFile:","转移,"+paramJson);
					// A result of "0" means success. Any other result, or any exception including
					// a parse failure, is reported as what 1.
					if (response.getString("result").equals("0")) {
						moveToFileHandle.sendMessage(moveToFileHandle.obtainMessage(2, response));
					} else {
						moveToFileHandle.sendMessage(moveToFileHandle.obtainMessage(1, response));
					}
				} catch (Exception e) {
					moveToFileHandle.sendMessage(moveToFileHandle.obtainMessage(1, null));
					e.printStackTrace();
				}
			} 
		
		}}).start();

	}
	/**
	 * Runs on the UI thread. What 1 shows a failure toast and stays open; what 2 returns RESULT_OK
	 * to the caller and closes.
	 */
	Handler moveToFileHandle=new Handler(){
	   @Override
	 	public void handleMessage(Message msg) {
	   	     Log.d("handleMessage","msg.what:"+msg.what);
	 		 switch (msg.what) {
	 			case 1:
	 				Toast.makeText(DocumentDepartFolderSelectActivity.this, "文件转移失败！", 1000).show();
		 			break;
	 			case 2:
	 				JSONObject obj=(JSONObject)msg.obj;
					try {
						Intent intent=DocumentDepartFolderSelectActivity.this.getIntent();
						// The original intent is returned unchanged as the result data.
						DocumentDepartFolderSelectActivity.this.setResult(RESULT_OK,intent);
						Toast.makeText(DocumentDepartFolderSelectActivity.this, "文件转移成功", 2000).show();
						DocumentDepartFolderSelectActivity.this.finish();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
	 				break;
	 		  }
	 	}
	};
	
	/**
	 * Only what 2 is handled; a failed search leaves the list empty without any message.
	 */
	Handler searchHandler=new Handler(){
		   @Override
		 	public void handleMessage(Message msg) {
		 		 switch (msg.what) {
		 			case 2:
		 				JSONObject search_result=(JSONObject)msg.obj;
		 				try {
							// Both keys must exist in the response, or JSONException skips
							// loading.
							departFolderId=search_result.getString("fileFolderId");
							departFolderName=search_result.getString("fileFolderName");
							
							// Action 5 loads the first page as a replacement.
							getDatas(1, 5);
						} catch (JSONException e) {
							e.printStackTrace();
						}
		 				 break;
		 		  }
		 	}
		};
	
	 /**
	  * Looks up the department's folder on a worker thread using departmentId and hands the
	  * response to searchHandler.
	  */
	 private void searchDepartFolder() {
         new Thread(new Runnable() {
			public void run() {
			if (NetUtils.hasNetwork(activity)) {
				String formatTimestamp=Util.formatTimeString();
				String formatTimestamp_base64=Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start).toUpperCase();
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp",formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type","DepartmentFolderService");
					paramJson.put("service_Method", "searchFolder");
					paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
					paramJson.put("departmentId",departmentId);
					JSONObject response = new JSONObject(ReqServer._postJson("http://server.example:12544",paramJson));
					if (response.getString("result").equals("0")) {
						searchHandler.sendMessage(searchHandler.obtainMessage(2, response));
					} else {
						searchHandler.sendMessage(searchHandler.obtainMessage(1, null));
					}
				} catch (Exception e) {
					searchHandler.sendMessage(searchHandler.obtainMessage(1, null));
					e.printStackTrace();
				}
			} else {
				// toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "请检查网络连接状况", 1500).show();
					}
				});
			}
		
		}}).start();

	}
	 
	 /**
	  * Polls once a second until Util.docuploadFileCount equals the count it was given, then tells
	  * MonitorHandler. It keeps running while muThread is set and the thread is not interrupted.
	  */
	 class DocMonitorUploadThread extends Thread {  
		int fileCount=0;
	    public DocMonitorUploadThread(int fileCount) {  
	 	   this.fileCount=fileCount;
 	    }  
	  
	    public void destroy() {  
 	    }  
	  
	    public void interrupt() {  
	        super.interrupt();  
	    }  
	    
	    private void parseData() {  
		      while(muThread!=null) {  
		        // interrupted() also clears the flag; an interrupt during sleep is caught instead,
		        // and the loop then ends only once muThread is null.
		        if(this.interrupted()){  
		          break;  
		        } 
		        try {
		        	Thread.sleep(1000);
		        } catch (InterruptedException e) {
		        	e.printStackTrace();
		        } 
		        // While the counts stay equal, a message is sent every second until MonitorHandler
		        // clears muThread.
		        if(Util.docuploadFileCount==fileCount){
	            	Message msg = Message.obtain();  
	                msg.what =1;  
	                MonitorHandler.sendMessage(msg);  
	            }
		       
		      }  
		 
		 }  
	  
	    @Override  
	    public void run() {  
	        try {  
	        	parseData();  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }    
	    }  
	  
	}  
}
