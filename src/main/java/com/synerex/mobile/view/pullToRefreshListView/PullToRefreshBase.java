/*
 * Wraps a child view supplied by the subclass and watches every touch in dispatchTouchEvent, never
 * consuming it, so the child still scrolls normally. On down, it decides from the mode, the
 * refreshing flag and the subclass's readiness checks whether pull down or pull up can count. On
 * up, it compares the vertical drag with a threshold of 60 dp and calls the matching listener
 * method. A started refresh blocks new ones until onRefreshComplete is called.
 */
package com.synerex.mobile.view.pullToRefreshListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A layout around a scrolling view that starts a refresh when it is pulled past its top or bottom. */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH;

		/**
		 * BOTH allows both directions and DISABLED allows neither.
		 */
		boolean permitsPullDown() {
			return this == PULL_DOWN_TO_REFRESH || this == BOTH;
		}

		boolean permitsPullUp() {
			return this == PULL_UP_TO_REFRESH || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The header that shows the pull state and the last update. */
	public static class LoadingLayout extends TextView {
		/**
		 * The state line is always shown; the label, once set non-empty, is added on a second
		 * line.
		 */
		private CharSequence state = "下拉刷新", label = "";

		public LoadingLayout(Context context) {
			super(context);
			setGravity(android.view.Gravity.CENTER);
			setPadding(0, 20, 0, 20);
			show();
		}

		public void setLastUpdatedLabel(CharSequence label) {
			this.label = label == null ? "" : label;
			show();
		}

		void setState(CharSequence state) {
			this.state = state;
			show();
		}

		private void show() {
			// An empty label leaves only the state text, so no trailing blank line appears.
			setText(label.length() == 0 ? state : state + "\n" + label);
		}
	}

	private T mRefreshableView;
	private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing, mCanDown, mCanUp;
	private float mDownY;
	/**
	 * The pull threshold in pixels.
	 */
	private final int mPullDistance;
	protected final LoadingLayout mHeader;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60 dp converted to pixels: a density of 2.0 gives 120 px.
		mPullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new LoadingLayout(context);
		// Runs during this constructor, before any subclass field initialisers have run, so
		// createRefreshableView must not rely on subclass fields.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Called once, from the constructor; the view it returns fills this layout.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Checked only at touch down, usually meaning the child is scrolled to its top.
	 */
	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final LoadingLayout getLoadingLayoutProxy() {
		return mHeader;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Must be called by the listener's owner when loading ends; until then every new gesture is
	 * ignored.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setState("下拉刷新");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// Readiness is sampled only here, so scrolling back to the edge mid-gesture cannot
			// start a refresh.
			mCanDown = !mRefreshing && mMode.permitsPullDown() && isReadyForPullDown();
			mCanUp = !mRefreshing && mMode.permitsPullUp() && isReadyForPullUp();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mCanDown)
				mHeader.setState(ev.getY() - mDownY > mPullDistance ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
			// Positive for a downward drag, negative for an upward one.
			float dy = ev.getY() - mDownY;
			// Pull down is checked first, so with BOTH a long downward drag refreshes downward:
			// with a 120 px threshold a 150 px drag triggers it.
			if (mCanDown && dy > mPullDistance) {
				mRefreshing = true;
				mHeader.setState("正在刷新…");
				if (mListener != null)
					mListener.onPullDownToRefresh(this);
			} else if (mCanUp && -dy > mPullDistance) {
				mRefreshing = true;
				if (mListener != null)
					mListener.onPullUpToRefresh(this);
			} else if (mCanDown) {
				mHeader.setState("下拉刷新");
			}
			// Clearing both flags makes the next gesture be judged afresh at its own down event.
			mCanDown = mCanUp = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture never refreshes and leaves the header text as it was.
			mCanDown = mCanUp = false;
			break;
		}
		// The event always goes on to the children, so pulling never stops the child from handling
		// the same touches.
		return super.dispatchTouchEvent(ev);
	}
}
