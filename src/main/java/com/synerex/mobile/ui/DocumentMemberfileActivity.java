/*
 * Shows two tabbed lists: flow statistics fetched by an AsyncTask, and a paged, searchable list of
 * member files whose pages arrive as Handler messages from a DocumentMemberfile loader. Both
 * requests carry a base64 date stamp and a base64 MD5 sign built from "server" plus that date,
 * along with the logged-in user id and, when cached, the region id. Member-file requests use three
 * action codes: 5 replaces the list for a first load or search, 6 replaces it for pull-to-refresh,
 * and 7 appends the next 25-item page. The listview tag records whether more can be loaded (1),
 * the list is full (3), or it is empty (4). The flags isRefreshState and scroolState keep a
 * refresh or append request from being sent twice.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.DocumentMemberfileAdapter;
import com.synerex.mobile.adapter.FowMemberAdapter;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.DocumentMemberfile;
import com.synerex.mobile.entity.FlowMember;
import com.synerex.mobile.entity.MemberFile;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.CustomProgressDialog;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentMemberfileActivity extends WrapActivity {

	protected LinearLayout centerTitle;
	private Activity activity;
	private Dialog dialog;
	private String searchName;
	private DocumentMemberfileAdapter adapter;
	private DocumentMemberfile dmfPage;
	private ArrayList<MemberFile> mfList;
	private PullToRefreshNativeListView listview;
	private View footer;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private boolean isRefreshState = false;
	private boolean scroolState = false;
	private boolean isSearchAllTask = true;
	private TextView textView;
	private EditText query;
	private ImageButton clearSearch;
	InputMethodManager imm = null;

	private ImageView doc_water;

	private AppContext cta;
	private String userId;
	private PullToRefreshListView flowstatic_listview;
	private TextView title_left;
	private TextView title_right;
	private LinearLayout doc_child_search_layout;
	private FowMemberAdapter fmadapter;

	/**
	 * Flow-statistics rows start at position 1, so position maps to fmadapter index position - 1
	 * and position 0 is skipped. The row's createTime is the only value passed to the next screen.
	 */
	private AdapterView.OnItemClickListener clickItem_flowmember = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position <= fmadapter.lists.size() && position > 0) {
				FlowMember fm = fmadapter.lists
						.get(position - 1);
				Intent intent = new Intent(DocumentMemberfileActivity.this,
						MemberflowlistActivity.class);
				intent.putExtra("createTime", fm.getCreateTime());
				startActivity(intent);
			}
		}
	};

	/**
	 * Receives results from dmfPage, which is built with this handler in onCreate. what 0 and 1
	 * only reset the loading state; what 2 carries a DocumentMemberfile page whose handling
	 * depends on arg1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Clears the refresh guard, hides the footer spinner, marks the list as full and
			// closes the pull header, so a failed or empty reply still unlocks further pulls.
			case 0:
			case 1:
				isRefreshState = false;
				showLoadProgress(false);
				foot_more.setText(R.string.load_full);
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				break;
			case 2:
				// Hides the placeholder image as soon as any page has arrived.
				doc_water.setVisibility(View.INVISIBLE);
				switch (msg.arg1) {
				// Action 5 rebuilds the list from this page alone, replacing earlier search or
				// page results.
				case 5:
					if (msg.obj instanceof DocumentMemberfile) {
						clearListDatas();
						mfList.addAll(((DocumentMemberfile) msg.obj)
								.getRecords());
						setListData(mfList);
						handleFooterMore(msg);
					}
					break;
				// Action 6 does the same replace for pull-to-refresh and also clears
				// isRefreshState, which refreshListener set before sending the request.
				case 6:
					if (msg.obj instanceof DocumentMemberfile) {
						clearListDatas();
						mfList.addAll(((DocumentMemberfile) msg.obj)
								.getRecords());
						setListData(mfList);
						handleFooterMore(msg);
					}
					isRefreshState = false;
					break;
				// Action 7 appends; appendListData also clears scroolState so the next scroll to
				// the footer can request another page.
				case 7:
					if(msg.obj instanceof DocumentMemberfile){
						appendListData((DocumentMemberfile) msg.obj);
						handleFooterMore(msg);
					}
					break;
				default:
					break;
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Runs for every message, so the progress dialog closes whichever branch was taken.
			dismissDialog();
		}

		private void clearListDatas() {
			mfList.clear();
		}

		// Sets the footer state from the size of the page just received, using the page size of 25
		// that getDatas requests. For example, 12 records sets tag 3 (full) and exactly 25 sets
		// tag 1 (more allowed). A page larger than 25 leaves the tag unchanged.
		private void handleFooterMore(Message msg) {
            int getCount = -1;
            try{
            	DocumentMemberfile obj = (DocumentMemberfile)msg.obj;
            	getCount = obj.getRecords().size();        	
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			//列表数据大于等于0
			if (mfList.size() >= 0) {
				if (getCount < 25) {
					listview.setTag(3);// 不允许加载更多
					adapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_full);
				} else if (getCount == 25) {	
					listview.setTag(1);// 允许加载更多
					adapter.notifyDataSetChanged();
					foot_more.setText(R.string.load_more);
				}
			}else{
				//返回为NULL
				if (getCount == -1){
					listview.setTag(1);// 允许加载更多
					foot_more.setText(R.string.load_error);
				}
			}
			// The empty check runs last, so an empty list ends with tag 4 even when the size check
			// above set 3.
			if(adapter.getCount() == 0){
				listview.setTag(4);// 加载为空
				foot_more.setText(R.string.load_empty);
			}
			foot_progress.setVisibility(ProgressBar.GONE);
			showLoadProgress(false);
			// Only a pull refresh (action 6) closes the pull header and scrolls back to the top.
			if (msg.arg1 == 6) {// 控制下拉刷新内容
				listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				listview.setSelection(0);
			}
		}
	};

	/**
	 * Pull-to-refresh reloads page 1 with action 6. isRefreshState keeps a second pull from
	 * sending a duplicate request until the handler clears it. scroolState is reset so that
	 * load-more is not left locked.
	 */
	private PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (isSearchAllTask) {
				if (new PhoneState(activity).isConnectedToInternet()) {
					if (!isRefreshState) {
						isRefreshState = true;
						getDatas(1, 6);
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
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
				scroolState = false;
			}
		}
	};

	/**
	 * Forwards scroll events to the pull-to-refresh list so its header tracks, and loads the next
	 * page when the footer becomes the last visible row.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			listview.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isSearchAllTask) {
				listview.onScrollStateChanged(view, scrollState);
				if (!scroolState && mfList.size() != 0) {
					boolean scrollEnd = false;
					try {
						// getPositionForView may throw when the footer is not attached; any
						// exception just leaves scrollEnd false.
						if (view.getPositionForView(footer) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
					}
					int lvDataState = StringUtils.toInt(listview.getTag());
					// Loads more only when no append is in flight and the handler left tag 1 after
					// a full 25-item page.
					if (scroolState == false && scrollEnd && lvDataState == 1) {
						//处于正常状态允许加载更多
						if (new PhoneState(activity).isConnectedToInternet()) {
							scroolState = true;
							foot_more.setText(R.string.load_ing);
							foot_progress.setVisibility(ProgressBar.VISIBLE);
							// Derives the highest page already loaded from the item count. For
							// example, 25 items gives (24)/25+1 = 1, so page 2 is requested; 50
							// items gives 49/25+1 = 2, so page 3 is requested.
							int pages = mfList.size();
							int index = 0;
							if(pages > 0){
								index = (pages - 1) / 25 +1;
							}else{
								index = pages / 25 +1;
							}							
							showLoadProgress(true);
							getDatas(index + 1, 7);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									activity);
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
	};

	/**
	 * List position 0 is skipped and the footer row (position mfList.size()+1) fails the bound
	 * check. Any other row maps to mfList index position - 1 and is passed on as a Serializable.
	 */
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (position <= mfList.size() && position > 0) {
				Intent intent = new Intent(activity,
						MemberfileDetailActivity.class);
				intent.putExtra("memberfile", (Serializable) mfList.get(position - 1));
				startActivity(intent);
			}
		}
	};
	/**
	 * Sets up the two title tabs and starts with the left (flow statistics) tab styled as
	 * selected. Clicking a tab runs setCenterTitleState, which also reloads that tab's data.
	 */
	public void updateTitle(){
		title_left = (TextView)findViewById(R.id.title_flowstatic_tv);
		title_right= (TextView)findViewById(R.id.title_memberfile_tv);
		title_right.setVisibility(View.VISIBLE);
		title_left.setBackgroundResource(R.drawable.shenpi_left_shape_select);
		title_right.setBackgroundResource(R.drawable.shenpi_right_shape);
		title_left.setText("流动统计");
		title_right.setText("职员档案");
		title_left.setTextColor(getResources().getColor(R.color.white));
		title_right.setTextColor(getResources().getColor(R.color.bg_up));

		title_left.setPadding(20, 10, 20, 10);
		title_right.setPadding(20, 10, 20, 10);
		title_left.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                    setCenterTitleState(true);
            }
		});
		title_right.setOnClickListener(new View.OnClickListener() {
			@Override
                public void onClick(View v) {
                    setCenterTitleState(false);
            }
		});
	}
	/**
	 * true selects flow statistics: it hides the search bar and member list and refetches
	 * statistics. false shows them and reloads member files from page 1 with action 5, keeping any
	 * current searchName.
	 */
	private void setCenterTitleState(boolean state) {
		if(state){
			title_left.setBackgroundResource(R.drawable.shenpi_left_shape_select);
			title_right.setBackgroundResource(R.drawable.shenpi_right_shape);
			title_left.setTextColor(getResources().getColor(R.color.white));
			title_right.setTextColor(getResources().getColor(R.color.bg_up));
			doc_child_search_layout.setVisibility(View.GONE);
			if(listview != null){
				listview.setVisibility(View.GONE);
			}
			if(flowstatic_listview != null){
				flowstatic_listview.setVisibility(View.VISIBLE);
			}
			getFlowMemberDatas();
		}else{
			title_left.setBackgroundResource(R.drawable.shenpi_left_shape);
			title_right.setBackgroundResource(R.drawable.shenpi_right_shape_select);
			title_left.setTextColor(getResources().getColor(R.color.bg_up));
			title_right.setTextColor(getResources().getColor(R.color.white));
			doc_child_search_layout.setVisibility(View.VISIBLE);
			if(listview != null){
				listview.setVisibility(View.VISIBLE);
			}
			if(flowstatic_listview != null){
				flowstatic_listview.setVisibility(View.GONE);
			}
			getDatas(1, 5);
		}
	}

	/**
	 * Builds a fresh adapter over the given list, which the handler always passes as mfList. Later
	 * appends go through that same list.
	 */
	private void setListData(List<MemberFile> doc) {
		adapter = new DocumentMemberfileAdapter(this, doc);
		listview.setAdapter(adapter);
	}

	/**
	 * Order matters: initviews creates the views the handler and the data fetch rely on before the
	 * first statistics request starts.
	 */
	private void initComponents() {
		updateTitle();
		initviews();
		
		getFlowMemberDatas();
	}

	/**
	 * Adds to mfList, the list last handed to the adapter, then unlocks load-more.
	 */
	private void appendListData(DocumentMemberfile tdp) {
		mfList.addAll(tdp.getRecords());
		scroolState = false;
		adapter.notifyDataSetChanged();
	}

	private void showLoadProgress(boolean b) {
		if (b) {
			foot_progress.setVisibility(ProgressBar.VISIBLE);
		} else {
			foot_progress.setVisibility(ProgressBar.GONE);
		}
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Sends one member-file page request through dmfPage; the reply reaches the handler. pageIndex
	 * is sent as startNumber and the page size is fixed at 25. The name filter is added only when
	 * searchName is non-empty. Any exception while building or sending is swallowed, so no message
	 * is posted in that case.
	 */
	@SuppressLint("SimpleDateFormat")
	public void getDatas(int pageIndex, int action){
		if(NetUtils.hasNetwork(this) ){
			String formatTimestamp_base64 = null;
			String signBase64 = null;
			// The date stamp has day precision (yyyyMMdd), and the sign is base64 of the MD5 of
			// "server" followed by that same stamp.
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "UserRecordSearchService");
				paramJson.put("service_Method", "objectList");
				if(!TextUtils.isEmpty(searchName)){
					paramJson.put("name", searchName);
				}
				if( Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
					paramJson.put("regionId", ((ContactPeople)Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA)).getRegionId());
				}
				paramJson.put("id", userId);
				int startNum = pageIndex;
				paramJson.put("startNumber", String.valueOf(startNum));
				paramJson.put("pageSize", String.valueOf(25));
				dmfPage.getData(paramJson, pageIndex, action);
			} catch (Exception e) {
			}
		}else{
			// With no network nothing is sent and the handler is not called, so the dialog and
			// footer keep their current state.
			Toast.makeText(this, "请检查网络连接状况", 1500).show();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta = (AppContext)getApplicationContext();
		// userId must be read before initComponents, because the first requests include it as
		// "id".
		cta.sharedPreferences = this.getSharedPreferences("USER_INFORMATION",Context.MODE_PRIVATE);
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		setContentView(R.layout.document_memberfile);
		activity = this;
		mfList = new ArrayList<MemberFile>();
		// mfList and dmfPage are created before initComponents, since the handler and getDatas use
		// them.
		dmfPage = new DocumentMemberfile(handler);
		initComponents();
	}

	private void initviews() {
		doc_child_search_layout = (LinearLayout)findViewById(R.id.doc_child_search_layout);
		// textView is assigned in initTopMenu, which must have run before this line.
		textView.setText("职员档案");
		query = (EditText) findViewById(R.id.query);
		query.setHint("请输入职员姓名");
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// The watcher only shows the clear button while there is text; typing alone does not
		// trigger a search.
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Searches on the IME search action or a hardware Enter key. It stores the text in
				// searchName so that later page loads, refreshes and tab switches keep the same
				// filter.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					searchName = query.getText().toString();
					getDatas(1, 5);
					handled = true;
				}
				return handled;
			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// searchName is emptied before the request, so getDatas omits the name filter and
				// reloads the unfiltered first page.
				searchName = "";
				getDatas(1, 5);
				query.getText().clear();
			}
		});
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		doc_water = (ImageView) findViewById(R.id.doc_water);
		dialog = new CustomProgressDialog(this, R.style.custom_dialog_background_style);
		// The footer holds the load-more text and spinner; the scroll listener tests its position
		// to detect the end of the list.
		footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
		listview = (PullToRefreshNativeListView) findViewById(R.id.doc_child_list);
		listview.addFooterView(footer);
		listview.setOnItemClickListener(clickItem);
		listview.setOnRefreshListener(refreshListener);
		listview.setOnScrollListener(scrollListener);
		flowstatic_listview = (PullToRefreshListView)findViewById(R.id.flowstatic_listview);
	}
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		centerTitle = (LinearLayout) findViewById(R.id.basecenter_title);
		textView = (TextView) findViewById(R.id.title_maintitle);
		textView.setText("职员档案");
		Button left_button = addLeftButton();
		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInput();
				finish();
			}
		});
	}

	/**
	 * Uses imm and query, which initviews assigns.
	 */
	public void hideInput() {
		imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful result from a started screen reloads member files from page 1, replacing
		// the list.
		if (resultCode == Activity.RESULT_OK) {
			getDatas(1, 5);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activity = null;
	}
	/**
	 * Requests flow statistics through GetDataTask instead of the handler. Its timestamp comes
	 * from Util.formatTimeString, not the yyyyMMdd stamp used by getDatas. When offline it only
	 * closes the pull header so the spinner stops.
	 */
	public void getFlowMemberDatas(){
		if (new PhoneState(this).isConnectedToInternet()){
			String formatTimestamp_base64 = null;
			String signBase64 = null;
			String formatTimestamp = Util.formatTimeString();
			formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "UserRecordSearchService");
				paramJson.put("service_Method", "statistics");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				if( Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
					paramJson.put("regionId", ((ContactPeople)Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA)).getRegionId());
				}
				new GetDataTask(paramJson).execute();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			flowstatic_listview.onRefreshComplete();
		}
		
	}
	/**
	 * Posts the statistics request in the background and parses objectList into FlowMember rows
	 * stored in lists, which onPostExecute reads after the work finishes.
	 */
	class GetDataTask extends AsyncTask<Void, Void, JSONObject> {
		private JSONObject mParamJson;
		private List<FlowMember> lists;

		public GetDataTask(JSONObject paramJson) {
			mParamJson = paramJson;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				JSONObject object = new JSONObject(ReqServer._postJson("http://server.example:12544", mParamJson));
				// A reply without objectList throws here, so null is returned and no rows are
				// shown.
				JSONArray jsonArray = object.getJSONArray("objectList");
				List<JSONObject> summaryJsonList = JsonRpcUtils.resolveJsonArray(jsonArray);
				lists = new ArrayList<FlowMember>();
				if(summaryJsonList == null || summaryJsonList.isEmpty()){
				}else{
					for (JSONObject obj : summaryJsonList) { 
						FlowMember fl = new FlowMember();
						fl.setCreateTime(obj.getString("createTime"));
						fl.setLeftnum(obj.getString("leftnum"));               
						fl.setNum(obj.getString("num"));
						lists.add(fl);
					}
					if(flowstatic_listview==null){
						flowstatic_listview = (PullToRefreshListView)findViewById(R.id.flowstatic_listview);
					}	
					return object;
				}
				return object;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			flowstatic_listview.onRefreshComplete();
			if (result == null) {
				lists = null;

			} else {
				super.onPostExecute(result);
				try {
					if (result.getString("result").equals("0")) {
						if(lists==null || lists.isEmpty()){
						}else{
								
							doc_water.setVisibility(View.GONE);
							initPullToRefreshListView(flowstatic_listview,lists);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 初始化流动统计
	 */
	 public void initPullToRefreshListView(PullToRefreshListView rtflv,List<FlowMember> fmList) {
		 // Allows only pull-down refresh. Each call installs a new refresh listener and a new
		 // adapter over fmList.
		 rtflv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);//只启用下拉刷新
		 rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));
		 fmadapter = new FowMemberAdapter(DocumentMemberfileActivity.this, fmList);
		 
		 rtflv.setAdapter(fmadapter);
		 fmadapter.notifyDataSetChanged();
		 rtflv.setOnItemClickListener(clickItem_flowmember);
	 }
		 
	    class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

	        /**
	         * The list argument is not stored; the listener works through the activity's own
	         * methods.
	         */
	        public MyOnRefreshListener2(PullToRefreshListView ptflv) {
	        }

	        @Override
	        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	            // Stamps the pull header with the current date and time before refetching
	            // statistics.
	            String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	            getFlowMemberDatas();
	        }

	        @Override
	        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	        	getFlowMemberDatas();
	        }

	    }

}
