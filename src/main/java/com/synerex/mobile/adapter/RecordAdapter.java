/*
 * Shows a list of FollowRecord entries. Each row has an avatar, the author's name or a reply form
 * of it, a shortened creation time, a source client label and the content. The inner Holder
 * inflates custom_record_item and finds its views in field initializers, so constructing a holder
 * builds the row. getView stores that holder as the view's tag and reuses it for recycled rows.
 * Callers change the list through setLists, add and remove, and then refresh the view.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.FollowRecord;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter {

	/**
	 * setLists stores the caller's list directly, so add and remove edit that same list.
	 */
	private List<FollowRecord> records = new ArrayList<FollowRecord>();

	public void setLists(List<FollowRecord> lists) {
		this.records = lists;
	}

	public void add(int index, FollowRecord r) {
		records.add(index, r);
	}

	public void remove(FollowRecord r) {
		records.remove(r);
	}

	private Context context;

	public RecordAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public FollowRecord getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder itemHolder = null;
		// A new Holder already is the row, because its view field was inflated during
		// construction.
		if (convertView == null) {
			itemHolder = new Holder();
			convertView = itemHolder.view;
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (Holder) convertView.getTag();
		}
		FollowRecord record = getItem(position);
		if (!(StringUtils.isNullOrEmpty(record.getHeadId()))) {
			Util.updateImageView(itemHolder.head_icon_iv, record.getHeadId(),
					R.drawable.blank);
		} else {
			itemHolder.head_icon_iv.setImageResource(R.drawable.blank);
		}
		if (!(StringUtils.isNullOrEmpty(record.getUsername()))) {
			itemHolder.name_tv.setText(record.getUsername());
		}
		// With a reply name, the label becomes username(回复replyname), replacing the plain name set
		// just above.
		if (!(StringUtils.isNullOrEmpty(record.getReplyname()))) {
			itemHolder.name_tv.setText(record.getUsername() + "(" + "回复"
					+ record.getReplyname() + ")");
		}
		if (!(StringUtils.isNullOrEmpty(record.getCreateTime()))) {
			// Drops the first five characters, so a 16-character time keeps its last 11; a value
			// shorter than five characters throws here.
			itemHolder.time_tv.setText(record.getCreateTime().substring(5,
					record.getCreateTime().length()));

		}
		if (!(StringUtils.isNullOrEmpty(record.getDeviceType()))) {
			String type = record.getDeviceType();
			// Device codes 1 to 5 map to client labels; any other code leaves the label unchanged.
			if ("4".equals(type)) {
				itemHolder.comeForm_tv.setText("来自android客服端");
			} else if ("1".equals(type)) {
				itemHolder.comeForm_tv.setText("来自iphone客服端");
			} else if ("2".equals(type)) {
				itemHolder.comeForm_tv.setText("来自ipad客服端");
			} else if ("5".equals(type)) {
				itemHolder.comeForm_tv.setText("来自WEB客服端");
			} else if ("3".equals(type)) {
				itemHolder.comeForm_tv.setText("来自ipad mini客服端");
			}
		}
		if (!StringUtils.isNullOrEmpty(record.getContent())) {
			itemHolder.content_tv.setText(record.getContent());
		}

		// The delete and reply actions are hidden on every row.
		itemHolder.delete_tv.setVisibility(View.GONE);
		itemHolder.reply_tv.setVisibility(View.GONE);
		return convertView;

	}

	/**
	 * Has the same name as the package-level Holder but is a separate class; inside this adapter,
	 * Holder means this one. Its initializers use the adapter's context, so it can only be created
	 * after the constructor has set that field.
	 */
	class Holder {

		View view = LayoutInflater.from(context).inflate(
				R.layout.custom_record_item, null);

		ImageView head_icon_iv = (ImageView) view
				.findViewById(R.id.head_icon_iv);

		TextView name_tv = (TextView) view.findViewById(R.id.name_tv);

		TextView time_tv = (TextView) view.findViewById(R.id.time_tv);

		TextView comeForm_tv = (TextView) view.findViewById(R.id.comeForm_tv);

		TextView content_tv = (TextView) view.findViewById(R.id.content_tv);

		TextView reply_tv = (TextView) view.findViewById(R.id.reply_tv);

		TextView delete_tv = (TextView) view.findViewById(R.id.delete_tv);

	}

}
