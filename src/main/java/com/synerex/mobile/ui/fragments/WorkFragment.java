/*
 * Work tab on bottom button 2, showing the listed application ids in grid order.
 */
package com.synerex.mobile.ui.fragments;

import android.annotation.SuppressLint;

import com.synerex.mobile.slidermenu.lib.SlidingMenu;

/** 主页底部"工作云"页 */
@SuppressLint("ValidFragment")
public class WorkFragment extends MainTabFragment {

	public WorkFragment(SlidingMenu slidingMenu) {
		super(slidingMenu, "工作云", new int[] { 1, 2, 8, 3, 26, 25, 24 }, 2);
	}
}
