/*
 * Base class for the bottom tabs, each showing a titled grid of applications. A subclass supplies
 * the title, a list of application ids and its own tab index. onActivityCreated turns each id into
 * an icon and a name through ApplicationSource.matchAppData, fills the grid, and wires the four
 * bottom TabButtons. Tab switching goes through FragmentChangeActivity, whose fragment fields
 * serve as a shared cache, so each tab fragment is built once and then reused.
 */
package com.synerex.mobile.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.MainGridAdapter;
import com.synerex.mobile.constant.ApplicationSource;
import com.synerex.mobile.entity.ApplicationEntity;
import com.synerex.mobile.slidermenu.lib.SlidingMenu;
import com.synerex.mobile.view.TabButton;

/** A bottom tab of FragmentChangeActivity: a grid of the applications of one group (the groups of ApplicationClassifyActivity). */
@SuppressLint("ValidFragment")
abstract class MainTabFragment extends Fragment {

	/**
	 * Unread badge beside the bottom chat button. It is package-visible and is assigned just
	 * before the activity's updateUnreadLabel runs.
	 */
	TextView mainpage_down_chatselect_msg_iv;
	/**
	 * May be null; the header button then falls back to the activity's own sliding menu.
	 */
	private SlidingMenu sm;
	private final String name;
	/**
	 * Application ids in display order; grid position i maps back to apps[i] when an item is
	 * clicked.
	 */
	private final int[] apps;
	/**
	 * Index of this fragment's own bottom button: 0 chat, 1 policy, 2 work, 3 sale, in the same
	 * order as the tabs array below.
	 */
	private final int tab;

	MainTabFragment(SlidingMenu slidingMenu, String name, int[] apps, int tab) {
		// The arguments live in final fields rather than a Bundle, and the instance is retained
		// across configuration changes instead of being rebuilt.
		setRetainInstance(true);
		sm = slidingMenu;
		this.name = name;
		this.apps = apps;
		this.tab = tab;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_tab_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View v = getView();
		final FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
		((TextView) v.findViewById(R.id.title_maintitle)).setText(name);
		v.findViewById(R.id.baseleft_title).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				(sm != null ? sm : fca.getSlidingMenu()).showMenu();
			}
		});
		final Integer[] icons = new Integer[apps.length];
		String[] names = new String[apps.length];
		for (int i = 0; i < apps.length; i++) {
			ApplicationEntity app = ApplicationSource.matchAppData(apps[i]);
			icons[i] = app.getIcon();
			names[i] = app.getName();
		}
		MainGridAdapter adapter = new MainGridAdapter(getActivity(), icons, names);
		adapter.setOnItemclickedListener(new MainGridAdapter.OnItemClickedListener() {
			public void onclickGirdView(int position) {
				try {
					// The entity's activity name is relative to the com.synerex.mobile.ui package;
					// a name with no matching class starts nothing.
					startActivity(new Intent(getActivity(), Class.forName("com.synerex.mobile.ui." + ApplicationSource.matchAppData(apps[position]).getActivity())));
				} catch (ClassNotFoundException e) {
				}
			}
		});
		((GridView) v.findViewById(R.id.main_grid)).setAdapter(adapter);
		// tabs and icon are parallel arrays: button i gets icon[i] and is drawn selected only when
		// i equals tab.
		int[] tabs = { R.id.mainpage_down_chat_iv, R.id.mainpage_down_policy_iv, R.id.mainpage_down_work_iv, R.id.mainpage_down_selling_iv };
		int[] icon = { R.drawable.mainpage_down_dynamic_select, R.drawable.charge_gonggao, R.drawable.charge_task, R.drawable.charge_sale };
		for (int i = 0; i < tabs.length; i++) {
			final int t = i;
			TabButton b = (TabButton) v.findViewById(tabs[i]);
			b.setState(i == tab, icon[i]);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Clicking the current tab does nothing, so the shown fragment is never
					// replaced with itself.
					if (t == tab)
						return;
					Fragment f = t == 0 ? fca.chatHistoryFragment : t == 1 ? fca.policyFragment : t == 2 ? fca.workFragment : fca.saleFragment;
					// The first visit to a tab creates its fragment and stores it back on the
					// activity, so later switches reuse that same instance.
					if (f == null) {
						f = t == 0 ? (fca.chatHistoryFragment = new ChatAllHistoryFragment(fca.getSlidingMenu()))
								: t == 1 ? (fca.policyFragment = new PolicyFragment(fca.getSlidingMenu()))
								: t == 2 ? (fca.workFragment = new WorkFragment(fca.getSlidingMenu())) : (fca.saleFragment = new SaleFragment(fca.getSlidingMenu()));
					}
					// mContent is updated before switchContent, so the activity records which
					// fragment is showing.
					fca.mContent = f;
					fca.switchContent(f);
				}
			});
		}
		mainpage_down_chatselect_msg_iv = (TextView) v.findViewById(R.id.mainpage_down_chatselect_msg_iv);
		fca.updateUnreadLabel();
	}
}
