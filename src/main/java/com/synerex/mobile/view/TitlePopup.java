/*
 * Wraps a list in a drop-down popup whose rows come from a list that addAction appends to and the
 * adapter reads. Tapping a row dismisses the popup and then reports the row's text and position.
 * show and showRight measure the content first so the horizontal offset from the anchor can be
 * worked out before the window appears.
 */
package com.synerex.mobile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.synerex.mobile.R;

import java.util.ArrayList;
import java.util.List;

/** A drop-down list of actions under a title bar view; picking one closes it and tells the listener. */
public class TitlePopup extends PopupWindow {

	public interface OnItemOnClickListener {
		public void onItemClick(String item, int position);
	}

	/**
	 * Shared with the adapter, which reads this same list, so each change must be followed by
	 * notifyDataSetChanged.
	 */
	private final List<String> actions = new ArrayList<String>();
	private final ArrayAdapter<String> adapter;
	private OnItemOnClickListener itemOnClickListener;

	public TitlePopup(Context context) {
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public TitlePopup(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.title_popup, null), width, height, true);
		// Together with setOutsideTouchable, the transparent background lets a touch outside the
		// list close the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		adapter = new ArrayAdapter<String>(context, R.layout.item_text, R.id.text, actions);
		ListView list = (ListView) getContentView().findViewById(R.id.title_popup_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (itemOnClickListener != null)
					itemOnClickListener.onItemClick(actions.get(position), position);
			}
		});
	}

	public void addAction(String action) {
		actions.add(action);
		adapter.notifyDataSetChanged();
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		itemOnClickListener = listener;
	}

	/** Shows the list centred under the anchor. */
	public void show(View anchor) {
		// Measuring with an unspecified spec gives the list's natural width before it is on
		// screen, which the offset below needs.
		getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// An anchor 200 px wide and a list 120 px wide give an offset of (200 - 120) / 2 = 40 px,
		// centring the list; a wider list gives a negative offset and extends past both edges.
		showAsDropDown(anchor, (anchor.getWidth() - getContentView().getMeasuredWidth()) / 2, 0);
	}

	/** Shows the list under the anchor, aligned to its right edge. */
	public void showRight(View anchor) {
		getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// With the same 200 px anchor and 120 px list the offset is 80 px, so the right edges line
		// up.
		showAsDropDown(anchor, anchor.getWidth() - getContentView().getMeasuredWidth(), 0);
	}
}
