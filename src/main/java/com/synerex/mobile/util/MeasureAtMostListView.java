package com.synerex.mobile.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/** A ListView that shows all its rows (for use inside a scroll view). */
public class MeasureAtMostListView extends ListView {

	public MeasureAtMostListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec hold the mode, so the size is shifted to fit. AT_MOST
		// with this size lets every row be measured.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}
