/*
 * Lists PositionUser entries held by the parent ArrayAdapter, showing avatar, user name, position
 * and request time per row. Rows are inflated once and reused through a NeedPositionPeopleHolder
 * tag.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.PositionUser;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NeedPositionpeopleAdapter extends ArrayAdapter<PositionUser>{
	private Context localContext = null;
	
	private AppContext cta;
	public NeedPositionpeopleAdapter(Context context, int textVIewResourceId,List<PositionUser> pus) {
		super(context, textVIewResourceId,pus);
		localContext = context;
		
	}
	/**
	 * Only this constructor sets cta from the application context, which must be an AppContext;
	 * the list constructor leaves cta null.
	 */
	public NeedPositionpeopleAdapter(Context context, int textVIewResourceId) {
		super(context, textVIewResourceId);
		localContext = context;		
		cta=(AppContext)localContext.getApplicationContext();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NeedPositionPeopleHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) localContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.needposition_people_item,null);
			holder = new NeedPositionPeopleHolder();
			holder.people_head_iv = (RoundImage)convertView.findViewById(R.id.people_head_iv);		
			holder.peopleName_tv = (TextView)convertView.findViewById(R.id.peopleName_tv);			
			holder.department_tv =(TextView)convertView.findViewById(R.id.department_tv);			
			holder.request_time_tv =(TextView)convertView.findViewById(R.id.request_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (NeedPositionPeopleHolder) convertView.getTag();
		}

		// Items come from ArrayAdapter's own list, so add or clear calls on the adapter change
		// what is shown.
		PositionUser pu_var=getItem(position);
		holder.peopleName_tv.setText(pu_var.getUsername());
		// department_tv is filled from getPos, not from a department field.
		holder.department_tv.setText(pu_var.getPos());
		// The avatar loads asynchronously from a fixed download prefix plus the head id, using the
		// contacts display options.
		ImageLoader.getInstance().displayImage("http://files.example/rest/download/" + pu_var.getHeadId(), holder.people_head_iv,
		Util.getContactsViewPagerOption());
		// The request time is shown as stored, without the 16-character cut used in the other
		// lists.
		holder.request_time_tv.setText(pu_var.getCreateTime());		
		return convertView;
	}
	
}
