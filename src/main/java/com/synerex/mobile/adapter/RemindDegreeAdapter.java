/*
 * Each row is a plain TextView with an icon and a label, and a tap forwards the row's index
 * through the caller's Handler.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synerex.mobile.R;

import java.util.List;

/** Drop-down list of remind degrees ("1".."3", shown as 一级..三级); a click sends what=1 with "selIndex" to the handler. */
public class RemindDegreeAdapter extends BaseAdapter {
	private Context context;
	private Handler handler;
	private List<String> list;

	public RemindDegreeAdapter(Context context, Handler handler, List<String> list) {
		this.context = context;
		this.handler = handler;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are bare TextViews, so a recycled view can be cast back to TextView.
		TextView iv = convertView == null ? new TextView(context) : (TextView) convertView;
		String degree = list.get(position);
		// Any value other than "1" or "2" gets the third-degree icon and label.
		iv.setCompoundDrawablesWithIntrinsicBounds("1".equals(degree) ? R.drawable.degree_one : "2".equals(degree) ? R.drawable.degree_two : R.drawable.degree_three, 0, 0, 0);
		iv.setText("1".equals(degree) ? " 一级" : "2".equals(degree) ? " 二级" : " 三级");
		// The padding values are pixels, not dp.
		iv.setPadding(20, 20, 20, 20);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// obtainMessage(1) sets what to 1, which the receiving handler must test for.
				Message msg = handler.obtainMessage(1);
				Bundle data = new Bundle();
				// The row index, not the degree string, is sent, so the receiver must look it up
				// in the same list.
				data.putInt("selIndex", position);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});
		return iv;
	}
}
