/*
 * Wraps a ListView in the pull-to-refresh base: the base asks createRefreshableView for the list,
 * which gets the base's header as its first row. The base then asks isReadyForPullDown and
 * isReadyForPullUp whether a drag at either end may start a pull. The other public methods pass
 * the adapter and item listeners straight to the inner list.
 */
package com.synerex.mobile.view.pullToRefreshListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A ListView that refreshes when pulled; its pull header is the list's first row. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		// The ListView constructor reads the id from attrs; clearing it keeps the inner list from
		// carrying the layout's id.
		lv.setId(View.NO_ID);
		lv.addHeaderView(mHeader, null, false);
		return lv;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = getRefreshableView();
		// An empty list counts as ready; otherwise the header row must be first and its top must
		// not sit below the top padding.
		return lv.getChildCount() == 0 || lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView lv = getRefreshableView();
		int last = lv.getChildCount() - 1;
		return last < 0 || lv.getLastVisiblePosition() == lv.getCount() - 1
				&& lv.getChildAt(last).getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		getRefreshableView().setOnItemLongClickListener(listener);
	}
}
