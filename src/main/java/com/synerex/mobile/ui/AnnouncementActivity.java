/*
 * Shows a two-tab screen of announcements and notices, loaded page by page from a JSON server and
 * filtered locally by title. Each tab keeps its own list and page counter, and the value of flag
 * decides which list the shared adapter shows. getDates picks the page number and starts a
 * GetDataTask, whose onPostExecute merges the parsed items into the tab's list and hands it to the
 * adapter. The pull-to-refresh listener calls getDates to reload or extend a list, and the search
 * box swaps the adapter to a filtered copy. Results from the create and detail screens are merged
 * back in onActivityResult.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.Announcement;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.RoundImage;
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

public class AnnouncementActivity extends Activity {
	protected LinearLayout rightTitle,centerTitle,leftTitle;
	private PullToRefreshListView listView;
	private AnnouncementAdapter annAdapter;
	/**
	 * annList and noticeList hold the loaded rows of each tab; queryList is reused for every
	 * search result. The adapter keeps a reference to whichever of the three it was last given,
	 * not a copy.
	 */
	private List<Announcement> annList,queryList, noticeList;
	private TextView rightBtn;
	TextView text;
	private EditText query;
	private ImageButton clearSearch;
	private TextView title_left,title_right;
	private WaitDialog waitDlg;
	/**
	 * "1" selects the announcement tab and "2" the notice tab; it is sent as the request type and
	 * decides which list the adapter and search use.
	 */
	private String flag = "1";
	/**
	 * Next page number to request for each tab, counted from 1; getDates resets or advances it and
	 * GetDataTask rolls it back on a failed request.
	 */
	private int pageIndex_ann = 1,pageIndex_noti = 1;
	private RelativeLayout blank_prom_icon_rl;
	private TextView blank_prom_icon_tip;
	private TextView blank_prom_icon_tv;
	private AppContext cta ;
	//声明布局对象
	private LinearLayout body;
	protected LinearLayout title;
	
	UserLogDao userLogDao;
	UserLog userLog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, so this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppContext.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_out_register);
		
		cta = (AppContext) getApplication();
		
		userLogDao = cta.getUserLogDao(this);
		
		// The order matters: updateTitle reads the title height that init sets, and its click
		// handlers use query, annAdapter and the blank view, which initComponents creates before
		// any click can happen.
		init();
		initTopMenu();
		initComponents();
		// The first load always fetches page 1 of the announcement tab, because flag starts as
		// "1".
		getDates(0, flag);
	}
	
	public void init(){
		body=(LinearLayout) this.findViewById(R.id.basebody);
	    title=(LinearLayout)this.findViewById(R.id.basetitle);
	    
	    //获取屏幕大小设置高度宽度
	        DisplayMetrics dm = new DisplayMetrics();    
	        getWindowManager().getDefaultDisplay().getMetrics(dm); 
	        
	        //高度长度
	        int width=dm.widthPixels;
	        // Every width branch below gives the title bar the same height, one thirteenth of the
	        // screen height; for example 1280 px gives 98 px.
	        int height=dm.heightPixels;
	        
	        //分割不同的标题内容
	        if(width==640){     
	            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height/13,0));
	        }
	        else if(width==540){
	        	 title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height/13,0));        
	        }
	        else if(width==480){
	            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height/13,0));
	        }
	        else if(width==320){
	            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height/13,0));
	        }
	        else if(width==240){
	            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height/13,0));
	        }
	        else{
	            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height/13,0));
	        }	
	      //内容布局
	        body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
	                
	}
	/**
	 * 头部菜单信息
	 */
	private void initTopMenu() {
		rightTitle=(LinearLayout) this.findViewById(R.id.baseright_title);		
		//中间标题
		centerTitle=(LinearLayout) this.findViewById(R.id.basecenter_title);
		//左侧按钮标题栏
		leftTitle=(LinearLayout) this.findViewById(R.id.baseleft_title);
        DisplayMetrics dm = new DisplayMetrics();    
        getWindowManager().getDefaultDisplay().getMetrics(dm);   
        int mScreenWidth = dm.widthPixels; 	
        // The title bar is split 25/50/25 percent; on a 720 px wide screen that is 180, 360 and
        // 180 px, with the cast dropping any fraction.
        leftTitle.setLayoutParams(new LinearLayout.LayoutParams((int) (mScreenWidth*2.5/10),LinearLayout.LayoutParams.MATCH_PARENT));
		centerTitle.setLayoutParams(new LinearLayout.LayoutParams((int) (mScreenWidth*5.0/10),LinearLayout.LayoutParams.MATCH_PARENT));
		//右侧按钮标题栏    
		rightTitle.setLayoutParams(new LinearLayout.LayoutParams( (int) (mScreenWidth*2.5/10),LinearLayout.LayoutParams.MATCH_PARENT));
		updateTitle("企信", "msg");
	}
	/**
	 * 更新头部信息
	 * @param titlename
	 */
	@SuppressWarnings("deprecation")
	public void updateTitle(String titlename,String dealType){
		// Both side slots are emptied first, so a repeated call does not stack a second back or
		// create button.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		text = (TextView) findViewById(R.id.title_maintitle);
		text.setText("通知公告");
		title_left = (TextView) findViewById(R.id.top_left);
		title_right = (TextView) findViewById(R.id.top_right);
		title_right.setVisibility(View.VISIBLE);
		title_left.setBackgroundResource(R.drawable.shenpi_left_shape_select);
		title_right.setBackgroundResource(R.drawable.shenpi_right_shape);
		title_left.setText("公告");
		title_right.setText("通知");
		title_left.setTextColor(getResources().getColor(R.color.white));
		title_right.setTextColor(getResources().getColor(R.color.bg_up));
		// Each tab is half the center slot wide and three quarters of the title height; with a 360
		// px slot and a 98 px title that is 180 by 73 px after integer division.
		title_left.setLayoutParams(new LinearLayout.LayoutParams(
				centerTitle.getLayoutParams().width / 2, title
				.getLayoutParams().height * 3 / 4));
		title_right
		.setLayoutParams(new LinearLayout.LayoutParams(
				centerTitle.getLayoutParams().width / 2,
				title.getLayoutParams().height * 3 / 4));
		title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Each tab click writes a user log entry with the logged-in user's id and name
				// from shared preferences before the tab switches.
				userLog = new UserLog("300028", "查看公告", 
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
						"1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				
				setCenterTitleState(true);
				// getDates runs in the background, so the setList just below shows whatever is
				// already loaded (maybe an empty list), and the task calls setList again once its
				// page arrives.
				if(annList==null||annList.isEmpty()){
					getDates(0,flag);
				}
				annAdapter.setList(annList);
				if(annAdapter.isEmpty()){
					blank_prom_icon_rl.setVisibility(View.VISIBLE);
					blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
				}else {
					blank_prom_icon_rl.setVisibility(View.GONE);
				}
			}
		});
		title_right.setOnClickListener(new OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				
				userLog = new UserLog("300032", "查看通知", 
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),
						"1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				
				setCenterTitleState(false);
				if(noticeList==null||noticeList.isEmpty()){
					getDates(0,flag);
				}
				annAdapter.setList(noticeList);
				if(annAdapter.isEmpty()){
					blank_prom_icon_rl.setVisibility(View.VISIBLE);
					blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
				}else {
					blank_prom_icon_rl.setVisibility(View.GONE);
				}
			}
		});
		
		//添加标题左侧按钮信息
		
		leftTitle=addLeftButton();
		leftTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
		// Only users whose stored category is "2" get the create button; for any other value, or
		// none, the right slot stays empty.
		String category = cta.sharedPreferences.getString(cta.LOGIN_USER_CATEGORY, "");
		if(!TextUtils.isEmpty(category)){
			if(category.equals("2")){
				//添加标题右侧按钮信息
				rightTitle=addRightButton();
				rightTitle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(AnnouncementActivity.this,NewAnnouncementActivity.class);
						intent.putExtra("flag", flag);
						// Request code 1 ties the reply to the insert branch in onActivityResult;
						// the current flag tells the create screen which tab the item is for.
						startActivityForResult(intent, 1);
					}
				});
			}
		}
	}
	/**
	 * 添加标题右侧按钮信息
	 * @return LinearLayout
	 */
	private LinearLayout addRightButton(){
		rightBtn = new TextView(this);
		setImageByOriginalSize(rightBtn,R.drawable.btn_create, rightTitle);
		// Left padding is a raw 10 pixels while the right padding converts 10 dp to pixels.
		rightTitle.setPadding(10, 4,DimenUtil.dip(this, 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}
	/**
	 * 切换公告/通知标签的选中状态
	 * @param isShow true 为公告，false 为通知
	 */
	private void setCenterTitleState(boolean isShow) {
		// Nothing happens when the requested tab is already selected, so a repeat click on the
		// current tab keeps the search text.
		if (isShow) {
			if (!"1".equals(flag)) {
				// Clearing the query triggers the text watcher while flag still has its old value,
				// so the old tab's full list is restored first; the caller then sets the adapter
				// to the new tab's list.
				query.getText().clear();
				title_left.setBackgroundResource(R.drawable.shenpi_left_shape_select);
				title_right.setBackgroundResource(R.drawable.shenpi_right_shape);
				title_left.setTextColor(getResources().getColor(R.color.white));
				title_right.setTextColor(getResources().getColor(R.color.bg_up));
				flag = "1";
			}
		} else {
			if (!"2".equals(flag)) {
				query.getText().clear();
				title_left.setBackgroundResource(R.drawable.shenpi_left_shape);
				title_right.setBackgroundResource(R.drawable.shenpi_right_shape_select);
				title_left.setTextColor(getResources().getColor(R.color.bg_up));
				title_right.setTextColor(getResources().getColor(R.color.white));
				flag = "2";
				// The notice tab is fetched only the first time it is opened while empty; after
				// that its loaded pages are kept across switches.
				if(noticeList==null||noticeList.isEmpty()){
					getDates(0,"2");
				}
			}
		}
	}

	//原始图片比例缩小
	private void setImageByOriginalSize(View v, int resId,ViewGroup layout) {
		Drawable drawable = getResources().getDrawable(resId);
		// Only the menu_mainbt resource is shown through Util.updateUserHead, and that branch
		// casts v to ImageView; any other resource is set as the view background.
		if (R.drawable.menu_mainbt == resId) {
			Util.updateUserHead((ImageView)v);
		} else {
			v.setBackgroundDrawable(drawable);
		}
		// The size is shrunk from the drawable's own size; a 60 px wide image gives 60/1.2 - 5 =
		// 45 px.
		int w = (int) (drawable.getIntrinsicWidth() / 1.2 - 5);
		int h = (int) (drawable.getIntrinsicHeight() / 1.2 - 5);
		// The layout params class has to match the parent layout type, so it is chosen from the
		// given container.
		if (layout instanceof RelativeLayout) {
			v.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
		}else if (layout instanceof LinearLayout) {
			v.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		}else if (layout instanceof FrameLayout) {
			v.setLayoutParams(new FrameLayout.LayoutParams(w, h));
		}else {
			v.setLayoutParams(new ViewGroup.LayoutParams(w, h));
		}
	}
	/**
	 * 添加标题左侧按钮信息
	 * @return
	 */
	private LinearLayout addLeftButton(){
		RoundImage headView = new RoundImage(this);
		setImageByOriginalSize(headView, R.drawable.return_btn_selector, leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10),4 ,10,4);
		leftTitle.addView(headView);
		return leftTitle;
	}
	private void initComponents() {
		blank_prom_icon_rl=(RelativeLayout) findViewById(R.id.blank_prom_icon_rl);
		blank_prom_icon_tip=(TextView) findViewById(R.id.blank_prom_icon_tip);
		blank_prom_icon_tv=(TextView) findViewById(R.id.blank_prom_icon_tv);
		listView = (PullToRefreshListView) findViewById(R.id.list);
		// BOTH allows pull-down to reload page 1 and pull-up to load the next page.
		listView.setMode(Mode.BOTH);
        
		listView.setOnRefreshListener(new MyOnRefreshListener2(listView));
		annAdapter = new AnnouncementAdapter();
		annList = new ArrayList<Announcement>();
		noticeList = new ArrayList<Announcement>();
		queryList = new ArrayList<Announcement>();
		listView.setAdapter(annAdapter);
		// All three lists start empty, so the blank view shows until the first page comes back.
		annAdapter.setList(annList);
		
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(AnnouncementActivity.this , AnnountmentDetailActivity.class);
				// The click position is shifted down by one before the lookup, so position 1 opens
				// the first item in the adapter's current list; request code 2 sends the edited
				// item back to the replace branch in onActivityResult.
				intent.putExtra("NOTICE", annAdapter.getItem(position-1));
				startActivityForResult(intent, 2);
			}
		});
		
		query = (EditText) findViewById(R.id.query);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// The filter is a plain substring match on the title of the current tab's list; it
				// is rebuilt from scratch on every keystroke into the shared queryList.
				if("1".equals(flag)){
					queryList.clear();
					for(Announcement ann:annList){
						if(ann.getTitle().indexOf(s+"")!=-1){
							queryList.add(ann);
						}
					}
					annAdapter.setList(queryList);
					if(annAdapter.isEmpty()){
						blank_prom_icon_rl.setVisibility(View.VISIBLE);
						blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
					}else {
						blank_prom_icon_rl.setVisibility(View.GONE);
					}
				}else{
					queryList.clear();
					for(Announcement ann:noticeList){
						if(ann.getTitle().indexOf(s+"")!=-1){
							queryList.add(ann);
						}
					}
					annAdapter.setList(queryList);
					if(annAdapter.isEmpty()){
						blank_prom_icon_rl.setVisibility(View.VISIBLE);
						blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
					}else {
						blank_prom_icon_rl.setVisibility(View.GONE);
					}
				}
				// While search text is present, pulling is disabled, so paging cannot add rows to
				// the list under the filter. An empty query restores the tab's full list and pull
				// mode BOTH.
				if(s.length() > 0){
					clearSearch.setVisibility(View.VISIBLE);
					listView.setMode(Mode.DISABLED); 
				}else{
					listView.setMode(Mode.BOTH); 
					if("1".equals(flag)){
						annAdapter.setList(annList);
					}else{
						annAdapter.setList(noticeList);
					}
					clearSearch.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		clearSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text goes through the watcher above, which restores the full list
				// and hides this button.
				query.getText().clear();
			}
		});
	}
	
	/**
	 * pageIndex 0 means reload from page 1 and any other value means the next page; type picks
	 * which tab's counter changes. From a fresh tab, two pull-ups send pages 2 and 3.
	 */
	private void getDates(int pageIndex, String type){
		//判断当前手机网络是否连接
		if(new PhoneState(this).isConnectedToInternet()){	
			if (pageIndex == 0) {
				if (type.equals("1")) {
					pageIndex_ann = 1;
				} else {
					pageIndex_noti = 1;
				}
			} else {
				if (type.equals("1")) {
					pageIndex_ann++;
				} else {
					pageIndex_noti++;
				}
			}
			if (type.equals("1")) {
				new GetDataTask(type, pageIndex_ann).execute();
			} else {
				new GetDataTask(type, pageIndex_noti).execute();
			}
			
		}else {
			listView.onRefreshComplete();
			blank_prom_icon_rl.setVisibility(View.VISIBLE);
			blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
			Toast.makeText(this, "请检查网络状态是否正常", 1500).show();
		}
	}
	
	 /**
	  * Fetches one page of one tab. The list is built on the worker thread in newLists and only
	  * merged into annList or noticeList on the UI thread in onPostExecute.
	  */
	 class GetDataTask extends AsyncTask<Void, Void, JSONObject> {
		 private String dataType = "1";
		 private List<Announcement> newLists;
		 private int pageIndex;
	
			public GetDataTask(String type, int pageIndex) {
				dataType = type;
				this.pageIndex = pageIndex;
				newLists=new ArrayList<Announcement>();
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// A dialog is created and shown only while waitDlg is still null; onPostExecute
				// closes it but keeps the field set.
				if(waitDlg==null){
					waitDlg = new WaitDialog(AnnouncementActivity.this);
					waitDlg.setStyle(1);
					waitDlg.setText("正在加载数据,请稍等");
					waitDlg.show();
				}
			}
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					// The request carries the timestamp in Base64, plus a sign made by
					// Base64-encoding Util.md5 of a fixed prefix followed by the same timestamp.
					String timestamp=Util.formatTimeString();
					String timestamp_base64= Base64Utils.encode(timestamp.getBytes());
					String sign_start = "server" + timestamp;
					String sign_md5=Util.md5(sign_start);
					String sign_base64=Base64Utils.encode(sign_md5.getBytes());
					JSONObject paramJson = new JSONObject();
					paramJson.put("timestamp", timestamp_base64);
					paramJson.put("sign", sign_base64);
					paramJson.put("service_Type", "NoticeSearchService");
					paramJson.put("service_Method", "noticeList");
					paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
					paramJson.put("type", dataType);
					Log.v("TAG", "service_Type:LeaveSearchService_____service_Method:leaveList___type:"+dataType);

					// The page number is sent as startNumber, with a fixed page size of 25 rows.
					paramJson.put("startNumber", String.valueOf(pageIndex));
					paramJson.put("pageSize", String.valueOf(25));
					String result = ReqServer._postJson("http://www.task-server.example:12544", paramJson);
					JSONObject jsonObject = new JSONObject(result);
					Log.v("TAG", "=======" + "___result:" + jsonObject.getString("result"));
					// Any result code other than "0" is returned at once without parsing, and
					// onPostExecute reports it in a toast.
					if (!"0".equals(jsonObject.getString("result"))) {
						return jsonObject;
					}
					final JSONArray typesJsonArray = jsonObject.getJSONArray("noticeList");
					List<JSONObject> auditList = JsonRpcUtils.resolveJsonArray(typesJsonArray);
					for (JSONObject jsnews : auditList) {
						Announcement announcement = new Announcement();
						announcement.setId(jsnews.getString("noticeId"));
						announcement.setTitle(jsnews.getString("title"));
						announcement.setContent(jsnews.getString("content"));
						announcement.setStatus(jsnews.getString("status"));
						announcement.setCollectstatus(jsnews.getString("collectstatus"));
						announcement.setType(flag);
						announcement.setCreateTime(jsnews.getString("createTime"));
						newLists.add(announcement);
					}
					return jsonObject;
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any exception, whether from the network, the JSON parsing or a missing field,
				// ends here and returns null, which onPostExecute treats as a failed page.
				return null;
			}
			
			@Override
			protected void onPostExecute(JSONObject result) {
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}
				// The refresh header is always reset, whether the request worked or not.
				listView.onRefreshComplete();
				if (result == null) {
					newLists = null;
					// Failure undoes the increment from getDates, so the same page is asked for
					// again on the next pull-up; page 1 never needs undoing because getDates
					// resets it. For example, a failed page 3 leaves the counter at 2.
					if (pageIndex > 1 && "1".equals(dataType)) {
						pageIndex_ann--;
					} else if (pageIndex > 1) {
						pageIndex_noti--;
					}
				} else {
					try {
						if ("0".equals(result.getString("result"))) {
							// Page 1 replaces the tab's list and later pages are appended, so a
							// pull-down reload does not duplicate rows.
							if(pageIndex == 1){
								if("1".equals(dataType)){
									annList.clear();
								}else {
									noticeList.clear();
								}
							}
							// The adapter is switched to the list of the tab this task loaded,
							// even if the user changed tabs while it ran.
							if("1".equals(dataType)){
								annList.addAll(newLists);
								annAdapter.setList(annList);
							}else {
								noticeList.addAll(newLists);
								annAdapter.setList(noticeList);
							}
						}else{
							Toast.makeText(AnnouncementActivity.this, "获取数据失败"+result, Toast.LENGTH_SHORT).show();
						}
						// The blank view is shown when the adapter's current list has no rows.
						if(newLists == null || annAdapter.isEmpty()){
							blank_prom_icon_rl.setVisibility(View.VISIBLE);
							blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
						}else {
							blank_prom_icon_rl.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
			}
	    }
	 
	 /**
	  * The list view passed to the constructor is not stored; each callback uses the refreshView
	  * argument or the activity's fields.
	  */
	 class MyOnRefreshListener2 implements OnRefreshListener2<ListView> {
	 		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
	 		}
	       @Override
	       public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	 	      // The label shows the current date and time in abbreviated form as the last-updated
	 	      // text.
	 	      String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	 	      refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	 	      getDates(0, flag);
	       }

	       @Override
	       public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	           getDates(1, flag);
	       }
	   }
	 
	 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 
		 // -1 is Activity.RESULT_OK; cancelled or empty replies leave the lists unchanged.
		 if(-1 == resultCode && data != null)
		 {
		  if (requestCode == 1) {
				  Announcement ann = (Announcement) data.getSerializableExtra("NOTICE");
				  // The new item is inserted at the top of the list the adapter is showing, which
				  // is the same object as annList, noticeList or queryList.
				  annAdapter.list.add(0,ann);
				  if (blank_prom_icon_rl.getVisibility()==View.VISIBLE) {
						blank_prom_icon_rl.setVisibility(View.GONE);
				  }
				   annAdapter.notifyDataSetChanged();
		  }
		  if (requestCode == 2) {
			  Announcement ann = (Announcement) data.getSerializableExtra("NOTICE");
			  // Items are matched by id and only the first match is replaced; if no row has that
			  // id, nothing changes.
			  for (int i = 0; i < annAdapter.getCount(); i++) {
				if (annAdapter.getItem(i).getId().equals(ann.getId())) {
					annAdapter.list.set(i, ann);
					annAdapter.notifyDataSetChanged();
					return;
				}
			}
		 }
		}
	}
	/**
	 * Shows whichever list it was last given and keeps the blank view in step with it. Callers
	 * change the data only through setList or by editing list and then calling
	 * notifyDataSetChanged.
	 */
	private class AnnouncementAdapter extends BaseAdapter {

		public AnnouncementAdapter() {
			super();
		}
		/**
		 * Public so onActivityResult can insert and replace rows directly; setList replaces this
		 * reference rather than copying into it.
		 */
		public List<Announcement> list = new ArrayList<Announcement>();
		
		public void setList(List<Announcement> list) {
			this.list = list; 
			this.notifyDataSetChanged();
			if(isEmpty()){
				blank_prom_icon_rl.setVisibility(View.VISIBLE);
				blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
			}else {
				blank_prom_icon_rl.setVisibility(View.GONE);
			}
		}
		 
		@Override
		public boolean isEmpty(){
			// A null list counts as empty here, but getCount and getItem would fail on null, so
			// callers always pass a list.
			if(list==null||list.isEmpty()){
				return true;
			}else {
				return false;
			}
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Announcement getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				// Each new row view comes from a fresh Holder, which inflates the item layout and
				// finds its child views once; reused views get their Holder back from the tag.
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			holder.title_tv.setText(getItem(position).getTitle());
			holder.content_tv.setText(getItem(position).getContent());
			// Only the first 16 characters of the creation time are shown, so a 19-character
			// timestamp loses its last three characters; the string must have at least 16
			// characters.
			holder.createDate_tv.setText(getItem(position).getCreateTime().substring(0,16));
			
			// A status of "0" shows the red dot; any other value hides it and keeps its space in
			// the row.
			if("0".equals(getItem(position).getStatus())){
				holder.redDot_iv.setVisibility(View.VISIBLE);
			}else{
				holder.redDot_iv.setVisibility(View.INVISIBLE);
			}
			
			// A collectstatus of "0" hides the collect icon; any other value shows it.
			if("0".equals(getItem(position).getCollectstatus())){
				holder.shoucang_iv.setVisibility(View.INVISIBLE);
			}else{
				holder.shoucang_iv.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		private class Holder {
			/**
			 * The item layout is inflated with no parent, so its root layout params come from the
			 * list when the row is added.
			 */
			public View view = LayoutInflater.from(AnnouncementActivity.this).inflate(R.layout.announcement_item, null);
			public TextView redDot_iv;
			public TextView title_tv;
			public TextView createDate_tv;
			public TextView content_tv;
			public ImageView shoucang_iv;
			
			public Holder() {
				redDot_iv = (TextView) view.findViewById(R.id.redDot_iv);
				title_tv = (TextView) view.findViewById(R.id.title_tv);
				createDate_tv = (TextView) view.findViewById(R.id.createDate_tv);
				content_tv = (TextView) view.findViewById(R.id.content_tv);
				shoucang_iv = (ImageView) view.findViewById(R.id.shoucang_iv);
			}
		}
	}
}
