/*
 * Shows activity content records in a list, each row holding the content text and its creation
 * time cut to 16 characters. ArrayAdapter holds the items, and recycled rows reuse a
 * ContentListHolder kept in the row tag.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ActivityContent;

import java.util.List;

public class ContractactivityAdapter extends ArrayAdapter<ActivityContent> {
	private Context localContext;

	public ContractactivityAdapter(Context context, int resource, List<ActivityContent> contents) {
		super(context, resource, contents);
		this.localContext = context;
	}

	public ContractactivityAdapter(Context context, int resource) {
		super(context, resource);
		this.localContext = context;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		//实现一个ViewHolder
		ContentListHolder holder;
		
		// With no recycled row, a new row is inflated and its two TextViews are cached in the tag.
		if(convertView == null){
			LayoutInflater layoutInflater = (LayoutInflater) localContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.activitycontent_list_item,null);
			holder = new ContentListHolder();
			
			holder.activity_content_createtime_tv=(TextView)view.findViewById(R.id.activity_content_createtime_tv);
			holder.record_tv=(TextView)view.findViewById(R.id.record_tv);
			
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ContentListHolder)view.getTag();
		}
		final ActivityContent content=this.getItem(position);
		
		holder.record_tv.setText(content.getContent());
				//获取创建时间
		if(!TextUtils.isEmpty(content.getCreateTime())){
			// Only times longer than 16 characters are set, trimmed to the first 16: "yyyy-MM-dd
			// HH:mm:ss" (19 characters) shows as "yyyy-MM-dd HH:mm". Empty, null or shorter times
			// leave the view's existing text.
			if(content.getCreateTime().length()>16){
				holder.activity_content_createtime_tv.setText(content.getCreateTime().subSequence(0, 16));
			}	
		}
		return view;
	}	
}
