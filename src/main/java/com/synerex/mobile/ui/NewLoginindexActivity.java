/*
 * Runs a six-page guide in a ViewPager and then hands off to the right main screen. initView
 * inflates the six page layouts, wires each page's buttons and builds the adapter over an empty
 * list. initData must run after it, because it fills that same list and refreshes the adapter.
 * Create buttons open feature screens and leave the guide open, so the user returns here
 * afterwards. Exit icons, the last page's start button and Back on the first page all pick the
 * next screen from the cached login user and finish this activity.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.ui.fragments.FragmentChangeActivity;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;

public class NewLoginindexActivity extends Activity {
	
	private Button login_index_bt;
	private TextView login_index_nogo_tv;
	private Button create_company_bt;
	private Button create_sign_bt;
	private Button create_leave_bt;
	private Button create_task_bt;
	
	private Button login_indexstart_bt;
	private ImageView exit_gocreatecompany_iv;
	private ImageView exit_gosign_iv;
	private ImageView exit_leave_iv;
	private ImageView exit_gocreatetask_iv;
	
	/**
	 * Created as the last step of initView; both touch overrides check it for null before use.
	 */
	private GestureDetector mGestureDetector;
	private ViewPager viewPager;
	/**
	 * Holds the same list object as views below, so adding pages to views in initData also changes
	 * what the adapter shows.
	 */
	private ViewPagerAdapter vpAdapter;
	private ArrayList<View> views;
	/**
	 * One inflated layout per guide page; the order they are added in initData fixes the page
	 * indices 0 to 5.
	 */
	private View view1,view2,view3,view4,view5,view6;
	//由启动方传入，并继续传给后续页面
	private boolean isHuanxinUser = false;
	
	//新功能入口
	private ImageView index_week_iv,index_sell_iv,index_flow_iv,index_vote_iv,index_event_iv,index_doc_iv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_guideview_main);
		// Defaults to false when the launching intent has no such extra; the value is forwarded
		// unchanged to later screens.
		isHuanxinUser = getIntent().getBooleanExtra("isHuanxinUser", false);
		// initView must come first: initData uses viewPager, views and vpAdapter, which are only
		// created there.
		initView();
		initData();
		//完成登陆操作
		Util.setAppAlreadyLogin(this);
	}
	
	/**
	 * Serves pages that are inflated once up front; paging only attaches and detaches these same
	 * view objects and never re-inflates them.
	 */
	public class ViewPagerAdapter extends PagerAdapter{

		private ArrayList<View> views;
		
		public ViewPagerAdapter(ArrayList<View> views){
			this.views = views;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages rather than throwing.
			if (views != null) {
				return views.size();
	        }
	        return 0;
		}
		
		/**
		 * Returns the page view itself as the item key, so isViewFromObject can match a page by
		 * identity alone.
		 */
		@Override
	    public Object instantiateItem(View view, int position) {
			
	        ((ViewPager) view).addView(views.get(position), 0);
	        return views.get(position);

	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }

		/**
		 * Only detaches the view from the pager; it stays in the list and is re-added by
		 * instantiateItem when the user pages back.
		 */
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(views.get(position));
		}
		
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

	}

	public class MyGesture extends GestureDetector.SimpleOnGestureListener {
		
		/**
		 * Always returns false, so a fling is never consumed and the pager's own swipe handling is
		 * unaffected.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if(e1==null||e2==null){
				return false;
			}
			int pageNum = 0;
			int count = 0;
			if (e1.getX() - e2.getX() > 0) {
				// 向左滑动
				pageNum = viewPager.getCurrentItem();
				count = vpAdapter.getCount();
			}
			return false;
		}
	}


	/*
	 * 初始化data
	 */
	private void initData() {
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener()); 
		// The adapter is attached while its list is still empty; the six pages are added below.
		viewPager.setAdapter(vpAdapter);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		views.add(view5);
		views.add(view6);
		// Needed because the list was filled after setAdapter; without it the pager would not
		// learn that there are now six pages.
		vpAdapter.notifyDataSetChanged();
	}

	
	//login_indexstart_bt
	private void startbutton(){
		Intent intent = new Intent();
		if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
			ContactPeople contactPeople = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			if(contactPeople.getValidationStatus()!=null && contactPeople.getValidationStatus().equals("2")){
				intent.setClass(this, MainActivity.class);
			}else{
				intent.setClass(this, FragmentChangeActivity.class);
			}
		}else{
			intent.setClass(this, LoginActivity.class);
		}
	    // Adds FLAG_ACTIVITY_NEW_TASK to the intent before it is started.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.putExtra("isHuanxinUser", isHuanxinUser);
		startActivity(intent);
		// Finishing means Back from the next screen does not return to the guide.
		NewLoginindexActivity.this.finish();
	}

	/*
	 * 初始化控件--includes init the buttons
	 */
	private void initView() {
		viewPager = (ViewPager)findViewById(R.id.viewpager);  
	    LayoutInflater mLi = LayoutInflater.from(this);  
	    view1 = mLi.inflate(R.layout.login_index, null);  
	    view2 = mLi.inflate(R.layout.login_index_company, null);
	    view3 = mLi.inflate(R.layout.login_index_sign, null);
	    view4 = mLi.inflate(R.layout.login_index_leave, null);
	    view5 = mLi.inflate(R.layout.login_index_task_new, null);
	    view6 = mLi.inflate(R.layout.index_end, null);
	    views = new ArrayList<View>();
		vpAdapter = new ViewPagerAdapter(views);
		
		login_index_bt = (Button)view1.findViewById(R.id.login_index_bt);
		login_index_nogo_tv = (TextView)view1.findViewById(R.id.login_index_nogo_tv);
		login_index_bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Page 1 is the company page (view2), so this button just advances the pager one
				// step from the intro.
				viewPager.setCurrentItem(1);
			}
		});
		// Skips the guide using the same routing as startbutton; the copies of this logic
		// elsewhere in the class must be kept in step when it changes.
		login_index_nogo_tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent();
				if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
					ContactPeople contactPeople = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					if(contactPeople.getValidationStatus()!=null && contactPeople.getValidationStatus().equals("2")){
						intent.setClass(NewLoginindexActivity.this, MainActivity.class);
					}else{
						intent.setClass(NewLoginindexActivity.this, FragmentChangeActivity.class);
					}
				}else{
					intent.setClass(NewLoginindexActivity.this, LoginActivity.class);
				}
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    intent.putExtra("isHuanxinUser", isHuanxinUser);
				startActivity(intent);
				NewLoginindexActivity.this.finish();
			}
		});
		
		// Several pages use the id exit_iv; searching inside each inflated page view makes each
		// lookup return that page's own icon.
		exit_gocreatecompany_iv = (ImageView)view2.findViewById(R.id.exit_iv);
		create_company_bt = (Button)view2.findViewById(R.id.create_company_bt);
		
		// Does nothing when no login user is cached. The guide is not finished, so returning from
		// the started screen lands back on this page.
		create_company_bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
					ContactPeople contactPeople = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					//获取当前用户区域信息,如果为空,则跳到新建公司页面
					if(TextUtils.isEmpty(contactPeople.getRegionId())){
						Intent intent = new Intent(NewLoginindexActivity.this, IndexCreateCompanyActivity.class);
						intent.putExtra("isHuanxinUser", isHuanxinUser);
						startActivity(intent);
					}else{
						Intent intent = new Intent(NewLoginindexActivity.this, IndexReceiveJoinActivity.class);
						intent.putExtra("isHuanxinUser", isHuanxinUser);
						startActivity(intent);
					}
				}
			}
		});
		exit_gocreatecompany_iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The confirm dialog guards against leaving the guide by accident: confirming runs
				// the shared routing and finishes, while cancel only dismisses and stays on the
				// current page.
				new AlertDialog.Builder(NewLoginindexActivity.this)
				.setTitle("提示")
				.setMessage("确定退出引导页面？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent intent = new Intent();
						if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
							ContactPeople contactPeople = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
							if(contactPeople.getValidationStatus()!=null && contactPeople.getValidationStatus().equals("2")){
								intent.setClass(NewLoginindexActivity.this, MainActivity.class);
							}else{
								intent.setClass(NewLoginindexActivity.this, FragmentChangeActivity.class);
							}
						}else{
							intent.setClass(NewLoginindexActivity.this, LoginActivity.class);
						}
					    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    intent.putExtra("isHuanxinUser", isHuanxinUser);
						startActivity(intent);
						NewLoginindexActivity.this.finish();
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
		});
		
		// Same exit-confirmation pattern as the company page, bound to the sign page's own icon.
		exit_gosign_iv = (ImageView)view3.findViewById(R.id.exit_iv);
		create_sign_bt = (Button)view3.findViewById(R.id.create_sign_bt);
		
		exit_gosign_iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				new AlertDialog.Builder(NewLoginindexActivity.this)
				.setTitle("提示")
				.setMessage("确定退出引导页面？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent intent = new Intent();
						if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
							ContactPeople contactPeople = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
							if(contactPeople.getValidationStatus()!=null && contactPeople.getValidationStatus().equals("2")){
								intent.setClass(NewLoginindexActivity.this, MainActivity.class);
							}else{
								intent.setClass(NewLoginindexActivity.this, FragmentChangeActivity.class);
							}
						}else{
							intent.setClass(NewLoginindexActivity.this, LoginActivity.class);
						}
					    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    intent.putExtra("isHuanxinUser", isHuanxinUser);
						startActivity(intent);
						NewLoginindexActivity.this.finish();
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
		});
		
		// Opens the sign screen with both the forwarded flag and isSetUp set to true, and keeps
		// the guide open.
		create_sign_bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(NewLoginindexActivity.this,SignmainActivity.class);
				intent.putExtra("isHuanxinUser", isHuanxinUser);
				intent.putExtra("isSetUp", true);
				startActivity(intent);
			}
		});
		
		// Leave page: exit icon and create button follow the same pattern as the sign page.
		exit_leave_iv = (ImageView)view4.findViewById(R.id.exit_iv);
		create_leave_bt = (Button)view4.findViewById(R.id.create_leave_bt);
		
		exit_leave_iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				new AlertDialog.Builder(NewLoginindexActivity.this)
				.setTitle("提示")
				.setMessage("确定退出引导页面？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent intent = new Intent();
						if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
							ContactPeople contactPeople = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
							if(contactPeople.getValidationStatus()!=null && contactPeople.getValidationStatus().equals("2")){
								intent.setClass(NewLoginindexActivity.this, MainActivity.class);
							}else{
								intent.setClass(NewLoginindexActivity.this, FragmentChangeActivity.class);
							}
						}else{
							intent.setClass(NewLoginindexActivity.this, LoginActivity.class);
						}
					    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    intent.putExtra("isHuanxinUser", isHuanxinUser);
						startActivity(intent);
						NewLoginindexActivity.this.finish();
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
		});
		
		create_leave_bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(NewLoginindexActivity.this,CreateLeavesActivity.class);
				intent.putExtra("isHuanxinUser", isHuanxinUser);
				intent.putExtra("isSetUp", true);
				startActivity(intent);
			}
		});
		
		// view5 carries six extra feature icons as well as its task button and exit icon; all six
		// launches below send only isSetUp and do not forward isHuanxinUser.
		index_week_iv = (ImageView)view5.findViewById(R.id.index_week_iv);
		index_sell_iv = (ImageView)view5.findViewById(R.id.index_sell_iv);
		index_flow_iv = (ImageView)view5.findViewById(R.id.index_flow_iv);
		index_vote_iv = (ImageView)view5.findViewById(R.id.index_vote_iv);
		index_event_iv = (ImageView)view5.findViewById(R.id.index_event_iv);
		index_doc_iv = (ImageView)view5.findViewById(R.id.index_doc_iv);
		
		index_week_iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(NewLoginindexActivity.this,WeekContentActivity.class);
				intent.putExtra("isSetUp", true);
				startActivity(intent);
			}
		});
		
		index_sell_iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(NewLoginindexActivity.this,AddConfigurationActivity.class);
				intent.putExtra("isSetUp", true);
				startActivity(intent);
			}
		});
		
		index_flow_iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(NewLoginindexActivity.this,ShenpiActivity.class);
				intent.putExtra("isSetUp", true);
				startActivity(intent);
			}
		});
		
		index_vote_iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(NewLoginindexActivity.this,VoteReleaseActivity.class);
				intent.putExtra("isSetUp", true);
				startActivity(intent);
			}
		});
		
		index_event_iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent event_intent = new Intent(NewLoginindexActivity.this,EventReleaseActivity.class);
				event_intent.putExtra("isSetUp", true);
				startActivity(event_intent);
			}
		});
		
		index_doc_iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intentdoc = new Intent(NewLoginindexActivity.this,DocumentActivity.class);
				intentdoc.putExtra("isSetUp", true);
				startActivity(intentdoc);
			}
		});
		
		// Unlike the create buttons on the sign and leave pages, this one forwards isHuanxinUser
		// but sends no isSetUp extra.
		create_task_bt = (Button)view5.findViewById(R.id.create_task_bt);
		exit_gocreatetask_iv = (ImageView)view5.findViewById(R.id.exit_iv);
		
		create_task_bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(NewLoginindexActivity.this,IndexTaskNewActivity.class);
				intent.putExtra("isHuanxinUser", isHuanxinUser);
				startActivity(intent);
			}
		});
		
		// Task page exit: same confirmation and routing as the other pages' exit icons.
		exit_gocreatetask_iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				new AlertDialog.Builder(NewLoginindexActivity.this)
				.setTitle("提示")
				.setMessage("确定退出引导页面？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent intent = new Intent();
						if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
							ContactPeople contactPeople = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
							if(contactPeople.getValidationStatus()!=null && contactPeople.getValidationStatus().equals("2")){
								intent.setClass(NewLoginindexActivity.this, MainActivity.class);
							}else{
								intent.setClass(NewLoginindexActivity.this, FragmentChangeActivity.class);
							}
						}else{
							intent.setClass(NewLoginindexActivity.this, LoginActivity.class);
						}
					    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    intent.putExtra("isHuanxinUser", isHuanxinUser);
						startActivity(intent);
						NewLoginindexActivity.this.finish();
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
		});
		
		// The last page (index 5) has no exit icon; its start button is the normal way out through
		// startbutton.
		login_indexstart_bt = (Button)view6.findViewById(R.id.login_indexstart_bt);
		login_indexstart_bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				startbutton();
			}
		});	
		// Built last in initView, after every page is wired.
		mGestureDetector = new GestureDetector(new MyGesture());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only for touches that no child view consumed; with no detector the event is
		// reported as unhandled.
		return mGestureDetector == null ? false : mGestureDetector
				.onTouchEvent(event);
	}
	
	/**
	 * Passes every touch to the gesture detector before normal dispatch, so it sees moves the
	 * pager would otherwise consume. If the detector is null, the event is not dispatched and
	 * false is returned.
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (mGestureDetector == null) {
           result = false;
        } else {
        	mGestureDetector.onTouchEvent(ev);
        	result = super.dispatchTouchEvent(ev);
        }
        return result;
    }
	/**
	 * Back steps to the previous page. Example: on page 3, current becomes 2 and the pager moves
	 * there; on page 0, current is -1 and the default Back handling runs instead.
	 */
	@Override
	public void onBackPressed() {
	    int current = viewPager.getCurrentItem()-1;
	    if (current >= 0) {
	        viewPager.setCurrentItem(current);
	    } else {
	        super.onBackPressed();
	    }
	}

	/**
	 * On page 0, a Back key-down leaves the guide through the shared routing and returns true,
	 * which consumes the key. On any other page the key goes to the default handling, which leaves
	 * page stepping to onBackPressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& viewPager.getCurrentItem() == 0) {
			Intent intent = new Intent();
			if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
				ContactPeople contactPeople = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
				if(contactPeople.getValidationStatus()!=null && contactPeople.getValidationStatus().equals("2")){
					intent.setClass(this, MainActivity.class);
				}else{
					intent.setClass(this, FragmentChangeActivity.class);
				}
			}else{
				intent.setClass(this, LoginActivity.class);
			}
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    intent.putExtra("isHuanxinUser", isHuanxinUser);
			startActivity(intent);
			NewLoginindexActivity.this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
