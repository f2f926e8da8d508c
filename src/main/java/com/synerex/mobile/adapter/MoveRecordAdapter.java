/*
 * Lists transfer records, each row showing the sender's name, company and department, the record
 * content, its creation time, and the receiver's name, company and department. Rows are built by
 * Holder and reused through the view tag.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.MoveRecord;

import java.util.ArrayList;
import java.util.List;

public class MoveRecordAdapter extends BaseAdapter {
	private Context context;
	private List<MoveRecord> records = new ArrayList<MoveRecord>();

	public MoveRecordAdapter(Context context) {
		this.context = context;
	}

	// 设置要显示的记录列表
	public void setLists(List<MoveRecord> records) {
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public MoveRecord getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position doubles as the id.
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = holder.view;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MoveRecord record = records.get(position);
		holder.username_tv.setText(record.getUsername());
		holder.company_tv.setText(record.getCompanyName());
		holder.department_tv.setText(record.getDepartmentName());
		holder.content_tv.setText(record.getContent());
		// Shows the first 16 characters of the creation time; a shorter string makes substring
		// throw.
		holder.createtime_tv.setText(record.getCreateTime().substring(0, 16));
		
		holder.receive_username_tv.setText(record.getReceiverName());
		holder.receive_company_tv.setText(record.getReceiverCompanyName());
		holder.receive_department_tv.setText(record.getReceiverDepartmentName());
		
		return convertView;
	}

	/**
	 * All lookups run as field initializers in declaration order, so view is inflated before the
	 * findViewById calls that read it; moving view below them would leave it null.
	 */
	class Holder {

		View view = LayoutInflater.from(context).inflate(
				R.layout.chance_move_item, null);
		TextView username_tv = (TextView) view.findViewById(R.id.username_tv);
		TextView company_tv = (TextView) view.findViewById(R.id.company_tv);
		TextView department_tv = (TextView) view
				.findViewById(R.id.department_tv);
		
		TextView receive_username_tv = (TextView) view.findViewById(R.id.receive_username_tv);
		TextView receive_company_tv = (TextView) view.findViewById(R.id.receive_company_tv);
		TextView receive_department_tv = (TextView) view.findViewById(R.id.receive_department_tv);
		
		TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
		TextView createtime_tv = (TextView) view.findViewById(R.id.createtime_tv);

	}
}
