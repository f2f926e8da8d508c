/*
 * Wraps an activity's views in two stacked layers: mBehind holds the menu and mAbove the moved
 * content. showMenu shifts mAbove sideways by the width minus behindOffset and reveals mBehind,
 * and showContent undoes both. dispatchTouchEvent opens the menu on a horizontal swipe longer than
 * a quarter of the width, a touch-up over the shifted content closes it, and dispatchDraw paints
 * an optional shadow at the content's edge.
 */
package com.synerex.mobile.slidermenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu behind an activity's content: showing it slides the content aside (mode 0: menu on the left, 1: on the
 * right) leaving behindOffset pixels of it in view; a touch on that part closes it.
 */
public class SlidingMenu extends FrameLayout {
	private final FrameLayout mBehind, mAbove;
	private int mMode, mTouchModeAbove, mBehindOffset, mShadowWidth;
	private Drawable mShadow;
	private boolean mMenuShowing;
	private float mDownX;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		// mBehind is added first so it draws under mAbove, and it stays invisible until showMenu.
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(View.INVISIBLE);
	}

	/**
	 * Call this before setBehindOffset, which reads the mode to pick the margin side; mode 1 puts
	 * the menu on the right and any other value puts it on the left.
	 */
	public void setMode(int mode) {
		mMode = mode;
	}

	/** 0: a swipe from the content's edge opens the menu, 1: a swipe anywhere on it. */
	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setMenu(int res) {
		setMenu(LayoutInflater.from(getContext()).inflate(res, mBehind, false));
	}

	public void setMenu(View v) {
		mBehind.removeAllViews();
		mBehind.addView(v);
	}

	public void setShadowWidthRes(int res) {
		mShadowWidth = getResources().getDimensionPixelSize(res);
	}

	public void setShadowDrawable(int res) {
		mShadow = getResources().getDrawable(res);
	}

	/**
	 * The margin goes on the side the content slides toward, so the menu's width is the view width
	 * minus the offset. For a 1080-pixel view and an offset of 200, the menu is 880 pixels wide
	 * and showMenu shifts the content by 880, leaving 200 pixels of it visible.
	 */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBehind.getLayoutParams();
		lp.leftMargin = mMode == 1 ? offset : 0;
		lp.rightMargin = mMode == 1 ? 0 : offset;
		mBehind.setLayoutParams(lp);
	}

	/** Moves the activity's content (slideStyle 1) or its whole window (0) above the menu. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle 1 takes android.R.id.content, and any other value takes the decor view, so
		// everything inside the window moves with the content.
		ViewGroup host = slideStyle == 1 ? (ViewGroup) activity.findViewById(android.R.id.content)
				: (ViewGroup) activity.getWindow().getDecorView();
		// Index 0 is removed each time because removal shifts the rest down; each child must be
		// detached first because addView rejects a view that already has a parent.
		while (host.getChildCount() > 0) {
			View child = host.getChildAt(0);
			host.removeViewAt(0);
			mAbove.addView(child);
		}
		host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		mMenuShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		// Clamped at zero so an offset larger than the width, or a width of 0 before layout, never
		// slides the content the wrong way; mode 1 shifts it left.
		float shift = Math.max(0, getWidth() - mBehindOffset);
		mAbove.setTranslationX(mMode == 1 ? -shift : shift);
		invalidate();
	}

	public void showSecondaryMenu() {
		showMenu();
	}

	public void showContent() {
		mMenuShowing = false;
		mAbove.setTranslationX(0);
		mBehind.setVisibility(View.INVISIBLE);
		invalidate();
	}

	public void toggle() {
		if (mMenuShowing)
			showContent();
		else
			showMenu();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Subtracting the translation maps the touch back into the content's layout bounds; while
		// the menu shows, touches on the visible content strip are taken from the children.
		float x = ev.getX() - mAbove.getTranslationX();
		return mMenuShowing && x >= mAbove.getLeft() && x <= mAbove.getRight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMenuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP)
			showContent();
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!mMenuShowing && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Measures the distance from the edge the menu comes from; in touch mode 0 only a down
			// in the outer tenth arms the swipe, for example x below 108 on a 1080-pixel view, and
			// NaN marks a gesture that is not armed.
			float edge = mMode == 1 ? getWidth() - ev.getX() : ev.getX();
			if (mTouchModeAbove == 1 || edge < getWidth() / 10)
				mDownX = ev.getX();
			else
				mDownX = Float.NaN;
		}
		// Only the down and up positions are compared; moving more than a quarter of the width in
		// the direction the content slides opens the menu and consumes the up.
		if (!mMenuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP && !Float.isNaN(mDownX)) {
			float dx = ev.getX() - mDownX;
			if ((mMode == 1 ? -dx : dx) > getWidth() / 4) {
				showMenu();
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMenuShowing && mShadow != null) {
			int x = (int) (mMode == 1 ? mAbove.getRight() + mAbove.getTranslationX() : mAbove.getLeft() + mAbove.getTranslationX() - mShadowWidth);
			mShadow.setBounds(x, 0, x + mShadowWidth, getHeight());
			mShadow.draw(canvas);
		}
	}
}
