/*
 * Contacts page of the sliding-menu home screen. It inflates its own layout and wires the title
 * and the bottom bar so that each entry swaps the host activity's content to the matching page.
 * The host must be FragmentChangeActivity, whose fragment fields work as a cache: each page is
 * created on its first tap and reused afterwards.
 */
package com.synerex.mobile.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.slidermenu.lib.SlidingMenu;

/**
 * 侧滑菜单主页中的通讯录页, 带标题(消息/通讯录)和底部栏, 底部显示未读消息数
 */
public class HomeContactFragment extends NewHomeContactFragment {
	/**
	 * Text view for the unread-count badge in the bottom bar; this class only looks it up.
	 */
	TextView mainpage_down_chatselect_msg_iv;
	private SlidingMenu sm;

	public HomeContactFragment(SlidingMenu slidingMenu) {
		sm = slidingMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home_contact, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainpage_down_chatselect_msg_iv = (TextView) getView().findViewById(R.id.mainpage_down_chatselect_msg_iv);
		// The cast fails if this fragment is attached to any other activity.
		final FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
		// 点击"消息"或底部栏切回对应页面
		int[] ids = { R.id.title_maintitle, R.id.mainpage_down_chat_rl, R.id.mainpage_down_policy_rl, R.id.mainpage_down_work_rl, R.id.mainpage_down_selling_ll };
		for (final int id : ids)
			getView().findViewById(id).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The sliding menu is read at click time and passed to any page created here.
					SlidingMenu m = fca.getSlidingMenu();
					Fragment f;
					// Any id not matched below, that is the title and the chat entry, leads to the
					// chat history page.
					if (id == R.id.mainpage_down_policy_rl)
						f = fca.policyFragment != null ? fca.policyFragment : (fca.policyFragment = new PolicyFragment(m));
					else if (id == R.id.mainpage_down_work_rl)
						f = fca.workFragment != null ? fca.workFragment : (fca.workFragment = new WorkFragment(m));
					else if (id == R.id.mainpage_down_selling_ll)
						f = fca.saleFragment != null ? fca.saleFragment : (fca.saleFragment = new SaleFragment(m));
					else
						f = fca.chatHistoryFragment != null ? fca.chatHistoryFragment : (fca.chatHistoryFragment = new ChatAllHistoryFragment(m));
					// Records the page as the current content, then switches to it.
					fca.switchContent(fca.mContent = f);
				}
			});
	}
}
