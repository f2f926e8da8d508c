/*
 * Shows MemberFile entries as rows with company, department and member name, plus join and leave
 * markers. On first use the inflater is fetched from the context. Each new row's view lookups are
 * cached in a ViewHolder set as the row tag, and recycled rows reuse it. The member's type string
 * decides which marker, if any, is visible.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.MemberFile;

import java.util.List;

public class FlowMemberAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	public List<MemberFile> parentlist = null;

	public FlowMemberAdapter(Context context, List<MemberFile> parentlist) {
		super();
		this.context = context;
		this.parentlist = parentlist;
	}

	@Override
	public int getCount() {
		return parentlist.size();
	}

	@Override
	public Object getItem(int position) {
		return parentlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.flow_member_item, null);
			holder = new ViewHolder();
			holder.companyname_tv = (TextView) convertView
					.findViewById(R.id.companyname_tv);
			holder.department_tv = (TextView) convertView
					.findViewById(R.id.department_tv);
			holder.member_name_tv = (TextView) convertView
					.findViewById(R.id.member_name_tv);
			holder.joinin_tv = (TextView) convertView
					.findViewById(R.id.joinin_tv);
			holder.out_tv = (TextView) convertView.findViewById(R.id.out_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MemberFile mf = parentlist.get(position);
		holder.companyname_tv.setText(mf.getCompanyName());
		holder.department_tv.setText(mf.getDepartmentName());
		holder.member_name_tv.setText(mf.getUsername());
		// Type "1" shows only the join marker and "2" only the leave marker. Null, empty or any
		// other value hides both. The emptiness test runs before equals, so a null type never
		// reaches equals.
		if (!TextUtils.isEmpty(mf.getType()) && mf.getType().equals("1")) {
			holder.joinin_tv.setVisibility(View.VISIBLE);
			holder.out_tv.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(mf.getType())
				&& mf.getType().equals("2")) {
			holder.joinin_tv.setVisibility(View.GONE);
			holder.out_tv.setVisibility(View.VISIBLE);
		} else {
			holder.joinin_tv.setVisibility(View.GONE);
			holder.out_tv.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView companyname_tv;
		private TextView department_tv;
		private TextView member_name_tv;
		private TextView joinin_tv;
		private TextView out_tv;
		private TextView time_text;
	}

	/**
	 * Returns the first 16 characters, for example the date plus hours and minutes of a
	 * "yyyy-MM-dd HH:mm:ss" string. A shorter input throws StringIndexOutOfBoundsException.
	 */
	public String userTime(String create) {
		return create.substring(0, 16);
	}
}
