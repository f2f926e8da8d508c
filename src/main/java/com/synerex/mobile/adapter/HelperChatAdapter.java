/*
 * Shows one help message per row, with its title, content and creation time. The row layout is the
 * resource id passed to the constructor.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.HelperMessage;

import java.util.List;

/**
 * 新人帮助消息列表: 标题、内容和时间
 */
public class HelperChatAdapter extends ArrayAdapter<HelperMessage> {
	private final int res;

	public HelperChatAdapter(Context context, int textViewResourceId, List<HelperMessage> objects) {
		super(context, textViewResourceId, objects);
		// The id given to ArrayAdapter is also kept here so getView can inflate the same layout
		// itself.
		res = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as-is. Every field is set again below, so no value from an
		// earlier item survives.
		if (convertView == null)
			convertView = View.inflate(getContext(), res, null);
		HelperMessage hm = getItem(position);
		((TextView) convertView.findViewById(R.id.name)).setText(hm.getTitle());
		((TextView) convertView.findViewById(R.id.message)).setText(hm.getContent());
		((TextView) convertView.findViewById(R.id.time)).setText(hm.getCreateTime());
		// This row layout has an unread counter that is hidden for every help message.
		convertView.findViewById(R.id.unread_msg_number).setVisibility(View.INVISIBLE);
		return convertView;
	}
}
