/*
 * Shows the files of one meeting, identified by the "objectId" intent extra, in a pull-to-refresh
 * list that loads 25 files per page and can be filtered by name. Each request goes through
 * getDatas, which builds a signed JSON request and hands it to a DocumentMeetingChild bound to
 * this activity's handler. The handler receives the result and either replaces the list (first
 * load, refresh) or appends to it (next page). It also sets the list view's tag to 1 (more to
 * load), 3 (all loaded) or 4 (empty). The scroll listener reads that tag to decide whether to ask
 * for the next page, and tapping a row logs the action and starts a download of that file.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.synerex.mobile.entity.DocumentMeetingChild;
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

/**
 * 会议文件列表。
 * */
public class DocumentMeetingChildActivity extends WrapActivity {
	private View footer;
	private ImageView doc_water;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private PullToRefreshNativeListView listview;
	/**
	 * Set while a next-page request is in flight so repeated scroll events do not send duplicates;
	 * cleared by appendListData and by pull-to-refresh.
	 */
	private boolean scroolState = false;
	private boolean isSearchAllTask = true;
	private Activity activity;
	private Dialog dialog;
	/**
	 * Every file loaded so far across all pages; the unfiltered list the adapter shows when the
	 * search box is empty.
	 */
	private ArrayList<MessageFile> filelist;
	private DocumentMeetingChild dtaskchild;
	private DocumentChildAdapter adapter;
	private TextView textView;
	private EditText query;
	private ImageButton clearSearch;
	/**
	 * Subset of filelist whose names contain the current search text; rebuilt on every text
	 * change.
	 */
	private ArrayList<MessageFile> queryFilelist;
	private String userId;
	private AppContext cta;
	InputMethodManager imm = null;
	String objectId;
	String meetingName;
	// 记录日志的容器
	UserLog userLog = null;
	// 日志存到数据库
	UserLogDao userLogDao;
	/**
	 * Receives results from dtaskchild: what 0 and 1 only end the loading state, while what 2
	 * carries a DocumentMeetingChild whose arg1 is the action passed to getDatas.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 1:
				showLoadProgress(false);
				foot_more.setText(R.string.load_full);
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				break;
			case 2:
				doc_water.setVisibility(View.INVISIBLE);
				switch (msg.arg1) {
				case 5:
				case 6:// 首次加载 / 下拉刷新
					// Clearing the search text first fires the text watcher over the old data; the
					// adapter it installs is then replaced by setListData(filelist) below.
					if (msg.obj instanceof DocumentMeetingChild) {
						if (query != null) {
							query.setText("");
						}
						clearListDatas();
						DocumentMeetingChild dpp = (DocumentMeetingChild) msg.obj;
						List<DocumentTaskSub> df = dpp.getRecords();
						// Only the first record's file list is used; an empty or null record list
						// leaves filelist cleared and the adapter unchanged.
						if (df != null && !df.isEmpty()) {
							DocumentTaskSub ds = df.get(0);
							filelist.addAll(ds.getFileList());
							setListData(filelist);
							handleFooterMore(ds, msg.arg1);
						}
					}
					dismissDialog();
					// Returns so the trailing dismissDialog is not called twice.
					return;
				case 7:// 滚动到底部页面新增数据
					if (msg.obj instanceof DocumentMeetingChild) {
						DocumentMeetingChild dpp = (DocumentMeetingChild) msg.obj;
						List<DocumentTaskSub> docfol = dpp.getRecords();
						if (docfol != null && !docfol.isEmpty()) {
							DocumentTaskSub df = docfol.get(0);
							// The adapter built by setListData holds filelist itself, so adding
							// here plus notifyDataSetChanged shows the new rows; if a filtered
							// adapter is current, they appear only after the search text changes.
							filelist.addAll(df.getFileList());
							appendListData(df);
							handleFooterMore(df, msg.arg1);
						}
					}
					dismissDialog();
					return;
				}
				break;
			default:
				break;
			}
			dismissDialog();
		}

		// 清除集合中的数据
		private void clearListDatas() {
			filelist.clear();
		}

		// Sets the list tag from the size of the page just received: fewer than 25 files means the
		// last page (tag 3), exactly 25 means more may follow (tag 1). An empty adapter overrides
		// this with tag 4.
		private void handleFooterMore(DocumentTaskSub docsub, int action) {
			int getCount = docsub.getFileList().size();
			// Taken for every list, so the tag depends only on the page size.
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
			if (adapter.getCount() == 0) {
				listview.setTag(4);
				foot_more.setText(R.string.load_empty);
			}
			foot_progress.setVisibility(View.GONE);
			showLoadProgress(false);
			// Only a pull-to-refresh (action 6) completes the header animation and scrolls back to
			// the top; a first load (5) and a next page (7) leave the position alone.
			if (action == 6) {
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				listview.setSelection(0);
			}
		}
	};
	/**
	 * 处理下拉刷新的监听
	 */
	private PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Refresh reloads page 1 and clears scroolState so paging can resume after a stuck
			// request.
			if (isSearchAllTask) {
				getDatas(1, 6);
				scroolState = false;
			}
		}
	};

	/**
	 * listview的滚动监听
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Forwards the event first so the pull-to-refresh header keeps its own state even when
			// paging is skipped.
			listview.onScrollStateChanged(view, scrollState);
			if (!isSearchAllTask || filelist.size() == 0) {
				return;
			}
			boolean scrollEnd = false;
			try {
				// The footer being the last visible row means the user has scrolled to the end; if
				// getPositionForView throws, the event counts as not at the end.
				if (view.getPositionForView(footer) == view.getLastVisiblePosition()) {
					scrollEnd = true;
				}
			} catch (Exception e) {
				scrollEnd = false;
			}

			int lvDataState = StringUtils.toInt(listview.getTag());
			// A next page is requested only when no request is pending, the footer is visible and
			// the tag says more data exists (1).
			if (!scroolState && scrollEnd && lvDataState == 1) {
				scroolState = true;
				foot_more.setText(R.string.load_ing);
				foot_progress.setVisibility(View.VISIBLE);
				int size = filelist.size();
				int i = 0;
				if (size > 0) {
					// Counts the full pages already loaded and asks for the one after. Example: 25
					// files give (24/25)+1 = 1, so page 2 is requested; 50 files give 2, so page
					// 3.
					i = (size - 1) / 25 + 1;
				} else {
					i = size / 25 + 1;
				}
				showLoadProgress(true);
				getDatas(i + 1, 7);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};

	/**
	 * 点击了某一列的监听
	 */
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 列表头部占一行，点击位置比数据索引大一
			if (position > adapter.file_list.size() || position <= 0) {
				return;
			}
			// 日志
			userLog = new UserLog("710057", "\u70b9\u6587\u4ef6\u81ea\u52a8\u4e0b\u8f7d\u6253\u5f00", cta.sharedPreferences.getString(
					cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil
					.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null,
					"4");

			userLogDao.saveUserLog(userLog);
			// Subtracts one for the header row to get the index into the list the adapter shows.
			MessageFile df = adapter.file_list.get(position - 1);
			// 下载文件
			new LoadDocumentDataTask(activity, df.getFileId(), df.getFilename(), userId,
					df.getSizeNum()).execute();
		}
	};

	/**
	 * listview样式适配
	 * 
	 * @param df
	 *            数据源 (功能)
	 */
	private void setListData(ArrayList<MessageFile> df) {
		// Builds a fresh adapter over the given list instead of swapping data, so the adapter
		// always refers to whichever list was passed last; 25 is passed as filetype, so rows take
		// the non-30 branch in getView.
		adapter = new DocumentChildAdapter(DocumentMeetingChildActivity.this, df, 25);
		listview.setAdapter(adapter);
	}

	/**
	 * 添加新数据（功能）
	 * 
	 * @param ds
	 */
	private void appendListData(DocumentTaskSub ds) {
		scroolState = false;
		adapter.notifyDataSetChanged();
	}

	/**
	 * 显示底部加载新数据
	 * 
	 * @param show
	 *            显示/隐藏
	 */
	private void showLoadProgress(boolean show) {
		if (show)
			foot_progress.setVisibility(View.VISIBLE);
		else
			foot_progress.setVisibility(View.GONE);
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 网络情况判断后获取会议文件数据（功能）
	 * 
	 * @param pageIndex
	 *            网络分页页数
	 * @param action
	 *            5 首次加载，6 下拉刷新，7 加载下一页
	 */
	@SuppressLint("SimpleDateFormat")
	public void getDatas(int pageIndex, int action) {
		// Without a network, only a toast is shown and no request is made, so the list keeps its
		// current state.
		if (NetUtils.hasNetwork(DocumentMeetingChildActivity.this)) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = dateFormat.format(new Date());// 当前时间
			// The request carries the Base64 of today's yyyyMMdd date and a sign that is the
			// Base64 of the MD5 of "server" plus that same date.
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "MettingRoomSearchService");
				paramJson.put("service_Method", "detail");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("objectId", objectId);
				// Any exception while building the JSON or sending it is discarded silently,
				// leaving the dialog and footer as they were.
				dtaskchild.getData(paramJson, pageIndex, action);// 联网获取数据
			} catch (Exception e) {
			}
		} else {
			Toast.makeText(this, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u72b6\u51b5", 1500).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta = ((AppContext) getApplicationContext());
		// Replaces the shared preferences on the application context, so other users of
		// cta.sharedPreferences read this file afterwards.
		cta.sharedPreferences = getSharedPreferences("USER_INFORMATION", Context.MODE_PRIVATE);
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		objectId = getIntent().getStringExtra("objectId");
		meetingName = getIntent().getStringExtra("MeetingName");
		setContentView(R.layout.document_list);
		userLogDao = cta.getUserLogDao(this);
		activity = this;
		filelist = new ArrayList<>();
		queryFilelist = new ArrayList<>();
		// The handler must exist before this line; it is a field initializer, so it does.
		dtaskchild = new DocumentMeetingChild(handler);
		initviews();
		// Action 5 marks a first load; the handler treats it the same as a refresh, except that it
		// does not scroll to the top.
		getDatas(1, 5); // 首次加载文件列表
	}

	private void initviews() {
		// textView is assigned in initTopMenu, which must already have run, or this call throws.
		textView.setText(meetingName);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		doc_water = (ImageView) findViewById(R.id.doc_water);
		dialog = new CustomProgressDialog(DocumentMeetingChildActivity.this, R.style.custom_dialog_background_style);
		footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
		listview = (PullToRefreshNativeListView) findViewById(R.id.doc_child_list);
		// The footer must be added before setAdapter for it to appear, and its position is what
		// the scroll listener compares with the last visible row.
		listview.addFooterView(footer);
		listview.setOnItemClickListener(clickItem);
		listview.setOnRefreshListener(refreshListener);
		listview.setOnScrollListener(scrollListener);
		query = (EditText) findViewById(R.id.query);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		clearSearch.setVisibility(View.GONE);
		query.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters by plain substring match on the file name; empty text matches every
				// file, so clearing the box shows the whole list again.
				queryFilelist.clear();
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.GONE);
				}
				if (filelist != null && !filelist.isEmpty()) {
					for (MessageFile mf : filelist) {
						if (mf.getFilename().indexOf(s + "") != -1) {
							queryFilelist.add(mf);
						}
					}
				}
				if (s.length() < 0) {
					setListData(filelist);
				}
				// A new adapter over the filtered list is installed on every keystroke.
				setListData(queryFilelist);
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
				query.getText().clear();
			}
		});
	}

	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		textView = (TextView) findViewById(R.id.title_maintitle);
		textView.setFocusable(true);
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A limit of -1 makes the marquee repeat without end for long meeting names.
		textView.setMarqueeRepeatLimit(-1);
		textView.setFocusableInTouchMode(true);
		Button left_button = addLeftButton();
		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before leaving so it does not stay open over the previous
				// screen.
				hideInput();
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activity = null;
	}

	public void hideInput() {
		// imm is assigned in initviews, so this must not run before it.
		imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
	}

	/**
	 * Adapter for one list of MessageFile rows; it keeps a reference to the list it was given, so
	 * changes to that list show after notifyDataSetChanged.
	 */
	class DocumentChildAdapter extends BaseAdapter {
		private DocumentFileMoreView dfilemore;
		private Activity context = null;
		private LayoutInflater inflater = null;
		public List<MessageFile> file_list = null; // 文件信息集合
		ViewHolder holder = null;
		private int filetype;
		/**
		 * The row whose "more" area was tapped last; passed to the DocumentFileMoreView popup.
		 */
		public MessageFile clickMf;

		public MessageFile getClickMf() {
			return clickMf;
		}

		public void setClickMf(MessageFile clickMf) {
			this.clickMf = clickMf;
		}

		/**
		 * 构造器
		 * 
		 * @param context
		 *            上下文
		 * @param file_list
		 *            文件列表
		 * @param filetype
		 *            文件类型，30 为管理员
		 */
		public DocumentChildAdapter(Activity context, List<MessageFile> file_list, int filetype) {
			this.context = context;
			this.file_list = file_list;
			this.filetype = filetype;
		}

		@Override
		public int getCount() {
			return file_list.size();
		}

		@Override
		public Object getItem(int position) {
			return file_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			// A new holder is created on every call, but for a recycled view it is replaced by the
			// one stored in the view's tag.
			holder = new ViewHolder();
			if (view == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.document_list_item, null);// 填充列表项布局
				holder.doc_item_icon = (ImageView) view.findViewById(R.id.doc_item_icon);
				holder.item_name = (TextView) view.findViewById(R.id.item_name);
				holder.item_size = (TextView) view.findViewById(R.id.item_size);
				holder.item_file_number = (TextView) view.findViewById(R.id.item_file_number);
				holder.item_creater = (TextView) view.findViewById(R.id.item_creater);
				holder.item_creater_depart = (TextView) view.findViewById(R.id.item_creater_depart);
				holder.item_create_time = (TextView) view.findViewById(R.id.item_create_time);
				holder.item_more_layout = ((LinearLayout)view.findViewById(R.id.item_more_layout));
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final MessageFile df = file_list.get(position);
			// With filetype 30 the creator column shows a fixed label and the "more" area is
			// hidden; otherwise the uploader's name and the area are shown. The creator text is
			// then set again from the file's username further down.
			if (filetype == 30) {
				holder.item_creater.setText("\u7ba1\u7406\u5458");
				holder.item_more_layout.setVisibility(View.GONE);
			}else {
				holder.item_creater.setText(df.getUsername());
				holder.item_more_layout.setVisibility(View.VISIBLE);
			}
			holder.item_file_number.setVisibility(View.GONE);

			holder.item_more_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideInput();
					setClickMf(df);
					// The popup receives this adapter's list, so actions in it work on the rows
					// currently shown.
					dfilemore = new DocumentFileMoreView(context, getClickMf(), filetype, 31, file_list);
					dfilemore.showAtLocation(holder.item_file_number, Gravity.BOTTOM, 0, 0);

				}
			});
			MessageFile mfmore = file_list.get(position);
			holder.doc_item_icon.setImageResource(gainFileType(mfmore.getFileType()));
			holder.item_name.setText(mfmore.getFilename());
			double size = Double.valueOf(mfmore.getSizeNum());
			// Values below 1000 are shown in K, larger values are divided by 1024 and shown in M,
			// each with one decimal. Example: 512 gives "512.0K", 2048 gives "2.0M". A non-numeric
			// size throws NumberFormatException.
			if (size < 1000) {
				holder.item_size.setText(updateNumber(size) + "K");
			} else {
				holder.item_size.setText(updateNumber(size / 1024) + "M");
			}
			holder.item_file_number.setVisibility(View.GONE);
			holder.item_creater.setText(mfmore.getUsername());
			holder.item_creater_depart.setVisibility(View.GONE);
			holder.item_create_time.setText(userTime(mfmore.getCreateTime()));
			return view;
		}

		/**
		 * 截取时间
		 * 
		 * @param create
		 *            文档上传时间
		 * @return 日期
		 */
		public String userTime(String create) {
			// Keeps the first 16 characters of the creation time; a shorter string throws
			// StringIndexOutOfBoundsException.
			return create.substring(0, 16);
		}

		class ViewHolder {
			private ImageView doc_item_icon = null; // 文件图标
			private TextView item_name; // 文件名称
			private TextView item_size; // 文件大小
			private TextView item_file_number; // 文件数
			private TextView item_creater; // 创建人
			private TextView item_creater_depart; // 创建人部门
			private TextView item_create_time; // 创建时间
			private LinearLayout item_more_layout;	
		}

		private String updateNumber(double number) {
			// Always one decimal place, rounded by DecimalFormat's default half-even mode, e.g.
			// 1.25 gives "1.2".
			DecimalFormat df = new DecimalFormat("0.0");// 格式化小数，不足的补0
			return df.format(number);// 返回的是String类型的
		}

		/**
		 * 获取文档类型（图标）
		 * 
		 * @param type
		 *            文档扩展名
		 * @return 图标资源
		 */
		private int gainFileType(String type) {
			int imageRes = R.drawable.default_icon;
			// Matches exact lowercase extensions with the leading dot; any other value, such as
			// ".docx", keeps the default icon, and a null type throws.
			if (type.equals(".doc"))
				imageRes = R.drawable.word;
			else if (type.equals(".xls") || type.equals(".xlsx"))
				imageRes = R.drawable.xls;
			else if (type.equals(".ppt") || type.equals(".pptx"))
				imageRes = R.drawable.ppt;
			else if (type.equals(".txt"))
				imageRes = R.drawable.txt;
			else if (type.equals(".pdf"))
				imageRes = R.drawable.pdf;
			else if (type.equals(".png") || type.equals(".jpg"))
				imageRes = R.drawable.png;
			return imageRes;
		}
	}
}
