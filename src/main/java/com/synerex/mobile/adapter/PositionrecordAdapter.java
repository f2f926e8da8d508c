/*
 * Shows PositionUser records in a list, each row giving a person's name, address, position text
 * and creation time. Each row is inflated once and its views are cached in a PositionRecordHolder
 * tag. The row is then refilled for each item taken from the ArrayAdapter's list.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.PositionUser;

import java.util.List;

public class PositionrecordAdapter extends ArrayAdapter<PositionUser>{

	/**
	 * Used only to get the inflater in getView.
	 */
	private Context localContext;
	
	public PositionrecordAdapter(Context context, int textViewResourceId, List<PositionUser> items) {
		super(context, textViewResourceId, items);
		this.localContext = context;
	}
	
	/**
	 * Starts with no items; entries are added through the ArrayAdapter methods.
	 */
	public PositionrecordAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.localContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		PositionRecordHolder positionRecordHolder;
		// Recycled rows skip inflation, and their tag is a PositionRecordHolder because this
		// method is what creates the rows.
		if(convertView == null){
			convertView = ((LayoutInflater)localContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.position_record_item, null);
			positionRecordHolder = new PositionRecordHolder();
			positionRecordHolder.record_peoplename_tv = (TextView)convertView.findViewById(R.id.record_peoplename_tv);
			positionRecordHolder.address_tv = (TextView)convertView.findViewById(R.id.address_tv);
			positionRecordHolder.record_person_pos_tv = (TextView)convertView.findViewById(R.id.record_person_pos_tv);
			positionRecordHolder.record_time_tv = (TextView)convertView.findViewById(R.id.record_time_tv);
			convertView.setTag(positionRecordHolder);
		}
		else{
			positionRecordHolder = (PositionRecordHolder)convertView.getTag();
		}
		
		// All four fields are set on every bind, so a recycled row shows no leftover values.
		PositionUser pu_var = getItem(position);		
		positionRecordHolder.record_peoplename_tv.setText(pu_var.getUsername());
		positionRecordHolder.address_tv.setText(pu_var.getAddress());
		positionRecordHolder.record_person_pos_tv.setText(pu_var.getPos());
		positionRecordHolder.record_time_tv.setText(pu_var.getCreateTime());
		
		return convertView;
	}
}
