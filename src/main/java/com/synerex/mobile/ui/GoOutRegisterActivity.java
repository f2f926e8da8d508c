/*
 * Shows the user's outing registrations ("my registrations", flag 1) and the registrations related
 * to the user (flag 2) in one pull-to-refresh list, with a search box and a top bar for switching
 * between the two. getDates picks the page number and starts a GetDatesTask, which posts a signed
 * JSON request in the background and, on the UI thread, merges the parsed records into goOutlist
 * or aboutMeLists. Each list is shown through its own adapter. The field flag decides which list,
 * adapter and request type the listeners, the search filter and onActivityResult act on, so it
 * must stay in step with whichever adapter is set on listView.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.GoOut_Register;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.WaitDialog;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase.Mode;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase.OnRefreshListener2;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外出登记界面
 *
 */
public class GoOutRegisterActivity extends Activity {
	private AppContext cta;
	private LinearLayout body;//主体
	protected LinearLayout title;
	private InputMethodManager inputMethodManager;//软键盘管理类
    protected LinearLayout rightTitle;
    protected LinearLayout centerTitle;
    protected LinearLayout leftTitle;
    private TextView rightBtn;//右边图标
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the detail screen's
     * result from the new-registration result by these values.
     */
    private final int GOOUTDETAIL=1;
    private final int NEWGOOUT=2;
    private PullToRefreshListView listView;//下拉刷新
    private GoOutListAdapter adapter;//外出列表适配器
    /**
     * Holds every loaded "my registrations" record. GetDatesTask appends to this same instance,
     * and GoOutListAdapter usually holds a reference to it rather than a copy.
     */
    private List<GoOut_Register> goOutlist;//外出初始数据
    private List<GoOut_Register> aboutMeLists;//与我相关数据
    /**
     * Read by nearly every listener, so it must be changed together with the adapter set on
     * listView; 1 pairs with adapter and 2 with aboutMeadapter.
     */
    private int flag=1;//标记，标记与我相关和我的登记两个界面,（flag=1为我的登记，flag=2为与我相关）
    private TextView title_left;//标题左边
    private TextView title_right;//标题右边
    /**
     * Page counters, one per list. getDates resets a counter to 1 on a refresh and increments it
     * on a load-more, so each list pages on its own.
     */
    private int pageIndex_out=1;//分页用，获取数据可选，起始页，默认为1
    private int pageIndex_about=1;//分页用，获取数据可选，起始页，默认为1
    private WaitDialog waitDlg;
    private TextView text;
    private AboutMeAdapter aboutMeadapter;
    private RelativeLayout blank_prom_icon_rl;//空白页图片按钮布局
	private TextView blank_prom_icon_tip;
	private TextView blank_prom_icon_tv;//空白页提示文字
	private EditText query;//搜索输入框
	private ImageButton clearSearch; // 清除按钮
	/**
	 * Reused filter result for the search box. While a search is active the visible adapter holds
	 * this list instead of goOutlist or aboutMeLists.
	 */
	private List<GoOut_Register> queryList;
	UserLogDao userLogDao;
	UserLog userLog=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// requestWindowFeature has to run before setContentView adds content, so the order of
    	// these calls is fixed.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	AppContext.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.go_out_register);
        this.cta = (AppContext) getApplicationContext();
        userLogDao=cta.getUserLogDao(GoOutRegisterActivity.this);
        // init must run before initTopMenu, because updateTitle sizes the tabs from the title
        // height that init sets. getDates must come after initComponents, which creates listView,
        // the lists and the blank-page views that the load touches.
        init();
        initTopMenu();
        initComponents();
        // The first load at startup fetches page 1 of "my registrations", since flag starts at 1.
        getDates(String.valueOf(flag),0);
	}
    /**
     * 初始化组件
     */
	private void initComponents(){
		blank_prom_icon_rl=(RelativeLayout) findViewById(R.id.blank_prom_icon_rl);
		blank_prom_icon_tip=(TextView) findViewById(R.id.blank_prom_icon_tip);
		blank_prom_icon_tv=(TextView) findViewById(R.id.blank_prom_icon_tv);
		goOutlist=new ArrayList<GoOut_Register>();
		aboutMeLists=new ArrayList<GoOut_Register>();
		queryList=new ArrayList<GoOut_Register>();
		inputMethodManager=(InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		listView=(PullToRefreshListView) findViewById(R.id.list);
		// Mode.BOTH allows pull down (reload page 1) and pull up (next page). The search watcher
		// switches this off while the query is non-empty.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new MyOnRefreshListener2(listView));//加入下拉刷新监听
		adapter=new GoOutListAdapter(GoOutRegisterActivity.this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				// The list position is shifted down by one to reach the adapter index, so position
				// 1 opens adapter item 0. The item comes from whichever adapter flag says is
				// showing.
				Intent intent=new Intent(GoOutRegisterActivity.this,GoOutDetailActivity.class);
				if(1==flag){
					intent.putExtra("GoOutRegister", adapter.getItem(position-1));
					intent.putExtra("flag", String.valueOf(1));
				}else{
					intent.putExtra("GoOutRegister", aboutMeadapter.getItem(position-1));
					intent.putExtra("flag", String.valueOf(2));
				}
				startActivityForResult(intent, GOOUTDETAIL);
			}
		});
		
		 query = (EditText) findViewById(R.id.query);
	     clearSearch = (ImageButton) findViewById(R.id.search_clear);
	     // Touching the list hides the soft keyboard if one is up. The listener returns false so
	     // the list still receives the touch and scrolls normally.
	     listView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN&& GoOutRegisterActivity.this.getCurrentFocus() != null) {
						inputMethodManager.hideSoftInputFromWindow(GoOutRegisterActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);}
					return false;
				}
			});
	     query.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (1==flag) {
					queryList.clear();
					for (GoOut_Register goOut : goOutlist) {
						if (goOut.getGoOur_addr().indexOf(s+"") != -1) {
							queryList.add(goOut);
						}
					}
					adapter.setList(queryList);
				}else {
					queryList.clear();
					for (GoOut_Register goOut : aboutMeLists) {
						if (goOut.getUserName().indexOf(s+"") != -1) {
							queryList.add(goOut);
						}
					}
					aboutMeadapter.setList(queryList);
				}
			
				// A non-empty query turns off pull-to-refresh, so paging can't mix server data
				// into a filtered view. Clearing the text restores the full list and the pull
				// modes. An empty string matches every record, so the filtered list above is
				// replaced anyway.
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
					listView.setMode(Mode.DISABLED);
				}else {
					listView.setMode(Mode.BOTH);
					if (1==flag) {
						adapter.setList(goOutlist);
					} else {
						aboutMeadapter.setList(aboutMeLists);
					}
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	     clearSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty string, which restores the
				// full list and hides this button.
				query.getText().clear();
			}
		});
	}
	/**
	 * Splits the screen width 25/50/25 among the left, centre and right parts of the bar; for
	 * example, a width of 1080 gives 270, 540 and 270 pixels.
	 */
	private void initTopMenu() {
		rightTitle = (LinearLayout) findViewById(R.id.baseright_title);
		centerTitle=(LinearLayout)findViewById(R.id.basecenter_title);
		leftTitle = (LinearLayout) findViewById(R.id.baseleft_title);
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int winWidth=dm.widthPixels;
		leftTitle.setLayoutParams(new LinearLayout.LayoutParams((int)(winWidth*2.5/10),LayoutParams.MATCH_PARENT));
		centerTitle.setLayoutParams(new LinearLayout.LayoutParams((int)(winWidth*5.0/10),LayoutParams.MATCH_PARENT));
		rightTitle.setLayoutParams(new LinearLayout.LayoutParams((int)(winWidth*2.5/10),LayoutParams.MATCH_PARENT));
		updateTitle("企信","msg");
	}

	/**
	 * Every width branch sets the same title height, screen height / 13 (1920 gives 147 pixels).
	 * The body takes the rest of the space through its weight of 1.
	 */
	public void init() {
		body = (LinearLayout) findViewById(R.id.basebody);
		title = (LinearLayout) findViewById(R.id.basetitle);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (width == 640) {
			title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height / 13,
					0.0f));
		} else if (width == 540) {
			title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height / 13,
					0.0f));
		} else if (width == 480) {
			title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height / 13,
					0.0f));
		} else if (width == 320) {
			title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height / 13,
					0.0f));
		} else if (width == 240) {
			title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height / 13,
					0.0f));
		} else {
			title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height / 13,
					0.0f));
		}
		body.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
	}

	/**
	 * Builds the two-tab centre switch and the back and menu buttons. The left and right
	 * containers are emptied first, so calling this again replaces the buttons instead of adding
	 * more. Each tab is half the centre width and three quarters of the title height.
	 */
	public void updateTitle(String titlename, String dealType) {
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		text=(TextView) findViewById(R.id.title_maintitle);
		text.setText("外出登记");
		title_left=(TextView) findViewById(R.id.top_left);
		title_right=(TextView) findViewById(R.id.top_right);
		title_right.setVisibility(View.VISIBLE);
		title_left.setBackgroundResource(R.drawable.shenpi_left_shape_select);
		title_right.setBackgroundResource(R.drawable.shenpi_right_shape);
		title_left.setText("我的登记");
		title_right.setText("与我相关");
		title_left.setTextColor(getResources().getColor(R.color.white));
		title_right.setTextColor(getResources().getColor(R.color.bg_up));
		title_left.setLayoutParams(new LinearLayout.LayoutParams(centerTitle.getLayoutParams().width/2,(title.getLayoutParams().height)*3/4));
		title_right.setLayoutParams(new LinearLayout.LayoutParams(centerTitle.getLayoutParams().width/2,(title.getLayoutParams().height)*3/4));
		title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Switching to "my registrations" clears the search first, so its listener
				// restores full lists before flag and the adapter change.
				hideSoft();
				query.getText().clear();
				if(adapter==null){adapter=new GoOutListAdapter(GoOutRegisterActivity.this);}
				listView.setAdapter(adapter);
				flag=1;
				setCenterTitleState(true);
				// The load here is asynchronous. The adapter is pointed at goOutlist right away,
				// and the task later fills that same instance, so the rows appear when it
				// finishes. Cached data is shown again without a request unless the list is empty.
				if(goOutlist == null || goOutlist.isEmpty()){
					getDates("1",0);
				}
				adapter.setList(goOutlist);
				if(goOutlist.isEmpty()){
					blank_prom_icon_rl.setVisibility(View.VISIBLE);
					blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
				}else{
					blank_prom_icon_rl.setVisibility(View.GONE);
				}
				//保存用户日志记录
				 userLog=new UserLog("500011", "点我的登记", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
				 userLogDao.saveUserLog(userLog);
			}
		});
		title_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideSoft();
				query.getText().clear();
				setCenterTitleState(false);
				// "Related to me" gets a fresh adapter and always reloads page 1, unlike the other
				// tab, which reuses its adapter and cached rows.
				aboutMeadapter=new AboutMeAdapter();
				listView.setAdapter(aboutMeadapter);
				flag=2;
				getDates("2",0);
				//保存用户日志记录
				userLog=new UserLog("500013", "点与我相关", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
			}
		});
		leftTitle = addLeftButton();
		leftTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideSoft();
				finish();
			}

		});
		rightTitle = addRightButton();
		rightTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The tag on rightBtn marks whether the menu is open: 1 after addClickAni and 0
				// after addCancleAni. A tap while it is open only rotates the button back.
				// Otherwise the tap opens the popup and rotates the button to mark it open.
				if (rightBtn.getTag() != null && (Integer) rightBtn.getTag() == 1) {
					addCancleAni();
				} else {
					ListPopupView pop = new ListPopupView(
							GoOutRegisterActivity.this);
					pop.addItem("新建登记");
					pop.addItem("导出");
					pop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {
								public void onItemClick(String item, int position) {
									switch (position) {
									case 0:
										//保存用户日志记录
										userLog=new UserLog("500016", "点击右上角的加号新建外出登记", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
												DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
										userLogDao.saveUserLog(userLog);
										Intent i = new Intent(GoOutRegisterActivity.this,NewGoOutRegActivity.class);
										startActivityForResult(i, NEWGOOUT);
										break;
									case 1:
										//保存用户日志记录
										userLog=new UserLog("500017", "点击右上角的加号导出记录", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
												DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
										userLogDao.saveUserLog(userLog);
										Intent intent = new Intent(GoOutRegisterActivity.this,LoadOutActivity.class);
										// The export screen is told which tab is active through
										// "type", matching the request type used by getDates.
										if(flag==1){
											intent.putExtra("type","1");
										}else
										{
											intent.putExtra("type","2");
										}
										intent.putExtra("leaveExport","3");
										GoOutRegisterActivity.this.startActivity(intent);
										break;
									default:
										break;
									}
								}
							});
					// Closing the popup any way, by picking an item or tapping outside, rotates
					// the button back and resets its tag to 0.
					pop.setOnCloseListner(new PopupWindow.OnDismissListener() {

						public void onDismiss() {
							addCancleAni();
						}

					});
					pop.showAtLocation(rightTitle, Gravity.BOTTOM, 0, 0);
					addClickAni();
				}
			}

		});
	}
	/**
	 * Hides the keyboard only when the window's keyboard state isn't already hidden and some view
	 * has focus, since the focused view's window token is needed for the call.
	 */
	private void hideSoft(){
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN&& GoOutRegisterActivity.this.getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(GoOutRegisterActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);}
	}
	/**
	 * Adds the "create" icon to the right container and returns that same container, which
	 * updateTitle then assigns back to rightTitle.
	 */
	private LinearLayout addRightButton() {
		rightBtn = new TextView(this);
		setImageByOriginalSize(rightBtn, R.drawable.btn_create, rightTitle);
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10.0f), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}
	private void setCenterTitleState(boolean state){
		if(state){
			title_left.setBackgroundResource(R.drawable.shenpi_left_shape_select);
			title_right.setBackgroundResource(R.drawable.shenpi_right_shape);
			title_left.setTextColor(getResources().getColor(R.color.white));
			title_right.setTextColor(getResources().getColor(R.color.bg_up));
		}else{
			title_left.setBackgroundResource(R.drawable.shenpi_left_shape);
			title_right.setBackgroundResource(R.drawable.shenpi_right_shape_select);
			title_left.setTextColor(getResources().getColor(R.color.bg_up));
			title_right.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Rotates the create icon 45 degrees anticlockwise over 500 ms and keeps the end angle through
	 * fillAfter. addCancleAni runs the reverse. The tag each sets is what the right-button click
	 * reads.
	 */
	private void addClickAni() {
		RotateAnimation animation = new RotateAnimation(0.0f, -45f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		animation.setFillAfter(true);
		rightBtn.clearAnimation();
		rightBtn.startAnimation(animation);
		rightBtn.setTag(Integer.valueOf(1));
	}
	private void addCancleAni() {
		RotateAnimation animation = new RotateAnimation(-45f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		animation.setFillAfter(true);
		rightBtn.clearAnimation();
		rightBtn.startAnimation(animation);
		rightBtn.setTag(Integer.valueOf(0));
	}
	/**
	 * Sizes a view from its drawable's own pixel size divided by 1.2, minus 5; a 60-pixel-wide
	 * drawable gives 45. The layout params class is chosen to match the parent container. Only the
	 * menu_mainbt resource is drawn through Util.updateUserHead; every other resource becomes the
	 * view's background.
	 */
	private void setImageByOriginalSize(View view, int resId, ViewGroup layout) {
		Drawable drawable = getResources().getDrawable(resId);
		if (R.drawable.menu_mainbt == resId) {
			Util.updateUserHead((ImageView) view);
		}else{
			view.setBackgroundDrawable(drawable);
		}
		int dipWidth = (int) ((drawable.getIntrinsicWidth()) / 1.2 - 5);
		int dipHeight = (int) ((drawable.getIntrinsicHeight()) / 1.2 - 5);
		if (layout instanceof RelativeLayout) {
			view.setLayoutParams(new RelativeLayout.LayoutParams(dipWidth,dipHeight));
		} else if (layout instanceof LinearLayout) {
			view.setLayoutParams(new LinearLayout.LayoutParams(dipWidth,dipHeight));
		} else if (layout instanceof FrameLayout) {
			view.setLayoutParams(new FrameLayout.LayoutParams(dipWidth,dipHeight));
		}else{
			view.setLayoutParams(new LayoutParams(dipWidth,dipHeight));
		}
	}
	/**
	 * Puts the back button into the left container; updateTitle attaches the click that hides the
	 * keyboard and finishes the activity.
	 */
	private LinearLayout addLeftButton() {
	    RoundImage headView = new RoundImage(this);
		setImageByOriginalSize(headView, R.drawable.return_btn_selector, leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10.0f), 4, 10, 4);
		leftTitle.addView(headView);
		return leftTitle;
	}
	/*
	 * 获取外出数据
	 * 1我的登记；2与我相关
	 */
	private void getDates(String type,int pageIndex)
	{
		// With no connection, no request is made. The refresh spinner is stopped, the blank-page
		// tip is shown and a toast asks the user to check the network.
		PhoneState ps=new PhoneState(this);
		if(ps.isConnectedToInternet()){
			// A pageIndex of 0 means reload: that list's counter goes back to 1. Any other value
			// means the next page: after one load, a pull up moves pageIndex_out from 1 to 2. Type
			// "1" uses the "my registrations" counter and any other type uses the "related to me"
			// counter.
			if(pageIndex==0){
				if(type.equals("1")){
					pageIndex_out=1;
				}else{
					pageIndex_about=1;
				}
			}else{
				if(type.equals("1")){
					pageIndex_out++;
				}else{
					pageIndex_about++;
				}
			}
			if(type.equals("1")){
				new GetDatesTask(type,pageIndex_out).execute();
			}else{
				new GetDatesTask(type,pageIndex_about).execute();
			}
		}else{
			listView.onRefreshComplete();
			blank_prom_icon_rl.setVisibility(View.VISIBLE);
			blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));;
			Toast.makeText(GoOutRegisterActivity.this, "请检查网络状态是否正常", 1500).show();
		}
	}
    /**
     * Runs one page request. The type and page are fixed at construction, and the records parsed
     * in the background are kept in list until onPostExecute merges them on the UI thread.
     */
    class GetDatesTask extends AsyncTask<Void , Void, JSONObject>{
    	private String type="1";
    	private int pageIndex=1;//起始页数
		private List<GoOut_Register> list;
		public GetDatesTask(String type,int pageIndex)
		{
			super();
			this.type=type;
			this.pageIndex=pageIndex;
			this.list=new ArrayList<GoOut_Register>();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only a task that finds waitDlg still null creates and shows the dialog. The dialog
			// is closed afterwards but the field keeps its value, so later loads show no wait
			// dialog.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(GoOutRegisterActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据,请稍等");
				waitDlg.show();
			}
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				 // 时间戳
			     String str_timestamp =Util.formatTimeString();
			     String base_timestamp= Base64Utils.encode(str_timestamp.getBytes());
		         String sign_start="server"+str_timestamp;
		         String sign_md5=Util.md5(sign_start);
		         String base_sign=Base64Utils.encode(sign_md5.getBytes());
				 JSONObject paramJson = new JSONObject();
				 paramJson.put("timestamp", base_timestamp);
				 paramJson.put("sign", base_sign);
				 paramJson.put("service_Type", "OutSearchService");
				 paramJson.put("service_Method", "outList");
				 paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				 paramJson.put("type", type);
				 paramJson.put("startNumber", String.valueOf(pageIndex));
				 paramJson.put("pageSize", String.valueOf(25));
				 JSONObject resultObject=new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
				 Log.v("TAG", "=======___result:"+resultObject.getString("result"));
				 // A "result" of "0" marks success, and only then is outList parsed. A missing
				 // field in any record throws, and the catch blocks then return null for the whole
				 // page.
				 if("0".equals(resultObject.getString("result")))
				 {
					JSONArray typesJsonArray=resultObject.getJSONArray("outList");
					Log.v("TAG", "=======___outListCount:"+resultObject.getString("outListCount"));
					List<JSONObject> jsList=JsonRpcUtils.resolveJsonArray(typesJsonArray);
					list.clear();
					for (JSONObject jsnews : jsList) {
						GoOut_Register goOutRegister=new GoOut_Register();
						goOutRegister.setId(jsnews.getString("outId"));
						goOutRegister.setGoOur_addr(jsnews.getString("address"));
						goOutRegister.setContent(jsnews.getString("content"));
						goOutRegister.setStatus(jsnews.getString("status"));
						goOutRegister.setUserId(jsnews.getString("userId"));
						goOutRegister.setHeadId(jsnews.getString("headId"));
						goOutRegister.setUserName(jsnews.getString("username"));
						goOutRegister.setCreatTime(jsnews.getString("createTime"));
						list.add(goOutRegister);
					}
				 }
				 // The raw response is returned even on failure, so onPostExecute can tell a
				 // server-side failure (toast) from a null result caused by an exception.
				 return resultObject;
			 } catch (JSONException e) {
				e.printStackTrace();
			 } catch (Exception e) {
				e.printStackTrace();
			 }
			 return null;
		}
	
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The refresh spinner stops and the dialog closes before the result is checked, so
			// both end even when the request failed.
			listView.onRefreshComplete();
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null) {
				// On a null result the existing lists and the blank-page state are left as they
				// were.
				list=null;
			} else {
				try {
					if("0".equals(result.getString("result"))){
						if("1".equals(type))
						{
							// Page 1 replaces the stored list and later pages append to it. The
							// adapter is given the stored list itself, so the rows it shows and
							// the cache stay the same object.
							if(pageIndex==1)
							{
								goOutlist.clear();
							}
							goOutlist.addAll(list);
							adapter.setList(goOutlist);
						}else
						{
							if(pageIndex==1)
							{
								aboutMeLists.clear();
							}
							aboutMeLists.addAll(list);
							// This branch expects aboutMeadapter to exist. It is created only when
							// the "related to me" tab is tapped, which also sets the type to "2".
							aboutMeadapter.setList(aboutMeLists);
						}
						
					}else{
						Toast.makeText(GoOutRegisterActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
					// The blank-page tip follows the tab that is showing now, which can differ
					// from the type this task loaded if the user switched tabs meanwhile.
					if(flag==1){
						if ((list==null) || (adapter.isEmpty())) {
							blank_prom_icon_rl.setVisibility(View.VISIBLE);
							blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
						}else{
							blank_prom_icon_rl.setVisibility(View.GONE);
						}
					}else{
						if ((list==null) || (aboutMeadapter.isEmpty())) {
							blank_prom_icon_rl.setVisibility(View.VISIBLE);
							blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
						}else{
							blank_prom_icon_rl.setVisibility(View.GONE);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are used only when the called screen returned RESULT_OK with data.
		if (resultCode == RESULT_OK && data != null) {
			 if(requestCode == GOOUTDETAIL)
			 {
				 	// An edited record from the detail screen replaces, in place, every row in the
				 	// "related to me" adapter with the same id. Results from detail opened on the
				 	// other tab are not merged.
				 	if(flag==2){
						GoOut_Register goOut=(GoOut_Register)data.getSerializableExtra("GoOutRegister");
						if(goOut == null){
							return;
						}
						for(int i =0; i < aboutMeadapter.getCount();i++){
							if(aboutMeadapter.getItem(i).getId().equals(goOut.getId())){
								aboutMeadapter.getList().set(i, goOut);
								aboutMeadapter.notifyDataSetChanged();
							}
						}
			 	}
		}
			if(requestCode==NEWGOOUT){
				GoOut_Register goout=(GoOut_Register)data.getSerializableExtra("GoOutRegister");
				if(goout!=null)
				{
					// While a search is active the adapter holds queryList, so the new record is
					// also put at the head of goOutlist to survive clearing the search. Otherwise
					// adapter.list is goOutlist itself, and the single insert on the next line
					// updates both.
					if(adapter.list==queryList){goOutlist.add(0,goout);}
					adapter.list.add(0,goout);
					adapter.notifyDataSetChanged();
					if(adapter.isEmpty()){
						blank_prom_icon_rl.setVisibility(View.VISIBLE);
						blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
					}else{
						blank_prom_icon_rl.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * 和我相关适配器
	 *
	 */
	private class AboutMeAdapter extends BaseAdapter{
		/**
		 * Starts empty, so getCount is 0 before the first setList. setList stores the caller's
		 * list by reference.
		 */
		private List<GoOut_Register> lists=new ArrayList<GoOut_Register>();
	    public AboutMeAdapter(){
		}
	    public void setList(List<GoOut_Register> lists){
	    	this.lists = lists;
			this.notifyDataSetChanged();
	    }
	    public List<GoOut_Register> getList(){
	    	return this.lists;
	    }
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public GoOut_Register getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null ;
			// A new row gets a Holder, whose field initializers inflate the row and look up its
			// views. A recycled row reuses the Holder saved in its tag.
			if(convertView == null){
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			holder.addr_tv.setText(getItem(position).getGoOur_addr());
			holder.user_name_tv.setText(getItem(position).getUserName());
			// Shows only the first 16 characters of createTime; a shorter string throws
			// StringIndexOutOfBoundsException.
			holder.create_time_tv.setText(getItem(position).getCreatTime().substring(0, 16));
			// A status of "0" shows the red marker on the row; any other value hides it.
			if("0".equals(getItem(position).getStatus())){
				holder.red_tab.setVisibility(View.VISIBLE);
			}else{
				holder.red_tab.setVisibility(View.GONE);
			}
			// The avatar is loaded asynchronously by Universal Image Loader from a download
			// address built from the record's headId.
			ImageLoader.getInstance().displayImage("http://server.example/rest/download/"+getItem(position).getHeadId(), holder.user_head_iv, Util.getLeaveContactsViewPagerOption());
			return convertView;
		}
		private class Holder{
			public View view = LayoutInflater.from(GoOutRegisterActivity.this).inflate(R.layout.about_me_item, null);
			public View red_tab = view.findViewById(R.id.red_tab);
			public TextView user_name_tv = (TextView) view.findViewById(R.id.user_name_tv);
			public TextView addr_tv = (TextView)view.findViewById(R.id.addr_tv);
			public TextView create_time_tv = (TextView)view.findViewById(R.id.create_time_tv);
			public ImageView user_head_iv = (ImageView)view.findViewById(R.id.user_head_iv);
		}
	}
	class MyOnRefreshListener2 implements OnRefreshListener2<ListView>
	{
		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
			super();
		}
		
		/**
		 * Pulling down stamps the header with the current date and time as the last update, then
		 * reloads page 1 of the active tab.
		 */
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label=DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);//格式化当前时间作为更新时间
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);//显示上次更新的时间
			getDates(String.valueOf(flag),0);
		}

		
		/**
		 * Pulling up asks getDates for the next page of whichever tab flag selects.
		 */
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			getDates(String.valueOf(flag),1);
		}
	}
	/**
	 * Adapter for the "my registrations" list. It shows the address, the creation time cut to its
	 * first 16 characters and the content text. setList replaces the backing list by reference,
	 * which onActivityResult relies on when it compares against queryList.
	 */
	private class GoOutListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<GoOut_Register> list;
		public GoOutListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			list = new ArrayList<GoOut_Register>();
			
		}
		public void setList(List<GoOut_Register> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated against the parent without attaching. The Holder is created once
			// per row view and kept in its tag, so recycled rows skip the findViewById lookups.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.go_out_reg_item, parent,false);
			}
			Holder holder=(Holder) convertView.getTag();
			if(holder==null){
				holder=new Holder();
				holder.gooutAddr=((TextView) convertView.findViewById(R.id.gooutAddr));
				holder.reg_time=((TextView) convertView.findViewById(R.id.reg_time));
				holder.content_tv=((TextView) convertView.findViewById(R.id.content_tv));
				convertView.setTag(holder);
			}
			holder.gooutAddr.setText(getItem(position).getGoOur_addr());
			holder.reg_time.setText(list.get(position).getCreatTime().substring(0, 16));
			holder.content_tv.setText(list.get(position).getContent());
			return convertView;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public GoOut_Register getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		private class Holder{
			public TextView gooutAddr;
			public TextView reg_time;
			public TextView content_tv;
			
		}
	}
}
