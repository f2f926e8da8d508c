/*
 * Shows the folders and files shared with the logged-in user, loaded in pages of 25 and filtered
 * locally by name. getDatas builds a signed JSON request and hands it to DocumentShare, which
 * reports back through the handler; msg.arg1 says whether the result is the first load (5), a pull
 * refresh (6) or a further page (7). The handler merges results into folderlist and filelist,
 * rebuilds or updates the adapter, and tags the list so the scroll listener knows whether another
 * page may be requested. Other controls open a folder, download a file, delete selected items,
 * create a folder or upload a camera photo or a browsed file.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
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
import com.synerex.mobile.entity.DocumentFolder;
import com.synerex.mobile.entity.DocumentShare;
import com.synerex.mobile.entity.DocumentSubFolder;
import com.synerex.mobile.entity.DocumentUpload;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CustomProgressDialog;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.FolderComparator;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.TaskFileComparator;
import com.synerex.mobile.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：接收文件
 */
public class DocumentShareActivity extends WrapActivity {
	/**
	 * Rebuilt by setListData on every first load, refresh or search, so other code must read it
	 * after data arrives, never cache it.
	 */
	public DocumentFolderAdapter adapter;// 文档列表适配器
	/**
	 * Folders from every page loaded so far; cleared on a first load or refresh and extended by
	 * load-more.
	 */
	private ArrayList<DocumentFolder> folderlist;
	private ArrayList<MessageFile> filelist;

	/**
	 * Filtered copies built by the search watcher; they become the adapter's lists while a query
	 * is shown.
	 */
	private ArrayList<DocumentFolder> queryFolderlist;
	private ArrayList<MessageFile> queryFilelist;

	private PullToRefreshNativeListView listview;// 文档列表及其脚
	private EditText query;
	private LinearLayout doc_child_copy;
	private LinearLayout doc_child_shear;
	private LinearLayout doc_child_delete;
	private DocumentShare docshare;
	private DocumentRightMoreView dmoreview;
	private AppContext cta;
	private String userId;
	/**
	 * Set while a pull refresh is in flight so a second pull does not start another request;
	 * cleared when the result arrives.
	 */
	private boolean isRefreshState = false;
	/**
	 * Set while a load-more request is in flight so repeated scroll-end events do not ask for the
	 * same page twice; cleared in appendListData and onRefresh.
	 */
	private boolean scroolState = false;
	/**
	 * Gates both the refresh and the scroll listeners; no shown code sets it to false.
	 */
	private boolean isSearchAllTask = true;
	private Dialog dialog;// 进入展示对话框
	private View footer;
	private TextView foot_more;// 列表脚:加载更多文字
	private ProgressBar foot_progress;// 列表脚:加载更多进度
	private ImageView doc_water;// 列表等待
	private LinearLayout doc_child_bottom;
	private ImageButton clearSearch;
	/**
	 * Static handle to the current instance, used as the Context for dialogs, tasks and intents;
	 * cleared in onDestroy.
	 */
	static Activity activity;
	InputMethodManager imm = null;
	private TextView textView;

	/** 事件处理器 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 正常结束的不同操作数
			switch (msg.what) {
			// Codes 0 and 1 end any refresh or load-more in progress and mark the footer as fully
			// loaded, without touching the lists.
			case 0:
			case 1:
				isRefreshState = false;
				showLoadProgress(false);
				foot_more.setText(R.string.load_full);
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				dismissDialog();
				break;
			// Code 2 carries a DocumentShare in msg.obj; arg1 is the action passed to getDatas,
			// which decides whether the lists are replaced or extended.
			case 2:
				doc_water.setVisibility(View.INVISIBLE);
				switch (msg.arg1) {
				case 5:// 初始化
					if (msg.obj instanceof DocumentShare) {
						clearListDatas();
						DocumentShare dpp = (DocumentShare) msg.obj;
						List<DocumentSubFolder> df = dpp.getRecords();
						if (df != null && !df.isEmpty()) {
							// Only the first record is read; its folder list and file list are the
							// page contents.
							DocumentSubFolder ds = df.get(0);
							folderlist.addAll(ds.getFileFolderList());
							filelist.addAll(ds.getFileList());
							setListData(folderlist, filelist);
							handleFooterMore(ds,msg.arg1);
						}
					}
					dismissDialog();
					break;
				case 6:// 刷新列表
					if (msg.obj instanceof DocumentShare) {
						// setText fires the search watcher, which builds an adapter from the old
						// lists; clearing and setListData below then replace that adapter with the
						// fresh page.
						if (query != null) {
							query.setText("");
						}
						clearListDatas();
						DocumentShare dpp = (DocumentShare) msg.obj;
						List<DocumentSubFolder> df = dpp.getRecords();
						if (df != null && !df.isEmpty()) {
							DocumentSubFolder ds = df.get(0);
							folderlist.addAll(ds.getFileFolderList());
							filelist.addAll(ds.getFileList());
							setListData(folderlist, filelist);
							handleFooterMore(ds,msg.arg1);
						} else {
							// An empty refresh still rebuilds the adapter from the just-cleared
							// lists, so the screen shows no stale items, and ends the pull
							// animation here because handleFooterMore is not reached.
							setListData(folderlist, filelist);
							listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
									+ new Date().toLocaleString());
						}
					}
					isRefreshState = false;
					dismissDialog();
					break;
				case 7:// 加载更多
					if (msg.obj instanceof DocumentShare) {
						DocumentShare dpp = (DocumentShare) msg.obj;
						List<DocumentSubFolder> docfol = dpp.getRecords();
						if (docfol != null && !docfol.isEmpty()) {
							DocumentSubFolder df = docfol.get(0);
							// Load-more keeps the existing adapter and extends its lists instead
							// of rebuilding, so the scroll position is kept.
							appendListData(df);
							handleFooterMore(df,msg.arg1);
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

		/**
		 * 清空已存的数据
		 */
		private void clearListDatas() {
			folderlist.clear();
			filelist.clear();
		}

		/**
		 * 
		 * @Title: handleFooterMore
		 * @Description: 处理尾页“更多”显示信息
		 */
		private void handleFooterMore(DocumentSubFolder docsub, int action) {
			// Stays -1 if either count string fails to parse; neither branch below matches -1 in
			// that case, so the tag is left as it was.
			int getCount = -1;
			try {
				// The server counts for this page decide the footer: for example 10 folders plus
				// 15 files gives 25, a full page, so more may exist.
				getCount = Integer.parseInt(docsub.getFileFolderListCount())
						+ Integer.parseInt(docsub.getFileListCount());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if ((filelist.size() >= 0)) {
				// Tag 3 means everything is loaded; the scroll listener only requests a page when
				// the tag is 1.
				if (getCount < 25) {// 不足一页，已全部加载
					listview.setTag(3);
					adapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_full);
				} else if (getCount == 25) {// 满一页，可继续加载
					listview.setTag(1);
					adapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_more);
				}
			} else {
				if (getCount == -1) {// 尾页错误
					listview.setTag(1);
					foot_more.setText(R.string.load_error);
				}
			}
			// 如果返回的listData里没有数据，则设置listview的tag及尾页信息
			if (adapter.getCount() == 0) {
				listview.setTag(4);
				foot_more.setText(R.string.load_empty);
			}
			foot_progress.setVisibility(View.GONE);
			showLoadProgress(false);
			// Only a pull refresh needs its header reset and the list scrolled back to the top.
			if (action == 6) {
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				listview.setSelection(0);
			}
		}
	};

	private PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Starts at page 1 with action 6 so the handler replaces the lists rather than
			// appending.
			if (isSearchAllTask) {
				if (new PhoneState(activity).isConnectedToInternet()) {
					if (!isRefreshState) {
						isRefreshState = true;
						getDatas(1, 6);
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage("请检查网络状态是否正常");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					builder.show();
				}
				// Resets the load-more guard so paging can resume after a refresh.
				scroolState = false;
			}
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isSearchAllTask) {
				listview.onScrollStateChanged(view, scrollState);
				if (!scroolState
						&& !(folderlist.size() == 0 && filelist.size() == 0)) {
					boolean scrollEnd = false;
					try {
						// The end is reached when the footer view is the last visible row; any
						// lookup failure simply leaves scrollEnd false.
						if (view.getPositionForView(footer) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
					}
					// Tag 1 is set by handleFooterMore only after a full page of 25, so a short
					// page stops further requests.
					int lvDataState = StringUtils.toInt(listview.getTag());
					if (!scroolState
							&& scrollEnd
							&& lvDataState == 1) {
						if (new PhoneState(activity).isConnectedToInternet()) {
							scroolState = true;
							foot_more.setText(R.string.load_ing);
							foot_progress.setVisibility(View.VISIBLE);
							int size = folderlist.size()
									+ filelist.size();
							// Works out how many pages are held: for example 50 items gives
							// (50-1)/25+1 = 2, so page 3 is requested; 26 items also gives 2.
							int pagerindex = 1;
							if (size > 0)
								pagerindex = (size - 1) / 25 + 1;
							else
								pagerindex = size / 25 + 1;
							int index = pagerindex;
							showLoadProgress(true);
							// 加载返回的分页数据
							getDatas(index + 1, 7);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setMessage("请检查网络状态是否正常");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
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
			// Forwards the scroll to the list so its pull-to-refresh header can track position.
			listview.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};
	/**
	 * 
	 * @Title: setListData
	 * @Description: 设定第一次进入时的分页数据
	 */
	private void setListData(ArrayList<DocumentFolder> dff,
			ArrayList<MessageFile> df) {
		// Builds a parallel array of two-character keys per row, taken from createTime after
		// sorting, so the adapter can group rows; the keys must be built after the sort to line up
		// with the rows.
		String[] subArrs = new String[dff.size()];
		Collections.sort(dff, new FolderComparator());
		for (int i = 0; i < subArrs.length; i++) {
			DocumentFolder dtasks = dff.get(i);
			String createtime = dtasks.getCreateTime();
			// Takes characters at indices 5 and 6, which for a yyyy-MM-dd style time is the month;
			// a createTime shorter than 7 characters throws here.
			createtime = createtime.substring(5, 7);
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
		// A new adapter is created each call, so anything held only in the old adapter, such as
		// its selection maps or edit flag, is dropped.
		adapter = new DocumentFolderAdapter(this, dff, df, subArrs, fileArrs,
				26, 27, 31);
		listview.setAdapter(adapter);
	}

	/**
	 * 
	 * @Title: appendListData
	 * @Description: 追加加载的分页数据
	 */
	private void appendListData(DocumentSubFolder ds) {
		// Appends the new page to the full lists, then re-sorts the combined lists, so new items
		// may land anywhere, not only at the bottom.
		folderlist.addAll(ds.getFileFolderList());
		filelist.addAll(ds.getFileList());
		String[] subArrs = new String[folderlist.size()];
		Collections.sort(folderlist, new FolderComparator());
		for (int i = 0; i < subArrs.length; i++) {
			DocumentFolder dtasks = folderlist.get(i);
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
		// Assigns the re-sorted lists and their key arrays together so each row index still
		// matches its key.
		adapter.subArrs = subArrs;
		adapter.fileArrs = fileArrs;
		adapter.folderlist = folderlist;
		adapter.filelist = filelist;
		scroolState = false;
		adapter.notifyDataSetChanged();
	}

	private void showLoadProgress(boolean show) {
		if (show)
			foot_progress.setVisibility(View.VISIBLE);
		else
			foot_progress.setVisibility(View.GONE);
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	@SuppressLint("SimpleDateFormat")
	public void getDatas(int pageIndex, int action) {
		if (NetUtils.hasNetwork(this)) {
			// The request is signed per day: timestamp is the Base64 of the yyyyMMdd date, and
			// sign is the Base64 of the MD5 hex of a fixed prefix plus that same date, so both
			// must use the same date string.
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CFileSearchService");
				paramJson.put("service_Method", "sharefileList");
				paramJson.put("id", userId);
				int startNum = pageIndex;
				paramJson.put("startNumber", String.valueOf(startNum));
				// Page size matches the 25 used by the footer and paging logic; changing one means
				// changing all three.
				paramJson.put("pageSize", String.valueOf(25));
			} catch (Exception e) {
			}

			// A failed put is ignored, so the request may go out with some fields missing.
			docshare.getData(paramJson, pageIndex, action);
		} else {
			Toast.makeText(this, "请检查网络连接状况", 1500).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user id comes from the saved login preferences; if none is stored it is an empty
		// string.
		cta = (AppContext) getApplicationContext();
		cta.sharedPreferences = getSharedPreferences(
				cta.LOGIN_USER_INFORMATION, 0);
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		setContentView(R.layout.document_list);
		activity = this;
		// The lists and docshare must exist before initviews attaches listeners and before the
		// first getDatas, since the handler and listeners use them.
		folderlist = new ArrayList<DocumentFolder>();
		filelist = new ArrayList<MessageFile>();
		queryFolderlist = new ArrayList<DocumentFolder>();
		queryFilelist = new ArrayList<MessageFile>();
		docshare = new DocumentShare(handler);
		initviews();
		// First load uses action 5, which replaces the lists without clearing the search box.
		getDatas(1,5);
	}

	private void initviews() {

		// textView is expected to be set by initTopMenu before this runs.
		textView.setText("接收文件");

		imm = ((InputMethodManager) getSystemService("input_method"));

		doc_water = (ImageView) findViewById(R.id.doc_water);
		dialog = new CustomProgressDialog(this,
				R.style.custom_dialog_background_style);
		// The footer is added before the adapter is set; its position is what the scroll listener
		// compares against the last visible row.
		footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);
		listview = (PullToRefreshNativeListView) findViewById(R.id.doc_child_list);
		listview.addFooterView(footer);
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

		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		query = (EditText) findViewById(R.id.query);
		query.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()>0)
					clearSearch.setVisibility(View.VISIBLE);
				else
					clearSearch.setVisibility(View.INVISIBLE);
				queryFolderlist.clear();
				queryFilelist.clear();
				if(folderlist != null && !folderlist.isEmpty())
				for(DocumentFolder df : folderlist){
					if(df.getFileFolderName().indexOf(s+"") != -1){
						queryFolderlist.add(df);
					}
				}
				if(filelist != null && !filelist.isEmpty())
				for(MessageFile mf : filelist){
					if(mf.getFilename().indexOf(s+"") != -1){
						queryFilelist.add(mf);
					}
				}
				if(s.length()<0){
					setListData(folderlist, filelist);
				}
				setListData(queryFolderlist, queryFilelist);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher above, which rebuilds the list from the full
				// data.
				query.getText().clear();
			}
		});

	}

	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads the lists the adapter is showing, which may be the filtered ones, so the index
			// matches what the user tapped.
			List<DocumentFolder> shownFolders = adapter.folderlist;
			List<MessageFile> shownFiles = adapter.filelist;
			// Positions are shifted by one; position 0 is not an item. With 3 folders and 2 files,
			// positions 1 to 3 open folders and 4 and 5 map to file indexes 0 and 1.
			if(position <= shownFolders.size()+shownFiles.size() && position > 0)
			if(position <= shownFolders.size()){
				DocumentFolder dt = shownFolders.get(position-1);
				Intent intent = new Intent(
						DocumentShareActivity.activity,
						DocumentFolderActivity.class);
				intent.putExtra("folderid", dt.getFileFolderId());
				intent.putExtra("foldername", dt.getFileFolderName());
				startActivity(intent);
			}else{
				MessageFile df = shownFiles.get(position - shownFolders.size()-1);
				// Files are fetched and opened by a background task using the file id, name, user
				// id and size.
				LoadDocumentDataTask task = new LoadDocumentDataTask(
						DocumentShareActivity.activity, df.getFileId(),
						df.getFilename(), userId, df.getSizeNum());
				task.execute();
			}
		}
	};
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears any inherited title buttons and leaves just a back button that hides the keyboard
		// before closing.
		this.leftTitle.removeAllViews();
		this.rightTitle.removeAllViews();
		this.textView = (TextView) findViewById(R.id.title_maintitle);
		Button left_button = this.addLeftButton();
		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInput();
				finish();
			}
		});

	}

	// 标题栏右侧添加按钮
	private LinearLayout addRight() {
		TextView rightBtn = new TextView(this);
		setImageByOriginalSize(rightBtn, R.drawable.btn_add, rightTitle);
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10.0F), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}

	private View.OnClickListener popClick = new View.OnClickListener() {
		// Serves both the bottom edit bar and the more menu; the menu is closed first whatever was
		// tapped.
		public void onClick(View v) {
			if (dmoreview != null)
				dmoreview.dismiss();
			switch (v.getId()) {
			case R.id.doc_child_delete:
				// foldList and filList hold the items selected in edit mode, keyed by id; each one
				// is removed from the shown list and a delete task is started for it.
				Iterator<Map.Entry<String, DocumentFolder>> fodlist = adapter.foldList
						.entrySet().iterator();
				while (fodlist.hasNext()) {
					Map.Entry<String, DocumentFolder> entry = fodlist.next();
					String fodid = entry.getKey();
					DocumentFolder df = entry.getValue();
					adapter.folderlist.remove(df);
					DeleteFolder deleteFolderTask = new DeleteFolder(activity,
							userId, fodid);
					deleteFolderTask.execute();
				}
				Iterator<Map.Entry<String, MessageFile>> fillist = adapter.filList
						.entrySet().iterator();
				while (fillist.hasNext()) {
					Map.Entry<String, MessageFile> entry = fillist.next();
					String filid = entry.getKey();
					MessageFile mf = entry.getValue();
					adapter.filelist.remove(mf);
					DeleteFile df = new DeleteFile(activity, userId, filid);
					df.execute();
				}
				// Leaves edit mode and hides the bottom bar once deletions are started; the list
				// is not reloaded here.
				adapter.flag = false;
				adapter.notifyDataSetChanged();
				doc_child_bottom.setVisibility(View.GONE);
				break;
			case R.id.doc_more_camera:
				callCamera();
				break;
			case R.id.doc_more_edit:
				if (adapter != null) {
					doc_child_bottom.setVisibility(View.VISIBLE);
					adapter.flag = true;
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.doc_more_select_file:
				startActivityForResult(new Intent(activity,
						FileBrowserActivity.class),
						FileBrowserActivity.CODE_FILE_BROWSER);
				break;
			case R.id.doc_more_create_file:
				creatFolder();
				break;
			case R.id.doc_more_cancel:
				if (adapter != null) {
					doc_child_bottom.setVisibility(View.GONE);
					adapter.flag = false;
					adapter.notifyDataSetChanged();
				}
				break;
			}
			// All other actions reload the first page straight away; for the camera and file
			// browser this happens right after launching, before their result returns.
			if (v.getId() != R.id.doc_child_delete && v.getId() != R.id.doc_more_edit
					&& v.getId() != R.id.doc_more_cancel)
				getDatas(1,5);
		}

	};


	/**
	 * @Title: creatFolder
	 * @Description: 创建文件夹
	 */
	private void creatFolder() {
		final EditText editText = new EditText(activity);
		editText.setHint("输入文件夹名称");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		editText.setLayoutParams(params);
		new AlertDialog.Builder(activity).setMessage("请输入文件夹名称：")
				.setView(editText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String foldername = editText.getText().toString();
						// Blank or whitespace-only names are refused with a toast; otherwise the
						// name is sent as typed, untrimmed.
						if (foldername.trim().equals("")) {
							Toast.makeText(activity, "文件夹名称不能为空", Toast.LENGTH_SHORT).show();
							return;
						} else {
							CreateNewFolder createNewFolderTask = new CreateNewFolder(
									activity, userId, foldername, null,
									21);
							createNewFolderTask.execute();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void callCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// Request code 13 is matched in onActivityResult; a missing camera app is silently
			// ignored.
			startActivityForResult(intent,
					13);
		} catch (ActivityNotFoundException e) {
		}
	}

	// 文件上传
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 13:
				if (data != null) {
					// The camera returns only a small preview bitmap in the data extra, which is
					// what gets saved and uploaded.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					FileOutputStream outStream = null;
					File path = null;
					try {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						String timeStamp = sdf.format(new Date());
						// The file name carries the time to the second, so two photos in the same
						// second share a name and the second overwrites the first.
						String cropFileName = "image_msg_" + timeStamp + ".jpg";

						File file = new File(IHandlerParams.PHOTO_PATH);
						if (!file.exists()) {
							file.mkdirs();
						}
						path = new File(file, cropFileName);
						if (!path.exists()) {
							path.createNewFile();
						}
						outStream = new FileOutputStream(path);
						if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								outStream)) {
							throw new IOException("compress failed");
						}
						// A 160x160 scaled copy is made; the original is recycled only when the
						// copy is a separate bitmap, which is safe because the JPEG has already
						// been written.
						Bitmap bm = Bitmap.createScaledBitmap(bitmap, 160, 160,
								true);
						if (bitmap != null && !bitmap.isRecycled()
								&& bm != bitmap) {
							bitmap.recycle();
						}

					} catch (Exception e) {
						e.printStackTrace();
						// Any failure while saving stops here, so nothing is uploaded; the finally
						// block still flushes and closes the stream.
						return;
					} finally {
						try {
							if (outStream != null) {
								outStream.flush();
								outStream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Uploads the saved JPEG by its absolute path.
					DocumentUpload du = new DocumentUpload(activity, userId,
							path.getAbsolutePath(), null);
					du.execute();
				}
				break;
			case FileBrowserActivity.CODE_FILE_BROWSER:
				// The browser returns the chosen file's path in the filename extra, which is
				// uploaded as given.
				Bundle extras = data.getExtras();
				String filename = extras.getString("filename");
				DocumentUpload du = new DocumentUpload(activity, userId,
						filename, null);
				du.execute();
				break;
			default:
				break;
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static reference so the closed screen is not held in memory through it.
		if (DocumentShareActivity.activity!=null) {
			DocumentShareActivity.activity = null;
		}
	}
	
	public void hideInput(){
		// Uses the search box's window token, so it needs initviews to have run first.
		imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
	}
}
