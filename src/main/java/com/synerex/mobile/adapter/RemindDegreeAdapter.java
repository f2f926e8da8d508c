package com.synerex.mobile.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synerex.mobile.R;

import java.util.List;

/** Drop-down list of remind degrees ("1".."3"); a click sends what=1 with "selIndex" to the handler. */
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
		ImageView iv = convertView == null ? new ImageView(context) : (ImageView) convertView;
		String degree = list.get(position);
		iv.setImageResource("1".equals(degree) ? R.drawable.degree_one : "2".equals(degree) ? R.drawable.degree_two : R.drawable.degree_three);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(1);
				Bundle data = new Bundle();
				data.putInt("selIndex", position);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});
		return iv;
	}
}
