/*
 * Administration tab on bottom button 1, showing the applications with the listed ids in this grid
 * order.
 */
package com.synerex.mobile.ui.fragments;

import android.annotation.SuppressLint;

import com.synerex.mobile.slidermenu.lib.SlidingMenu;

/** 主页底部"行政云"页 */
@SuppressLint("ValidFragment")
public class PolicyFragment extends MainTabFragment {

	public PolicyFragment(SlidingMenu slidingMenu) {
		super(slidingMenu, "行政云", new int[] { 6, 5, 4, 15, 12, 7, 13, 14, 16 }, 1);
	}
}
