/*
 * Renders Note comments, one row each, showing the text, author name, creation time, source client
 * label and author avatar. Rows come from the ArrayAdapter's own list. Their views are cached in a
 * holder stored in the row's tag, so recycled rows skip findViewById.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.Note;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NoteAdapter extends ArrayAdapter<Note>{
	/**
	 * Kept only to reach the inflater service in getView.
	 */
	private Context localContext;

	public NoteAdapter(Context context, int textViewResourceId){
		super(context, textViewResourceId);
		localContext = context;
	}
	
	public NoteAdapter(Context context, int textViewResourceId, List<Note> items){
		super(context, textViewResourceId, items);
		localContext = context;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewListHolder viewlistholder;
		if(convertView == null){
			convertView = ((LayoutInflater)localContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.note_list_item, null);
			viewlistholder = new ViewListHolder();
			viewlistholder.noteText_tv = (TextView)convertView.findViewById(R.id.note_list_tv);
			viewlistholder.from_client_tv = (TextView)convertView.findViewById(R.id.from_client_tv);
			viewlistholder.comment_list_name = (TextView)convertView.findViewById(R.id.comment_list_name);
	        viewlistholder.note_single_image = (RoundImage)convertView.findViewById(R.id.note_single_image);
	        viewlistholder.note_createtime_tv = (TextView)convertView.findViewById(R.id.note_createtime_tv);
			convertView.setTag(viewlistholder);
		}
		else{
			viewlistholder = (ViewListHolder)convertView.getTag();
		}
		Note note_var = getItem(position);
		// A reply prefix (author name, a reply marker, the reply target's name) is added only when
		// the note has a reply id that differs from its own user id. A note whose reply id equals
		// its user id shows just the content. getUserId must be non-null whenever a reply id is
		// present.
		if(!TextUtils.isEmpty(note_var.getReplyId()) && !note_var.getUserId().equals(note_var.getReplyId())){
		  viewlistholder.noteText_tv.setText(note_var.getUsername() + " 回复" + note_var.getReplyname() + ":" + note_var.getContent());
		}else{
		  viewlistholder.noteText_tv.setText(note_var.getContent());
		}
		viewlistholder.comment_list_name.setText(note_var.getUsername());
		viewlistholder.note_createtime_tv.setText(note_var.getCreateTime());
		// Device type codes "4", "5", "1", "2" and "3" each map to a client label. Any other or
		// empty code sets no text, so the view keeps whatever it held before.
		if(!TextUtils.isEmpty(note_var.getDeviceType()) && note_var.getDeviceType().equals("4")){
		  viewlistholder.from_client_tv.setText("android");
		}else if (!TextUtils.isEmpty(note_var.getDeviceType()) && note_var.getDeviceType().equals("5")) {
          viewlistholder.from_client_tv.setText("web");
        } else if (!TextUtils.isEmpty(note_var.getDeviceType()) && note_var.getDeviceType().equals("1")) {
          viewlistholder.from_client_tv.setText("phone");
        } else if (!TextUtils.isEmpty(note_var.getDeviceType()) && note_var.getDeviceType().equals("2")) {
          viewlistholder.from_client_tv.setText("ipad");
        } else if (!TextUtils.isEmpty(note_var.getDeviceType()) && note_var.getDeviceType().equals("3")) {
          viewlistholder.from_client_tv.setText("ipadmini");
        }
		// The avatar address is the download path with the head id appended. With no head id, a
		// null address is passed, and the loader handles the empty-address case with the same
		// display options.
		if(note_var.getHeadId() != null && !note_var.getHeadId().equals("")){
		    String SmallImageUrl = "http://www.files.example/rest/download/" + note_var.getHeadId();
            ImageLoader.getInstance().displayImage(SmallImageUrl, viewlistholder.note_single_image, Util.getViewPagerOption());
		}else{
		    ImageLoader.getInstance().displayImage(null, viewlistholder.note_single_image, Util.getViewPagerOption());
		}
		return convertView;
	}
}
