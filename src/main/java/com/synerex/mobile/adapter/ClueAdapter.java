/*
 * Backs a list of sales leads, showing each lead's name, customer, head image and the names of the
 * users who claimed it. setDateList replaces the list and refreshes, while addClues and clear
 * change it without notifying. The claimant line joins every user name with commas, or shows a
 * fixed placeholder when nobody has claimed the lead.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.Clue;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ClueAdapter extends BaseAdapter {
	private Context localContext;

	public ClueAdapter(Context context) {
		this.localContext = context;
	}

	/**
	 * setDateList replaces this by reference, so later additions and clears act on the caller's
	 * list.
	 */
	public List<Clue> clues = new ArrayList<>();

	public void setDateList(List<Clue> clues) {

		this.clues = clues;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return clues.size();
	}

	@Override
	public Object getItem(int position) {
		return clues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addClues(List<Clue> newClues) {
		for (Clue l : newClues) {
			clues.add(l);
		}
	}
	
	public void clear(){
		clues.clear();
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		Holder holder = null;
		if (contentView == null) {
			LayoutInflater inflater = (LayoutInflater) localContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			contentView = inflater
					.inflate(R.layout.clue_list_item, null);
			holder = new Holder();
			holder.cluename_tv = (TextView) contentView.findViewById(R.id.cluename_tv);
			holder.clientname_tv = (TextView) contentView.findViewById(R.id.clientname_tv);
			holder.receiver_tv = (TextView) contentView.findViewById(R.id.receiver_tv);
			// Rows are inflated only when no recycled view is given; the Holder is kept in the
			// view tag for reuse.
			holder.logo = (ImageView) contentView.findViewById(R.id.head_iv);
			contentView.setTag(holder);
		} else {
			holder = (Holder) contentView.getTag();
		}
		Clue clue = clues.get(position);
		// Without a file id the row falls back to the blank drawable, which clears any image left
		// on a recycled row.
		if (!TextUtils.isEmpty(clue.getFileId())) {
			Util.updateImageView(holder.logo, clue.getFileId(), R.drawable.blank);
		} else {
			holder.logo.setImageResource(R.drawable.blank);
		}
		holder.cluename_tv.setText(clue.getClueName());
		holder.clientname_tv.setText(clue.getCustomerName());
		List<ContactPeople> userList = clue.getUserList();
		StringBuffer sb = new StringBuffer();
		// getUserList must not return null. A comma follows each name and the last one is cut off:
		// users A and B build "A,B," and show "A,B".
		if (userList.size()>0) {
			for (int i=0;i<userList.size();i++) {
				ContactPeople cp = userList.get(i);
				sb.append(cp.getUserName()+",");
			}
			holder.receiver_tv.setText(sb.substring(0, sb.length()-1));
		}else{
			holder.receiver_tv.setText("无人领取");
		}
	
		return contentView;
	}
	public class Holder {
		ImageView logo;		
		TextView receiver_tv;
		TextView cluename_tv;	
		TextView clientname_tv;
	}
}
