/*
 * Shows the folders and files of one document task in a pull-to-refresh list, loading them from a
 * server 25 entries at a time. getDatas builds a signed JSON request and hands it to a
 * DocumentTaskChild, along with a type code: 5 for the first load, 6 for pull-to-refresh and 7 for
 * appending a page. The handler reads that code back from arg1 to decide whether to rebuild the
 * list or grow it. The tasklist and filelist fields hold everything loaded so far and are shared
 * by the handler, the scroll listener, the text filter and the adapter. The list view's tag holds
 * the paging state, and the footer shows it to the user.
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
import com.synerex.mobile.entity.DocumentTask;
import com.synerex.mobile.entity.DocumentTaskChild;
import com.synerex.mobile.entity.DocumentTaskSub;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CustomProgressDialog;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DocumentTaskFileActivity extends WrapActivity {

	/**
	 * Kept for starting file downloads from item clicks; set to null in onDestroy.
	 */
	private Activity activity;
	private ArrayList<DocumentTask> tasklist;
	private ArrayList<MessageFile> filelist;
	private PullToRefreshNativeListView listview;
	private DocumentChildAdapter adapter;
	private ImageView doc_water;
	private Dialog dialog;
	/**
	 * True while a page request is pending, so further scroll events do not send another request
	 * for the same page.
	 */
	private boolean scroolState = false;
	private DocumentTaskChild dtaskchild;
	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private AppContext cta;
	private String userId;
	private String taskid;
	private String taskname;
	private TextView textView;
	private ImageButton clearSearch;
	private EditText query;
	private ArrayList<MessageFile> queryFilelist;
	private ArrayList<DocumentTask> queryDocTask;
	/**
	 * Refresh and paging run only while this is true; the text filter works on whatever is already
	 * loaded.
	 */
	private boolean isSearchAllTask=true;
	private DocumentFileMoreView dfilemore;
	/**
	 * The DocumentTaskChild is built with this handler in onCreate, so arg1 here carries the type
	 * code given to getDatas.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {

			switch (message.what) {
			// Codes 0 and 1 end any loading state: the footer progress is hidden, paging is
			// unlocked and the footer reads fully loaded.
			case 1:
			case 0:
				showLoadProgress(false);
				scroolState = false;
				foot_more.setText(R.string.load_full);
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				dismissDialog();
				break;
			case 2:
				doc_water.setVisibility(View.INVISIBLE);
				switch (message.arg1) {
				case 5:
				// Clearing the search box first fires the text watcher, which rebuilds the adapter
				// on the old lists, before the lists are cleared and refilled here.
				case 6:// 第一次加载，刷新
					if (message.obj instanceof DocumentTaskChild) {
						if(query!=null){
							query.setText("");
						}
						clearListDatas();
						DocumentTaskChild taskchild = (DocumentTaskChild) message.obj;
						List<DocumentTaskSub> relist = taskchild.getRecords();
						if (relist != null && !relist.isEmpty()) {
							// Only the first record is read; it holds both the sub-folder list and
							// the file list for the page.
							DocumentTaskSub dts = relist.get(0);
							tasklist.addAll(dts.getSubfileList());
							filelist.addAll(dts.getFileList());
							// Replaces the adapter instead of notifying it, so the list starts
							// again from the top with the new data.
							setListData(tasklist, filelist);
							handleFooterMore(dts, message.arg1);
						} else {
							setListData(tasklist, filelist);
							if (message.arg1 == 6) {
								listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
										+ new Date().toLocaleString());
							}
						}
					}
					dismissDialog();
					break;

				// Appends to the same lists the current adapter holds, so notifyDataSetChanged is
				// enough to show the new rows.
				case 7:// 追加
					if (message.obj instanceof DocumentTaskChild) {
						DocumentTaskChild taskchild = (DocumentTaskChild) message.obj;
						List<DocumentTaskSub> relist = taskchild.getRecords();
						if (relist != null && !relist.isEmpty()) {
							DocumentTaskSub dts = relist.get(0);
							tasklist.addAll(dts.getSubfileList());
							filelist.addAll(dts.getFileList());
							appendListData(dts);
							handleFooterMore(dts, message.arg1);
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

		private void clearListDatas() {
			tasklist.clear();
			filelist.clear();
		}

		// The count of folders plus files on the page decides whether more pages may exist:
		// exactly 25 sets tag 1 so scrolling can ask for more, and below 25 sets tag 3 to stop
		// paging. For example, 10 folders and 15 files give 25, so the footer offers more.
		private void handleFooterMore(DocumentTaskSub relist, int type) {
			int count = -1;
			try {
				count = Integer.parseInt(relist.getSubfileListCount())
						+ Integer.parseInt(relist.getFileListCount());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (filelist.size() >= 0) {
				if (count < 25) {
					listview.setTag(3);
					adapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_full);
				} else if (count == 25) {
					listview.setTag(1);
					adapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_more);
				}
			} else {
				if (count == -1) {
					listview.setTag(1);
					foot_more.setText(R.string.load_error);
				}
			}
			// An empty adapter overrides the earlier state with tag 4 and the empty text, whatever
			// the counts said.
			if (adapter.getCount() == 0) {
				listview.setTag(4);
				foot_more.setText(R.string.load_empty);
			}
			foot_progress.setVisibility(View.GONE);
			showLoadProgress(false);
			// Only a pull-to-refresh closes the refresh header and scrolls back to the first row.
			if (type == 6) {
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				listview.setSelection(0);
			}
			
		}

	};
	
	private PullToRefreshNativeListView.OnRefreshListener refreshListener=new PullToRefreshNativeListView.OnRefreshListener() {
		public void onRefresh() {
			if(isSearchAllTask){
				getDatas(1, 6);
				scroolState=false;
			}
		}
	};
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(isSearchAllTask){
				listview.onScrollStateChanged(view, scrollState);
				// Nothing has been loaded yet, so there is no footer state worth acting on.
				if (tasklist.size() == 0&&filelist.size()==0) {
					return;
				}
				boolean loadMore=false;
				try{
					// The footer counts as reached when its position equals the last visible
					// position; if the lookup throws, loadMore stays false.
					loadMore = view.getPositionForView(footer) == view.getLastVisiblePosition();
				}catch(Exception e){
				}
				int tag = StringUtils.toInt(listview.getTag());// 通过tag记住文档加载的状态，3-全部加载，1-准备加载，4-暂无数据
				if (!scroolState && loadMore && tag ==1) {
					scroolState = true;
					foot_more.setText(R.string.load_ing);
					foot_progress.setVisibility(View.VISIBLE);
					// 加载更多
					int pagesize = tasklist.size()+filelist.size();
					// Works out how many full pages are already loaded, then asks for the next
					// one. 25 items give pagek 1 and request page 2; 26 items give pagek 2 and
					// request page 3.
					int pagek = pagesize > 0 ? ((pagesize - 1) / 25 + 1):(pagesize/25+1);
					showLoadProgress(true);
					getDatas((pagek + 1), 7);
	
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			listview.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	};
	
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i,long l) {		
			// The code treats list positions as one ahead of adapter indices, so position 0 is
			// ignored along with anything past the last row.
			if (i > adapter.sublist.size() + adapter.file_list.size() || i <= 0) {
				return;
			}
				// Positions 1 through sublist.size() are folder rows, and clicking them does
				// nothing.
				if (i <= adapter.sublist.size()) {
					return;
				}
				// With 2 folders, position 3 maps to file index 0.
				int item=i - adapter.sublist.size() - 1;//在第i位时获取filelist中第item项值
				MessageFile mesfiles = adapter.file_list.get(item);
				new LoadDocumentDataTask(activity, mesfiles.getFileId(),
						mesfiles.getFilename(), userId,
						mesfiles.getSizeNum()).execute();
		}
		
	};
	
	/**
	 * Each call builds a new adapter over the lists passed in, so the same method shows either the
	 * full lists or the filtered copies.
	 */
	private void setListData(
			ArrayList<DocumentTask> tasklist,
			ArrayList<MessageFile> filelist) {
		adapter = new DocumentChildAdapter(
		this, tasklist,
		filelist, 25);
		listview.setAdapter(adapter);
	}
	
	private void appendListData(DocumentTaskSub dts) {
		scroolState = false;
		adapter.notifyDataSetChanged();
	}
	
	private void showLoadProgress(boolean isShow) {
		if (isShow) {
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
	 public void getDatas(int pageindex, int type) {
		 if (NetUtils.hasNetwork(this)) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				String timestamp = dateFormat.format(new Date());
					String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());// 实际传递的参数
					String sign_start = "server" + timestamp;
					String sign_md5 = Util.md5(sign_start); // MD5加密(32)
					String sign_base64 = Base64Utils.encode(sign_md5.getBytes());
					
					JSONObject params = new JSONObject();
					// pageindex is 1-based and is sent as startNumber, next to a fixed page size
					// of 25 that matches the thresholds in handleFooterMore.
					int startNumber = pageindex;// 第几页
					int pageSize = 25;// 每页数量
					try {
						params.put("timestamp", timestamp_base64);
						params.put("sign", sign_base64);
						params.put("service_Type", "CFileSearchService");
						params.put("service_Method", "cfileList");
						params.put("id", userId);
						params.put("taskId", taskid);
						params.put("startNumber", String.valueOf(startNumber));
						params.put("pageSize", String.valueOf(pageSize));
						dtaskchild.getData(params, pageindex, type);
					} catch (Exception e) {
					}
			} else {
				Toast.makeText(this, "请检查网络连接状况", 1500).show();
				// Unlocks paging so a later scroll can try again once the network is back.
				scroolState = false;
				showLoadProgress(false);
			}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta = (AppContext) getApplicationContext();
		cta.sharedPreferences = getSharedPreferences(
				"USER_INFORMATION",
				Activity.MODE_PRIVATE);
		// An empty user id is sent when none has been stored for the login.
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID,
				"");
		taskid = getIntent().getStringExtra("taskid");
		taskname = getIntent().getStringExtra("taskname");
		setContentView(R.layout.document_list);
		activity = this;
		tasklist = new ArrayList<DocumentTask>();
		filelist = new ArrayList<MessageFile>();
		queryFilelist=new ArrayList<MessageFile>();
		queryDocTask=new ArrayList<DocumentTask>();
		// Must exist before getDatas is first called, which happens right after the views are set
		// up.
		dtaskchild = new DocumentTaskChild(handler);
		initviews();
		getDatas(1, 5);
	}

	 /*
	 * 隐藏键盘
	 */
	InputMethodManager imm=null;
	/**
	 * Depends on imm, which is only set in initviews.
	 */
	public void hideInput() {
		imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
	}
	
	private void initviews() {
		imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// textView is assigned in initTopMenu, which has to have run before this line.
		textView.setText(taskname);
		doc_water = (ImageView) findViewById(R.id.doc_water);
		dialog = new CustomProgressDialog(this,
				R.style.custom_dialog_background_style);
		footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);
		listview = (PullToRefreshNativeListView) findViewById(R.id.doc_child_list);
		// The footer is added before any adapter is set, and it is the view the scroll listener
		// compares against the last visible position.
		listview.addFooterView(footer);
		listview.setOnItemClickListener(clickItem);
		listview.setOnRefreshListener(refreshListener);
		listview.setOnScrollListener(scrollListener);
		
		clearSearch=(ImageButton) findViewById(R.id.search_clear);
		query=(EditText) findViewById(R.id.query);
		query.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
				// Filters both loaded lists with a case-sensitive substring match on the typed
				// text, folders by task name and files by file name.
				queryDocTask.clear();
				queryFilelist.clear();
				if(tasklist!=null&&!tasklist.isEmpty()){
					for(DocumentTask dt : tasklist){
						if(dt.getTaskName().indexOf(""+s)!=-1){
							queryDocTask.add(dt);
						}
					}
				}
				if(filelist!=null&&!filelist.isEmpty()){
					for(MessageFile mf : filelist){
						if(mf.getFilename().indexOf(""+s)!=-1){
							queryFilelist.add(mf);
						}
					}
				}
				// An empty query shows the full lists again, not the empty filtered copies.
				if(s.length()==0){
					setListData(tasklist, filelist);
				}else{
					setListData(queryDocTask, queryFilelist);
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
				query.getText().clear();
			}
		});
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears the inherited title buttons so that only the back button added below stays.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		textView = (TextView) findViewById(R.id.title_maintitle);
		Button left_button = addLeftButton();
		left_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard before closing, using the search box's window token.
				hideInput();
				finish();
			}
		});
	}
	
	protected void onDestroy() {
		super.onDestroy();
		activity = null;
	}
	
	/**
	 * Shows folders first and then files, as one list of sublist.size() + file_list.size() rows.
	 */
	class DocumentChildAdapter extends BaseAdapter {

		private Activity context = null;
		private LayoutInflater inflater = null;
		public List<MessageFile> file_list = null;
		public List<DocumentTask> sublist = null;
		ViewHolder holder = null;
		/**
		 * Passed unchanged to DocumentFileMoreView from each file row.
		 */
		private int fileType;
		public MessageFile clickMf;
		public MessageFile getClickMf() {
			return clickMf;
		}
		
		public void setClickMf(MessageFile clickMf) {
			this.clickMf = clickMf;
		}
		
		public DocumentChildAdapter(Activity context,
				List<DocumentTask> sublist, List<MessageFile> filelist, int fileType) {
			super();
			this.context = context;
			this.sublist = sublist;
			this.file_list = filelist;
			this.fileType = fileType;
		}

		@Override
		public int getCount() {
			return sublist.size() + file_list.size();
		}

		@Override
		public Object getItem(int i) {
			// Index 0 to sublist.size()-1 are folders; any higher index is moved down into the
			// file list.
			return i < sublist.size() ? sublist.get(i) : file_list.get(i- sublist.size());
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// A new holder is made on every call, but for a recycled row it is replaced by the one
			// stored in the view's tag.
			holder = new ViewHolder();
			if (view == null) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.document_list_item, null);
				holder.doc_item_icon = (ImageView) view.findViewById(R.id.doc_item_icon);
				holder.item_name = (TextView) view.findViewById(R.id.item_name);
				holder.item_size = (TextView) view.findViewById(R.id.item_size);
				holder.item_file_number = (TextView) view.findViewById(R.id.item_file_number);
				holder.item_creater = (TextView) view.findViewById(R.id.item_creater);
				holder.item_creater_depart = (TextView) view.findViewById(R.id.item_creater_depart);
				holder.item_create_time = (TextView) view.findViewById(R.id.item_create_time);
				holder.item_more_layout=(LinearLayout) view.findViewById(R.id.item_more_layout);;
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The same row layout serves both kinds, so each branch sets visibility on every
			// optional field to undo what a recycled row last showed.
			if (i < sublist.size()) {
				DocumentTask dt = sublist.get(i);
				int imgRes = R.drawable.folder_icon;
				
				holder.doc_item_icon.setImageResource(imgRes);
				holder.item_name.setText(dt.getTaskName());
				holder.item_size.setVisibility(View.GONE);// 大小隐藏(文件夹不占用大小)
				// 文件的数量
				holder.item_file_number.setVisibility(View.VISIBLE);
				holder.item_file_number.setText("文件的数量:"
						+ (dt.getFileListCount()) + "个");
				holder.item_creater.setText(dt.getCreateName());// 创建者(文件夹创建者)
				holder.item_creater_depart.setVisibility(View.VISIBLE);
				holder.item_creater_depart.setText(dt.getCreateDept());// 创建者部门
				holder.item_create_time.setText(userTime(dt.getCreateTime()));// 创建时间
				holder.item_more_layout.setVisibility(View.GONE);// 更多隐藏
			} else {
				final MessageFile mfmore = file_list.get(i - sublist.size());
				// 用文件type来标识不同
				holder.doc_item_icon.setImageResource(gainFileType(mfmore.getFileType()));
				holder.item_name.setText(mfmore.getFilename());// 文件名
				String fileLen = mfmore.getSizeNum();// 正好为千字节单位
				// 小于1M,以K显示，大于1M,以M显示
				double fileSize = Double.valueOf(fileLen);
				holder.item_size.setVisibility(View.VISIBLE);
				if (fileSize < 1000) {// 小于1M,显示K
					holder.item_size.setText(updateNumber(fileSize) + "K");// 以K为单位
				} else {// 以兆为单位
					holder.item_size.setText(updateNumber(fileSize / 1024) + "M");// 以M为单位
				}

				holder.item_file_number.setVisibility(View.GONE);// 文件数量(文件没有数量)
				holder.item_creater.setText(mfmore.getUsername());// 创建者
				holder.item_creater_depart.setVisibility(View.GONE);// 创建者部门看不见
				holder.item_create_time.setText(userTime(mfmore.getCreateTime()));// 创建时间
				holder.item_more_layout.setVisibility(View.VISIBLE);// 更多显示
				holder.item_more_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideInput();
						// Records the tapped file before opening the popup, which receives it with
						// the full file list and anchors at the bottom of the screen.
						setClickMf(mfmore);
						dfilemore = new DocumentFileMoreView(context, getClickMf(), fileType, 31, filelist);
						dfilemore.showAtLocation(holder.item_file_number, Gravity.BOTTOM, 0, 0);
					}
				});
			}
			return view;
		}

		/**
		 * 显示具体保存到小数点后一位
		 */
		private String updateNumber(double number) {
			DecimalFormat formatter = new DecimalFormat("0.0");
			return formatter.format(number);
		}

		/**
		 * Matches the suffix exactly, leading dot included, so ".DOC" or ".docx" get the default
		 * icon.
		 */
		private int gainFileType(String filesuffix) {
			int imgRes = R.drawable.default_icon;
			if (filesuffix.equals(".doc")) {
				imgRes = R.drawable.word;
			} else if (filesuffix.equals(".xls") || filesuffix.equals(".xlsx")) {
				imgRes = R.drawable.xls;
			} else if (filesuffix.equals(".ppt") || filesuffix.equals(".pptx")) {
				imgRes = R.drawable.ppt;
			} else if (filesuffix.equals(".txt")) {
				imgRes = R.drawable.txt;
			} else if (filesuffix.equals(".pdf")) {
				imgRes = R.drawable.pdf;
			} else if (filesuffix.equals(".png") || filesuffix.equals(".jpg")) {
				imgRes = R.drawable.png;
			}
			return imgRes;
		}

		/**
		 * Keeps the first 16 characters of the timestamp string; a shorter string throws
		 * StringIndexOutOfBoundsException.
		 */
		public String userTime(String createtime) {
			return createtime.substring(0, 16);
		}

		
		/**
		 * Holds the row's child views so a recycled row skips the findViewById lookups.
		 */
		class ViewHolder {
			private ImageView doc_item_icon = null;
			private TextView item_name;
			private TextView item_size;
			private TextView item_file_number;
			private TextView item_creater;
			private TextView item_creater_depart;
			private TextView item_create_time;
			private LinearLayout item_more_layout;

		}
	}
}
