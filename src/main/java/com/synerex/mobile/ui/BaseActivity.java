/*
 * Places a sliding menu behind the activity's content. A subclass passes a title resource to the
 * constructor, onCreate builds and attaches the menu, and the show, toggle and menu-content calls
 * are forwarded to it. setBehindContentView and the forwarding methods need mSlidingMenu, which
 * exists only after this class's onCreate has run.
 */
package com.synerex.mobile.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.synerex.mobile.R;
import com.synerex.mobile.slidermenu.lib.SlidingMenu;

/** Activity with a sliding menu behind its content (the main shell's base). */
public class BaseActivity extends FragmentActivity implements SlidingActivityBase {

	private int mTitleRes;
	private SlidingMenu mSlidingMenu;

	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		// When the menu is open, one fifth of the screen width stays uncovered. On a
		// 1080-pixel-wide screen the offset is 216 pixels.
		mSlidingMenu.setBehindOffset(getResources().getDisplayMetrics().widthPixels / 5);
		mSlidingMenu.attachToActivity(this, 0);
	}

	/**
	 * Inflated without a parent; the next overload then gives the view match-parent layout
	 * parameters before it becomes the menu.
	 */
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	public void setBehindContentView(View v) {
		setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		v.setLayoutParams(params);
		mSlidingMenu.setMenu(v);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	public void showSecondaryMenu() {
		mSlidingMenu.showSecondaryMenu();
	}

	public void setSlidingActionBarEnabled(boolean b) {
	}
}
