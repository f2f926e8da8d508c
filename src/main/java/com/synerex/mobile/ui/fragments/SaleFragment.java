/*
 * Sales tab on bottom button 3, showing the applications with the listed ids in this grid order.
 */
package com.synerex.mobile.ui.fragments;

import android.annotation.SuppressLint;

import com.synerex.mobile.slidermenu.lib.SlidingMenu;

/** 主页底部"销售云"页 */
@SuppressLint("ValidFragment")
public class SaleFragment extends MainTabFragment {

	public SaleFragment(SlidingMenu slidingMenu) {
		super(slidingMenu, "销售云", new int[] { 9, 17, 18, 19, 20, 21, 22, 11, 10, 23 }, 3);
	}
}
