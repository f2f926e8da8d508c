/*
 * Feeds a list of Signdept items to an Android list view, one row per item showing the department
 * name. Each row is inflated from sign_dept_item once, then recycled through a SignnodeptHolder
 * kept in the view's tag.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.Signdept;

import java.util.List;

public class SignnodeptAdapter extends ArrayAdapter<Signdept> {
	private Context localContext;
	public SignnodeptAdapter(Context context, int textViewResourceId,
			List<Signdept> objects) {
		super(context, textViewResourceId, objects);
		// Kept so getView can look up the layout inflater service.
		localContext = context;
	}

	public SignnodeptAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		localContext = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SignnodeptHolder holder = null;
		if (convertView == null) {
			// 使用自定义的布局文件作Listview的Item View
			LayoutInflater inflater = (LayoutInflater) localContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the row's root layout parameters are not resolved
			// against the list; the constructor's resource id plays no part in these rows.
			convertView = inflater.inflate(R.layout.sign_dept_item,null);
			holder = new SignnodeptHolder();
			holder.sign_dept_ll = (LinearLayout) convertView.findViewById(R.id.sign_dept_ll);	
			holder.sign_dept_name = (TextView) convertView.findViewById(R.id.sign_dept_name);
			convertView.setTag(holder);
		} else {
			// 有缓存的话，直接拿来使用
			holder = (SignnodeptHolder) convertView.getTag();
		}
		Signdept dept = getItem(position);
		holder.sign_dept_name.setText(dept.getDeptName());
		return convertView;
	}
}
