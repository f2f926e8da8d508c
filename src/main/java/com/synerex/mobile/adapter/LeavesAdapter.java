/*
 * Backs a leave-request list view with a mutable list of Leaves, rendering each entry as a row
 * with the requester's avatar, name, day count, state label and creation time. Callers reshape the
 * list through the add, remove and clear methods, while setDateList swaps the whole list and
 * refreshes at once. Rows are inflated once through Holder and reused via the view tag. Row taps
 * are forwarded to the OnItemClick callback with the row position, so setOnItemClickListener must
 * be called before any row is tapped.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.Leaves;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 请假列表 adapter
 */

public class LeavesAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Public and shared with callers: when a list is passed in it is kept as the same object, so
	 * outside edits change what the adapter shows.
	 */
	public List<Leaves> leaveslist;

	public LeavesAdapter(Context context) {
		this.context = context;
		this.leaveslist = new ArrayList<Leaves>();
	}

	public LeavesAdapter(Context context, List<Leaves> leaveslist) {
		this.context = context;
		// A null list is swapped for an empty one so getCount and the add methods have a list to
		// work on.
		if(leaveslist==null){
			this.leaveslist = new ArrayList<Leaves>();	
		}else{
			this.leaveslist = leaveslist;
		}
		
	}

	/**
	 * Stores the reference as given, with no null replacement, then refreshes the view.
	 */
	public void setDateList(List<Leaves> list) {
		this.leaveslist = list;
		this.notifyDataSetChanged();
	}
	
	public boolean isEmpty(){
		return leaveslist == null || leaveslist.isEmpty() ;
	}

	/**
	 * None of the add, remove or clear methods call notifyDataSetChanged, so the caller must do so
	 * after changing the list.
	 */
	public void addLeaves(Leaves leaves) {
		this.leaveslist.add(leaves);
	}

	public void addLeaves(int position, Leaves leaves) {
		this.leaveslist.add(position, leaves);
	}

	public void addLeaves(List<Leaves> leaveslist) {
		for (Leaves leaves : leaveslist)
			this.leaveslist.add(leaves);
	}

	public void removeLeaves(String id) {
		// Removes only the first entry whose id matches; the break is required because removing
		// inside a for-each loop would raise ConcurrentModificationException on the next
		// iteration. Each visited entry's getId must be non-null.
		for (Leaves leaves : leaveslist) {
			if (leaves.getId().equals(id)) {
				removeLeaves(leaves);
				break;
			}
		}
	}

	public void removeLeaves(Leaves leaves) {
		this.leaveslist.remove(leaves);
	}

	// 根据给定的下标获取要删除的Item
	public void removeLeaves(int position) {
		// An int argument picks this overload rather than the object one, and an index outside the
		// list throws IndexOutOfBoundsException.
		this.leaveslist.remove(position);
	}

	public void clear() {
		this.leaveslist.clear();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = holder.view;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (position == getCount() - 1) {
			holder.line.setVisibility(View.GONE);
		}
		final Leaves leaves = getItem(position);
		// Total days are parsed as a double: values below 1 show in full, e.g. "0.5" shows 0.5,
		// while others are cut to their integer part, e.g. "2.5" shows 2. Empty text skips the
		// update, and non-numeric text makes Double.valueOf throw NumberFormatException.
		if(!TextUtils.isEmpty(leaves.getTotal_days())){
			double temp = Double.valueOf(leaves.getTotal_days().trim());
			   if(temp<1){
				   holder.leaves_num_tv.setText(String.valueOf(temp));   
			   }else{
				   int numInt = (int)temp;
				   holder.leaves_num_tv.setText(String.valueOf(numInt));
			   }
		}
		
		holder.leaves_username_tv.setText(leaves.getUsername());
		
		// getState must be non-null; any value other than "1" or "3" falls into the last branch.
		if (leaves.getState().equals("1")) { //审批中
			holder.leave_state_tv.setText("待审批");
			holder.leave_state_tv.setTextColor(context.getResources().getColor(R.color.leaves_approve_color));
		} else if (leaves.getState().equals("3")) {// 通过
			holder.leave_state_tv.setText("同意");
			holder.leave_state_tv.setTextColor(context.getResources().getColor(R.color.state_ok_color));						
		} else {// 未通过或终止
			holder.leave_state_tv.setText("拒绝");
			holder.leave_state_tv.setTextColor(context.getResources().getColor(R.color.state_reject_color));
		}
		// Shows the first 16 characters of the creation time; a shorter string makes substring
		// throw.
		holder.leave_cteate_date.setText(leaves.getCreateTime().substring(0, 16));

		// The avatar loads asynchronously from a fixed download prefix plus the user's head id.
		ImageLoader.getInstance().displayImage("http://files.example/rest/download/" + leaves.getUserHeadId(), holder.icon_iv,
				Util.getMaleContactsViewPagerOption());
		// A new listener is set on every bind so it captures this call's position.
		holder.leaves_item_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick.onItemClick(position);
			}
		});
		return convertView;
	}

	/**
	 * Inflates leave_list_item with no parent and looks up each child view once; getView keeps it
	 * as the row's tag for reuse.
	 */
	public class Holder {
		
		public View view;
		public LinearLayout leaves_item_ll;
		public RoundImage icon_iv;
		public TextView leaves_num_tv;
		public TextView leaves_username_tv;
		public TextView leave_state_tv;
		public TextView leave_cteate_date;
		public TextView line;

		public Holder() {
			this.view = LayoutInflater.from(context).inflate(
					R.layout.leave_list_item, null);
			leaves_item_ll = (LinearLayout) view.findViewById(R.id.leaves_item_ll);
			icon_iv = (RoundImage) view.findViewById(R.id.icon_iv);
			leaves_num_tv = (TextView) view.findViewById(R.id.leaves_num_tv);
			leaves_username_tv = (TextView) view.findViewById(R.id.leaves_username_tv);
			leave_state_tv = (TextView) view.findViewById(R.id.leave_state_tv);
			leave_cteate_date = (TextView) view.findViewById(R.id.leave_cteate_date);
			line = (TextView) view.findViewById(R.id.line);
		}

	}

	// 接口Callback，用于传递列表项的点击事件
	public interface OnItemClick {
		public void onItemClick(int position);
	}

	// Callback对象
	private OnItemClick onItemClick;

	// 传递Callback对象
	public void setOnItemClickListener(OnItemClick onItemClick) {
		this.onItemClick = onItemClick;
	}
}
