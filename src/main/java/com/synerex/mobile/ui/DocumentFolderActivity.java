/*
 * Shows the folders and files of one document folder in a pull-to-refresh list and lets the user
 * filter, delete, share and upload. The list is loaded 25 entries at a time through the
 * CFileSearchService folderList call. onCreate reads the user id and folder id, builds the views
 * and asks for page 1. docfolder reports back to handler, which either replaces folderlist and
 * filelist (arg1 5 or 6) or appends to them (arg1 7), then sets the list tag that the scroll
 * listener checks before fetching another page. Results from the camera, the file browser and the
 * contact pickers start upload or share tasks and then reload page 1.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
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
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.DocumentFolder;
import com.synerex.mobile.entity.DocumentFolderList;
import com.synerex.mobile.entity.DocumentSubFolder;
import com.synerex.mobile.entity.DocumentUpload;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CustomProgressDialog;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.FolderComparator;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.TaskFileComparator;
import com.synerex.mobile.util.Util;
import com.tencent.mm.sdk.platformtools.Log;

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
import java.util.Set;

import org.json.JSONObject;

/**
 * 所有文档列表
 */
public class DocumentFolderActivity extends WrapActivity {

	private AppContext cta;
	public DocumentFolderAdapter adapter;
	private EditText query;
	private ImageButton clearSearch;
	private ArrayList<MessageFile> queryFilelist;// 文件搜索列表
	private ArrayList<DocumentFolder> queryFolderlist;// 文件夹搜索列表
	private String userId;
	private TextView textView;
	private LinearLayout doc_child_bottom;
	private LinearLayout doc_child_copy, doc_child_shear, doc_child_delete;// 拷贝，共享，删除
	private PullToRefreshNativeListView listview;
	private ArrayList<DocumentFolder> folderlist;// 文件夹
	private ArrayList<MessageFile> filelist;// 文件
	private Dialog dialog;
	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private ImageView doc_water;
	private String foldername;//文件夹名称
	private DocumentRightMoreView dmoreview;
	private DocumentFolderList docfolder;
	/**
	 * Guards paging so only one load-more request is in flight: it is set when a page is
	 * requested, and cleared by appendListData and by pull-to-refresh.
	 */
	private boolean scroolState = false;
	/**
	 * Gates both pull-to-refresh and paging; nothing in this class sets it to false.
	 */
	private boolean isSearchAllTask = true;
	InputMethodManager imm = null;//软键盘
	public String from;//是从哪一页进入的
	public String fileFolderId;//文件夹ID
	/**
	 * Request code for the camera intent; codes 24 and 25 (folder share and file share) are
	 * handled next to it in onActivityResult.
	 */
	final static int FILE_CAMERA = 13;// 拍照上传常量

	/**
	 * Static reference set in onCreate and cleared in onDestroy; it serves as the context for the
	 * background tasks and the popup menu.
	 */
	static Activity activity;

	/**
	 * Runs on the main thread and receives results from docfolder, which is built with this
	 * handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 0 and 1 only stop the loading indicators and end any pull-refresh; the list
			// data is left untouched.
			case 0:
			case 1:
				showLoadProgress(false);
				foot_more.setText(R.string.load_full);
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				dismissDialog();
				break;
			// what 2 carries a DocumentFolderList in obj, and arg1 holds the action passed to
			// getDatas.
			case 2:
				doc_water.setVisibility(View.INVISIBLE);
				switch (msg.arg1) {
				// Actions 5 (first load) and 6 (refresh) replace everything shown with the new
				// page.
				case 5:// 刷新（首次查询还是刷新动作执行的查询）
				case 6:// 刷新
					if (msg.obj instanceof DocumentFolderList) {
						// Clearing the search box fires the TextWatcher, which rebuilds the
						// adapter from the old lists. The lists are cleared only afterwards, and
						// setListData below replaces that adapter with the fresh data.
						if (query != null) {
							query.setText("");
						}
						clearListDatas();
						DocumentFolderList dpp = (DocumentFolderList) msg.obj;
						List<DocumentSubFolder> df = dpp.getRecords();
						if (df == null || df.isEmpty()) {
						} else {
							// Only the first record is read; it carries both the subfolders and
							// the files of this page.
							DocumentSubFolder ds = df.get(0);
							folderlist.addAll(ds.getFileFolderList());
							filelist.addAll(ds.getFileList());
							setListData(folderlist, filelist);
							handleFooterMore(ds, msg.arg1);
						}
					}
					dismissDialog();
					break;
				// Action 7 is a load-more page: it is appended, and the existing adapter is kept.
				case 7:
					if (msg.obj instanceof DocumentFolderList) {
						DocumentFolderList dpp = (DocumentFolderList) msg.obj;
						List<DocumentSubFolder> docfol = dpp.getRecords();
						if (docfol == null || docfol.isEmpty()) {
						} else {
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
			filelist.clear();
		}

		// Sets the list tag that scrollListener reads: 1 means another page may exist, 3 means the
		// data is complete and 4 means the list is empty. It also updates the footer text and
		// clears the progress indicators.
		private void handleFooterMore(DocumentSubFolder docsub, int action) {// footer
			// load more
			int getCount = -1;
			try {
				// Sums the two counts of this page; for example, "10" folders and "15" files give
				// 25, which marks more data. A count that is not a number leaves -1.
				getCount = Integer.parseInt(docsub.getFileFolderListCount()) + Integer.parseInt(docsub.getFileListCount());
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
			if (filelist.size() >= 0) {
				// A page smaller than the page size of 25 means nothing is left to fetch; a count
				// above 25 leaves the tag and text as they were.
				if (getCount < 25) {
					listview.setTag(3);
					adapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_full);
				} else if (getCount == 25) {
					listview.setTag(1);
					adapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_more);
				}
			} else {
				if (getCount == -1) {
					listview.setTag(1);
					foot_more.setText(R.string.load_error);
				}
			}
			// An empty adapter overrides the earlier state with the empty tag and message.
			if (adapter.getCount() == 0) {
				listview.setTag(4);
				foot_more.setText(R.string.load_empty);
			}
			foot_progress.setVisibility(View.GONE);
			showLoadProgress(false);
			// Only a pull-refresh needs the refresh header closed and the list scrolled back to
			// the top.
			if (action == 6) {// 刷新
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				listview.setSelection(0);
			}
		};

	};

	/**
	 * Sorts both lists in place and builds a new adapter over them, so the adapter shares these
	 * list objects.
	 */
	private void setListData(ArrayList<DocumentFolder> dff, ArrayList<MessageFile> df) {
		String[] subArrs = new String[dff.size()];
		Collections.sort(dff, new FolderComparator());
		int i;
		for (i = 0; i < subArrs.length; i++) {
			DocumentFolder dtasks = dff.get(i);
			String createtime = dtasks.getCreateTime();
			// Takes characters 5 and 6 of each creation time after sorting, so the arrays line up
			// with the sorted order. A time shorter than 7 characters throws here.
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
		// 24 and 25 match the request codes that onActivityResult handles for folder and file
		// sharing.
		adapter = new DocumentFolderAdapter(this, dff, df, subArrs, fileArrs, 24, 25, 31);
		listview.setAdapter(adapter);

	}

	/**
	 * Appends a page to the shared lists, re-sorts all of them and refreshes the existing adapter
	 * in place instead of replacing it, which keeps the scroll position.
	 */
	private void appendListData(DocumentSubFolder ds) {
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
		// The adapter gets fresh month arrays for the merged, re-sorted lists; init() is called
		// before notifyDataSetChanged so its state matches the new sizes.
		adapter.subArrs = subArrs;
		adapter.fileArrs = fileArrs;
		adapter.folderlist = folderlist;
		adapter.filelist = filelist;
		// Re-arms paging now that the requested page has arrived.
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
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void getDatas(int pageIndex, int action) {
		if (NetUtils.hasNetwork(this)) {
			// The signature is Base64 of the MD5 of "server" plus today's date (yyyyMMdd), and the
			// date itself is also sent Base64-encoded.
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
				paramJson.put("service_Method", "folderList");
				paramJson.put("id", userId);
				paramJson.put("fileFolderId", fileFolderId);
				// startNumber carries the page index itself, not an entry offset, and pageSize is
				// fixed at 25, matching the threshold in handleFooterMore.
				int startNum = pageIndex;
				paramJson.put("startNumber", String.valueOf(startNum));
				paramJson.put("pageSize", String.valueOf(25));
			} catch (Exception ex) {
			}
			docfolder.getData(paramJson, pageIndex, action);
		} else {
			// Without a network no request is made and handler is never called.
			Toast.makeText(this, "请检查网络连接状况", 1500).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta = (AppContext) getApplicationContext();
		cta.sharedPreferences = getSharedPreferences("USER_INFORMATION", MODE_PRIVATE);
		// Falls back to an empty user id when no login id is stored.
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		setContentView(R.layout.document_list);
		Intent intent = getIntent();
		if (intent != null) {
			// The extras "from", "foldername" and "folderid" are read as Serializable and cast to
			// String.
			from = (String) intent.getSerializableExtra("from");
			foldername = (String) intent.getSerializableExtra("foldername");
			fileFolderId = (String) intent.getSerializableExtra("folderid");
		}
		activity = this;
		folderlist = new ArrayList<DocumentFolder>();
		filelist = new ArrayList<MessageFile>();
		queryFolderlist = new ArrayList<DocumentFolder>();
		queryFilelist = new ArrayList<MessageFile>();
		// docfolder must exist before getDatas, since getDatas hands the request to it.
		docfolder = new DocumentFolderList(handler);
		initviews();
		// Page 1 with action 5, the first load.
		getDatas(1, 5);
	}

	public void hideInput() {
		// Hides the keyboard using the search box's window token.
		imm.hideSoftInputFromWindow(query.getWindowToken(), 0); // 强制隐藏键盘
	}

	private void initviews() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		doc_water = (ImageView) findViewById(R.id.doc_water);
		textView.setText(foldername);
		dialog = new CustomProgressDialog(this, R.style.custom_dialog_background_style);
		footer = this.getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
		listview = (PullToRefreshNativeListView) findViewById(R.id.doc_child_list);
		// The footer must be added before the scroll listener runs, because it finds the end of
		// the list by the footer's position.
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
		// Filters on every keystroke by copying matches from the full lists into the query lists
		// and rebuilding the adapter from them.
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				queryFolderlist.clear();
				queryFilelist.clear();
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
				if(folderlist!= null && !folderlist.isEmpty()){
					for (DocumentFolder df : folderlist) {
						// Matching uses indexOf, so it is a case-sensitive substring test. An
						// empty query matches every item, which shows the full lists again.
						if (df.getFileFolderName().indexOf("" + s) != -1) {
							queryFolderlist.add(df);
						}
					}
				}
				if(filelist!= null && !filelist.isEmpty()){
					for (MessageFile mf : filelist) {
						if (mf.getFilename().indexOf("" + s) != -1) {
							queryFilelist.add(mf);
						}
					}
				}
				
				if (s.length() < 0) {
					setListData(folderlist, filelist);
				} else {
					setListData(queryFolderlist, queryFilelist);
				}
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
				// Clearing the text fires onTextChanged, which restores the unfiltered list.
				query.getText().clear();
			}
		});
	}

	/**
	 * 初始化头部
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Removes any default buttons before adding this screen's back and add buttons.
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
		rightTitle = addRight();
		rightTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses any popup already open so only one is shown, then opens a new one
				// wired to popClick.
				if (dmoreview != null) {
					dmoreview.dismiss();
				}
				dmoreview = new DocumentRightMoreView(activity, popClick);
				dmoreview.showAtLocation(rightTitle, Gravity.BOTTOM, 0, 0);
			}
		});
	}

	private LinearLayout addRight() {
		TextView rightBtn = new TextView(this);
		setImageByOriginalSize(rightBtn, R.drawable.btn_add, rightTitle);
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;

	}

	// 自己写的监听（浮层CLICK）
	private View.OnClickListener popClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Handles both the popup menu entries and the bottom bar, so the popup is closed first
			// in every case.
			if (dmoreview != null) {
				dmoreview.dismiss();
			}
			switch (v.getId()) {
			case R.id.doc_child_delete:
				// foldList maps folder id to folder. Each entry is removed from the shown list and
				// deleted on the server by its own DeleteFolder task.
				if(adapter.foldList != null && adapter.folderlist != null){
					Set<Map.Entry<String, DocumentFolder>> fodlist = adapter.foldList.entrySet();
					Iterator<Map.Entry<String, DocumentFolder>> fot = fodlist.iterator();
					while(fot.hasNext()){
						Map.Entry<String, DocumentFolder> entry = fot.next();
						String fodid = entry.getKey();
						DocumentFolder df = entry.getValue();
						adapter.folderlist.remove(df);
						new DeleteFolder(activity, userId, fodid).execute();
					}
				}
				// Same as for folders: each file in filList is removed locally and deleted with a
				// DeleteFile task, one per file id.
				if (adapter.filList != null && adapter.filelist != null) {
					Set<Map.Entry<String, MessageFile>> fillist = adapter.filList.entrySet();
					Iterator<Map.Entry<String, MessageFile>> flt = fillist.iterator();
					while (flt.hasNext()) {
						Map.Entry<String, MessageFile> entry = flt.next();
						String filid = entry.getKey();
						MessageFile mf = entry.getValue();
						adapter.filelist.remove(mf);
						new DeleteFile(activity, userId, filid).execute();
					}
				}
				// Leaves edit mode and hides the bottom bar after the deletes are started.
				adapter.flag = false;
				adapter.notifyDataSetChanged();
				doc_child_bottom.setVisibility(View.GONE);
				break;
			case R.id.doc_more_camera:
				callCamera();
				break;
			case R.id.doc_more_edit:
				if (adapter != null) {
					// Edit mode shows the copy/share/delete bar and sets adapter.flag, which the
					// adapter reads when it draws its rows.
					doc_child_bottom.setVisibility(View.VISIBLE);
					adapter.flag = true;
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.doc_more_select_file:
				// The chosen path comes back as the "filename" extra in onActivityResult.
				startActivityForResult(new Intent(activity, FileBrowserActivity.class), FileBrowserActivity.CODE_FILE_BROWSER);
				break;
			case R.id.doc_more_cancel:
				if (adapter != null) {
					doc_child_bottom.setVisibility(View.GONE);
					adapter.flag = false;
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens a camera app for a photo; if no app can handle the intent, the exception is swallowed
	 * and nothing happens.
	 */
	private void callCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			startActivityForResult(intent, FILE_CAMERA);
		} catch (ActivityNotFoundException e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; every handled case ends with a reload of page 1,
		// except the early returns when the extras bundle is null.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FileBrowserActivity.CODE_FILE_BROWSER:
				Bundle bundles = data.getExtras();
				String filename = bundles.getString("filename");
				// The selected file is uploaded into the folder this screen shows.
				new DocumentUpload(activity, userId, filename, fileFolderId).execute();
				break;
			case 24:
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle == null) {
						return;
					} else {
						List<ContactPeople> cp_s = (List<ContactPeople>) bundle.getSerializable("listContacts");
						String ids = "";
						// Joins the non-empty contact ids with commas; for example, ids "a", ""
						// and "b" give "a,b".
						for (int i = 0; i < cp_s.size(); i++) {
							String contactId = cp_s.get(i).getUserId();
							if (!StringUtils.isEmpty(contactId)) {
								if (ids != null && !ids.equals("")) {
									ids = ids + ",";
								}
								ids = ids + contactId;
							}
						}
						// Shares the folder the adapter reports as clicked with the chosen
						// contacts.
						new DocumentFolderShareTask(activity, userId, adapter.getClickDf().getFileFolderId(), null, null, ids, null).execute();
					}
				}
				break;
			case 25:
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle == null) {
						return;
					} else {
						List<ContactPeople> cps = (List<ContactPeople>) bundle.getSerializable("listContacts");
						String ids = "";
						for (int i = 0; i < cps.size(); i++) {
							String contactId = cps.get(i).getUserId();
							if (!StringUtils.isEmpty(contactId)) {
								if (ids != null && !ids.equals("")) {
									ids = ids + ",";
								}
								ids = ids + contactId;
							}
						}
						Log.d("ids", "" + ids);
						// Shares the file the adapter reports as clicked with the chosen contacts.
						new DocumentShareTask(activity, userId, adapter.getClickMf().getFileId(), null, null, null, ids, null).execute();
					}
				}
				break;
			case FILE_CAMERA:
				if (data != null) {
					// The bitmap comes from the "data" extra of the camera result.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					FileOutputStream out = null;
					File file = null;
					try {
						// The time down to the second names the JPEG written under PHOTO_PATH.
						String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
						String crop_file_name = "image_msg_" + timeStamp + ".jpg";
						File dirs = new File(IHandlerParams.PHOTO_PATH);
						if (!dirs.exists()) {
							dirs.mkdirs();
						}
						file = new File(dirs, crop_file_name);
						if (!file.exists()) {
							file.createNewFile();
						}
						out = new FileOutputStream(file);
						if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
							throw new IOException("compress failed");
						}
						Bitmap bm = Bitmap.createScaledBitmap(bitmap, 160, 160, true);
						if (bitmap != null && !bitmap.isRecycled()) {
							if (bm != bitmap) {
								bitmap.recycle(); // 回收图片所占的内存
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						// A failure exits the switch, so no upload starts, but the reload below
						// still runs.
						break;
					} finally {
						// The stream is flushed and closed whether or not the write succeeded.
						if (out != null) {
							try {
								out.flush();
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if (file != null) {
						// The saved JPEG is uploaded into the current folder.
						new DocumentUpload(activity, userId, file.getAbsolutePath(), fileFolderId).execute();
					}
				}
				break;
			}
			// Reloads page 1 as a refresh (action 6), so handler replaces the list.
			getDatas(1, 6);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so the destroyed activity is no longer held.
		activity = null;
	}

	// 刷新
	private PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (isSearchAllTask) {
				// Pull-to-refresh reloads page 1 and re-arms paging.
				getDatas(1, 6);
				scroolState = false;
			}
		}
	};
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isSearchAllTask) {
				// The list's own header logic must still see scroll state changes.
				listview.onScrollStateChanged(view, scrollState);
				if (folderlist.size() == 0 && filelist.size() == 0) {
					return;
				}
				boolean scrollEnd = false;
				try {
					// The end counts as reached when the footer is the last visible row; any
					// exception here means not at the end.
					if (((AdapterView) view).getPositionForView(footer) == view.getLastVisiblePosition()) {
						scrollEnd = true;
					}
				} catch (Exception ex) {
					scrollEnd = false;
				}
				int lvDataState = StringUtils.toInt(listview.getTag());
				// Loads more only when no request is pending, the footer is visible and
				// handleFooterMore left tag 1.
				if (!scroolState && scrollEnd && lvDataState == 1) {
					scroolState = true;
					foot_more.setText(R.string.load_ing);
					foot_progress.setVisibility(View.VISIBLE);
					int size = folderlist.size() + filelist.size();
					int i = 0;
					if (size > 0) {
						// Computes the page number from the entries held. For example, 25 entries
						// give (24/25)+1 = 1, so page 2 is requested; 50 entries give page 3.
						i = (size - 1) / 25 + 1;
					} else {
						i = size / 25 + 1;
					}
					showLoadProgress(true);
					getDatas(i + 1, 7);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Forwards scrolling to the list so its pull-to-refresh header can follow.
			listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is skipped. Positions 1 to the folder count are folders and do nothing
			// here. Later positions map to files with an offset of folder count + 1; for example,
			// with 3 folders, position 5 opens file index 1.
			if (position <= adapter.folderlist.size() + adapter.filelist.size() && position > 0) {
				if (position > adapter.folderlist.size()) {
					MessageFile df = adapter.filelist.get(position - adapter.folderlist.size() - 1);
					new LoadDocumentDataTask(activity, df.getFileId(), df.getFilename(), userId, df.getSizeNum()).execute();
				}
			}
		}
	};
}
