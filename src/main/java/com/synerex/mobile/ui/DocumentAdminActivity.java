/*
 * Shows a paged list of document folders and files for one admin id, and lets the user filter,
 * refresh, page and open them. onCreate reads the logged-in user id and an optional adminId extra,
 * builds the views, then requests page 1 with action 5. Pull-to-refresh requests page 1 with
 * action 6, and scrolling to the footer requests the next page with action 7. DocumentPerson
 * reports back through the handler, which replaces the lists on actions 5 and 6 and appends to
 * them on 7. The handler also sets the list view tag (1 more pages, 3 full, 4 empty), which the
 * scroll listener reads before loading more.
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
import com.synerex.mobile.entity.DocumentPerson;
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

public class DocumentAdminActivity extends WrapActivity {
	private Activity activity;
	private ImageView doc_water;
	private DocumentPerson docperson;
	/**
	 * Holds every loaded page; the handler clears it on actions 5 and 6, and appendListData adds
	 * to it on action 7. filelist follows the same rules.
	 */
	private ArrayList<DocumentFolder> folderlist = null;
	private ArrayList<MessageFile> filelist = null;
	/**
	 * Filter results, rebuilt on each text change from items already in folderlist and filelist.
	 */
	private ArrayList<DocumentFolder> queryFolderlist = null;
	private ArrayList<MessageFile> queryFilelist = null;
	private AppContext cta;
	private Dialog dialog;
	private DocumentFolderAdapter adapter;
	private View footer;
	private ProgressBar foot_progress;
	private TextView foot_more;
	private PullToRefreshNativeListView listview;
	private EditText query;
	private ImageButton clearSearch;

	private String userId;
	/**
	 * Sent as the request "id" when the launching intent has no adminId extra; it also picks the
	 * title in initviews.
	 */
	private String adminId = "2";
	private TextView textView;
	/**
	 * Blocks overlapping load-more requests: the scroll listener sets it before an action-7
	 * request, and appendListData or a refresh clears it.
	 */
	private boolean scroolState = false;
	/**
	 * Never reassigned in this class, so refresh and scroll paging stay enabled.
	 */
	private boolean isSearchAllTask = true;// 是否查询所有任务
	InputMethodManager imm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta = (AppContext) getApplicationContext();
		cta.sharedPreferences = getSharedPreferences(
				"USER_INFORMATION", MODE_PRIVATE);
		userId = cta.sharedPreferences.getString(
				cta.LOGIN_USER_ID, "");
		setContentView(R.layout.document_list);
		activity = this;
		folderlist = new ArrayList<DocumentFolder>();
		filelist = new ArrayList<MessageFile>();
		queryFolderlist = new ArrayList<DocumentFolder>();
		queryFilelist = new ArrayList<MessageFile>();
		// The handler below reads the Message replies that DocumentPerson sends back for each
		// request.
		docperson = new DocumentPerson(handler);
		if (getIntent().hasExtra("adminId"))
			adminId = getIntent().getStringExtra("adminId");
		initviews();
		getDatas(1, 5);
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		textView=(TextView)findViewById(R.id.title_maintitle);
		final Button left_button = addLeftButton();
		left_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideInput();
				finish();
				
			}
		});
	}

	private void initviews() {
		// Only ids "2" and "0" set a title; any other id keeps the layout's text.
		if(adminId.equals("2")){
			textView.setText("示例书院一");
		}else if(adminId.equals("0")){
			textView.setText("示例书院二");
		}
		// The lookup in initviews relies on textView having been assigned earlier by initTopMenu.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		doc_water = (ImageView) findViewById(R.id.doc_water);
		dialog = new CustomProgressDialog(this,
				R.style.custom_dialog_background_style);
		footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footer
				.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);

		listview = (PullToRefreshNativeListView) findViewById(R.id.doc_child_list);
		// The footer is added before any adapter is set, and the scroll listener finds its
		// position to detect the end of the list.
		listview.addFooterView(footer);
		listview.setOnItemClickListener(clickItem);
		listview.setOnRefreshListener(refreshListener);
		listview.setOnScrollListener(scrollListener);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		query = (EditText) findViewById(R.id.query);
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}

				// Each keystroke rebuilds both query lists with a case-sensitive substring match
				// on the name. An empty string matches every item, because indexOf("") is 0, so
				// clearing the box shows everything loaded.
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
				// 判断查询内容是否存在和查询结果
				if (s.length() < 0) {
					setListData(folderlist, filelist);
				}
				// Replaces the adapter, so clicks then map positions against the filtered lists.
				setListData(queryFolderlist, queryFilelist);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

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

	}

	/**
	 * Sorts both lists in place, then takes characters 5–6 of each create time as a label; for a
	 * yyyy-MM-dd… time these are the two month digits. Label arrays are index-aligned with the
	 * sorted lists. Each create time must be non-null and at least 7 characters long, or substring
	 * throws.
	 */
	private void setListData(ArrayList<DocumentFolder> dff,
			ArrayList<MessageFile> df) {
		String[] subArrs = new String[dff.size()];
		Collections.sort(dff, new FolderComparator());// 文件夹排序
		for (int i = 0; i < subArrs.length; i++) {
			DocumentFolder dtasks = dff.get(i);
			String createtime = dtasks.getCreateTime();
			createtime = createtime.substring(5, 7);
			subArrs[i] = createtime;
		}
		String[] fileArrs = new String[df.size()];
		Collections.sort(df, new TaskFileComparator());// 文件排序
		for (int i = 0; i < fileArrs.length; i++) {
			MessageFile dfile = df.get(i);
			String createtime = dfile.getCreateTime();
			createtime = createtime.substring(5, 7);
			fileArrs[i] = createtime;
		}

		adapter = new DocumentFolderAdapter(this, dff, df, subArrs, fileArrs,
				29, 30, 31);
		listview.setAdapter(adapter);
	}

	/**
	 * Adds one page to the full lists, re-sorts them and rebuilds the labels. It reuses the
	 * existing adapter instead of creating one, so setListData must already have run. Pointing the
	 * adapter back at the full lists drops any active filter.
	 */
	private void appendListData(DocumentSubFolder ds) {
		folderlist.addAll(ds.getFileFolderList());
		filelist.addAll(ds.getFileList());
		String[] subArrs = new String[folderlist.size()];
		Collections.sort(folderlist, new FolderComparator());// 文件夹排序

		for (int i = 0; i < subArrs.length; i++) {
			DocumentFolder dtasks = folderlist.get(i);
			String createtime = dtasks.getCreateTime();
			createtime = createtime.substring(5, 7);
			subArrs[i] = createtime;
		}

		String[] fileArrs = new String[filelist.size()];
		Collections.sort(filelist, new TaskFileComparator());// 文件排序

		for (int i = 0; i < fileArrs.length; i++) {
			MessageFile dfile = filelist.get(i);
			String createtime = dfile.getCreateTime();
			createtime = createtime.substring(5, 7);
			fileArrs[i] = createtime;
		}
		adapter.subArrs = subArrs;
		adapter.fileArrs = fileArrs;
		adapter.folderlist = folderlist;
		adapter.filelist = filelist;
		// 追加完成后恢复加载状态
		scroolState = false;
		adapter.init();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows or hides the spinner inside the list footer.
	 */
	private void showLoadProgress(boolean b) {
		if (b) {
			foot_progress.setVisibility(View.VISIBLE);
		} else {
			foot_progress.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * @技术说明 处理数据加载结果
	 * @返回值 void
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hides the watermark image for every reply, whatever its outcome.
			doc_water.setVisibility(View.INVISIBLE);
			DocumentSubFolder docsub = null;
			switch (msg.what) {
			// what 0 or 1 carries no data: it marks the footer as fully loaded and closes both the
			// refresh header and the dialog.
			case 0:
			case 1:
				showLoadProgress(false);
				foot_more.setText(R.string.load_full);
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				dismissDialog();
				break;
			// what 2 carries data, and arg1 is the action that was passed to getDatas.
			case 2:
				switch (msg.arg1) {
				case 5:
				case 6:
					if (msg.obj instanceof DocumentPerson) {
						// Clearing the search text first fires the text watcher on the old lists;
						// only after that are the lists cleared and refilled. Only the first
						// record of the reply is used.
						if (query != null) {
							query.setText("");
						}
						clearListDatas();
						DocumentPerson dpp = (DocumentPerson) msg.obj;
						List<DocumentSubFolder> df = dpp.getRecords();
						if (df != null && !df.isEmpty()) {
							docsub = df.get(0);
							folderlist.addAll(docsub.getFileFolderList());
							filelist.addAll(docsub.getFileList());
							setListData(folderlist, filelist);
							handleFooterMore(docsub, msg.arg1);
						}
					}
					dismissDialog();
					break;
				// Load-more reply: appends the page instead of replacing the lists.
				case 7:
					if (msg.obj instanceof DocumentPerson) {
						DocumentPerson dpp = (DocumentPerson) msg.obj;
						List<DocumentSubFolder> docfol = dpp.getRecords();
						if (docfol != null && !docfol.isEmpty()) {
							DocumentSubFolder df = docfol.get(0);
							// appendListData adds the new page to the lists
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

		/**
		 * 
		 * @技术说明 清空所有数据
		 * @返回值 void
		 */
		private void clearListDatas() {
			folderlist.clear();
			filelist.clear();
		}

		/**
		 * @技术说明 处理列表底部加载状态
		 * @返回值 void
		 */
		private void handleFooterMore(
				DocumentSubFolder docsub, int action) {
			// Sums this page's folder and file counts, which arrive as strings; a parse failure
			// leaves -1. With a page size of 25, 10 folders plus 15 files gives 25, so the tag is
			// set to 1 and the footer offers more; 3 plus 4 gives 7, so the tag is set to 3 and
			// the footer shows full.
			int getCount = -1;
			try {
				getCount = Integer.parseInt(docsub.getFileFolderListCount())
						+ Integer.parseInt(docsub.getFileListCount());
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
			// An empty adapter overrides this with tag 4, which the scroll listener never treats
			// as loadable.
			if (adapter.getCount() == 0) {
				listview.setTag(4);
				foot_more.setText(R.string.load_empty);
			}
			foot_progress.setVisibility(View.GONE);
			showLoadProgress(false);
			// Only a refresh closes the pull header and jumps back to the top.
			if (action == 6) {
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				listview.setSelection(0);
			}
		}
	};

	private void dismissDialog() {
		// Dismisses only when the dialog exists and is showing, so it is harmless to call for
		// every reply.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Reloads from page 1 and clears scroolState, so a load-more that never finished
			// cannot block later paging.
			if (isSearchAllTask) {
				getDatas(1, 6);
				scroolState = false;
			}
		}
	};
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isSearchAllTask) {
				// Forwards the event so the pull-to-refresh view can track scroll state.
				listview.onScrollStateChanged(view, scrollState);
				// 数据为空不滑动加载
				if (folderlist.size() == 0 && filelist.size() == 0) {
					return;
				}
				boolean scrollEnd = false;
				try {
					// The end is reached when the footer is the last visible row; any exception
					// counts as not at the end.
					if (view.getPositionForView(footer) == view
							.getLastVisiblePosition()) {
						scrollEnd = true;
					}
				} catch (Exception e) {
					scrollEnd = false;
				}
				// Tag 1, set by handleFooterMore, means another page may exist.
				int lvDataState = StringUtils.toInt(listview.getTag());
				if (scroolState == false && scrollEnd
						&& lvDataState == 1) {
					scroolState = true;
					foot_more.setText(R.string.load_ing);
					foot_progress.setVisibility(View.VISIBLE);
					// i is the number of pages already held, rounded up: 25 items gives i = 1 and
					// requests page 2, while 30 items gives i = 2 and requests page 3.
					int size = folderlist.size() + filelist.size();
					int i = 0;
					if (size > 0) {
						i = (size - 1) / 25 + 1;
					} else {
						i = size / 25 + 1;
					}
					showLoadProgress(true);
					getDatas(i+1, 7);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Forwards scrolling so the pull header can follow the list position.
			listview.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};

	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the pull header, so row n maps first to folders and then to files.
			// With 3 folders and 2 files, position 2 opens folder 1, position 5 opens file 1, and
			// position 6 is the footer and is ignored. Reading the adapter's lists keeps this
			// right while a filter is active.
			List<DocumentFolder> shownFolders = adapter.folderlist;
			List<MessageFile> shownFiles = adapter.filelist;
			if (position > shownFolders.size() + shownFiles.size()) {
				return;
			} else if (position > 0) {
				if (position <= shownFolders.size()) {
					DocumentFolder df = shownFolders.get(position - 1);
					// Opens the folder screen, passing the folder's id and name as extras.
					Intent intent = new Intent(activity,
							DocumentAdminFolderActivity.class);
					intent.putExtra("folderid", df.getFileFolderId());
					intent.putExtra("foldername", df.getFileFolderName());
					startActivity(intent);
				} else {
					MessageFile df = shownFiles.get(position
							- shownFolders.size() - 1);
					// File rows start a download task with the file id, name, current user id and
					// size.
					new LoadDocumentDataTask(activity,df.getFileId(), df.getFilename(),
							userId,df.getSizeNum())
							.execute();
				}
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	public void getDatas(int pageIndex, int action) {

		if (NetUtils.hasNetwork(this)) {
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
				paramJson.put("service_Method", "myfileList");
				paramJson.put("id", adminId);
				// startNumber is the page index itself, not an item offset; the page size of 25
				// matches the threshold in handleFooterMore.
				int startNum=pageIndex;
				paramJson.put("startNumber", String.valueOf(startNum));
				paramJson.put("pageSize", String.valueOf(25));
			} catch (Exception e) {
			}
			docperson.getData(paramJson,pageIndex, action);
		} else {
			Toast.makeText(this, "请检查网络连接状况", 1500).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK reply reloads from page 1 with action 5, replacing the lists.
		if (resultCode == RESULT_OK) {
			getDatas(1, 5);
		}
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the activity reference once it is destroyed.
		activity = null;
	}
	
	/**
	 * Needs imm and query, which initviews sets, so it must not run before the views are built.
	 */
	public void hideInput(){
		imm.hideSoftInputFromWindow(
				query.getWindowToken(), 0);
	}
}
