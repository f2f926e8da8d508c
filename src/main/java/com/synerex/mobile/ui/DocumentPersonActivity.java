/*
 * Shows the signed-in user's personal document library as a pull-to-refresh list of folders
 * followed by files, loaded 25 entries at a time, and lets the user open, pick, delete, share or
 * upload items. getDatas sends a signed request through a DocumentPerson built around the handler
 * field; for messages with what 2 the handler reads arg1 as the action (5 first load, 6 pull
 * refresh, 7 load more) and either rebuilds the adapter with setListData or extends it with
 * appendListData. It then sets the list's tag and footer text, which the scroll listener checks
 * before asking for the next page. folderlist and filelist hold every loaded entry, and the search
 * box filters them into separate query lists. Uploads from the camera, the file browser or the
 * system picker start a DocMonitorUploadThread, which polls a shared counter and, through
 * MonitorHandler, triggers a reload of the first page.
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
import com.synerex.mobile.entity.DocumentFolder;
import com.synerex.mobile.entity.DocumentPerson;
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
import com.synerex.mobile.view.NewEditDialog;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class DocumentPersonActivity extends WrapActivity {
	/**
	 * Set in onCreate and cleared in onDestroy; used as the Context for intents, dialogs and the
	 * background tasks started from the listeners below.
	 */
	static Activity activity;

	private LinearLayout doc_child_bottom;
	private LinearLayout doc_child_delete;

	private TextView textView;
	private Dialog dialog;
	private PullToRefreshNativeListView listview;
	private ImageButton clearSearch;

	/**
	 * Guards against duplicate load-more requests: set when a next-page request starts and cleared
	 * by appendListData and by a pull refresh.
	 */
	private boolean scroolState = false;
	private DocumentRightMoreView dmoreview;
	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;
	/**
	 * Receives load results on the main thread; the water-mark image is hidden on every message,
	 * whatever its type. For what 2, arg1 carries the action value that getDatas was called with,
	 * so 5 and 6 replace the list contents while 7 appends a page.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			doc_water.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			case 0:
				showLoadProgress(false);
				foot_more.setText(R.string.load_full);
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				break;
			case 1:
				showLoadProgress(false);
				foot_more.setText(R.string.load_full);
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				break;
			// Only the first entry of getRecords is read; an empty or null record list leaves the
			// current list untouched and only dismisses the dialog.
			case 2:// 加载列表数据成功后更新UI
				switch (msg.arg1) {
				case 5:// 首次进入列表
					if (msg.obj instanceof DocumentPerson) {
						if (query != null) {
							// Clearing the search box first makes its text watcher rebuild the
							// adapter from the emptied lists before the new page is added.
							query.setText("");
						}
						clearListDatas();
						DocumentPerson dpp = (DocumentPerson) msg.obj;
						List<DocumentSubFolder> df = dpp.getRecords();
						if (df != null && !df.isEmpty()) {
							DocumentSubFolder ds = df.get(0);
							folderlist.addAll(ds.getFileFolderList());
							filelist.addAll(ds.getFileList());
							setListData(folderlist, filelist);
							handleFooterMore(ds, msg.arg1);
						}
					}
					dismissDialog();
					return;
				case 6:// 下拉刷新列表
					if (msg.obj instanceof DocumentPerson) {
						if (query != null) {
							query.setText("");
						}
						clearListDatas();
						DocumentPerson dpp = (DocumentPerson) msg.obj;
						List<DocumentSubFolder> df = dpp.getRecords();
						if (df != null && !df.isEmpty()) {
							DocumentSubFolder ds = df.get(0);
							folderlist.addAll(ds.getFileFolderList());
							filelist.addAll(ds.getFileList());
							setListData(folderlist, filelist);
							handleFooterMore(ds, msg.arg1);
						}
					}
					dismissDialog();
					return;
				case 7:// 加载更多列表
					if (msg.obj instanceof DocumentPerson) {
						DocumentPerson dpp = (DocumentPerson) msg.obj;
						List<DocumentSubFolder> docfol = dpp.getRecords();
						if (docfol != null && !docfol.isEmpty()) {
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
			default:
				break;
			}
			dismissDialog();
		}

		// Empties the full-data lists in place, so any adapter still holding these same list
		// objects also sees them empty.
		private void clearListDatas() {
			folderlist.clear();
			filelist.clear();
		}

		// Sets the list's tag, which the scroll listener reads: 1 means another page may exist, 3
		// means everything is loaded, 4 means the list is empty. The count is the server's folder
		// count plus file count, for example 10 + 15 = 25, which equals the page size and gives
		// tag 1; 24 or fewer gives tag 3. A value that fails to parse leaves the count at -1,
		// which also falls under the below-25 branch, and a count above 25 leaves the tag and
		// footer text unchanged.
		private void handleFooterMore(DocumentSubFolder docsub, int action) {
			int getCount = -1;
			try {
				getCount = Integer.parseInt(docsub.getFileFolderListCount()) + Integer.parseInt(docsub.getFileListCount());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (filelist.size() >= 0) {
				if (getCount < 25) {
					listview.setTag(3);
					adapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_full);
				} else if (getCount == 25) {
					listview.setTag(1);
					adapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_more);
				}
			} else if (getCount == -1) {
				listview.setTag(1);
				foot_more.setText(R.string.load_error);
			}
			// An empty adapter overrides whichever tag was chosen above, so the footer shows the
			// empty text even when the count said more could load.
			if (adapter.getCount() == 0) {
				listview.setTag(4);
				foot_more.setText(R.string.load_empty);
			}
			foot_progress.setVisibility(View.GONE);
			showLoadProgress(false);
			// Only a pull refresh closes the refresh header and scrolls back to the top; first
			// loads and appended pages keep the current position.
			if (action == 6) {
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				listview.setSelection(0);
			}
		}
	};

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

	public DocumentFolderAdapter adapter;
	/**
	 * Full loaded data, in the order the comparators give; setListData sorts these lists in place,
	 * and appendListData adds pages to them.
	 */
	private ArrayList<DocumentFolder> folderlist;
	private ArrayList<MessageFile> filelist;
	/**
	 * Filter results rebuilt on every keystroke from folderlist and filelist; they never receive
	 * server data directly.
	 */
	private ArrayList<DocumentFolder> queryFolderlist;

	private ArrayList<MessageFile> queryFilelist;
	private LinearLayout doc_child_copy;
	private LinearLayout doc_child_shear;
	private EditText query;
	private ImageView doc_water;
	private boolean isSearchAllTask = true;

	/**
	 * A pull refresh always asks for page 1 with action 6 and re-enables load-more by clearing
	 * scroolState.
	 */
	private PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (isSearchAllTask) {
				getDatas(1, 6);
				scroolState = false;
			}
		}
	};
	private AppContext cta;
	private DocumentPerson docperson;
	private String userId;
	private String whichDoc;
	public String fileFolderId = "";
	/**
	 * Requests the next page only when scrolling stops with the footer as the last visible row,
	 * the tag is 1 and no request is pending. Any exception from getPositionForView is treated as
	 * not being at the end.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isSearchAllTask) {
				listview.onScrollStateChanged(view, scrollState);
				if (!scroolState && (folderlist.size() != 0 || filelist.size() != 0)) {
					boolean scrollEnd = false;
					try {
						if (view.getPositionForView(footer) == view.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
					}
					int lvDataState = StringUtils.toInt(listview.getTag());
					if (!scroolState && scrollEnd && lvDataState == 1) {
						scroolState = true;
						foot_more.setText(R.string.load_ing);

						// Derives the number of pages already loaded from the entry count, then
						// requests the one after it. For example, 25 entries give (24 / 25) + 1 =
						// 1, so page 2 is requested; 50 entries give page 3.
						int size = folderlist.size() + filelist.size();
						int i = 0;
						if (size > 0) {
							i = (size - 1) / 25 + 1;
						} else {
							i = size / 25 + 1;
						}
						showLoadProgress(true);
						getDatas(i + 1, 7);
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};

	InputMethodManager imm = null;

	/**
	 * Row positions are offset by one for the list header: positions 1 to the folder count are
	 * folders, and the rest are files. With 3 folders, position 5 maps to file index 5 - 3 - 1 =
	 * 1.
	 */
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position <= adapter.folderlist.size() + adapter.filelist.size() && position > 0) {
				// When whichDoc was passed in, the screen acts as a picker: tapping a file returns
				// it as "mf" and closes the screen, and tapping a folder does nothing.
				if (whichDoc != null) {
					Intent intent = new Intent();
					if (position > adapter.folderlist.size()) {
						MessageFile mf = adapter.filelist.get(position - adapter.folderlist.size() - 1);
						Bundle bundle = new Bundle();
						bundle.putSerializable("mf", mf);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}
				} else {
					if (position <= adapter.folderlist.size()) {
						DocumentFolder df = adapter.folderlist.get(position - 1);
						Intent intent = new Intent(activity, DocumentFolderActivity.class);
						intent.putExtra("folderid", df.getFileFolderId());
						intent.putExtra("foldername", df.getFileFolderName());
						intent.putExtra("from", "1");
						startActivity(intent);
					} else {
						MessageFile df = adapter.filelist.get(position - adapter.folderlist.size() - 1);
						// Outside picker mode, a file tap opens it through LoadDocumentDataTask
						// with its id, name, size and the current user id.
						new LoadDocumentDataTask(activity, df.getFileId(), df.getFilename(), userId, df.getSizeNum()).execute();
					}
				}
			}
		}
	};

	/**
	 * Handles both the popup menu items and the bottom edit bar; any open popup is dismissed
	 * before the clicked action runs.
	 */
	private View.OnClickListener popClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (dmoreview != null) {
				dmoreview.dismiss();
			}
			switch (v.getId()) {
			// Every selected folder and file in the adapter's maps is removed from the visible
			// list at once, and one delete task per id is started. Removal does not wait for the
			// server result. Edit mode is then turned off and the bottom bar is hidden.
			case R.id.doc_child_delete:
				if (adapter.foldList != null && adapter.folderlist != null) {
					Iterator<Map.Entry<String, DocumentFolder>> fodlist = adapter.foldList.entrySet().iterator();
					while (fodlist.hasNext()) {
						Map.Entry<String, DocumentFolder> entry = fodlist.next();
						String fodid = entry.getKey();
						DocumentFolder df = entry.getValue();
						adapter.folderlist.remove(df);
						new DeleteFolder(activity, userId, fodid).execute();
					}

				}

				if (adapter.filList != null && adapter.filelist != null) {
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
			case R.id.doc_more_select_sdcard_file:
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				// Multiple selection is requested, but the result handler uploads only the
				// first selected file.
				i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(Intent.createChooser(i, null), 100);
				break;
			// The file browser's result comes back in onActivityResult under CODE_FILE_BROWSER,
			// with the chosen path in "filename".
			case R.id.doc_more_select_file:
				startActivityForResult(new Intent(activity, FileBrowserActivity.class), FileBrowserActivity.CODE_FILE_BROWSER);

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
			// Edit mode is a flag on the adapter plus the visible bottom bar; cancel and delete
			// both reset the two together.
			case R.id.doc_more_edit:
				if (adapter != null) {
					doc_child_bottom.setVisibility(View.VISIBLE);
					adapter.flag = true;
					adapter.notifyDataSetChanged();
				}

				break;
			case R.id.doc_more_camera:
				callCamera();
				break;
			}
		}
	};

	/**
	 * Runs when the upload monitor reports completion: it interrupts and drops the monitor thread,
	 * then reloads the first page as a refresh (action 6).
	 */
	Handler MonitorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Setting muThread to null also ends the monitor's polling loop, because that loop
				// checks this field as well as its interrupt flag.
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
		}
	};

	/**
	 * The order matters: userId must be read before any request, docperson must wrap the handler
	 * before getDatas, and initviews must run before getDatas because the handler writes to the
	 * footer views and the list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta = (AppContext) getApplicationContext();
		cta.sharedPreferences = getSharedPreferences("USER_INFORMATION", MODE_PRIVATE);
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		setContentView(R.layout.document_list);
		activity = this;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			whichDoc = bundle.getString("whichDoc");
		}
		folderlist = new ArrayList<DocumentFolder>();
		filelist = new ArrayList<MessageFile>();
		queryFolderlist = new ArrayList<DocumentFolder>();
		queryFilelist = new ArrayList<MessageFile>();
		docperson = new DocumentPerson(handler);
		initviews();
		getDatas(1, 5);
	}

	/**
	 * Replaces the title bar's default views. Back hides the keyboard and closes the screen, and
	 * the right button opens a fresh DocumentRightMoreView wired to popClick, after dismissing any
	 * popup still open.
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
		rightTitle = addRight();
		rightTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInput();
				if (dmoreview != null) {
					dmoreview.dismiss();
				}
				dmoreview = new DocumentRightMoreView(activity, popClick);
				dmoreview.showAtLocation(rightTitle, Gravity.BOTTOM, 0, 0);
			}
		});

	}

	/**
	 * Places the add icon in the right title container and returns that same container, so
	 * initTopMenu attaches its click listener to the whole area.
	 */
	private LinearLayout addRight() {
		TextView rightBtn = new TextView(this);
		setImageByOriginalSize(rightBtn, R.drawable.btn_add, rightTitle);
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}

	private void initviews() {
		textView.setText("个人文库");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		doc_water = (ImageView) findViewById(R.id.doc_water);
		dialog = new CustomProgressDialog(this, R.style.custom_dialog_background_style);

		// The footer holds the load-more text and progress bar that the handler and scroll
		// listener update. It must be added before the adapter is set, since setListData replaces
		// the adapter on every load.
		footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);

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
		// Each change filters both full lists by substring match on folder and file names and
		// rebuilds the adapter from the matches. An empty query matches every name, because
		// indexOf of an empty string returns 0.
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
				queryFolderlist.clear();
				queryFilelist.clear();
				if (folderlist != null && !folderlist.isEmpty()) {
					for (DocumentFolder df : folderlist) {
						if (df.getFileFolderName().indexOf(s + "") != -1) {
							queryFolderlist.add(df);
						}
					}
				}
				if (filelist != null && !filelist.isEmpty()) {
					for (MessageFile mf : filelist) {
						if (mf.getFilename().indexOf(s + "") != -1) {
							queryFilelist.add(mf);
						}
					}

				}
				if (s.length() < 0) {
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
				// Clearing the text fires the watcher above, which restores the full lists.
				query.getText().clear();
			}
		});
	}

	/**
	 * Sorts both lists in place with their comparators, then takes characters 5 and 6 of each
	 * item's creation time into arrays aligned with the sorted order. A creation time shorter than
	 * 7 characters throws StringIndexOutOfBoundsException. A new adapter is always created, and
	 * 24, 25 and 31 match the request codes that onActivityResult handles for folder share, file
	 * share and reload.
	 */
	private void setListData(ArrayList<DocumentFolder> dff, ArrayList<MessageFile> df) {
		String[] subArrs = new String[dff.size()];
		Collections.sort(dff, new FolderComparator());
		int i;
		for (i = 0; i < subArrs.length; i++) {
			DocumentFolder dtasks = dff.get(i);
			String createtime = dtasks.getCreateTime();// 创建时间
			createtime = createtime.substring(5, 7);
			subArrs[i] = createtime;
		}
		String[] fileArrs = new String[df.size()];
		Collections.sort(df, new TaskFileComparator());

		for (i = 0; i < fileArrs.length; i++) {
			MessageFile dfile = df.get(i);
			String createtime = dfile.getCreateTime();// 创建时间
			createtime = createtime.substring(5, 7);
			fileArrs[i] = createtime;
		}
		adapter = new DocumentFolderAdapter(this, dff, df, subArrs, fileArrs, 24, 25, 31);
		listview.setAdapter(adapter);
	}

	/**
	 * Appends a page to the full lists, re-sorts them and recomputes the creation-time arrays. It
	 * then updates the existing adapter in place instead of replacing it, so the scroll position
	 * survives. It needs an adapter from an earlier setListData call.
	 */
	private void appendListData(DocumentSubFolder ds) {
		folderlist.addAll(ds.getFileFolderList());
		filelist.addAll(ds.getFileList());
		String[] subArrs = new String[folderlist.size()];
		Collections.sort(folderlist, new FolderComparator());
		int i;
		for (i = 0; i < subArrs.length; i++) {
			DocumentFolder dtasks = folderlist.get(i);
			String createtime = dtasks.getCreateTime();// 创建时间
			createtime = createtime.substring(5, 7);
			subArrs[i] = createtime;
		}
		String[] fileArrs = new String[filelist.size()];
		Collections.sort(filelist, new TaskFileComparator());

		for (i = 0; i < fileArrs.length; i++) {
			MessageFile dfile = filelist.get(i);
			String createtime = dfile.getCreateTime();// 创建时间
			createtime = createtime.substring(5, 7);
			fileArrs[i] = createtime;
		}
		adapter.subArrs = subArrs;
		adapter.fileArrs = fileArrs;
		adapter.folderlist = folderlist;
		adapter.filelist = filelist;
		// Re-enables the scroll listener's next-page request now that this page has been merged.
		this.scroolState = false;
		adapter.init();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds the list request: the date as yyyyMMdd, Base64-encoded, plus a signature that is the
	 * Base64 of the MD5 of a fixed prefix followed by that same date. startNumber carries the page
	 * number itself, not a row offset, with a fixed page size of 25. Without a network, only a
	 * toast is shown and no request is sent.
	 */
	@SuppressLint("SimpleDateFormat")
	public void getDatas(int pageIndex, int action) {
		if (NetUtils.hasNetwork(this)) {
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "YOUR_SIGN_SECRET" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CFileSearchService");
				paramJson.put("service_Method", "myfileList");
				paramJson.put("id", userId);
				int startNum = pageIndex;
				paramJson.put("startNumber", String.valueOf(startNum));
				paramJson.put("pageSize", String.valueOf(25));
			} catch (Exception e) {
			}

			docperson.getData(paramJson, pageIndex, action);
		} else {
			Toast.makeText(this, "请检查网络连接状况", 1500).show();
		}
	}

	/**
	 * Names are limited to 15 characters, and an empty name starts no task. Creating a folder does
	 * not reload the list here.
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
					new CreateNewFolder(activity, userId, foldername, null, 20).execute();
				}
			}
		});
		editDialog.show();
	}

	/**
	 * Request code 13 is handled in onActivityResult. If no camera app is present, the exception
	 * is ignored and nothing happens.
	 */
	private void callCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			startActivityForResult(intent, 13);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Every branch runs only on RESULT_OK. Codes 24 and 25 share with the contacts in
	 * "listContacts", 31 reloads page 1, and 13, CODE_FILE_BROWSER and 100 upload a single file
	 * and start the completion monitor.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String filename;
			Bundle bundle = data != null ? data.getExtras() : null;
			switch (requestCode) {
			case 24:
				// Joins the non-empty user ids with commas, so ids "a", "" and "b" give "a,b". The
				// result goes to the folder that the adapter returns from getClickDf.
				List<ContactPeople> cp_as = (List<ContactPeople>) bundle.getSerializable("listContacts");
				String foldids = "";
				for (int i = 0; i < cp_as.size(); i++) {
					ContactPeople cp = cp_as.get(i);
					String foldid = cp.getUserId();
					if (!StringUtils.isEmpty(foldid)) {
						if (foldids != null && !foldids.equals(""))
							foldids += ",";
						foldids += foldid;
					}
				}
				Log.d("foldids", foldids + "");
				new DocumentFolderShareTask(activity, userId, adapter.getClickDf().getFileFolderId(), null, null, foldids, null).execute();
				break;
			case 25:
				List<ContactPeople> cps = (List<ContactPeople>) bundle.getSerializable("listContacts");
				String ids = "";
				for (int i = 0; i < cps.size(); i++) {
					ContactPeople cp = cps.get(i);
					String contactId = cp.getUserId();
					if (!StringUtils.isEmpty(contactId)) {
						if (ids != null && !ids.equals(""))
							ids += ",";
						ids += contactId;
					}
				}
				new DocumentShareTask(activity, userId, adapter.getClickMf().getFileId(), null, null, null, ids, null).execute();
				break;
			case 31:
				getDatas(1, 5);
				break;
			// Saves the camera's extras bitmap under IHandlerParams.PHOTO_PATH as a
			// timestamp-named JPEG at quality 100. Any failure while writing returns before an
			// upload starts.
			case 13:
				if (data != null) {
					// The shared upload counter is reset before each upload, so the monitor, whose
					// target is 1, reacts only after it reaches 1 again.
					Util.docuploadFileCount = 0;
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					FileOutputStream fileOut = null;
					File saveFile = null;
					try {
						Bitmap thumBitmap = null;
						String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
						String cropFileName = "image_msg_" + timeStamp + ".jpg";
						String photoPath = IHandlerParams.PHOTO_PATH;
						File path = new File(photoPath);
						if (!path.exists()) {
							path.mkdirs();
						}
						saveFile = new File(path, cropFileName);
						if (!saveFile.exists()) {
							saveFile.createNewFile();
						}
						fileOut = new FileOutputStream(saveFile);
						if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut)) {
							throw new IOException("compress failed");
						}
						thumBitmap = Bitmap.createScaledBitmap(bitmap, 160, 160, true);
						// The original bitmap is recycled only when the scaled copy is a different
						// object, because createScaledBitmap may return the same instance.
						if (bitmap != null && !bitmap.isRecycled()) {
							if (thumBitmap != bitmap) {
								bitmap.recycle();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					} finally {
						try {
							if (fileOut != null) {
								fileOut.flush();
								fileOut.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The upload and the monitor start only after the finally block has flushed
					// and closed the JPEG file.
					new DocumentUpload(activity, userId, saveFile.getAbsolutePath(), null).execute();
					muThread = new DocMonitorUploadThread(1);
					muThread.start();
				}
				break;
			case FileBrowserActivity.CODE_FILE_BROWSER:
				Util.docuploadFileCount = 0;
				filename = data.getExtras().getString("filename");
				File file_local = new File(filename);
				if (file_local.exists() && file_local.length() != 0) {
					// The size limit uses whole mebibytes from integer division, so a file of
					// 21,000,000 bytes gives 20 and is accepted; files of 21 MiB or more are
					// refused.
					if (file_local.length() / (1024 * 1024) <= 20) {
						new DocumentUpload(activity, userId, filename, null).execute();
						muThread = new DocMonitorUploadThread(1);
						muThread.start();
					} else {
						Toast.makeText(this, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, "该文件长度为0，请重新选择!", Toast.LENGTH_LONG).show();
				}
				break;
			// Takes the single URI, or the first item of a multiple selection, and reads its
			// display name and size. If the provider gives no name, the URI's last path segment is
			// used instead.
			case 100:
				Uri uri = data.getData();
				if (uri == null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
					uri = data.getClipData().getItemAt(0).getUri();
				}
				String name = null;
				long size = 0;
				ContentResolver contentResolver = getContentResolver();
				Cursor metadataCursor = contentResolver.query(uri, new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE }, null, null, null);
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
					File cacheDir = getCacheDir();
					// The name is reduced to its last path element, and any result whose canonical
					// parent is not the cache directory itself, such as "..", throws before
					// anything is written.
					File file = new File(cacheDir, new File(name).getName());
					File parent = file.getCanonicalFile().getParentFile();
					if (parent == null || !parent.equals(cacheDir.getCanonicalFile())) {
						throw new IOException("Invalid file name: " + name);
					}
					// The copy stays in the cache directory for the upload and is marked for
					// removal when the VM exits.
					file.deleteOnExit();
					InputStream in = getContentResolver().openInputStream(uri);
					try {
						FileOutputStream out = new FileOutputStream(file);
						try {
							IOUtils.copy(in, out);
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
					if (file.length() == 0) {
						Toast.makeText(this, "该文件长度为0，请重新选择!", Toast.LENGTH_LONG).show();
					} else if (file.length() / (1024 * 1024) > 20 || size / (1024 * 1024) > 20) {
						Toast.makeText(this, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
					} else {
						new DocumentUpload(this, userId, file.getAbsolutePath(), null).execute();
						muThread = new DocMonitorUploadThread(1);
						muThread.start();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Polls once a second on its own thread. It posts what 1 to MonitorHandler whenever
	 * Util.docuploadFileCount equals fileCount, which every caller sets to 1.
	 */
	class DocMonitorUploadThread extends Thread {
		public DocMonitorUploadThread(int flag) {
			this.fileCount = flag;
		}

		@Override
		public void interrupt() {
			super.interrupt();
		}

		int fileCount = 0;

		/**
		 * The loop ends when muThread is null or the thread is interrupted. An interrupt during
		 * sleep clears the flag, so the loop usually ends through the muThread check once
		 * MonitorHandler has reset the field.
		 */
		private void parseData() {
			while (muThread != null && !Thread.interrupted()) {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// This check repeats each second until the main thread handles a message, so more
				// than one message can be queued before the thread stops.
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

		public void destroy() {

		}
	}

	/**
	 * Holds the single active upload monitor; each new upload overwrites it, and MonitorHandler
	 * clears it.
	 */
	private DocMonitorUploadThread muThread;

	/**
	 * Clears the static activity reference so the destroyed screen is no longer reachable through
	 * it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activity = null;
	}

	/**
	 * Uses the search box's window token, so it requires initviews to have set both imm and query.
	 */
	public void hideInput() {
		imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
	}
}
