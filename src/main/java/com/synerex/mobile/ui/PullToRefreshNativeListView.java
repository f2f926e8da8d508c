/*
 * Adds a non-selectable text header as the list's first row and tracks, through the list's own
 * scroll callback, whether that row is at the top. A gesture that starts there while no refresh is
 * running and moves down more than 60 dp switches the header text to release-to-refresh. Lifting
 * past that distance marks the list as refreshing and calls the listener. The caller must then
 * call onRefreshComplete, because until it does mRefreshing blocks every new pull.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/** A ListView whose first row is a pull header: pulled down at its top and let go, it asks its listener to refresh. */
public class PullToRefreshNativeListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private final TextView mHeader;
	private final int mPullDistance;
	private OnRefreshListener mRefreshListener;
	private int mFirstItemIndex;
	private boolean mRefreshing, mCanPull;
	private float mDownY;
	private CharSequence mUpdated = "";

	public PullToRefreshNativeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts 60 dp to pixels; at density 2.0 a pull must travel 120 px.
		mPullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, 20, 0, 20);
		showState("下拉刷新");
		addHeaderView(mHeader, null, false);
		// Registered on super so the list keeps mFirstItemIndex current; ListView holds one scroll
		// listener, so another setOnScrollListener call would replace this one and freeze that
		// index.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onRefreshComplete(String lastUpdated) {
		mUpdated = lastUpdated;
		onRefreshComplete();
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		showState("下拉刷新");
	}

	private void showState(CharSequence state) {
		// Once a last-updated text is set it is added as a second line; while it is empty the
		// header shows the state alone.
		mHeader.setText(mUpdated.length() == 0 ? state : state + "\n" + mUpdated);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Only a gesture that starts with the header row (index 0) at the top and no refresh
			// pending may pull.
			mCanPull = !mRefreshing && mFirstItemIndex == 0;
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mCanPull)
				showState(ev.getY() - mDownY > mPullDistance ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
			// Example: down at y=100 and up at y=250 travels 150 px, above 120 px at density 2, so
			// a refresh starts and the listener is called once.
			if (mCanPull && ev.getY() - mDownY > mPullDistance) {
				mRefreshing = true;
				showState("正在刷新…");
				if (mRefreshListener != null)
					mRefreshListener.onRefresh();
			}
			mCanPull = false;
			break;
		}
		// The event always reaches ListView as well, so normal scrolling keeps working during a
		// pull.
		return super.onTouchEvent(ev);
	}
}
