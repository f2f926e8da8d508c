package com.synerex.mobile.ui.fragments;

import android.os.Bundle;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.slidermenu.lib.SlidingMenu;

/**
 * 侧滑菜单主页中的通讯录页, 底部显示未读消息数
 */
public class HomeContactFragment extends NewHomeContactFragment {
	TextView mainpage_down_chatselect_msg_iv;
	private SlidingMenu sm;

	public HomeContactFragment(SlidingMenu slidingMenu) {
		sm = slidingMenu;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainpage_down_chatselect_msg_iv = (TextView) getView().findViewById(R.id.mainpage_down_chatselect_msg_iv);
	}
}
