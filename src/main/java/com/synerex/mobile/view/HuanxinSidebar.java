/*
 * Connects the inherited letter bar to a ListView: each letter touched is looked up among the
 * adapter's sections and the list jumps there. The adapter is read again on every touch, so
 * swapping it later still works.
 */
package com.synerex.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.synerex.mobile.ui.SideBar;

/** A letter bar that scrolls its list to the section of the touched letter (the list's adapter indexes the sections). */
public class HuanxinSidebar extends SideBar {

	public HuanxinSidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListView(final ListView listView) {
		setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				Adapter a = listView.getAdapter();
				// A list with header views wraps its adapter, so the real adapter is unwrapped
				// before checking for SectionIndexer.
				if (a instanceof HeaderViewListAdapter)
					a = ((HeaderViewListAdapter) a).getWrappedAdapter();
				if (!(a instanceof SectionIndexer))
					return;
				Object[] sections = ((SectionIndexer) a).getSections();
				// Sections are compared by their string form; a letter with no matching section,
				// or null sections, leaves the list where it is.
				for (int i = 0; sections != null && i < sections.length; i++)
					if (s.equals(String.valueOf(sections[i]))) {
						// getPositionForSection counts only adapter rows, so the header count is
						// added to land on the right list row.
						listView.setSelection(((SectionIndexer) a).getPositionForSection(i) + listView.getHeaderViewsCount());
						return;
					}
			}
		});
	}
}
