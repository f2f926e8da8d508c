/*
 * Binds Circle items to list rows, showing each circle's name and description in a row inflated
 * from the circle-select item layout. ArrayAdapter holds and looks up the items, and recycled rows
 * reuse a CircleHolder stored as the row's tag.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.Circle;

import java.util.List;

public class CircleAdapter extends ArrayAdapter<Circle> {
	private Context localContext;

	public CircleAdapter(Context context, int resource, List<Circle> circles) {
		super(context, resource, circles);
		this.localContext = context;
	}

	public CircleAdapter(Context context, int resource) {
		super(context, resource);
		this.localContext = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		CircleHolder holder;
		// A null convertView means no recycled row is available, so a fresh row is inflated and
		// its two TextViews are looked up once and cached in the tag; recycled rows skip these
		// lookups.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) localContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(
					R.layout.circle_select_layout_pull_refresh_lv_item, null);
			holder = new CircleHolder();
			holder.circleName = (TextView) view
					.findViewById(R.id.circle_select_lv_item_circle_name);
			holder.circleDescription = (TextView) view
					.findViewById(R.id.circle_select_lv_item_circle_describe);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (CircleHolder) view.getTag();
		}
		Circle circle = getItem(position);
		holder.circleName.setText(circle.getCircleName());
		holder.circleDescription.setText(circle.getDescription());
		return view;
	}

}
