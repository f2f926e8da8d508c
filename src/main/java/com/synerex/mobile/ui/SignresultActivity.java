/*
 * A screen for choosing which contacts may see a result: the attendance result when the "from"
 * extra is "Sign", otherwise the field record. The starting list comes from the
 * "taskPartStaffList" extra. New members come back from NewSelectContactActivity and are merged
 * without duplicate user ids. Members are removed by switching the adapter into delete mode. The
 * adapter's list is the single shared state; it is handed back as "listContacts" with RESULT_OK on
 * both the back key and the back button. Whether the list, the "add people" placeholder or the
 * right menu button is shown always follows whether that list is empty.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.TitlePopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignresultActivity extends WrapActivity{
	// 参与人
	private static final int SELECT_TASK_TAKEPART = 2;
   private View activityView;
   
   private TextView title;
   private TextView rightBtn;
   
   private ListView sign_result_listview;
   private LinearLayout sign_result_add_people_ll;
   
   /**
    * When non-empty, this same list object becomes the adapter's list, so additions and removals
    * change it in place.
    */
   private List<ContactPeople> taskPartStaffList; // 参与人
   
   /**
    * Only the exact value "Sign" gives the attendance-result title; null, empty or any other value
    * gives the field-record title.
    */
   private String from;
   
   private SignresultAdapter adapter;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent!=null){
			// An absent extra leaves this null, and the adapter then keeps its own empty list.
			taskPartStaffList = (List<ContactPeople>) getIntent().getSerializableExtra("taskPartStaffList");
			from = intent.getExtras().getString("from");
		}
		this.activityView = getLayoutInflater().inflate(R.layout.sign_result_permission, null);
		setContentView(activityView);
		userLogDao = cta.getUserLogDao(this);
		
		findView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_OK with the adapter's current list instead of cancelling, so
		// additions and removals made here reach the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = getIntent();
			if(adapter != null){
				intent.putExtra("listContacts", (Serializable) adapter.list);
			}
			setResult(RESULT_OK, intent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
   
   /**
    * The click listener set in initTopMenu is attached to the returned rightTitle container, so
    * the whole right area reacts, not only the image.
    */
   private LinearLayout addRightUpdateButton() {
		rightBtn = new TextView(this);
		setImageByOriginalSize(rightBtn,R.drawable.btn_create, rightTitle);
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}
   
   /**
    * 点击右上角按钮时旋转动画
    */
   private void addClickAni(){
		// Turns the button 45 degrees counter-clockwise about its centre over 500 ms, and
		// fillAfter keeps it turned. Tag 1 marks the menu as open for the click handler in
		// initTopMenu.
		RotateAnimation rotateAnimation = new RotateAnimation(0, -45,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);
		rightBtn.clearAnimation();
		rightBtn.startAnimation(rotateAnimation);
		rightBtn.setTag(1);
	}
   
   /**
    * 关闭菜单时旋转动画
    */
   private void addCancleAni(){
		// The reverse of addClickAni. Tag 0 lets the next click open the menu again.
		RotateAnimation rotateAnimation = new RotateAnimation(-45, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);
		rightBtn.clearAnimation();
		rightBtn.startAnimation(rotateAnimation);
		rightBtn.setTag(0);
	}
   
   private void findView() {
	   
	   if(!TextUtils.isEmpty(from) && from.equals("Sign")){
		title.setText("允许谁看考勤结果");
	   }else{
		   title.setText("允许谁看外勤记录");
	   }
	   
	   sign_result_listview = (ListView) findViewById(R.id.sign_result_listview);
	   sign_result_add_people_ll = (LinearLayout) findViewById(R.id.sign_result_add_people_ll);
	   // The adapter is always created, but it only receives the incoming list when that list is
	   // non-empty; for a null list no visibility is set here, and getCount sets it once the list
	   // view asks for the count.
	   adapter = new SignresultAdapter(this);
	   
	   if(taskPartStaffList != null){
		   if(taskPartStaffList.isEmpty()){
			   sign_result_add_people_ll.setVisibility(View.VISIBLE);
			   sign_result_listview.setVisibility(View.GONE);
			   rightTitle.setVisibility(View.INVISIBLE);
		   }else{
			   sign_result_add_people_ll.setVisibility(View.GONE);
			   rightTitle.setVisibility(View.VISIBLE);
			   sign_result_listview.setVisibility(View.VISIBLE);
			   adapter.list = taskPartStaffList;
		   }
	   }
	   sign_result_listview.setAdapter(adapter);
	   adapter.notifyDataSetChanged();
	   
	   //添加成员
		sign_result_add_people_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving delete mode before picking means the rows shown after the merge are not
				// removable by a tap.
				adapter.setIsdelete(false);
			   Intent intent_takepart = new Intent(SignresultActivity.this,NewSelectContactActivity.class);
				Bundle bundle_takepart = new Bundle();
				bundle_takepart.putString("whichSelect","takepart");
				intent_takepart.putExtras(bundle_takepart);
				startActivityForResult(intent_takepart,SELECT_TASK_TAKEPART);
			}
			
		});
   }
   
   @Override
   protected void initTopMenu() {
   	super.initTopMenu();
	   // Both title containers are emptied first, so only this screen's back and menu buttons are
	   // shown.
	   leftTitle.removeAllViews();
	   rightTitle.removeAllViews();
   	Button addLeftButton = addLeftButton();
   	title = (TextView) findViewById(R.id.title_maintitle);
   	   addLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same result as the back key: the current list with RESULT_OK.
				Intent intent = getIntent();
				if(adapter != null){
					intent.putExtra("listContacts", (Serializable) adapter.list);
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	   LinearLayout rightbtn = addRightUpdateButton();
	   rightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null tag (never clicked) or 0 opens the popup with the opening animation; tag
				// 1 only plays the closing animation. Dismissing the popup also resets the tag to
				// 0.
				if(rightBtn.getTag()!=null &&((Integer)rightBtn.getTag()).intValue() == 1){
					addCancleAni();
				}else{
					addClickAni();
					openTitlePop(v);
				}
			}
		});
   }
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       if (resultCode == RESULT_OK) {
       switch (requestCode) {
	       case SELECT_TASK_TAKEPART:
	    	   // Results other than RESULT_OK, or ones without "listContacts", leave the list
	    	   // untouched.
	    	   if(data.getSerializableExtra("listContacts")!=null){
	    		   List<ContactPeople> newtakepartlist = (ArrayList)data.getSerializableExtra("listContacts");
	    		   
	    		   //将重复的剔除
					if(adapter!=null){
						boolean isChongfuAdd = false;//判断是否已经存在这个成员
						// Each picked contact is compared by user id against the list as it grows,
						// so duplicates inside the returned list are caught too. Example: the list
						// holds A and B, the picker returns B, C, C; B and the second C each show
						// the toast, and the list becomes A, B, C.
						for(ContactPeople cp : newtakepartlist){
							isChongfuAdd = false;
							for(ContactPeople cplocal : adapter.list){
								if(cplocal.getUserId().equals(cp.getUserId())){
									isChongfuAdd = true;
									Toast.makeText(this, "该参与人已经添加，请重新选择！", Toast.LENGTH_SHORT).show();
									break;
								}
							}
							if(!isChongfuAdd){
								adapter.list.add(cp);
							}
						}
						adapter.notifyDataSetChanged();
					}else{
						adapter.list.addAll(newtakepartlist);
						adapter.notifyDataSetChanged();
					}
					// The visibility follows the merged list; the
					// notifyDataSetChanged before it has already set it from the full list through
					// getCount.
					if(adapter.list.isEmpty()){
						sign_result_add_people_ll.setVisibility(View.VISIBLE);
						sign_result_listview.setVisibility(View.GONE);
						rightTitle.setVisibility(View.INVISIBLE);
					}else{
						sign_result_add_people_ll.setVisibility(View.GONE);
						sign_result_listview.setVisibility(View.VISIBLE);
						rightTitle.setVisibility(View.VISIBLE);
					}
	    	   }
	    	   break;
	    	   
	       default:
	    	   break;
       }
       }
   }
   
   private void openTitlePop(View view){
	   // Index 0 opens the member picker as the placeholder row does; index 1 switches the adapter
	   // into delete mode.
	   TitlePopup titlepop = new TitlePopup(this);
	   titlepop.addAction("添加成员");
	   titlepop.addAction("移出成员");

	   titlepop.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
		
		@Override
		public void onItemClick(String title, int index) {
			switch (index) {
			case 0:
				// 点击添加成员
				adapter.setIsdelete(false);
			   Intent intent_takepart = new Intent(SignresultActivity.this,NewSelectContactActivity.class);
				Bundle bundle_takepart = new Bundle();
				bundle_takepart.putString("whichSelect","takepart");
				intent_takepart.putExtras(bundle_takepart);
				startActivityForResult(intent_takepart,SELECT_TASK_TAKEPART);
				break;
			case 1:
				// 点击移出成员
				adapter.setIsdelete(true);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	});
	   // However the popup closes, the button turns back and its tag returns to 0.
	   titlepop.setOnDismissListener(new PopupWindow.OnDismissListener() {
		
		@Override
		public void onDismiss() {
			addCancleAni();
		}
	});
	   titlepop.showRight(view);
   }
   
   @Override
   public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn,R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
   
   
   @SuppressLint("ResourceAsColor")
	class SignresultAdapter extends BaseAdapter {

	   	private Context context = null;
	   	
	   	private boolean isDelete = false;
	   	
		/**
		 * Starts empty and is replaced by the incoming list in findView when that list is
		 * non-empty; this is the list returned to the caller.
		 */
		private List<ContactPeople> list = new ArrayList<ContactPeople>();

		public SignresultAdapter(Context context) {
			this.context = context;
		}
		
		public void setIsdelete(boolean isdelete){
			isDelete = isdelete;
		}
		
		public void clearData(){
			list.clear();
		}
		
		public void deleteVisualPeople(ContactPeople photo) {
			list.remove(photo);
		}

		public void addVisualPeople(ContactPeople photo) {
			list.add(photo);
		}
		

		@Override
		public int getCount() {
			// Because the view switching happens here, removing the last row in delete mode brings
			// the placeholder back on the next refresh without any other code.
			if(list.isEmpty()){
				sign_result_add_people_ll.setVisibility(View.VISIBLE);
				sign_result_listview.setVisibility(View.GONE);
				rightTitle.setVisibility(View.INVISIBLE);
			}else{
				sign_result_add_people_ll.setVisibility(View.GONE);
				sign_result_listview.setVisibility(View.VISIBLE);
				rightTitle.setVisibility(View.VISIBLE);
			}
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;

			// Rows are inflated once and then reused through the ViewHolder kept in the view's
			// tag.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.sign_result_item,null);
				mHolder.contactitem_nick = ((TextView) convertView.findViewById(R.id.contactitem_nick));
				mHolder.contactitem_depar = ((TextView) convertView.findViewById(R.id.contactitem_depar));
				mHolder.contactitem_avatar_iv = ((RoundImage) convertView.findViewById(R.id.contactitem_avatar_iv));
				mHolder.badge_delete = ((ImageView) convertView.findViewById(R.id.badge_delete));
				mHolder.sign_result_ll = ((LinearLayout)convertView.findViewById(R.id.sign_result_ll));
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			final ContactPeople contact = (ContactPeople) getItem(position);
			// The listener is set or cleared on each bind, so a reused row never keeps a removal
			// listener from a different mode.
			if(isDelete){
				mHolder.badge_delete.setVisibility(View.VISIBLE);
				mHolder.sign_result_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the row's contact by object; the refresh then runs getCount,
						// which shows the placeholder when the list becomes empty.
						list.remove(contact);
						notifyDataSetChanged();
					}
				});
			}else{
				mHolder.badge_delete.setVisibility(View.INVISIBLE);
				mHolder.sign_result_ll.setOnClickListener(null);
			}
			mHolder.contactitem_nick.setText(contact.getUserName());
			mHolder.contactitem_depar.setText(contact.getDepartmentName());
			
			// The avatar is only requested when the contact has a head id; the download path is
			// built by appending that id.
			if(!TextUtils.isEmpty(contact.getHeadId())){
				ImageLoader.getInstance().displayImage("http://files.example/rest/download/"+contact.getHeadId(),
						mHolder.contactitem_avatar_iv, Util.getContactsViewPagerOption());
			}
			return convertView;
		}
	}
   
   /**
    * Caches the row's child views so getView skips findViewById when a row is reused.
    */
   public static class ViewHolder {

		public RoundImage contactitem_avatar_iv = null;
		
		public TextView contactitem_nick = null,contactitem_depar = null ;
		
		LinearLayout sign_result_ll ;
		
		private ImageView badge_delete;
	}
   
UserLogDao userLogDao;
	
	UserLog userLog = null;
}
