/*
 * Shows a paged, searchable list of past meetings for the logged-in user's region, with three
 * filter tabs, and opens a meeting's detail view when a row is tapped. onCreate reads the cached
 * login user, and only a non-empty region id leads to the list being wired up and loaded. Every
 * load goes through getDatas, which records the requested page in currentpage and sends a signed
 * request carrying the current type and searchName on a GetDataTask. The task parses the reply off
 * the main thread, then replaces the adapter's rows on page 1 or appends them on later pages. Tab
 * clicks, search, clearing the search and pull gestures all change that shared state and call
 * getDatas again.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.MeetingAdapter;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Meeting;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase.Mode;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase.OnRefreshListener2;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingHistoryActivity extends WrapActivity implements OnClickListener {
	private Context context;
	/**
	 * Request code for the detail screen; onActivityResult ignores its results.
	 */
	public static final int DETAIL = 2;
	/**
	 * Request code for the create screen; an OK result from it also finishes this screen with OK.
	 */
	public static final int HISTORY_MEETING = 3;
	/**
	 * Filter value sent as "type" in every request: "2" is the all tab, "3" the hasfile tab and
	 * "4" the mycreate tab, as switchMeeting and onClick map them.
	 */
	public String type="2";
	private PullToRefreshListView listView;
	private RelativeLayout query_rl;
	private MeetingAdapter adapter;
	private WaitDialog waitDlg;
	/**
	 * Page last requested by getDatas; onPostExecute compares it with 1 to choose between
	 * replacing and appending rows.
	 */
	private int currentpage;
	private EditText query;
	/**
	 * Keyword sent as "name" only when non-empty; it stays in effect across tab switches and
	 * paging until the clear button resets it.
	 */
	private String searchName="";
	private ImageButton clearSearch;
	InputMethodManager imm = null;
	private View activityView;
	
	private RelativeLayout blank_prom_icon_rl;
	private TextView blank_prom_icon_tip;
	private TextView blank_prom_icon_tv;
	private LinearLayout all_ll,hasfile_ll,mycreate_ll;
	private TextView all,hasfile,mycreate,title;
	private View view_all,view_hasfile,view_mycreate;
	private String regionId;
    private TextView rightBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activityView = getLayoutInflater().inflate(
				R.layout.meeting_history, null);
		setContentView(activityView);
		// Without a cached login user nothing is looked up or wired, and the screen stays as
		// inflated.
		if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
			ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			regionId = contact.getRegionId();
		    findView();
			
			if (NetUtils.hasNetwork(context)) {
				type="2";
				// Only sets tab colours and underlines; the first fetch comes from
				// initPullToRefreshListView through addDate.
				switchMeeting(type);
			} else {
				Toast.makeText(context, "请检查网络连接状况", 1500).show();
			}
			if(! TextUtils.isEmpty(regionId)){
			// With no region the adapter and refresh listener are never created, so the empty
			// prompt set in findView is all the user sees.
			initPullToRefreshListView(listView);
			}
		}
	}
	
	private OnItemClickListener clickItem = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is skipped, and position n maps to meetings index n - 1, so the check
			// keeps that index inside the list.
			if (position <= adapter.meetings.size() && position > 0) {
				Intent intent = new Intent(context, MeetingDetailActivity.class);
				Meeting meeting = adapter.meetings.get(position - 1);
				intent.putExtra("Meeting", meeting);
				intent.putExtra("edit", false);
				startActivityForResult(intent, DETAIL);
			}
		}

	};

	private void findView(){
		query_rl = (RelativeLayout) findViewById(R.id.query_rl);
		listView = (PullToRefreshListView) findViewById(R.id.meeting_listview);
		blank_prom_icon_rl = (RelativeLayout) findViewById(R.id.blank_prom_icon_rl);
		blank_prom_icon_tip = (TextView) findViewById(R.id.blank_prom_icon_tip);
		blank_prom_icon_tv = (TextView) findViewById(R.id.blank_prom_icon_tv);	
		all_ll=(LinearLayout)findViewById(R.id.all_ll);
		hasfile_ll=(LinearLayout)findViewById(R.id.hasfile_ll);
		mycreate_ll=(LinearLayout)findViewById(R.id.mycreate_ll);		
		all=(TextView)findViewById(R.id.all);
		hasfile=(TextView)findViewById(R.id.hasfile);
		mycreate=(TextView)findViewById(R.id.mycreate);
		view_all=findViewById(R.id.view_all);
		view_hasfile=findViewById(R.id.view_hasfile);
		view_mycreate=findViewById(R.id.view_mycreate);
		all_ll.setOnClickListener(this);
		hasfile_ll.setOnClickListener(this);
		mycreate_ll.setOnClickListener(this);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		query = (EditText) findViewById(R.id.query);
		query.setHint("搜索");
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		
		blank_prom_icon_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                
                Intent intent_createCom = new Intent(MeetingHistoryActivity.this,OrganCompanyActivity.class);
                intent_createCom.putExtra("goCreate", "goCreate");
                startActivity(intent_createCom);
                
            }
        });
		
		
		// With no region, the list, search box and right button are hidden and the empty prompt
		// invites joining a company; the search listeners below are attached only when a region
		// exists.
		if (TextUtils.isEmpty(regionId)) {
			blank_prom_icon_rl.setVisibility(View.VISIBLE);
			blank_prom_icon_tv.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			blank_prom_icon_tip.setText(getResources().getString(R.string.blank_join_company_text));
			//右边的“发起”按钮以及查询框都隐藏
		    rightBtn.setVisibility(View.GONE);
		    query_rl.setVisibility(View.GONE);
		}else{
		    listView.setVisibility(View.VISIBLE);
	            blank_prom_icon_rl.setVisibility(View.GONE);
	            query_rl.setVisibility(View.VISIBLE);
    		query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    		query.addTextChangedListener(new TextWatcher() {
    		    public void onTextChanged(CharSequence s, int start, int before, int count) {
    		        // The clear button shows only while the box holds text; clearing the text
    		        // through it fires this again and hides it.
    		        if (s.length() > 0) {
    		            clearSearch.setVisibility(View.VISIBLE);
    		        } else {
    		            clearSearch.setVisibility(View.INVISIBLE);
    		        }
    		    }
    		    
    		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    		    
    		    public void afterTextChanged(Editable s) {}
    		});
    		
    		query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		    @Override
    		    public boolean onEditorAction(TextView v, int actionId,
    		            KeyEvent event) {
    		        // Either the keyboard's search action or a hardware Enter key starts a search;
    		        // returning true consumes the event so the default editor action does not run.
    		        if (actionId == EditorInfo.IME_ACTION_SEARCH
    		                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
    		            // The keyword is captured before the request, because getDatas reads
    		            // searchName when it builds the parameters.
    		            searchName = query.getText().toString();
    		            
    		            /*
    		             * 输入关键词后点击搜索虚拟按键
    		             */
    		            getDatas(1, 1);
			    
    		            return true;
    		        }
    		        return false;
    		    }
    		});
    
    		clearSearch.setOnClickListener(new OnClickListener() {
    		    @Override
    		    public void onClick(View v) {
    		        // searchName must be emptied before getDatas runs, so that the reload drops
    		        // the "name" filter and fetches page 1 of the current tab.
    		        searchName = "";
    		        switchMeeting(type);
    		        getDatas(1, 1);
    		        query.getText().clear();
    		    }
    		});
		}
		
		
	}

	// 隐藏软键盘
	private void hideSoftInput() {
		// The keyboard is dismissed only when the window's soft-input state is not already hidden
		// and some view holds focus, because the focused view supplies the window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void initPullToRefreshListView(PullToRefreshListView listView) {
		// BOTH allows pulling down, which reloads page 1, and pulling up, which loads the next
		// page.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new MyOnRefreshListener2(listView));
		listView.setOnItemClickListener(clickItem);

		adapter = new MeetingAdapter(context);
        
        listView.setAdapter(adapter);
        
        addDate();

	}

	class MyOnRefreshListener2 implements OnRefreshListener2<ListView> {

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {

		}

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {

			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			getDatas(1, 1);

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Loads the page after currentpage; for example, after page 2 loaded, a pull up
			// requests startNumber "3" with pageSize "25", and those rows are appended.
			getDatas(currentpage + 1, 1);

		}

	}

	private void addDate() {
		getDatas(1, 1);

	}
	
	
	public void switchMeeting(String type){
    	// Any value other than "3" or "4", including the default "2", falls to the last branch and
    	// highlights the all tab.
    	if(type.equals("3")){
    		all.setTextColor(getResources().getColor(R.color.gray_hide_more));
    		hasfile.setTextColor(getResources().getColor(R.color.leaves_approve_color));
    		mycreate.setTextColor(getResources().getColor(R.color.gray_hide_more));
    		
    		view_all.setVisibility(View.INVISIBLE);
    		view_hasfile.setVisibility(View.VISIBLE);
    		view_mycreate.setVisibility(View.INVISIBLE);
    		
    	}else if(type.equals("4")){
    		all.setTextColor(getResources().getColor(R.color.gray_hide_more));
    		hasfile.setTextColor(getResources().getColor(R.color.gray_hide_more));
    		mycreate.setTextColor(getResources().getColor(R.color.leaves_approve_color));
    		
    		view_all.setVisibility(View.INVISIBLE);
    		view_hasfile.setVisibility(View.INVISIBLE);
    		view_mycreate.setVisibility(View.VISIBLE);
    		
    	}else{
    		all.setTextColor(getResources().getColor(R.color.leaves_approve_color));
    		hasfile.setTextColor(getResources().getColor(R.color.gray_hide_more));
    		mycreate.setTextColor(getResources().getColor(R.color.gray_hide_more));
    		
    		view_all.setVisibility(View.VISIBLE);
    		view_hasfile.setVisibility(View.INVISIBLE);
    		view_mycreate.setVisibility(View.INVISIBLE);
    	}
    }
	
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title areas are emptied first so the buttons added below are their only children.
		leftTitle.removeAllViews();
        rightTitle.removeAllViews();
		title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("历史会议");
		Button left = addLeftButton();
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				finish();
			}
		});
		TextView right = addRightButton();
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				// The launching intent is reused with its extras, and only its target class is
				// changed to the create screen.
				Intent intent = getIntent();
				intent.setClass(context, MeetingAddActivity.class);
				startActivityForResult(intent, HISTORY_MEETING);
			}
		});
	}
	
	@Override
	public TextView addRightButton() {
		rightBtn = new TextView(this);
		rightBtn.setText("发起");
		rightBtn.setTextColor(getResources().getColor(R.color.white));
		// Only the right padding is scaled by screen density; the other sides are raw pixel
		// values.
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10.0F), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightBtn;
	}

	@Override
	public Button addLeftButton() {
		 final Button backBtn = new Button(this);
	        setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
	        leftTitle.setPadding(DimenUtil.dip(this, 10.0F), 4, 10, 4);
	        leftTitle.addView(backBtn);
	        backBtn.setGravity(Gravity.LEFT);
	        return backBtn;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result matters; for HISTORY_MEETING it is passed back to the caller and this
		// screen closes, and the DETAIL result falls through to default.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case HISTORY_MEETING:
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
			}
		}

	}
	
	
	/**
	 * 发送网络请求，并下载解析数据
	 * 
	 * @param pageIndex
	 *            当前页码
	 * @param action
	 *            未使用
	 */
	public void getDatas(int pageIndex, int action) {

		PhoneState ps = new PhoneState(MeetingHistoryActivity.this);
		// When offline no request is made and currentpage is left as it was; onRefreshComplete
		// only stops a pull animation that may be running.
		if (ps.isConnectedToInternet()) {
			// Set before the request is sent, because onPostExecute reads it to decide whether to
			// replace or append.
			currentpage = pageIndex;

			// The timestamp travels Base64-encoded, and the sign is Base64 of the MD5 of "server"
			// followed by the same timestamp, so both values come from one timestamp string.
			String timestamp = Util.formatTimeString();
			String baseTime = Base64Utils.encode(timestamp.getBytes());
			String timeSign = "server" + timestamp;

			String oldSign = Util.md5(timeSign);
			String newSign = Base64Utils.encode(oldSign.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", baseTime);
				paramJson.put("sign", newSign);
				paramJson.put("service_Type", "MettingRoomSearchService");
				paramJson.put("service_Method", "getBookList");
				// An empty id is sent when no login user id is stored in preferences.
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				
				if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
					ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					paramJson.put("regionId",contact.getRegionId());
				}
				
				// The page number itself is sent as "startNumber", not a row offset, and page size
				// is fixed at 25.
				int currentNumber = pageIndex;
				int pagesize = 25;
				if (!TextUtils.isEmpty(searchName)) {
					paramJson.put("name", searchName);
				}
				paramJson.put("type", type);
				paramJson.put("startNumber", String.valueOf(currentNumber));
				paramJson.put("pageSize", String.valueOf(pagesize));

				// 发送网络请求
				new GetDataTask(paramJson).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			listView.onRefreshComplete();
		}
	}

	class GetDataTask extends AsyncTask<Void, Void, JSONObject> {

		private JSONObject mParamJson;
		List<Meeting> meetings;

		public GetDataTask(JSONObject paramJson) {
			mParamJson = paramJson;
		}

		@Override
		protected void onPreExecute() {
			// At most one wait dialog is shown; a request started while one is open reuses it, and
			// the first task to finish closes it.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(context);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据,请稍等");
				waitDlg.show();
			}
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				JSONObject object = new JSONObject(ReqServer._postJson("http://www.meeting-server.example:12544",mParamJson));
				// A missing objectList or a row missing any of the five keys throws, is caught
				// below, and makes the task return null.
				JSONArray jsonArray = object.getJSONArray("objectList");
				meetings = new ArrayList<Meeting>();
				List<JSONObject> docJsonList = JsonRpcUtils.resolveJsonArray(jsonArray);
				for (int i = 0; i < docJsonList.size(); i++) {
					JSONObject obj = docJsonList.get(i);
					Meeting m = new Meeting();
					m.setObjectId(obj.getString("objectId"));
					// Server field names are remapped: "name" becomes the title and "num" the
					// code.
					m.setTitle(obj.getString("name"));
					m.setStarttime(obj.getString("startTime"));
					m.setEndtime(obj.getString("endTime"));
					m.setCode(obj.getString("num"));
					meetings.add(m);
				}
				// The whole reply is returned so onPostExecute can read its "result" status, while
				// the parsed rows travel in the meetings field.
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
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
				waitDlg = null;
			}
			// Runs whether or not the load succeeded, so a pull animation never stays stuck.
			listView.onRefreshComplete();
			if (result == null) {
				// On a failed request or parse the adapter and the empty prompt are left
				// untouched.
				meetings = null;
			} else {
				super.onPostExecute(result);
				try {
					// "0" means success; any other value shows a failure toast and keeps the
					// current rows.
					if (result.getString("result").equals("0")) {
						// Page 1 replaces everything, covering pull-down, tab switches and
						// searches; later pages are appended below the existing rows.
						if (currentpage == 1) {
							adapter.clear();
							adapter.setDateList(meetings);
							
						} else {
							adapter.addMeetings(meetings);
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(context, "获取会议列表失败", Toast.LENGTH_SHORT).show();
					}

					// 判空处理
					blank_prom_icon_rl.setVisibility(View.GONE);
					// The empty prompt depends on the adapter's total rows, so an empty later page
					// does not show it while earlier rows remain.
					if (meetings == null || adapter.meetings.isEmpty()) {
						blank_prom_icon_rl.setVisibility(View.VISIBLE);
                        blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	@Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.all_ll:
            // Each tab sets type before the reload, because getDatas reads type when it builds the
            // request; addDate always restarts at page 1.
            type="2";
            switchMeeting(type);
            addDate();
            break;
        case R.id.hasfile_ll:
            type="3";
            switchMeeting(type);
            addDate();
            break;
        case R.id.mycreate_ll:
            type="4";
            switchMeeting(type);
            addDate();
            break;
        default:
            break;
        }
    }
	
}
