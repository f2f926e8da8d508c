/*
 * Shows MemberFile entries as rows with a round avatar, company name, department name and user
 * name. On first use the inflater is fetched from the context's system service. Each new row's
 * view lookups are cached in a ViewHolder stored as the row tag, and recycled rows reuse it. The
 * avatar is loaded asynchronously through the shared ImageLoader instance.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.MemberFile;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DocumentMemberfileAdapter extends BaseAdapter{

	private Context context=null;
	private LayoutInflater inflater=null;
	/**
	 * Holds the caller's list itself, so the caller's changes to it are what getCount and getView
	 * read.
	 */
	public List<MemberFile> parentlist=null;
	
	public DocumentMemberfileAdapter(Context context,List<MemberFile> parentlist) {
		super();
		this.context = context;
		this.parentlist = parentlist;
	}

	@Override
	public int getCount() {
		return parentlist.size();
	}

	@Override
	public Object getItem(int position) {
		return parentlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
        if (convertView == null)
        {
        	// The inflater is looked up only when a row must be inflated. It is then kept in the
        	// field, and later inflations fetch it again.
        	inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.document_memberfile_item, null);
        	holder = new ViewHolder();
            holder.header_iv=(RoundImage) convertView.findViewById(R.id.header_iv);
            holder.companyname_tv=(TextView) convertView.findViewById(R.id.companyname_tv);
            holder.department_name_tv=(TextView) convertView.findViewById(R.id.department_name_tv);
            holder.username_tv=(TextView) convertView.findViewById(R.id.username_tv);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        MemberFile mf=parentlist.get(position);
        // Builds the image address by appending the member's head id to a fixed download base.
        // ImageLoader displays it into the round image using the option set returned by
        // Util.getMaleContactsViewPagerOption.
        ImageLoader.getInstance().displayImage("http://www.files.example/rest/download/"+mf.getHeadId(), holder.header_iv, Util.getMaleContactsViewPagerOption());
        holder.companyname_tv.setText(mf.getCompanyName());
        holder.department_name_tv.setText(mf.getDepartmentName());
        holder.username_tv.setText(mf.getUsername());
        return convertView;
	}
	
	class ViewHolder
    {
        private RoundImage header_iv; 
        private TextView companyname_tv; 
        private TextView department_name_tv; 
        private TextView username_tv;
    }
	
	/**
	 * Returns the first 16 characters of the string. For a "yyyy-MM-dd HH:mm:ss" value that keeps
	 * everything up to the minutes. A string shorter than 16 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String userTime(String create) {
		return create.substring(0, 16);
	}
}
