/*
 * Shows ProcessModule entries as form rows: a name label plus one editable field. The field shown
 * is the text input when the type is "1", and the numeric input for any other type. Rows come from
 * the flow_item_layout layout, with view lookups cached in a FlowHolder stored as the row tag.
 * Items are read through ArrayAdapter.getItem, so the ArrayAdapter's own storage decides what is
 * drawn.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ProcessModule;

import java.util.ArrayList;
import java.util.List;

public class FlowAdapter extends ArrayAdapter<ProcessModule> {
	private Context localContext;
	/**
	 * With the list constructor this is the same object given to ArrayAdapter. With the other
	 * constructor it is a separate empty list that ArrayAdapter's add calls do not fill.
	 */
	public List<ProcessModule> pm_dataList;

	public FlowAdapter(Context context, int textViewResourceId,
			List<ProcessModule> objects) {
		// The resource id goes to ArrayAdapter, but rows here are inflated from flow_item_layout
		// because getView does not call the superclass.
		super(context, textViewResourceId, objects);
		this.localContext = context;
		this.pm_dataList = objects;
	}

	public FlowAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.localContext = context;
		pm_dataList = new ArrayList<ProcessModule>();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FlowHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) localContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.flow_item_layout, null);
			holder = new FlowHolder();
			holder.module_name_tv = (TextView) convertView
					.findViewById(R.id.module_name_tv);
			holder.module_name_digital_et = (EditText) convertView
					.findViewById(R.id.module_name_digital_et);
			holder.module_name_text_et = (EditText) convertView
					.findViewById(R.id.module_name_text_et);
			convertView.setTag(holder);
		} else {
			holder = (FlowHolder) convertView.getTag();
		}

		ProcessModule pm_var = getItem(position);
		holder.module_name_tv.setText(pm_var.getName());
		// Only the visible field is filled. Both fields are toggled on every bind, so a recycled
		// row never shows the wrong field type.
		if (pm_var.getType().equals("1")) {
			holder.module_name_text_et.setVisibility(View.VISIBLE);
			holder.module_name_digital_et.setVisibility(View.GONE);
			holder.module_name_text_et.setText(pm_var.getContent());
			pm_var.setContent(pm_var.getContent());
		} else {
			holder.module_name_text_et.setVisibility(View.GONE);
			holder.module_name_digital_et.setVisibility(View.VISIBLE);
			holder.module_name_digital_et.setText(pm_var.getContent());
			pm_var.setContent(pm_var.getContent());
		}

		return convertView;
	}

}
