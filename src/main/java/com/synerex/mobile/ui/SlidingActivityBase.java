/*
 * Declares what a sliding-menu activity offers: setting the view behind the content from a layout
 * id or a view, getting its SlidingMenu, and toggling or showing the content, the menu or the
 * secondary menu.
 */
package com.synerex.mobile.ui;

import android.view.View;
import android.view.ViewGroup;

import com.synerex.mobile.slidermenu.lib.SlidingMenu;

public interface SlidingActivityBase {

	public void setBehindContentView(int id);

	public void setBehindContentView(View v);

	public void setBehindContentView(View v, ViewGroup.LayoutParams params);

	public SlidingMenu getSlidingMenu();

	public void toggle();

	public void showContent();

	public void showMenu();

	public void showSecondaryMenu();

	public void setSlidingActionBarEnabled(boolean b);

}
