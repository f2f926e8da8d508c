/*
 * Shows leave requests as rows holding the requester's name, a coloured status, the number of
 * days, a shortened creation time and a photo that ImageLoader fetches from the server by head id.
 * Callers own the list: setDateList replaces it and redraws, while the add, remove and clear
 * methods change it without notifying, so a call to notifyDataSetChanged must follow them. Row
 * taps go to an OnItemClick listener along with the row position.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.Leaves;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ApprovalAdapter extends BaseAdapter {

	public List<Leaves> leaveslist;
	private Context context;
	/**
	 * Must be set through setOnclickListener before any row is tapped, because the row click calls
	 * it without a null check.
	 */
	private OnItemClick onClickListener;
	public ApprovalAdapter(Context context) {
		this.context=context;
		leaveslist = new ArrayList<Leaves>();
	}
	/**
	 * A null list becomes an empty one; a non-null list is used as is, so later changes to it show
	 * in the adapter.
	 */
	public ApprovalAdapter(Context context, List<Leaves> data) {
		this.context = context;
		if (data == null) {
			leaveslist = new ArrayList<Leaves>();
		} else {
			leaveslist = data;
		}
	}

	public void setOnclickListener(OnItemClick OnItemClick) {
		onClickListener = OnItemClick;
	}

	public void setDateList(List<Leaves> leaveslist) {
		this.leaveslist = leaveslist;
		notifyDataSetChanged();
	}
	public void addLeaves(Leaves leaves){
		leaveslist.add(leaves);
	}
	public void addLeaves(List<Leaves> list){
		for(Leaves l:list){
			leaveslist.add(l);
		}
	}
	public void removeLeaves(Leaves leaves){
		leaveslist.remove(leaves);
	}
	public void removeLeaves(int position){
		leaveslist.remove(position);
	}
	public void clear(){
		leaveslist.clear();
	}
	
	

	@Override
	public boolean isEmpty() {
		// Also covers a null list, which setDateList(null) can leave behind.
		return leaveslist == null || leaveslist.isEmpty();
	}

	@Override
	public int getCount() {
		return leaveslist.size();
	}

	@Override
	public Leaves getItem(int position) {
		return leaveslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		Holder iv = null;
		if (view == null) {
			iv = new Holder();
			view = iv.view;
			view.setTag(iv);
		} else {
			iv = (Holder) view.getTag();
		}
		final Leaves leaves = getItem(position);
		iv.user_name_tv.setText(leaves.getUsername());
		// States "1" and "3" each have their own text and colour; every other value falls through
		// to the rejected style.
		if(leaves.getState().equals("1")){
			iv.leaves_state_tv.setText("待审批");
			iv.leaves_state_tv.setTextColor(context.getResources().getColor(R.color.leaves_approve_color));
		}else if(leaves.getState().equals("3")){
			iv.leaves_state_tv.setText("同意");
			iv.leaves_state_tv.setTextColor(context.getResources().getColor(R.color.state_ok_color));
		}else{
			iv.leaves_state_tv.setText("拒绝");
			iv.leaves_state_tv.setTextColor(context.getResources().getColor(R.color.state_reject_color));
		}
		
		if(!TextUtils.isEmpty(leaves.getTotal_days())){
			// Non-numeric text throws here. Values below 1 keep their fraction, so "0.5" shows
			// 0.5; larger values are truncated, so "2.5" shows 2.
			double days =Double.valueOf(leaves.getTotal_days().trim());
			if(days<1){
				iv.leaves_day_tv.setText(new StringBuilder(String.valueOf(days)).toString());
			}else{
			int day=(int)days;
			iv.leaves_day_tv.setText(new StringBuilder(String.valueOf(day)).toString());
			}
		}
		// Keeps at most the first 16 characters, so a 19-character value loses its last three.
		if(leaves.getCreateTime().length()>16){
			iv.leaves_createdate_tv.setText(leaves.getCreateTime().substring(0, 16));	
		}else{
			iv.leaves_createdate_tv.setText(leaves.getCreateTime());
		}
		ImageLoader.getInstance().displayImage("http://www.server.example/rest/download/"+leaves.getUserHeadId(), iv.user_photo,
				Util.getMaleContactsViewPagerOption());

		iv.leaves_item_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // The position is captured when the row is bound, so it refers to the item shown
                // in that row at that moment.
                onClickListener.onClick(v, position);
			}
		});
		return view;
	}
	
	public class Holder {
		public View view = LayoutInflater.from(context).inflate(
				R.layout.approval_item, null);
		public LinearLayout leaves_item_ll = (LinearLayout) view
				.findViewById(R.id.leaves_item_ll);
		public RoundImage user_photo = (RoundImage) view
				.findViewById(R.id.user_photo);
		public TextView user_name_tv = (TextView) view
				.findViewById(R.id.user_name_tv);
		public TextView leaves_state_tv = (TextView) view
				.findViewById(R.id.leaves_state_tv);
		public TextView leaves_day_tv = (TextView) view
				.findViewById(R.id.leaves_day_tv);
		public TextView leaves_createdate_tv = (TextView) view
				.findViewById(R.id.leaves_createdate_tv);
	}
	private void updateUserHead(Leaves leaves, ImageView userIcon) {
		// Loads the head image only when the id is not "1", and uses a different display option
		// from the one getView uses.
		if (!leaves.getUserHeadId().equals("1")) {
			ImageLoader.getInstance().displayImage("http://www.server.example/rest/download/"+leaves.getUserHeadId(), userIcon,
					Util.getLeaveContactsViewPagerOption());
		}
	}
	/**
	 * Receives the tapped row view and its position in the list.
	 */
	public interface OnItemClick {
		void onClick(View v, int position);
	}
}
