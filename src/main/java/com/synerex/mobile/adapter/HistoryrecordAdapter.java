/*
 * Lists PositionUser location records with name, address, position text, time and a round head
 * image. The adapter keeps a mutable list that callers fill and trim through the add and remove
 * methods; none of these redraw, so the caller must call notifyDataSetChanged after changing the
 * data. Each new row is built by constructing a Holder, whose field initializers inflate the
 * layout and look up its views, and getView then keeps that holder in the view tag for reuse.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.PositionUser;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HistoryrecordAdapter extends BaseAdapter {
	private List<PositionUser> positionUsers;
	private Context context;
	private OnItemClick onItemClick;
	
	public interface OnItemClick{
		void onItemClick(int pos);
	}
	
	public HistoryrecordAdapter(Context context){
		this.context = context;
		positionUsers = new ArrayList<PositionUser>();
	}
	
	/**
	 * A null list is replaced by an empty list, so the adapter starts with a usable list.
	 */
	public HistoryrecordAdapter(Context context, List<PositionUser> list){
		this.context = context;
		if(list ==null){
			positionUsers = new ArrayList<PositionUser>();
		}else{
			positionUsers = list;
		}
	}
	
	/**
	 * Unlike the constructor, this keeps a null list as given; isEmpty below treats null as empty.
	 */
	public void setDateList(List<PositionUser> list){
		this.positionUsers = list;
	}
	
	@Override
	public boolean isEmpty(){
		if(positionUsers ==null || positionUsers.isEmpty())
			return true;
		return false;
	}
	
	public void addPositionUser(PositionUser positionUser){
		positionUsers.add(positionUser);
	}
	
	public void addPositionUser(int index ,PositionUser positionUser) {
		positionUsers.add(index, positionUser);
	}
	
	public void addPositionUsers(List<PositionUser> list ){
		 
		for ( PositionUser positionUser  : list) {
			positionUsers.add(positionUser);
		}
	}
	
	public void removePositionUser(String  userId ){
		// Only the first entry with a matching user id is removed; returning right after removal
		// stops the loop from going on over a list that has just changed.
		for (PositionUser positionUser  : positionUsers) {
			if(positionUser.getUserId().equals(userId)){
				removePositionUser(positionUser);
				return;
			}
		}
	}
	
	public void removePositionUser(PositionUser positionUser){
		positionUsers.remove(positionUser);
	} 
	
	/**
	 * Removes by index, unlike the overload taking a PositionUser, which removes by equality.
	 */
	public void removePositionUser(int position){
		positionUsers.remove(position);
	}
	
	public void clear(){
		positionUsers.clear();
	}
	
	@Override
	public int getCount() {
		return positionUsers.size();
	}

	@Override
	public PositionUser getItem(int position) {
		return positionUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			holder = new Holder();
			convertView = holder.view;
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		PositionUser item = positionUsers.get(position);
		holder.record_peoplename_tv.setText(item.getUsername());
		holder.address_tv.setText(item.getAddress());
		holder.record_person_pos_tv.setText(item.getPos());
		holder.record_time_tv.setText(item.getCreateTime());
		// The image address is a fixed download base address with the head id appended, loaded
		// with the shared contact image options.
		ImageLoader.getInstance().displayImage("http://www.appserver.example/rest/download/"+item.getHeadId(), holder.people_head_iv, Util.getContactsViewPagerOption()); 
		return convertView;
	}
	 
	
	public class Holder{
		/**
		 * Field initializers run in declaration order, so view must be inflated before the lookups
		 * below use it; as an inner class, Holder uses the adapter's context.
		 */
		public View view = LayoutInflater.from(context).inflate(R.layout.historyposition_record_item,null);
		public RoundImage people_head_iv = (RoundImage) view.findViewById(R.id.people_head_iv);
		public TextView record_peoplename_tv = (TextView) view.findViewById(R.id.record_peoplename_tv);
		public TextView address_tv = (TextView) view.findViewById(R.id.address_tv);
		public TextView record_person_pos_tv = (TextView) view.findViewById(R.id.record_person_pos_tv);
		public TextView record_time_tv = (TextView) view.findViewById(R.id.record_time_tv);
	}
	
	public void setOnItemClickListener(OnItemClick onItemClick){
		this.onItemClick = onItemClick;
	}
}
