/*
 * Runs a six-page swipeable onboarding guide that is shown after login, built from inflated
 * layouts held in a ViewPager. Buttons on the pages write a UserLog entry through UserLogDao, then
 * move to the next page, open a feature screen with "isSetUp" set to true, or leave the guide.
 * Leaving goes through one routing rule, repeated in several places, that reads the cached login
 * user to pick MainActivity, FragmentChangeActivity or LoginActivity, then finishes this activity.
 * The back key steps back one page at a time, and on the first page it leaves the guide the same
 * way. The isHuanxinUser flag taken from the launching intent is forwarded to most of the screens
 * started here.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.ui.fragments.FragmentChangeActivity;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ConfirmDialog;

import java.util.ArrayList;

/**
 * 新动作打开引导页面
 */
public class NewSettingLoginindexActivity extends Activity{
	/**
	 * Wraps the very same list object as views, so pages appended to views later in initData show
	 * up once the adapter is notified.
	 */
	private ViewPagerAdapter vpAdapter;
	private ViewPager viewPager;
	/**
	 * The order of this list is the page order: view1 to view6 become pages 0 to 5, and both
	 * setCurrentItem(1) and the page-0 check in onKeyDown depend on it.
	 */
	private ArrayList<View> views;
	private View view1, view2,view3,view4,view5,view6;
	private Button login_indexstart_bt,login_index_bt,create_company_bt,create_task_bt,create_sign_bt,create_leave_bt;
	private TextView login_index_nogo_tv;
	private ImageView exit_gocreatecompany_iv,exit_gocreatetask_iv,exit_gosign_iv,exit_leave_iv;
	private ImageView index_week_iv,index_sell_iv,index_flow_iv,index_event_iv,index_vote_iv,index_doc_iv;
	// 是否是环信的用户
	private boolean isHuanxinUser = false;
	/**
	 * Assigned only at the end of initView; until then the touch dispatch overrides below return
	 * false and deliver no touches.
	 */
	private GestureDetector mGestureDetector;
	
	/**
	 * Supplies the shared preferences that give the user id and username for each log entry, and
	 * the DAO the entries are saved through.
	 */
	AppContext cta;
	/**
	 * Holds only the most recently built log entry; each click handler overwrites it before
	 * saving.
	 */
	UserLog userLog=null;
	UserLogDao userLogDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_guideview_main);
		isHuanxinUser = getIntent().getBooleanExtra("isHuanxinUser", false);
		cta= AppContext.getInstance();
		// initView must run before initData, because initData uses viewPager, views and vpAdapter,
		// which only initView creates.
		userLogDao = cta.getUserLogDao(this);
		initView();
		initData();
	}
	
	/**
	 * Attaches the adapter and then fills the shared page list, so the notify call at the end is
	 * what makes the pager see all six pages.
	 */
	private void initData(){
		// 初始化页面
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setAdapter(vpAdapter);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		views.add(view5);
		views.add(view6);
		// Without this call the adapter would still report the zero pages it had when setAdapter
		// ran.
		vpAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Leaves the guide by routing on the cached login user: a cached user whose validation status
	 * is "2" goes to MainActivity, a cached user with any other status or none goes to
	 * FragmentChangeActivity, and no cache goes to LoginActivity. For example, status "1" leads to
	 * FragmentChangeActivity.
	 */
	private void startbutton(){
		Intent intent = new Intent();
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			ContactPeople mUser = (ContactPeople) Util.webUtil
					.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			// The null check comes before equals so a missing status falls into the else branch
			// instead of throwing; the object from readObject is cast and used without its own
			// null check.
			if (mUser.getValidationStatus() != null && mUser.getValidationStatus().equals("2")  ) {
				intent.setClass(NewSettingLoginindexActivity.this, MainActivity.class);
			}else{
				intent.setClass(NewSettingLoginindexActivity.this, FragmentChangeActivity.class);
			}
		}else{
			intent.setClass(NewSettingLoginindexActivity.this, LoginActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isHuanxinUser", isHuanxinUser);
		startActivity(intent);
		// Finishing removes the guide so back from the routed screen does not return to it.
		finish();
	}


	/**
	 * Inflates every page up front with no parent, finds each page's buttons inside its own
	 * inflated view, and wires all click handlers before any page is shown.
	 */
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		LayoutInflater mLi = LayoutInflater.from(this);
		view1 = mLi.inflate(R.layout.login_index, null);
		view2 = mLi.inflate(R.layout.login_index_company, null);
		view3 = mLi.inflate(R.layout.login_index_sign, null);
		view4 = mLi.inflate(R.layout.login_index_leave, null);
		view5 = mLi.inflate(R.layout.login_index_task_new, null);
		view6 = mLi.inflate(R.layout.index_end, null);
		views = new ArrayList<View>();
		// The adapter gets the still-empty list; the pages are added in initData.
		vpAdapter = new ViewPagerAdapter(views);
		//是否可以通信录OK提交
		login_index_bt = (Button)view1.findViewById(R.id.login_index_bt);
		login_index_nogo_tv = (TextView)view1.findViewById(R.id.login_index_nogo_tv);
		login_index_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Each log entry passes an event code, a label, the stored user id and username
				// (each "" when not stored), the current date-time twice, and the same trailing
				// constants that every entry in this class uses.
				userLog = new UserLog("111004","好",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,
						null,"4");
				userLogDao.saveUserLog(userLog);
				
				// Index 1 is the company page, view2, because of the order of the adds in
				// initData.
				viewPager.setCurrentItem(1);
			}
		});
		//不，谢谢
		login_index_nogo_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Declining skips the rest of the guide and leaves through the same routing as
				// startbutton.
				userLog = new UserLog("111003","不，谢谢",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,
						null,"4");
				userLogDao.saveUserLog(userLog);
				
				Intent intent = new Intent();
				if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
					ContactPeople mUser = (ContactPeople) Util.webUtil
							.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					if (mUser.getValidationStatus() != null && mUser.getValidationStatus().equals("2")  ) {
						intent.setClass(NewSettingLoginindexActivity.this, MainActivity.class);
					}else{
						intent.setClass(NewSettingLoginindexActivity.this, FragmentChangeActivity.class);
					}
				}else{
					intent.setClass(NewSettingLoginindexActivity.this, LoginActivity.class);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("isHuanxinUser", isHuanxinUser);
				startActivity(intent);
				finish();
			}
		});
		
		//ImageView退出进入主页面，确定是否进入主页面createcompany
		exit_gocreatecompany_iv = (ImageView)view2.findViewById(R.id.exit_iv);
		//创建企业通讯录
		create_company_bt = (Button)view2.findViewById(R.id.create_company_bt);
		create_company_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				userLog = new UserLog("111005","创建企业通讯录",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,
						null,"4");
				userLogDao.saveUserLog(userLog);
				
				// With no cached user this click only writes the log entry and opens nothing.
				if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
					ContactPeople mUser = (ContactPeople) Util.webUtil
							.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					// An empty region id opens the company-creation screen and any other value
					// opens the join screen; for example, a null region id counts as empty under
					// TextUtils.isEmpty.
					if (TextUtils.isEmpty(mUser.getRegionId())) {
						// The guide is not finished here, so returning from the started screen
						// lands back on this page.
						Intent	 intent = new Intent(NewSettingLoginindexActivity.this, IndexCreateCompanyActivity.class);
						intent.putExtra("isHuanxinUser", isHuanxinUser);
						startActivity(intent);
					}else{
						Intent	 intent = new Intent(NewSettingLoginindexActivity.this, IndexReceiveJoinActivity.class);
						intent.putExtra("isHuanxinUser", isHuanxinUser);
						startActivity(intent);
					}
				}
			}
		});
		exit_gocreatecompany_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Each close icon builds its own confirm dialog; confirming logs the close and
				 // leaves the guide, and cancelling only closes the dialog.
				 final ConfirmDialog dialog =new ConfirmDialog(NewSettingLoginindexActivity.this,"提示", "确定退出引导页面？","确定","取消");
				 dialog.show();
				 dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                     @Override
                     public void doConfirm() {
		
 						userLog = new UserLog("111010","关闭按钮（左上角X）",
 								cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
 								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
 								DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,
 								null,"4");
						userLogDao.saveUserLog(userLog);
						
                     	Intent intent = new Intent();
        				if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
        					ContactPeople mUser = (ContactPeople) Util.webUtil
        							.readObject(CommonData.SAVE_LOGIN_USER_DATA);
        					if (mUser.getValidationStatus() != null && mUser.getValidationStatus().equals("2")) {
        						intent.setClass(NewSettingLoginindexActivity.this, MainActivity.class);
        					}else{
        						intent.setClass(NewSettingLoginindexActivity.this, FragmentChangeActivity.class);
        					}
        				}else{
        					intent.setClass(NewSettingLoginindexActivity.this, LoginActivity.class);
        				}
        				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        				intent.putExtra("isHuanxinUser", isHuanxinUser);
        				startActivity(intent);
        				finish();
        				// Like the other close dialogs this one calls finish(), so the guide does
        				// not stay on the back stack behind the launched screen.
        				dialog.dismiss();
                     }
                     @Override
                     public void doCancel() {
                         // Cancelling keeps the guide open on the current page.
                         dialog.cancel();
                     }
                 });
			}
		});
		//ImageView退出进入主页面，确定是否进入主页面sign
		exit_gosign_iv = (ImageView)view3.findViewById(R.id.exit_iv);

        create_sign_bt = (Button)view3.findViewById(R.id.create_sign_bt);
        exit_gosign_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ConfirmDialog dialog =new ConfirmDialog(NewSettingLoginindexActivity.this,"提示", "确定退出引导页面？","确定", "取消");
				dialog.show();
				dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                   @Override
                   public void doConfirm() {
                	   
						// Confirming this dialog logs code 111006 and then leaves through the same
						// routing as the other close dialogs.
						userLog = new UserLog("111006","尝试打卡签到",
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
								DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,
								null,"4");
						userLogDao.saveUserLog(userLog);
						
                   	   
                   	   Intent intent = new Intent();
          				if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
          					ContactPeople mUser = (ContactPeople) Util.webUtil
          							.readObject(CommonData.SAVE_LOGIN_USER_DATA);
          					if (mUser.getValidationStatus() != null && mUser.getValidationStatus().equals("2")  ) {
          						intent.setClass(NewSettingLoginindexActivity.this, MainActivity.class);
          					}else{
          						intent.setClass(NewSettingLoginindexActivity.this, FragmentChangeActivity.class);
          					}
          				}else{
          					intent.setClass(NewSettingLoginindexActivity.this, LoginActivity.class);
          				}
          				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          				intent.putExtra("isHuanxinUser", isHuanxinUser);
          				startActivity(intent);
          				finish();
          				dialog.dismiss();
                   }
                   @Override
                   public void doCancel() {
                       dialog.cancel();
                   }
               });
			}
		});
        create_sign_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				userLog = new UserLog("111010","关闭按钮（左上角X）",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,
						null,"4");
				userLogDao.saveUserLog(userLog);
				
				// Opens the sign screen in setup mode and keeps the guide open underneath it.
				Intent  intent = new Intent(NewSettingLoginindexActivity.this,SignmainActivity.class);
				intent.putExtra("isHuanxinUser", isHuanxinUser);
				intent.putExtra("isSetUp", true);
				startActivity(intent);
			}
		});
        
      //休假
        //ImageView退出进入主页面，确定是否进入主页面leave
      		exit_leave_iv = (ImageView)view4.findViewById(R.id.exit_iv);
      		create_leave_bt = (Button)view4.findViewById(R.id.create_leave_bt);
      		exit_leave_iv.setOnClickListener(new View.OnClickListener() {
      			@Override
      			public void onClick(View v) {
      				final ConfirmDialog dialog =new ConfirmDialog(NewSettingLoginindexActivity.this, "提示", "确定退出引导页面？","确定", "取消");
      				dialog.show();
      				dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                         @Override
                         public void doConfirm() {

							// The leave page's close dialog logs code 111010, the same code as the
							// company page's close dialog, before routing out.
							userLog = new UserLog("111010","关闭按钮（左上角X）",
									cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
									cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
									DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,
									null,"4");
							userLogDao.saveUserLog(userLog);
							
                         	Intent intent = new Intent();
            				if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
            					ContactPeople mUser = (ContactPeople) Util.webUtil
            							.readObject(CommonData.SAVE_LOGIN_USER_DATA);
            					if (mUser.getValidationStatus() != null && mUser.getValidationStatus().equals("2")) {
            						intent.setClass(NewSettingLoginindexActivity.this, MainActivity.class);
            					}else{
            						intent.setClass(NewSettingLoginindexActivity.this, FragmentChangeActivity.class);
            					}
            				}else{
            					intent.setClass(NewSettingLoginindexActivity.this, LoginActivity.class);
            				}
            				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            				intent.putExtra("isHuanxinUser", isHuanxinUser);
            				startActivity(intent);
            				finish();
            				dialog.dismiss();
                         }
                         @Override
                         public void doCancel() {
                             dialog.cancel();
                         }
                     });
      			}
      		});
      		create_leave_bt.setOnClickListener(new View.OnClickListener() {
      			@Override
      			public void onClick(View v) {

					userLog = new UserLog("111007","体验在线请假",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,
							null,"4");
					userLogDao.saveUserLog(userLog);
					
      				// Opens the leave-request screen in setup mode; the guide stays open.
      				Intent event_intent = new Intent(NewSettingLoginindexActivity.this,CreateLeavesActivity.class);
      				event_intent.putExtra("isHuanxinUser", isHuanxinUser);
      				event_intent.putExtra("isSetUp", true);
      				startActivity(event_intent);
      			}
      		});
        
        
        //配置
        index_week_iv = (ImageView) view5.findViewById(R.id.index_week_iv);
		index_sell_iv = (ImageView) view5.findViewById(R.id.index_sell_iv);
		index_flow_iv = (ImageView) view5.findViewById(R.id.index_flow_iv);
		index_event_iv = (ImageView) view5.findViewById(R.id.index_event_iv);
		index_vote_iv = (ImageView) view5.findViewById(R.id.index_vote_iv);
		index_doc_iv = (ImageView) view5.findViewById(R.id.index_doc_iv);
		// None of the six configuration icons on this page writes a log entry or forwards
		// isHuanxinUser; each one only opens its screen with "isSetUp" set to true.
		index_week_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewSettingLoginindexActivity.this,WeekContentActivity.class);
				intent.putExtra("isSetUp", true);
				startActivity(intent);
			}
		});
		index_sell_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewSettingLoginindexActivity.this,AddConfigurationActivity.class);
				intent.putExtra("isSetUp", true);
				startActivity(intent);
			}
		});
		index_flow_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewSettingLoginindexActivity.this,ShenpiActivity.class);
				intent.putExtra("isSetUp", true);
				startActivity(intent);
			}
		});
		index_event_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent  event_intent = new Intent(NewSettingLoginindexActivity.this,EventReleaseActivity.class);
				event_intent.putExtra("isSetUp", true);
				startActivity(event_intent);}
		});
		index_vote_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewSettingLoginindexActivity.this,VoteReleaseActivity.class);
				intent.putExtra("isSetUp", true);
				startActivity(intent);
			}
		});
		index_doc_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 
				Intent intentdoc = new Intent(NewSettingLoginindexActivity.this,DocumentActivity.class);
				intentdoc.putExtra("isSetUp", true);
				startActivity(intentdoc);

			}
		});
      //创建任务
        //ImageView退出进入主页面，确定是否进入主页面creatask
        create_task_bt = (Button)view5.findViewById(R.id.create_task_bt);
        exit_gocreatetask_iv = (ImageView)view5.findViewById(R.id.exit_iv);
        create_task_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Logs code 100008 and opens the task introduction screen, keeping the guide open.
				userLog = new UserLog("100008","了解如何发布",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,
						null,"4");
				userLogDao.saveUserLog(userLog);
				
				Intent intent = new Intent(NewSettingLoginindexActivity.this,IndexTaskNewActivity.class);
				intent.putExtra("isHuanxinUser", isHuanxinUser);
				startActivity(intent);
			}
		});
         
        
        // Unlike the other close dialogs, confirming here routes out without writing a log entry.
        exit_gocreatetask_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ConfirmDialog dialog =new ConfirmDialog(NewSettingLoginindexActivity.this,"提示", "确定退出引导页面？","确定","取消");
				dialog.show();
				dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                   @Override
                   public void doConfirm() {
                	   
                	   	Intent intent = new Intent();
          				if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
          					ContactPeople mUser = (ContactPeople) Util.webUtil
          							.readObject(CommonData.SAVE_LOGIN_USER_DATA);
          					if (mUser.getValidationStatus() != null && mUser.getValidationStatus().equals("2")) {
          						intent.setClass(NewSettingLoginindexActivity.this, MainActivity.class);
          					}else{
          						intent.setClass(NewSettingLoginindexActivity.this, FragmentChangeActivity.class);
          					}
          				}else{
          					intent.setClass(NewSettingLoginindexActivity.this, LoginActivity.class);
          				}
          				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          				intent.putExtra("isHuanxinUser", isHuanxinUser);
          				startActivity(intent);
          				finish();
          				dialog.dismiss();
                   }
                   @Override
                   public void doCancel() {
                       dialog.cancel();
                   }
               });
			}
		});
        
        
        //进入跳转首页面
        login_indexstart_bt = (Button)view6.findViewById(R.id.login_indexstart_bt);
        // The final page's start button logs code 100009 and then leaves through startbutton.
        login_indexstart_bt .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				userLog = new UserLog("100009","开始",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,
						null,"4");
				userLogDao.saveUserLog(userLog);
				
				startbutton();
			}
		});
        
		// Built with the single-argument constructor, so it runs on the calling thread's looper,
		// which is the main thread here.
		mGestureDetector = new GestureDetector(new MyGesture());
	}

	/**
	 * Every callback is empty, so page changes have no side effects in this activity.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageSelected(int position) {
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) { 
		}
		public void onPageScrollStateChanged(int arg0) {
		}
		
		
	}

	/**
	 * Serves ready-made views instead of creating them, so instantiating a page only attaches the
	 * stored view and removing it only detaches it.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		private ArrayList<View> views;// 界面列表

		public ViewPagerAdapter(ArrayList<View> views) {
			this.views = views;
		}

		/**
		 * Returns 0 when the list is null; the list is never null here, because initView creates
		 * it before the adapter.
		 */
		public int getCount() {
			if (views != null) {
				return views.size();
			}
			return 0;
		}

		/**
		 * 初始化当前现实项Item的方法
		 */
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			// Returns the page view itself as the key object, which lets isViewFromObject match
			// the view and its key by reference.
			return views.get(position);
		}

		/**
		 * 判断对象与Item的关联性
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Reference equality works because instantiateItem returns the same view object that
			// it added.
			return arg0 == arg1;
		}

		/**
		 * Detaches by position from the stored list; the view stays in views, so a later
		 * instantiateItem can add it again.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}
	}
	/**
	 * Gives touches that reach the activity to the gesture detector and reports whatever it
	 * returns.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (mGestureDetector == null)
			return false;
		return mGestureDetector.onTouchEvent(event);
	}

	 /**
     * 重写该函数 在Activity的onTouchEvent()方法之前调用。
     */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false without calling super while the detector is null delivers the event to
		// no view at all.
		boolean ret = false;
		if (mGestureDetector == null) {
			ret = false;
		} else {
			// The detector sees each event first, and super then dispatches it normally, so the
			// ViewPager still receives its swipes.
			mGestureDetector.onTouchEvent(ev);
			ret = super.dispatchTouchEvent(ev);
		}
		return ret;
	}

	public class MyGesture extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (e1 != null && e2 != null) {
				if (e1.getX() - e2.getX() > 0) {// swipe from right to left
					viewPager.getCurrentItem();
					vpAdapter.getCount();
				} 
			} 
			// Always returning false reports the fling as not consumed, so page changes come only
			// from the ViewPager's own swipe handling.
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		// 返回键时 如果当前条目不为第一个 则返回上一个 否在推出该Activity
		int currentIndex = viewPager.getCurrentItem() - 1;
		// On page 3 currentIndex is 2, so the pager moves to page 2; on page 0 it is -1, so the
		// default back handling runs.
		if (currentIndex >= 0) {
			viewPager.setCurrentItem(currentIndex);
			return;
		}
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This catches back on page 0 before onBackPressed, routes out like startbutton, and
		// returns true to consume the key; on other pages the default key handling runs, which
		// calls onBackPressed on key release and so steps back one page.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getAction() == KeyEvent.ACTION_DOWN
				&& viewPager.getCurrentItem() == 0) {
			Intent intent = new Intent();
			if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
				ContactPeople mUser = (ContactPeople) Util.webUtil
						.readObject(CommonData.SAVE_LOGIN_USER_DATA);
				// The same status check as in startbutton: only the value "2" selects
				// MainActivity.
				if (mUser.getValidationStatus() != null && mUser.getValidationStatus().equals("2")) {
					intent.setClass(NewSettingLoginindexActivity.this,
							MainActivity.class);
				} else {
					intent.setClass(NewSettingLoginindexActivity.this,
							FragmentChangeActivity.class);
				}
			} else {
				intent.setClass(NewSettingLoginindexActivity.this,
						LoginActivity.class);

			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("isHuanxinUser", isHuanxinUser);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	
	
}
