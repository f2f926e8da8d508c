/*
 * Runs a hand-off screen with two tabs. One tab lets the user pick a colleague and submit a
 * transfer of their work to that colleague; the other lists, page by page, the people whose work
 * has been handed to the current user. onCreate sizes the title bar, builds the tab buttons and
 * the list, and switches straight to the list when started with a non-empty pushEnter extra.
 * GetDataTask posts a signed JSON request and appends the parsed WorkHand rows to whList, which
 * the adapter shares after setList. Submitting runs TransferTask with the chosen user id, and most
 * taps also store a UserLog row through UserLogDao.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.entity.WorkHand;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.task.DefaultLeaderTask;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding both tabs; handOff_ll and handOverToMe_lv are shown alternately by
 * setCenterTitleState.
 */
public class WorkHandOffActivity extends Activity {
	protected LinearLayout title;
	protected LinearLayout leftTitle;
	protected LinearLayout rightTitle;
	protected LinearLayout centerTitle;
	protected LinearLayout body;
	private LinearLayout work_receive_jiaojie_ll;
	private LinearLayout handOff_ll;
	/**
	 * Colleague the work will be handed to; stays null until the cached login data, a selection
	 * result or Util.cp_default supplies one.
	 */
	private ContactPeople handoffToSb;
	private ImageView owen_head_iv,handover_head_iv;
	private TextView handover_name_tv;
	/**
	 * Request code that onActivityResult matches to recognise the contact-picker result.
	 */
	private final int SELECTCOPYTOPERSON = 1;
	private PullToRefreshListView handOverToMe_lv;
	private HandOffAdapter adapter;
	private TextView title_left, title_right, text;
	private WaitDialog waitDlg;
	/**
	 * One-based page currently loaded into the list; getDates resets or advances it, and
	 * GetDataTask steps it back after a failed later page.
	 */
	private int pageIndex_work = 1;
	UserLog userLog=null;
	/**
	 * Non-null and non-empty only when the launching intent carried a pushEnter extra; it then
	 * makes onCreate open the list tab.
	 */
	private String pushEnter=null;
	UserLogDao userLogDao;
	AppContext cta;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppContext.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_handover);
		pushEnter = getIntent().getStringExtra("pushEnter");
		// Order matters: init sizes title, which updateTitle (via initTopMenu) reads for the tab
		// button height, and initComponent must create handOff_ll and the list before
		// dealPushEnter toggles them.
		this.init();
		initTopMenu();
		initComponent();
		// cta is assigned after the listeners are built; those listeners read it only when tapped,
		// so it is set by then.
		cta=(AppContext)getApplicationContext();
		userLogDao=cta.getUserLogDao(this);
		if(!TextUtils.isEmpty(pushEnter)){
			dealPushEnter();
		}
	}
	
	/**
	 * Selects the list tab; setCenterTitleState(false) already loads page 1 when whList is empty,
	 * and getDates(0) then asks for page 1 again.
	 */
	public void dealPushEnter() {
		setCenterTitleState(false);
		getDates(0);
	}
	
	/**
	 * Wires the contact picker, fills the user's own and the target's name and avatar from the
	 * cached login data, and sets up the pull-to-refresh list, which starts hidden.
	 */
	private void initComponent() {
		work_receive_jiaojie_ll=(LinearLayout)findViewById(R.id.work_receive_jiaojie_ll);
		work_receive_jiaojie_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//选择我要交接的用户日志
				userLog = new UserLog("700036", "点交接人选择交接对象",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null,null, "4");
				userLogDao.saveUserLog(userLog);
				// The extras tell the picker what kind of selection this is and to leave out the
				// current user; the result returns under SELECTCOPYTOPERSON.
				Intent intent_takepart = new Intent(WorkHandOffActivity.this, NewSelectContactActivity.class);
				Bundle bundle_takepart = new Bundle();
				bundle_takepart.putString("whichSelect", "respons");//负责人
				bundle_takepart.putString("dojob","chat");
				bundle_takepart.putString("notselectself","notselectself");
				intent_takepart.putExtras(bundle_takepart);
				startActivityForResult(intent_takepart, SELECTCOPYTOPERSON);
			}
		});
		
		handover_head_iv=(ImageView)findViewById(R.id.handover_head_iv);
		handover_name_tv=(TextView)findViewById(R.id.handover_name_tv);
		owen_head_iv=(ImageView)findViewById(R.id.owen_head_iv);
	    // Without cached login data the name and both avatars are left untouched and handoffToSb
	    // stays null.
	    if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
	    	ContactPeople cp = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
	    	Util.updateUserHead(owen_head_iv);
			((TextView)findViewById(R.id.myName_tv)).setText(cp.getUserName());
			// When either audit field is empty, DefaultLeaderTask is given the two hand-off views
			// to fill; otherwise the cached user object itself becomes the hand-off target.
			if(TextUtils.isEmpty(cp.getAuditName())||TextUtils.isEmpty(cp.getAuditId())){
				new DefaultLeaderTask(this,"7",handover_name_tv,handover_head_iv).execute();
			}else {
				ContactPeople cp_res=cp;
				handoffToSb=cp_res;
				handover_name_tv.setText(handoffToSb.getUserName());
				Util.updateUserHead(handover_head_iv, handoffToSb);
			}
	    }
	    handOff_ll=(LinearLayout)findViewById(R.id.handOff_ll);
		handOverToMe_lv=(PullToRefreshListView)findViewById(R.id.handOverToMe_lv);
		// Mode.BOTH enables both pull-down (reload page 1) and pull-up (next page) in
		// MyOnRefreshListener2.
		handOverToMe_lv.setMode(Mode.BOTH);
		handOverToMe_lv.setOnRefreshListener(new MyOnRefreshListener2(handOverToMe_lv));
		// whList must exist before any load or tab switch, because GetDataTask adds to it and
		// setCenterTitleState checks it.
		whList=new ArrayList<WorkHand>();
		adapter = new HandOffAdapter(this);
		handOverToMe_lv.setAdapter(adapter);
		
		handOverToMe_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list header occupies position 0
				WorkHand wh=adapter.getItem(position-1);
				Intent intent = new Intent(WorkHandOffActivity.this,
						WorkhandDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("workhand", wh);
				intent.putExtras(bundle);
				startActivity(intent);
			}			
		});
		
		handOverToMe_lv.setVisibility(View.GONE);
	}

	/**
	 * Every width branch gives the title bar the same height, a thirteenth of the screen height;
	 * for example a 1280-pixel-tall screen gives 1280/13 = 98 pixels. The body then takes the
	 * remaining space with weight 1.
	 */
	public void init() {
		body = (LinearLayout) this.findViewById(R.id.basebody);
		title = (LinearLayout) this.findViewById(R.id.basetitle);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels; // 屏幕宽度（像素）
		int height = dm.heightPixels; // 屏幕高度（像素）
		if (width == 640) {
			title.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, height/13, 0.0F));
		} else if (width == 540) {
			title.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, height/13, 0.0F));
		} else if (width == 480) {
			title.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, height/13, 0.0F));
		} else if (width == 320) {
			title.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, height/13, 0.0F));
		} else if (width == 240) {
			title.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, height/13, 0.0F));
		} else {
			title.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, height/13, 0.0F));
		}
		body.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 1.0F));
	}

	/**
	 * Turns pull gestures into page loads; the constructor argument is not kept.
	 */
	class MyOnRefreshListener2 implements OnRefreshListener2<ListView> {
		public MyOnRefreshListener2(PullToRefreshListView mPullListView2) {

		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Page index 0 tells getDates to restart at page 1.
			getDates(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Any non-zero index tells getDates to fetch the page after pageIndex_work.
			getDates(1);
		}

	}

	/**
	 * Splits the screen width 25/50/25 between the left, center and right title areas; on a
	 * 720-pixel-wide screen that is (int)(720*2.5/10) = 180, 360 and 180.
	 */
	private void initTopMenu() {
		rightTitle = (LinearLayout) findViewById(R.id.baseright_title);
		centerTitle = (LinearLayout) findViewById(R.id.basecenter_title);
		leftTitle = (LinearLayout) findViewById(R.id.baseleft_title);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int filterWidth = displayMetrics.widthPixels;
		leftTitle.setLayoutParams(new LayoutParams(
				(int) ((filterWidth * 2.5) / 10), LayoutParams.FILL_PARENT));
		centerTitle.setLayoutParams(new LayoutParams(
				(filterWidth * 5) / 10, LayoutParams.FILL_PARENT));
		rightTitle.setLayoutParams(new LayoutParams(
				(int) ((filterWidth * 2.5) / 10), LayoutParams.FILL_PARENT));
		// updateTitle depends on these widths and on the title height set by init, so it must come
		// last.
		updateTitle();
	}

	@SuppressLint("ResourceAsColor")
	public void updateTitle() {
		// Clears the left area so that addLeftButton below does not stack a second back button
		// when this runs again.
		leftTitle.removeAllViews();
		text = (TextView) findViewById(R.id.title_maintitle);
		text.setText("离职交接");
		title_left = (TextView) findViewById(R.id.top_left);
		title_right = (TextView) findViewById(R.id.top_right);
		title_right.setVisibility(View.VISIBLE);
		title_left.setBackgroundResource(R.drawable.shenpi_left_shape_select);
		title_right.setBackgroundResource(R.drawable.shenpi_right_shape);
		title_left.setText("我要交接");
		title_right.setText("交接给我");
		title_left.setTextColor(getResources().getColor(R.color.white));
		title_right.setTextColor(getResources().getColor(R.color.bg_up));
		
		// Each tab button takes half the center width and three quarters of the title height; with
		// a 360-pixel center and a 98-pixel title that is 180 by 73 pixels.
		title_left.setLayoutParams(new LayoutParams(
				centerTitle.getLayoutParams().width / 2, (title
						.getLayoutParams().height * 3) / 4));
		title_right.setLayoutParams(new LayoutParams(
				centerTitle.getLayoutParams().width / 2, (title
						.getLayoutParams().height * 3) / 4));

		TextView baseright_title_tv = (TextView) findViewById(R.id.baseright_title_tv);
		baseright_title_tv.setText("提交");
		baseright_title_tv.setVisibility(View.VISIBLE);

		title_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the hand-off form and the submit area again, since the other tab hides
				// rightTitle.
				setCenterTitleState(true);
				rightTitle.setVisibility(View.VISIBLE);
				handOverToMe_lv.setVisibility(View.GONE);
				userLog = new UserLog("700034", "点我要交接",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null,null, "4");
				
				userLogDao.saveUserLog(userLog);
			}
		});
		title_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setCenterTitleState(false);
				rightTitle.setVisibility(View.GONE);
				//获得离职交接对象的集合
				adapter.setList(whList);
				handOverToMe_lv.setVisibility(View.VISIBLE);
				
				userLog = new UserLog("700037", "点击交接给我",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null,null, "4");
				
				userLogDao.saveUserLog(userLog);
			}
		});
		
		leftTitle = addLeftButton();
		leftTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no chosen target it falls back to Util.cp_default when that has a non-empty
				// user id; otherwise it warns and returns without sending or logging.
				if (handoffToSb == null){
					if(Util.cp_default!=null&&!TextUtils.isEmpty(Util.cp_default.getUserId())){
						handoffToSb=Util.cp_default;
					}else {
						Toast.makeText(WorkHandOffActivity.this, "请选择交接对象", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Without a network the transfer is silently skipped, but the log row below is
				// still stored.
				if(NetUtils.hasNetwork(WorkHandOffActivity.this)){
					new TransferTask(handoffToSb.getUserId()).execute();
				}
				
				userLog = new UserLog("710038", "点完成提交交接人",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null,null, "4");
				
				userLogDao.saveUserLog(userLog);
				return;
			}
		});
	}

	/**
	 * true selects the hand-off tab, false the list tab, swapping background and text colors so
	 * that the selected button is white-on-filled.
	 */
	private void setCenterTitleState(boolean state) {
		if (state) {
			title_left.setBackgroundResource(R.drawable.shenpi_left_shape_select);
			title_right.setBackgroundResource(R.drawable.shenpi_right_shape);
			title_left.setTextColor(getResources().getColor(R.color.white));
			title_right.setTextColor(getResources().getColor(R.color.bg_up));
			handOff_ll.setVisibility(View.VISIBLE);
			handOverToMe_lv.setVisibility(View.GONE);
			
		} else {
			title_left.setBackgroundResource(R.drawable.shenpi_left_shape);
			title_right.setBackgroundResource(R.drawable.shenpi_right_shape_select);
			title_left.setTextColor(getResources().getColor(R.color.bg_up));
			title_right.setTextColor(getResources().getColor(R.color.white));
			handOff_ll.setVisibility(View.GONE);
			handOverToMe_lv.setVisibility(View.VISIBLE);
			// Loads page 1 only the first time, or when earlier loads left the list empty; later
			// switches reuse the rows already held.
			if(whList==null||whList.isEmpty()){
				getDates(0);
			}
		}
	}

	/**
	 * Sizes a view from its drawable at intrinsic/1.2 minus 5 pixels, so a 60-pixel-wide drawable
	 * gives 60/1.2 - 5 = 45. The LayoutParams subclass is chosen to match the parent layout type.
	 */
	private void setImageByOriginalSize(View view, int sourceId, ViewGroup lay) {
		Drawable drawable = getResources().getDrawable(sourceId);
		// For menu_mainbt the view shows the user's avatar instead of the drawable, which is then
		// used only for sizing.
		if (R.drawable.menu_mainbt == sourceId) {
			Util.updateUserHead((ImageView) view);
		} else {
			view.setBackgroundDrawable(drawable);
		}
		int dipWidth = (int) (drawable.getIntrinsicWidth()/1.2-5);
		int dipHeight = (int) (drawable.getIntrinsicHeight()/1.2-5);
		if (lay instanceof RelativeLayout) {
			view.setLayoutParams(new RelativeLayout.LayoutParams(dipWidth,dipHeight));
		} else if (lay instanceof LinearLayout) {
			view.setLayoutParams(new LinearLayout.LayoutParams(dipWidth,dipHeight));
		} else if (lay instanceof FrameLayout) {
			view.setLayoutParams(new FrameLayout.LayoutParams(dipWidth,dipHeight));
		} else {
			view.setLayoutParams(new ViewGroup.LayoutParams(dipWidth, dipHeight));
		}
	}

	private LinearLayout addLeftButton() {
		RoundImage headView = new RoundImage(this);
		setImageByOriginalSize(headView, R.drawable.return_btn_selector, leftTitle);
		// Only the left padding is converted from dip; the other three values are raw pixels.
		leftTitle.setPadding(DimenUtil.dip(this,10.0F), 4, 10, 4);
		leftTitle.addView(headView);
		return leftTitle;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an empty result leaves the current target unchanged.
		if (Activity.RESULT_OK != resultCode || data == null)
			return;
		if (requestCode == SELECTCOPYTOPERSON) {
			// The name is cleared first, so a result that lacks a contactpeople extra leaves the
			// name blank while handoffToSb keeps its earlier value.
			handover_name_tv.setText("");
			if (data.getSerializableExtra("contactpeople") != null) {
				ContactPeople cp_res = (ContactPeople) data.getSerializableExtra("contactpeople");
				handoffToSb=cp_res;
				handover_name_tv.setText(handoffToSb.getUserName());
				Util.updateUserHead(handover_head_iv, handoffToSb);
			}
		}
	}
	/**
	 * Rows loaded so far; after setList the adapter holds this same list, so adding to it changes
	 * what the list shows.
	 */
	private List<WorkHand> whList;
	/**
	 * Index 0 restarts at page 1 and anything else advances one page; for example, after pages 1
	 * and 2 have loaded, a pull-up requests page 3. Offline, it stops the refresh spinner and
	 * shows an alert instead.
	 */
	private void getDates(int pageIndex) {
		if (new PhoneState(this).isConnectedToInternet()) {
			if(pageIndex==0){
				pageIndex_work = 1;
			}else {
				pageIndex_work++;
			}
			new GetDataTask(pageIndex_work).execute();
		} else {
			handOverToMe_lv.onRefreshComplete();
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					this);
			builder.setMessage("请检查网络状态是否正常");
			builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			builder.show();
		}
	}

	/**
	 * Fetches one page of up to 25 hand-over rows, parsing them off the main thread into handLists
	 * and merging them into whList on the main thread.
	 */
	class GetDataTask extends AsyncTask<Void, Void, JSONObject> {
		private String dataType = "1";
		private int pageIndex;
		private List<WorkHand> handLists;
		public GetDataTask(int pageIndex) {
			this.pageIndex = pageIndex;
			handLists=new ArrayList<WorkHand>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// waitDlg is closed but never reset to null, so the wait dialog appears only for the
			// first load.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(WorkHandOffActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据,请稍等");
				waitDlg.show();
			}
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// The request is signed by base64-encoding the timestamp and base64-encoding the
				// MD5 of "server" plus that same timestamp; the server presumably checks the two
				// against each other.
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;

				String signMd5 = Util.md5(sign_start);

				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);

				paramJson.put("service_Type", "HandoverSearchService");
				paramJson.put("service_Method", "objectList");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// The page number is sent as startNumber, so page 2 is sent as "2" with pageSize
				// "25".
				paramJson.put("startNumber", String.valueOf(pageIndex));
				paramJson.put("pageSize", String.valueOf(25));
				JSONObject resultJson = new JSONObject(ReqServer._postJson("http://www.handoff.example:12544", paramJson));
				// A result code other than "0" is returned unparsed so that onPostExecute can
				// report the failure.
				if (!"0".equals(resultJson.getString("result"))) {
					return resultJson;
				} else {
					// 正常取到服务器数据
					JSONArray typesJsonArray = resultJson.getJSONArray("objectList");
					List<JSONObject> auditList = JsonRpcUtils.resolveJsonArray(typesJsonArray);
					for (JSONObject jsnews : auditList) {
						WorkHand wh=new WorkHand();
						// getString throws if any of these keys is missing; the whole page is then
						// dropped and null is returned.
						wh.setWorkId(jsnews.getString("objectId"));
						wh.setUserId(jsnews.getString("userId"));
						wh.setUsername(jsnews.getString("username"));
						wh.setHeadId(jsnews.getString("headId"));
						wh.setDepartmentName(jsnews.getString("departmentName"));
						wh.setPos(jsnews.getString("pos"));
						wh.setTaskNum(jsnews.getString("taskNum"));
						wh.setFileNum(jsnews.getString("fileNum"));
						wh.setCreateTime(jsnews.getString("createTime"));
						handLists.add(wh);
					}
					return resultJson;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only after an exception, including network or parse errors; onPostExecute
			// treats null as a failed load.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			// Stops the pull-to-refresh spinner whether the load worked or not.
			handOverToMe_lv.onRefreshComplete();
			if (result != null) {
				try {
					if ("0".equals(result.getString("result"))) {
						// Page 1 replaces the rows instead of appending to them, so a pull-down
						// reload does not duplicate entries.
						if (pageIndex == 1) {
							adapter.whList.clear();
						}
						whList.addAll(handLists);
						adapter.setList(whList);

					} else {
						Toast.makeText(WorkHandOffActivity.this, "获取数据失败",Toast.LENGTH_SHORT).show();
						Log.e("TAG","TAG==_____"+result.getString("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Undoes getDates' increment so that the next pull-up asks for the same page
				// again; for example, a failed page 3 sets pageIndex_work back to 2.
				if (pageIndex > 1) {
					pageIndex_work--;
				}
				Toast.makeText(WorkHandOffActivity.this, "获取数据失败",Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Shows each WorkHand row with name, position, task count and file count, plus an avatar
	 * loaded by ImageLoader from the row's headId.
	 */
	class HandOffAdapter extends BaseAdapter{
		private Context context = null;
		private LayoutInflater inflater = null;
		private List<WorkHand> whList;
		/**
		 * Keeps the given list itself rather than a copy, then redraws the list.
		 */
		public void setList(List<WorkHand> list) {
			this.whList = list;
			notifyDataSetChanged();
		}
		public HandOffAdapter(Context context) {
			whList=new ArrayList<WorkHand>();
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return whList.size();
		}

		@Override
		public WorkHand getItem(int position) {
			return whList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Inflates a row only when there is no recycled view; recycled rows reuse the Holder
			// stored in their tag to skip the findViewById calls.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.workhandover_item, null);
				holder.userName_tv=(TextView)convertView.findViewById(R.id.userName_tv);
				holder.position_tv=(TextView)convertView.findViewById(R.id.position_tv);
				holder.workcount_tv=(TextView)convertView.findViewById(R.id.workcount_tv);
				holder.doccount_tv=(TextView)convertView.findViewById(R.id.doccount_tv);
				holder.head_icon=(RoundImage)convertView.findViewById(R.id.head_icon);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			WorkHand wh = whList.get(position);
			holder.userName_tv.setText(wh.getUsername());
			holder.position_tv.setText(wh.getPos());
			holder.workcount_tv.setText(wh.getTaskNum());
			holder.doccount_tv.setText(wh.getFileNum());
			
			// The avatar address is formed by appending headId to a fixed download path.
			ImageLoader.getInstance().displayImage("http://www.handoff.example/rest/download/" + wh.getHeadId(), holder.head_icon, Util.getContactsViewPagerOption());
			return convertView;
		}

		class Holder {
			public View view;
			public TextView userName_tv,position_tv,workcount_tv,doccount_tv;
			public RoundImage head_icon;
		}
	}
	
	/**
	 * Sends the hand-off of the current user's work to transferId_var and reports the outcome in a
	 * toast.
	 */
	class TransferTask extends AsyncTask<Void,Void,JSONObject>{
		private String transferId_var;

		public TransferTask(String transferId_var) {
			this.transferId_var = transferId_var;
		}
		
		@Override
		protected void onPreExecute() {
            super.onPreExecute();
        }

		@Override
		protected JSONObject doInBackground(Void... params) {
			//获取当前日期
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server"  + formatTimestamp;
			
			String signMd5 = Util.md5(sign_start);
			
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try{
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				
				//2.接口服务类型和方法
				paramJson.put("service_Type", "HandoverService");
				paramJson.put("service_Method", "edit");
				
				//3.服务传人参数
				paramJson.put("userId", transferId_var);
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				//4.赋url，提交数据
				try{
					// Any network or parse failure falls through and returns null, which
					// onPostExecute reports as a request error.
					return new JSONObject(ReqServer._postJson("http://www.handoff.example:12544",paramJson));
				}catch(Exception e){
					e.printStackTrace();
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(result!=null){
				try{
					// On success the submit area is hidden, which blocks a second submission until
					// the hand-off tab is selected again.
					if(result.getString("result").equals("0")){
						Toast.makeText(WorkHandOffActivity.this, "转交任务成功", Toast.LENGTH_SHORT).show();
						//隐藏提交按钮
						rightTitle.setVisibility(View.GONE);
					}else{
						Toast.makeText(WorkHandOffActivity.this, "转交任务失败", Toast.LENGTH_SHORT).show();
					}
				}catch (JSONException e) {
					Toast.makeText(WorkHandOffActivity.this, "转交任务失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(WorkHandOffActivity.this, "请求参数出错", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
