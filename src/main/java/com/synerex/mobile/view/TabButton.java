package com.synerex.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A bottom tab: shows the icon it is given and whether it is the selected tab. */
public class TabButton extends ImageView {

	public TabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setState(boolean selected, int iconRes) {
		// Selection state drives the view's selector drawables.
		setSelected(selected);
		setImageResource(iconRes);
	}

	public void setState(int selectedIconRes) {
		// Always marks the tab selected.
		setState(true, selectedIconRes);
	}
}
