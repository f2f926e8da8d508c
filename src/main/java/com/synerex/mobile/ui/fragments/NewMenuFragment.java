/*
 * Side menu fragment that shows the logged-in user's header (avatar, name, department) and links
 * menu entries to the settings, invite and contact detail screens, plus a back control.
 * onActivityCreated finds views through the host activity, sizes the header to two sevenths of the
 * screen height, fills the department from the cached login contact and registers the click
 * listeners. onResume then repaints avatar and name from the same cache on every return to the
 * fragment. The settings, invite and avatar clicks each save a UserLog through the DAO that the
 * application context supplies.
 */
package com.synerex.mobile.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.ui.ContactDetailActivity;
import com.synerex.mobile.ui.ReceiveJoinActivity;
import com.synerex.mobile.ui.SettingActivity;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewMenuFragment extends Fragment {

	private ImageView menu_user_head;
	private TextView menu_user_name;
	private TextView menu_user_position_tv;
	private AppContext cta;
	
	UserLogDao userLogDao;
	/**
	 * Holds the last log entry built by a click handler; each click overwrites it just before
	 * saving it.
	 */
	UserLog userLog = null;
	
	public NewMenuFragment() {
		// A retained instance survives activity recreation, but its view references are looked up
		// again in onActivityCreated.
		setRetainInstance(true);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout is not attached to the container here, so the FragmentManager can add it; the
		// views are fetched later through getActivity().findViewById, which finds them only once
		// this layout is in the activity's hierarchy.
		return inflater.inflate(R.layout.frame_menu, container, false);
	}
	
	/**
	 * Chooses the avatar in priority order. Head id "1" or "18" selects the bundled male or female
	 * drawable. Any other id loads the image from the server download path plus the head id, with
	 * display options chosen by gender "0", gender "1", or neither. The user name is then replaced
	 * with the contact's name. If no cache exists or it reads as null, the views keep whatever
	 * they showed before.
	 */
	private void updateUserHead() {
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {

			ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			if (contact != null) {
				if (contact.getHeadId().equals("1")) {
					menu_user_head.setImageResource(R.drawable.male_icon);
				} else if (contact.getHeadId().equals("18")) {
					menu_user_head.setImageResource(R.drawable.female_icon);
				} else if(contact.getGender() != null && contact.getGender().equals("0")){
					ImageLoader.getInstance().displayImage("http://www.server.example/rest/download/" + contact.getHeadId(), menu_user_head,
							Util.getMaleContactsViewPagerOption());
				} else if(contact.getGender() != null && contact.getGender().equals("1")){
					ImageLoader.getInstance().displayImage("http://www.server.example/rest/download/" + contact.getHeadId(), menu_user_head,
							Util.getFemaleContactsViewPagerOption());
				}else {
					ImageLoader.getInstance().displayImage("http://www.server.example/rest/download/" + contact.getHeadId(), menu_user_head,
							Util.getContactsViewPagerOption());
				}
				menu_user_name.setText(contact.getUserName());
			}
		}
	}
	
	/**
	 * 获取屏幕高度
	 */

	public int getScreenHeight() {
		WindowManager windowManager = getActivity().getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		
		// Runs on every resume, so changes to the cached contact made in another screen appear on
		// return; the views it uses are bound in onActivityCreated, which runs before the first
		// onResume.
		updateUserHead();
	}
	 
	
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		cta = (AppContext) getActivity().getApplicationContext();
		userLogDao = cta.getUserLogDao(getActivity());
		
		RelativeLayout userInfo_rl = (RelativeLayout) getActivity().findViewById(R.id.userInfo_rl);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) userInfo_rl.getLayoutParams();
		// Integer arithmetic, for example a 1920 px screen gives 1920 * 2 / 7 = 548 px; the cast
		// requires the header's parent to be a LinearLayout.
		lp.height = getScreenHeight() * 2 / 7;
		userInfo_rl.setLayoutParams(lp);

		menu_user_head = (ImageView) getActivity().findViewById(R.id.menu_user_head);
		
		menu_user_name = (TextView) getActivity().findViewById(R.id.menu_user_name);
		// The preference name, or an empty string, is shown until updateUserHead swaps in the
		// cached contact's name.
		menu_user_name.setText(cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""));
		menu_user_position_tv = (TextView) getActivity().findViewById(R.id.menu_user_position_tv);
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {

			ContactPeople cp = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			// A null or empty department leaves the layout's own text in place.
			if (cp != null && cp.getDepartmentName() != null && !TextUtils.isEmpty(cp.getDepartmentName())) {
				menu_user_position_tv.setText(cp.getDepartmentName());
			}
		}
		
		getActivity().findViewById(R.id.menu_set_ll).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The entry carries a code, a label, the user id and name from preferences, and
				// the current time as both timestamps; it is saved before the settings screen
				// opens.
				userLog = new UserLog("100015", "设置", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
			}
		});
		
		getActivity().findViewById(R.id.menu_yaoqing_ll).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userLog = new UserLog("100016", "邀请", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				
				Intent intent = new Intent(getActivity(), ReceiveJoinActivity.class);
				startActivity(intent);
			}
		});
		
		getActivity().findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Assumes the host is a FragmentChangeActivity; showContent slides the menu away
				// to reveal the main content.
				FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
				fca.getSlidingMenu().showContent();
			}
		});

		menu_user_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The cache is read again at click time, so the detail screen receives the current
				// contact, serialized under the key "contact".
				if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {

					ContactPeople cp = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					if (cp != null) {
						Intent intent = new Intent();
						Bundle bundleContact = new Bundle();
						bundleContact.putSerializable("contact", cp);
						intent.putExtras(bundleContact);
						intent.setClass(cta, ContactDetailActivity.class);
						startActivity(intent);
						
						// Unlike the settings and invite entries, this click is logged after the
						// activity starts and only when a cached contact exists.
						userLog = new UserLog("100014", "点击头像", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
						userLogDao.saveUserLog(userLog);
					}
				}
			}
		});
		
	}
	
}
