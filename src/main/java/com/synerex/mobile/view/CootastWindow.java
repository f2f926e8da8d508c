/*
 * Wraps a PopupWindow with constructors for common setups and show helpers that compute screen
 * positions. The two-argument constructor fills the parent with a translucent dark backdrop and
 * allows outside touches. The four-argument one does the same but with an explicit size. The other
 * two use wrap-content or a given size and set no parent view. SetClickingView only attaches its
 * dismiss-on-outside-touch handler when the two- or four-argument constructor stored the content
 * view as parent.
 */
package com.synerex.mobile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class CootastWindow {

	private View parent = null;
	private PopupWindow mPWindow = null;

	public CootastWindow(Context context, View pView) {
		parent = pView;
		mPWindow = new PopupWindow(context);
		mPWindow.setContentView(pView);
		mPWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		mPWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		mPWindow.setFocusable(true);
		// An alpha of 0xb0 (176 of 255) makes the black backdrop about 69% opaque.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		mPWindow.setBackgroundDrawable(dw);
		mPWindow.setOutsideTouchable(true);
	}

	/**
	 * parent is not set here, so SetClickingView returns without attaching anything for popups
	 * built this way.
	 */
	public CootastWindow(Context context, View pView, int anim) {
		mPWindow = new PopupWindow(context);
		mPWindow.setContentView(pView);
		mPWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		mPWindow.setBackgroundDrawable(dw);
	}

	public CootastWindow(View pView, int width, int height) {
		mPWindow = new PopupWindow(pView, width, height);
		mPWindow.setFocusable(true);
	}

	public CootastWindow(Context context, View pView, int width, int height) {
		// This delegates to the full-screen setup and then overrides only the size, keeping the
		// dark backdrop and outside-touch setting.
		this(context, pView);
		mPWindow.setHeight(height);
		mPWindow.setWidth(width);
	}

	public void setInputMethodMode(int modeNeedsInput) {
		mPWindow.setInputMethodMode(modeNeedsInput);
		// Resize soft-input adjustment is applied whatever mode is passed.
		mPWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public void setBackgroundDrawable(int color) {
		ColorDrawable dw = new ColorDrawable(color);
		mPWindow.setBackgroundDrawable(dw);
	}

	public void setAnimationStyle(int style) {
		mPWindow.setAnimationStyle(style);
	}

	public void setOnCloseListner(PopupWindow.OnDismissListener listen) {
		mPWindow.setOnDismissListener(listen);
	}

	public boolean isShowing() {
		return mPWindow.isShowing();
	}

	public void close() {
		mPWindow.dismiss();
	}

	public void SetClickingView(final View view) {
		if (parent == null || view == null) {
			return;
		}
		parent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int x = (int) event.getX();
				int y = (int) event.getY();
				int view_t = view.getTop();
				int view_l = view.getLeft();
				int view_width = view.getWidth();
				int view_height = view.getHeight();
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP) {
					// A release outside the given view's bounds, measured in the content view's
					// coordinates, closes the popup. The root consumes every touch.
					if (x < view_l || x > view_width + view_l) {
						CootastWindow.this.close();
					}
					if (y < view_t || y > view_height + view_t) {
						CootastWindow.this.close();
					}
				}
				return true;
			}
		});
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mPWindow.showAtLocation(parent, gravity, x, y);
	}

	public void showAtLocation(View parent) {
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		// Puts the popup's right edge at the parent's left edge and centers it vertically on the
		// parent. For a parent at (300, 500) with height 40 and a 200 by 100 popup, x is 100 and y
		// is 500 - (100 - 40) / 2 = 470. With FILL_PARENT or WRAP_CONTENT, getWidth and getHeight
		// return those constants (-1 or -2) rather than pixel sizes.
		mPWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0]
				- mPWindow.getWidth(), location[1]
				- (mPWindow.getHeight() - parent.getHeight()) / 2);
	}

	public void showAsDropDown(View anchor) {
		mPWindow.showAsDropDown(anchor);
	}

	public void showPopUp(View anchor, int height) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// The popup's top-left corner is placed height pixels above the anchor's top-left on
		// screen.
		mPWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0],
				location[1] - height);
	}

	public void showAsDropDown(View anchor, int xoff, int yoff) {
		mPWindow.showAsDropDown(anchor, xoff, yoff);
	}

	public void setWidth(int width) {
		// Negative values are ignored, so the FILL_PARENT and WRAP_CONTENT constants cannot be
		// applied through this method.
		if (width >= 0)
			mPWindow.setWidth(width);
	}

	public void setHeight(int height) {
		if (height >= 0)
			mPWindow.setHeight(height);
	}

	public void setFocusable(boolean isFocused) {
		mPWindow.setFocusable(isFocused);
	}

	public void setOutsideTouchable(boolean value) {
		mPWindow.setOutsideTouchable(value);
	}

}
