/*
 * Builds a full-screen, focusable popup from a layout, fills its grid with an adapter over the
 * given channels, and dismisses itself when the close view is tapped. Everything is wired once in
 * the constructor, so the window is ready to show as soon as it is built.
 */
package com.synerex.mobile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.CircleMoreAdapter;
import com.synerex.mobile.entity.Circle;

import java.util.List;

/** A full-screen window listing all channels; a channel opens its page (see CircleMoreAdapter). */
public class CircleMoreView extends PopupWindow {

	public CircleMoreView(Context context, List<Circle> circles) {
		// The last argument makes the popup focusable, so it takes key events such as Back while
		// it is shown.
		super(LayoutInflater.from(context).inflate(R.layout.circle_more_view, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A PopupWindow needs a background drawable before Back or an outside touch will close it;
		// a transparent one keeps the layout's own look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((GridView) getContentView().findViewById(R.id.circle_more_gv)).setAdapter(new CircleMoreAdapter(context, circles));
		getContentView().findViewById(R.id.circle_more_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
