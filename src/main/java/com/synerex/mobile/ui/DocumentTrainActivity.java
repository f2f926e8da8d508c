/*
 * Shows the training-material folder of the logged-in user's department as a paged,
 * pull-to-refreshable list of folders and files, and lets the user upload, create, share and
 * delete items in it. onCreate reads the department id from the cached login user, and
 * searchDepartFolder asks the server on a background thread for that department's folder id.
 * searchHandler then stores the folder id and calls getDatas, which sends signed requests for
 * pages of 25 items through DocumentDepart; handler turns the replies into folderlist and filelist
 * and the adapter. Uploads started from onActivityResult are tracked by a polling thread that
 * triggers a page-1 refresh through MonitorHandler.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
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
import com.synerex.mobile.constant.IHandlerParams;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.DocumentDepart;
import com.synerex.mobile.entity.DocumentFolder;
import com.synerex.mobile.entity.DocumentSubFolder;
import com.synerex.mobile.entity.DocumentUpload;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.CustomProgressDialog;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.FolderComparator;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.TaskFileComparator;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.NewEditDialog;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentTrainActivity extends WrapActivity {
	private ImageButton clearSearch;
	private Dialog dialog;
	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private AppContext cta;
	
	/**
	 * Accumulate every page loaded so far; the two query lists below hold the subset matching the
	 * search box and are rebuilt on each keystroke.
	 */
	private ArrayList<DocumentFolder> folderlist;
	private ArrayList<MessageFile> filelist;
	private ArrayList<DocumentFolder> queryFolderlist;
	private ArrayList<MessageFile> queryFilelist;
	private EditText query;
	private PullToRefreshNativeListView listview;
	public DocumentFolderAdapter adapter;
	private DocumentDepart docperson;
	private LinearLayout doc_child_bottom;
	private LinearLayout doc_child_copy;
	private LinearLayout doc_child_shear;
	private LinearLayout doc_child_delete;
	/**
	 * Set in onCreate and cleared in onDestroy; used as the Context for intents, dialogs, the
	 * popup and the background tasks started here.
	 */
	static Activity activity;
	
	private DocumentRightMoreView dmoreview;
	private String userId;
	private ImageView doc_water;
	private TextView textView;
	/**
	 * Null until searchHandler stores the id from the server reply; it is sent as fileFolderId
	 * when paging and used as the target folder for uploads and new folders.
	 */
	public String departFolderId;
	private DocMonitorUploadThread muThread;
	/**
	 * True while a next-page request is in flight, so further scroll events do not start a second
	 * one; reset on load messages, on refresh, in appendListData and when the network is missing.
	 */
	private boolean scroolState = false;
	/**
	 * Gates both pull-to-refresh and scroll paging; nothing in this class assigns it another
	 * value.
	 */
	private boolean isSearchAllTask = true;
	InputMethodManager imm = null;
	private String departmentId;
	private String departFolderName;
	
	/**
	 * Every message first hides doc_water; what 0 and 1 end a load with nothing more to show,
	 * while what 2 carries a DocumentDepart whose arg1 is the action code passed to getDatas (5
	 * first page, 6 refresh, 7 next page).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			doc_water.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			case 0:
			case 1:
				showLoadProgress(false);
				scroolState = false;
				foot_more.setText(R.string.load_full);
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				break;
			case 2:// 获取数据
				switch (msg.arg1) {
				case 5: // 获取第一页的数据
				case 6: // 刷新
					if(msg.obj instanceof DocumentDepart){
						// Clearing the search text fires the TextWatcher, which rebuilds the
						// adapter from the current lists; the lists are then cleared and refilled
						// from the reply.
						if(query!=null ){
							query.setText("");
						}
						clearListDatas();
						DocumentDepart dpp = (DocumentDepart) msg.obj;
						List<DocumentSubFolder> df = dpp.getRecords();
						// Only the first record is read; it holds both the folder and the file
						// list for the requested page.
						if(df!=null && !df.isEmpty()){
							DocumentSubFolder ds = df.get(0);
							folderlist.addAll(ds.getFileFolderList());
							filelist.addAll(ds.getFileList());
							setListData(folderlist, filelist);
							handleFooterMore(ds, msg.arg1);
						}else{
							// With no records the cleared lists are shown, so the screen becomes
							// empty rather than keeping stale rows.
							setListData(folderlist, filelist);
							if (msg.arg1 == 6) {
								listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
							}
						}
					}
					dismissDialog();
					return;
				// Appends to the existing lists and adapter instead of replacing them, so the
				// user's scroll position is kept.
				case 7:// 获取更多数据
					if (msg.obj instanceof DocumentDepart) {
						DocumentDepart dpp = (DocumentDepart) msg.obj;
						List<DocumentSubFolder> docfol = dpp.getRecords();
						if(docfol!=null && !docfol.isEmpty()){
							DocumentSubFolder df = docfol.get(0);
							appendListData(df);
							handleFooterMore(df, msg.arg1);
						}
					}
					dismissDialog();
					return;
				default:
					dismissDialog();
					return;
				}
			// Any what other than 0, 1 and 2 falls through to the dismissDialog below.
			default:
				break;
			}
			dismissDialog();
		};
		
		private void clearListDatas(){
			folderlist.clear();
			filelist.clear();
		}
		// Sets the list tag that scrollListener reads: the page's folder count plus file count
		// decides it, so 10 folders and 15 files give 25 and tag 1 (more may exist), while 3 plus
		// 4 give 7 and tag 3 (all loaded). If either count fails to parse, getCount stays -1,
		// which is below 25 and also yields tag 3.
		private void handleFooterMore(DocumentSubFolder docsub, int action){
			int getCount = -1;
			try {
				getCount = Integer.parseInt(docsub.getFileFolderListCount()) + Integer.parseInt(docsub.getFileListCount());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if(filelist.size()>=0){
				if (getCount < 25) {
					listview.setTag(3);
					adapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_full);
				} else if(getCount == 25){
					listview.setTag(1);
					adapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_more);
				}
			}else{
				if(getCount==-1){
					listview.setTag(1);
					foot_more.setText(R.string.load_error);
				}
			}
			
			//如果为空
			if(adapter.getCount() == 0){
				listview.setTag(4);
				foot_more.setText(R.string.load_empty);
			}
			foot_progress.setVisibility(View.GONE);
			showLoadProgress(false);
			// Only a refresh closes the pull header and jumps back to the first row; page 7
			// appends keep the current position.
			if (action == 6) {
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				listview.setSelection(0);
			}
		}
	};
	/**
	 * Pull-to-refresh always reloads page 1 with action 6 and unblocks scroll paging.
	 */
	private PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
		public void onRefresh() {
			if (isSearchAllTask) {
				getDatas(1, 6);
				scroolState = false;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta = (AppContext) getApplicationContext();
		// Stores the preferences on the shared AppContext so the background thread in
		// searchDepartFolder can read the user id from it.
		cta.sharedPreferences = getSharedPreferences("USER_INFORMATION", MODE_PRIVATE);
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		setContentView(R.layout.document_list);
		activity = this;
		folderlist = new ArrayList<DocumentFolder>();
		filelist = new ArrayList<MessageFile>();
		queryFolderlist = new ArrayList<DocumentFolder>();
		queryFilelist = new ArrayList<MessageFile>();
		// DocumentDepart receives handler, whose cases above process the DocumentDepart objects it
		// sends back.
		docperson = new DocumentDepart(handler);
		initviews();
		// Without a cached login user, or with an empty department id, no request is made and the
		// list stays empty.
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			ContactPeople cp = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			departmentId = cp.getDepartId();
		}
		if(!TextUtils.isEmpty(departmentId)){
			if (NetUtils.hasNetwork(this)) {
				// 查询该部门的文件夹    根据部门id
				searchDepartFolder();
				
			} else {
				Toast.makeText(this, "请检查网络连接状况", 1500).show();
			}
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
             @Override
				public void onClick(View v) {
            	 hideInput();
            	 DocumentTrainActivity.this.finish();
				}
		 });
		 rightTitle = addRight();
		 rightTitle.setOnClickListener(new View.OnClickListener() {
             @Override
				public void onClick(View v) {
            	 hideInput();
            	 // Dismisses any earlier popup before creating a new one, so only one is on screen
            	 // at a time.
            	 if (dmoreview != null) {
					dmoreview.dismiss();
            	 }
            	 dmoreview = new DocumentRightMoreView(activity, popClick);
            	 dmoreview.showAtLocation(rightTitle, Gravity.BOTTOM, 0, 0);
				}
		 });
	}
	/**
	 * Adds the add-icon view to the existing rightTitle layout and returns that same layout, which
	 * initTopMenu then assigns back to rightTitle.
	 */
	private LinearLayout addRight(){
		TextView rightBtn = new TextView(this);
		setImageByOriginalSize(rightBtn,R.drawable.btn_add, rightTitle);
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10.0F), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}
	private void initviews() {
		textView.setText("培训材料");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		doc_water = (ImageView) findViewById(R.id.doc_water);
		dialog = new CustomProgressDialog(this, R.style.custom_dialog_background_style);
		footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);

		listview = (PullToRefreshNativeListView) findViewById(R.id.doc_child_list);
		listview.addFooterView(footer);// must before set adapter
		listview.setOnItemClickListener(clickItem);
		listview.setOnRefreshListener(refreshListener);
		listview.setOnScrollListener(scrollListener);

		doc_child_bottom = (LinearLayout) findViewById(R.id.doc_child_bottom);
		doc_child_copy = (LinearLayout) findViewById(R.id.doc_child_copy);
		doc_child_copy.setOnClickListener(popClick);
		doc_child_shear = (LinearLayout) findViewById(R.id.doc_child_shear);
		doc_child_shear.setOnClickListener(popClick);
		doc_child_delete = (LinearLayout) findViewById(R.id.doc_child_delete);
		doc_child_delete.setOnClickListener(popClick);

		clearSearch = (ImageButton) this.findViewById(R.id.search_clear);
		query = (EditText) findViewById(R.id.query);
		// Filters only what has already been loaded, with case-sensitive substring matching; an
		// empty string matches every name, so clearing the box shows all loaded items again.
		query.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()>0){
					clearSearch.setVisibility(View.VISIBLE);
				}else{
					clearSearch.setVisibility(View.INVISIBLE);
				}
				queryFolderlist.clear();
				queryFilelist.clear();
				if(folderlist!=null && !folderlist.isEmpty()){
					for(DocumentFolder df : folderlist){
						if(df.getFileFolderName().indexOf(s+"")!=-1){
							queryFolderlist.add(df);
						}
					}
				}
				if(filelist!=null && !filelist.isEmpty()){
					for(MessageFile mf : filelist){
						if(mf.getFilename().indexOf(s+"")!=-1){
							queryFilelist.add(mf);
						}
					}
				}
				if(s.length()<0){
					setListData(folderlist, filelist);
				}
				// Each keystroke installs a new adapter built over the query lists, sorted in
				// place by setListData.
				setListData(queryFolderlist, queryFilelist);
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
	 * Sorts both lists in place, then stores characters at indexes 5 and 6 of each createTime in a
	 * parallel array for the adapter, so every createTime must be at least 7 characters or
	 * substring throws. The numbers 24, 25 and 31 passed to the adapter are the same request codes
	 * that onActivityResult handles for folder sharing, file sharing and reload.
	 */
	private void setListData(ArrayList<DocumentFolder> dff, ArrayList<MessageFile> df) {
		String[] subArrs = new String[dff.size()];
		Collections.sort(dff, new FolderComparator());
		int i;
		for (i = 0; i < subArrs.length; i++) {
			DocumentFolder dtasks = dff.get(i);
			String createtime = dtasks.getCreateTime();
			createtime = createtime.substring(5, 7);
			subArrs[i] = createtime;
		}
		String[] fileArrs = new String[df.size()];
		Collections.sort(df, new TaskFileComparator());
		for (i = 0; i < fileArrs.length; i++) {
			MessageFile dfile = df.get(i);
			String createtime = dfile.getCreateTime();
			createtime = createtime.substring(5, 7);
			fileArrs[i] = createtime;
		}
		adapter = new DocumentFolderAdapter(this, dff, df, subArrs, fileArrs, 24, 25, 31);
		listview.setAdapter(adapter);
	}
	/**
	 * 获取下页数据
	 */
	private void appendListData(DocumentSubFolder ds) {
		// Merges the new page into the full lists and re-sorts all of them, so rows from different
		// pages interleave by comparator order rather than by arrival.
		folderlist.addAll(ds.getFileFolderList());
		filelist.addAll(ds.getFileList());
		String[] subArrs = new String[folderlist.size()];
		Collections.sort(folderlist, new FolderComparator());
		int i;
		for (i = 0; i < subArrs.length; i++) {
			DocumentFolder dtasks = folderlist.get(i);
			String createtime = dtasks.getCreateTime();
			createtime = createtime.substring(5, 7);
			subArrs[i] = createtime;
		}
		String[] fileArrs = new String[filelist.size()];
		Collections.sort(filelist, new TaskFileComparator());
		for (i = 0; i < fileArrs.length; i++) {
			MessageFile dfile = filelist.get(i);
			String createtime = dfile.getCreateTime();
			createtime = createtime.substring(5, 7);
			fileArrs[i] = createtime;
		}
		// The existing adapter is given the merged lists and recomputed arrays, and init is called
		// before notifying so it can rebuild from them.
		adapter.subArrs = subArrs;
		adapter.fileArrs = fileArrs;
		adapter.folderlist = folderlist;
		adapter.filelist = filelist;
		scroolState = false;
		adapter.init();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Forwards scroll events to the pull-to-refresh list, then asks for the next page only when no
	 * load is running, something is loaded, the footer is the last visible row and
	 * handleFooterMore left tag 1.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isSearchAllTask) {
				listview.onScrollStateChanged(view, scrollState);
				if (scroolState || (folderlist.size() == 0 && filelist.size() == 0)) {
					return;
				}
				boolean setItemCreate = false;
				try {
					// getPositionForView can throw when the footer is not attached; the exception
					// is ignored and setItemCreate stays false, so no page is requested.
					int i = view.getPositionForView(footer);
					int j = view.getLastVisiblePosition();
					if (i == j) {
						setItemCreate = true;
					}
				} catch (Exception exception) {
				}
				int lvDataState = StringUtils.toInt(listview.getTag());
				if (!scroolState&&setItemCreate&&lvDataState==1) {
					scroolState = true;
					foot_more.setText(R.string.load_ing);
					// Counts the pages already loaded, rounding up: 25 items give (24 / 25) + 1 =
					// 1 and page 2 is requested, while 26 items give 2 and page 3. The zero branch
					// cannot run here because empty lists returned earlier.
					int tmp = folderlist.size() + filelist.size();
					if (tmp > 0)
						tmp = (tmp - 1) / 25 + 1;
					else
						tmp = (tmp / 25) + 1;
					showLoadProgress(true);
					getDatas(tmp + 1, 7);
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};

	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is skipped and positions are shifted by one; rows 1 to the folder count
			// are folders and the rest are files, so with 3 folders position 5 opens file index 1.
			// Positions past the last item, such as the footer, do nothing.
			if (position <= adapter.folderlist.size() + adapter.filelist.size() && position > 0) {
				if (position <= adapter.folderlist.size()) {
					DocumentFolder df = adapter.folderlist.get(position - 1);
					Intent intent = new Intent(activity, DocumentFolderActivity.class);
					intent.putExtra("from", "2");
					intent.putExtra("folderid", df.getFileFolderId());
					intent.putExtra("foldername", df.getFileFolderName());
					startActivity(intent);
				} else {
					MessageFile df = adapter.filelist.get(position - adapter.folderlist.size() - 1);
					new LoadDocumentDataTask(activity, df.getFileId(), df.getFilename(), userId, df.getSizeNum()).execute();
				}
			}
		};
	};

	private void showLoadProgress(boolean b) {
		if (b) {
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
	 * 加载文件夹和文件列表
	 * @param pageIndex 分页的页码
	 * @param action 动作指令编码：5获取第一页数据，6刷新动作，7获取更多数据
	 */
	@SuppressLint("SimpleDateFormat")
	public void getDatas(int pageIndex, int action) {
		if (NetUtils.hasNetwork(this)) {
			//获取系统时间
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = dateFormat.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			// 获取sign加密
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			// 构造Json对象
			JSONObject paramJson = new JSONObject();
			try{
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CFileSearchService");
				paramJson.put("service_Method", "folderList");
				paramJson.put("id", userId);
				paramJson.put("fileFolderId", departFolderId);
				int startNum = pageIndex;
				paramJson.put("startNumber", String.valueOf(startNum));
				paramJson.put("pageSize", String.valueOf(25));
			}catch(Exception e){}
			docperson.getData(paramJson, pageIndex, action);
		}else{
			Toast.makeText(this, "请检查网络连接状况", 1500).show();
			// Clears the loading flag and footer spinner so a later scroll can retry the page.
			scroolState = false;
			showLoadProgress(false);
		}
	}

	/**
	 * 创建新的文件夹命名对话框
	 */
	private void creatFolder() {
			final NewEditDialog editDialog = new NewEditDialog(activity);
			editDialog.setMaxInputLenth(15);
			editDialog.setTitle("请输入您要创建的文件夹名称");
			editDialog.setToastText("文件名称不能为空");
			editDialog.setHint("输入文件夹名称");
			editDialog.setRightListener(new NewEditDialog.RightListener() {
				@Override
				public void OnRightClickListener(String content) {
					String foldername = editDialog.getEditContent();
					if (!TextUtils.isEmpty(foldername)) {
						new CreateNewFolder(activity, userId, foldername, departFolderId, 20).execute();
					}
				}
			});
		editDialog.show();
	}

	/**
	 * 操作文件夹
	 */
	private View.OnClickListener popClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (dmoreview != null) {
				dmoreview.dismiss();
			}
			switch (v.getId()) {
			case R.id.doc_more_select_file:// 选择手机中的文件
				startActivityForResult(new Intent(activity, FileBrowserActivity.class), FileBrowserActivity.CODE_FILE_BROWSER); 
				break;
			case R.id.doc_more_select_sdcard_file:// 选择本地文件
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				// Allows several files at once; request code 100 collects them from either getData
				// or getClipData.
				i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(Intent.createChooser(i, null), 100);
				break;
			case R.id.doc_more_camera:// 照相
				callCamera();
				break;
			case R.id.doc_more_create_file:// 创建文件夹
				creatFolder();
				break;
			case R.id.doc_more_edit:// 编辑
				if (adapter != null) {
					// Edit mode shows the bottom bar and sets adapter.flag so rows can be
					// selected; cancel reverses both.
					doc_child_bottom.setVisibility(View.VISIBLE);
					adapter.flag = true;
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.doc_more_cancel:// 取消
				if (adapter != null) {
					doc_child_bottom.setVisibility(View.GONE);
					adapter.flag = false;
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.doc_child_delete:// 删除文件夹和文件
				// Removes each selected folder and file from the adapter's lists straight away and
				// starts one delete task per id, without waiting for the server; edit mode is then
				// closed.
				if (adapter.foldList != null && adapter.folderlist!=null) {
					Iterator<Map.Entry<String, DocumentFolder>> fodlist = adapter.foldList.entrySet().iterator();
					while (fodlist.hasNext()) {
						Map.Entry<String, DocumentFolder> entry = fodlist.next();
						String fodid = entry.getKey();
						DocumentFolder df = entry.getValue();
						adapter.folderlist.remove(df);
						new DeleteFolder(activity, userId, fodid).execute();
					}
				}
				if (adapter.filList!=null && adapter.filelist!=null) {
					Iterator<Map.Entry<String, MessageFile>> fillist = adapter.filList.entrySet().iterator();
					while (fillist.hasNext()) {
						Map.Entry<String, MessageFile> entry = fillist.next();
						String filid = entry.getKey();
						MessageFile mf = entry.getValue();
						adapter.filelist.remove(mf);
						new DeleteFile(activity, userId, filid).execute();
					}
				}
				adapter.flag = false;
				adapter.notifyDataSetChanged();
				doc_child_bottom.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * 开启照相机
	 */
	private void callCamera() {
		// A missing camera app is ignored, so the tap simply does nothing.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try{
			startActivityForResult(intent, 13);
		}catch (ActivityNotFoundException ex) {}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; bundle may be null, and the sharing cases below read from
		// it.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data != null ? data.getExtras() : null;
			switch (requestCode) {
			case 13:
				if (data != null) {
					// The counter is reset before uploading so the monitor thread, which waits for
					// a count of 1, sees only this upload finish.
					Util.docuploadFileCount = 0;
					Bundle extras = data.getExtras();
					// Without an output Uri, the camera returns only a small preview bitmap under
					// the "data" extra, which is what gets saved.
					Bitmap bitmap = (Bitmap) extras.get("data");
					FileOutputStream outputStream = null;
					File path = null;
					try {
						String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
						String fileName = "image_msg_" + timeStamp + ".jpg";
						File dir = new File(IHandlerParams.PHOTO_PATH);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						path = new File(dir, fileName);
						if (!path.exists()) {
							path.createNewFile();
						}
						outputStream = new FileOutputStream(path);
						// A failed compression throws so the catch shows the error toast and its
						// break leaves the switch after finally closes the stream, skipping the
						// upload.
						if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
							throw new IOException("compress failed");
						}
						Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 160, 160, true);
						// The original bitmap is recycled only when the scaled copy is a different
						// object, since createScaledBitmap may return the same instance.
						if (bitmap != null && !bitmap.isRecycled() && thumb != bitmap) {
							bitmap.recycle();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "图片保存失败", Toast.LENGTH_LONG).show();
						break;
					}finally{
						try {
							if (outputStream != null) {
								outputStream.flush();
								outputStream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					new DocumentUpload(activity, userId, path.getAbsolutePath(), departFolderId).execute();
					muThread = new DocMonitorUploadThread(1);
					muThread.start();
				}
				break;
			case 24: // 共享文件夹
				// Joins the non-empty user ids with commas, so ids "a", "" and "b" become "a,b",
				// and shares the folder the adapter last recorded as clicked.
				List<ContactPeople> cp_as = (List<ContactPeople>) bundle.getSerializable("listContacts");
				String foldids = "";
				for (int i = 0; i < cp_as.size(); i++) {
					String foldid = cp_as.get(i).getUserId();

					if (!StringUtils.isEmpty(foldid)) {
						if (foldids != null && !foldids.equals("")) {
							foldids += ",";
						}
						foldids += foldid;
					}
				}
				Log.d("foldids", "" + foldids);
				new DocumentFolderShareTask(activity, userId, adapter.getClickDf().getFileFolderId(), null, null, foldids, null).execute();
				break;
			case 25: // 共享文件
				// Same joining as the folder case, applied to the file the adapter last recorded
				// as clicked.
				List<ContactPeople> cps = (List<ContactPeople>) bundle.getSerializable("listContacts");
				String ids = "";
				for (int i = 0; i < cps.size(); i++) {
					String contactId = cps.get(i).getUserId();

					if (!StringUtils.isEmpty(contactId)) {
						if (ids != null && !ids.equals("")) {
							ids += ",";
						}
						ids += contactId;
					}
				}
				Log.d("ids", "" + ids);
				new DocumentShareTask(activity, userId, adapter.getClickMf().getFileId(), null, null, null, ids, null).execute();
				break;
			case 31:
				// 获取培训材料下 文件夹和文件列表
				getDatas(1, 6);
				break;
			case 100:// 本地文件操作
				List<Uri> uris = new ArrayList<Uri>();
				if (data.getData() != null) {
					uris.add(data.getData());
				} else if (data.getClipData() != null) {
					for (int k = 0; k < data.getClipData().getItemCount(); k++) {
						uris.add(data.getClipData().getItemAt(k).getUri());
					}
				}
				// For each chosen Uri, reads the display name and size from the provider, falling
				// back to the last path segment when no name is returned.
				for (Uri uri : uris) {
				String name = null;
		        long size = 0 ;
		        ContentResolver contentResolver = this.getContentResolver();
		        Cursor metadataCursor = contentResolver.query(uri,
		                new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE }, null, null, null);
		        if (metadataCursor != null) {
		            try {
		            	if (metadataCursor.moveToFirst()) {
		                    name = metadataCursor.getString(0);
		                    size = metadataCursor.getInt(1);
		                }
		            } finally {
		                metadataCursor.close();
		            }
		        }
		        if (name == null) {
		            name = uri.getLastPathSegment();
		        }
		        
				try {
					// getName keeps only the last name part, so the copy always lands directly in
					// the cache directory.
					String filename = new File(name).getName();
					File temp = new File(getCacheDir(), filename);
					temp.deleteOnExit();
					InputStream in = getContentResolver().openInputStream(uri);
					try {
						OutputStream out = null;
						try {
							out = new FileOutputStream(temp);
							IOUtils.copy(in, out);
						} finally {
							if (out != null)
								out.close();
						}
					} finally {
						in.close();
					}
					// Checks both the copied length and the provider size in whole MiB with
					// integer division: 21,000,000 bytes gives 20 and is accepted, and only
					// 22,020,096 bytes (21 MiB) or more is rejected.
					if(temp.length() == 0){
						Toast.makeText(this, "该文件长度为0，请重新选择!", Toast.LENGTH_LONG).show();
					}else if((temp.length()/1024/1024) >20 || (size/1024/1024)>20) {
						Toast.makeText(this, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
					}else {
						new DocumentUpload(this, userId, temp.getAbsolutePath(), departFolderId).execute();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				}
				break;
			// The browser returns a full path in "filename"; a missing or empty file is rejected
			// with the zero-length message.
			case FileBrowserActivity.CODE_FILE_BROWSER:// 手机中的文件
				Util.docuploadFileCount = 0;
				String filename = data.getExtras().getString("filename");
				File file_local = new File(filename);
				if(!file_local.exists()||file_local.length() ==0){
					Toast.makeText(this, "该文件长度为0，请重新选择!", Toast.LENGTH_LONG).show();
				} else if ((file_local.length() / 1024 / 1024) > 20) {
					Toast.makeText(this, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
				} else {
					new DocumentUpload(activity, userId, filename, departFolderId).execute();
					muThread = new DocMonitorUploadThread(1);
					muThread.start();
				}
				break;
			}
		}
	}

	/**
	 * Polls Util.docuploadFileCount once a second and, each time it equals fileCount, posts what 1
	 * to MonitorHandler. The loop ends once MonitorHandler clears muThread or the thread is
	 * interrupted.
	 */
	class DocMonitorUploadThread extends Thread {
		int fileCount = 0;

		public DocMonitorUploadThread(int fileCount) {
			this.fileCount = fileCount;
		}

		public void destroy() {
		};

		@Override
		public void interrupt() {
			super.interrupt();
		}

		private void parseData() {
			while (muThread != null && !this.interrupted()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (Util.docuploadFileCount == fileCount) {
					Message msg = Message.obtain();
					msg.what = 1;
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

	/**
	 * 判断文件上传完成
	 */
	Handler MonitorHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (muThread != null) {
					muThread.interrupt();
					muThread = null;
				}
				getDatas(1, 6);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Receives the folder search result: what 1 shows a failure toast, and what 2 stores the
	 * folder id and name and loads the first page with action 5. A reply missing either key is
	 * logged and nothing is loaded.
	 */
	Handler searchHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				Toast.makeText(DocumentTrainActivity.this, "获取部门文件夹失败", Toast.LENGTH_LONG).show();
				break;
			case 2:
				JSONObject search_result = (JSONObject)msg.obj;
				try {
					departFolderId = search_result.getString("fileFolderId");
					departFolderName = search_result.getString("fileFolderName");
					getDatas(1, 5);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activity = null;
	}
	public void hideInput() {
		imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
	}
	/**
	 * 查询该部门的文件夹
	 */
	private void searchDepartFolder(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				// 加密本地字符串
				String sign_start = "server" + formatTimestamp;
				// 获取sign加密，然后转大写
				String signMd5 = Util.md5(sign_start).toUpperCase();
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				// 构造Json对象
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "DepartmentFolderService");
					paramJson.put("service_Method", "searchFolder");
					paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
					paramJson.put("departmentId", departmentId);

					String requestString = ReqServer._postJson("http://www.server.example:12544", paramJson);
					JSONObject jsonObject = new JSONObject(requestString);
					if (jsonObject.getString("result").equals("0")) {
						searchHandler.sendMessage(searchHandler.obtainMessage(2, jsonObject));
					} else {
						searchHandler.sendMessage(searchHandler.obtainMessage(1, null));
					}
				} catch (Exception e) {
					searchHandler.sendMessage(searchHandler.obtainMessage(1, null));
					e.printStackTrace();
				}
			}
		}).start();
	}
}
