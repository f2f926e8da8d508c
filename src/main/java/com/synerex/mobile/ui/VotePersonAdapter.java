/*
 * Supplies a grid of people, each cell showing a round head image, a name and a delete mark.
 * Callers fill and edit the list with addPhoto, deletePhoto and clearData, and must call
 * notifyDataSetChanged themselves, since none of these methods does. The public isShowDelete flag
 * shows the delete mark on every entry that has a user id.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.util.RoundImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** Grid of chosen people with a delete mark (moved out of VoteReleaseActivity; also used by ChanceEditVisitorActivity). */
public class VotePersonAdapter extends BaseAdapter {
	/**
	 * Read each time a cell is bound, so a change shows on the next redraw.
	 */
	public boolean isShowDelete;
	private ArrayList<ContactPeople> photos = new ArrayList<ContactPeople>();
	private Context mContext;

	public VotePersonAdapter(Context context) {
		mContext = context;
	}

	public void clearData() {
		photos.clear();
	}

	public void deletePhoto(ContactPeople photo) {
		// Removes the first entry equal to the given one, using ContactPeople's equals.
		photos.remove(photo);
	}

	public void addPhoto(ContactPeople photo) {
		photos.add(photo);
	}

	public int getCount() {
		return photos.size();

	}
	
	public Object getItem(int position) {
		return photos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// The holder keeps the three child views on the recycled cell, so their lookups run once
		// per cell.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.task_takepart_member, null);
			holder = new ViewHolder();
			holder.show_photo = (RoundImage) convertView.findViewById(R.id.task_takepart_iv);
			holder.task_takepart_tv = (TextView) convertView.findViewById(R.id.task_takepart_name_tv);
			holder.deleteView = (ImageView) convertView.findViewById(R.id.delete_markView);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactPeople cp = (ContactPeople) getItem(position);
		// Entries without a user id never show the delete mark, whatever isShowDelete says.
		if(cp.getUserId()==null){
			holder.deleteView.setVisibility(View.GONE);//新加+
		}else{
			holder.deleteView.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
		}
		holder.task_takepart_tv.setText(cp.getUserName());
		// A head id of "1" picks a built-in icon by gender: "0" male, "1" female, anything else
		// male. Any other head id is downloaded with display options chosen by the same gender
		// rule.
		if(cp.getHeadId().equals("1")){
			if(cp.getGender()!=null && cp.getGender().equals("0")){
				holder.show_photo.setImageResource(R.drawable.male_icon);
			}else if(cp.getGender()!=null && cp.getGender().equals("1")){
				holder.show_photo.setImageResource(R.drawable.female_icon);
			}else{
				holder.show_photo.setImageResource(R.drawable.male_icon);//默认
			}
		}else{
			if(cp.getGender()!=null && cp.getGender().equals("0")){
				ImageLoader.getInstance().displayImage("http://app.example/rest/download/" + cp.getHeadId(), holder.show_photo,Util.getMaleContactsViewPagerOption());
			}else if(cp.getGender()!=null && cp.getGender().equals("1")){
				ImageLoader.getInstance().displayImage("http://app.example/rest/download/" + cp.getHeadId(), holder.show_photo,Util.getFemaleContactsViewPagerOption());
			}else{
				ImageLoader.getInstance().displayImage("http://app.example/rest/download/" + cp.getHeadId(), holder.show_photo,Util.getContactsViewPagerOption());
			}
		};
		return convertView;
	}

	public class ViewHolder {
		public ImageView deleteView;
		public RoundImage show_photo;
		public TextView task_takepart_tv;
	}
}
