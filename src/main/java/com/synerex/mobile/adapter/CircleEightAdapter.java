/*
 * Supplies grid cells that show only circle names from a list passed in by the caller, with the
 * delete mark hidden in every cell. The list is held by reference, so removeCircle edits the
 * caller's list and then asks the grid to redraw. getView reuses recycled cells through the Holder
 * tag.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Circle;

import java.util.List;

public class CircleEightAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Shared across calls: each getView overwrites it with the holder of the cell being bound.
     */
    Holder holder = null;
    private AppContext cta;
    public List<Circle> circleList;
    private boolean isDelete = false;
    
    public class Holder {
        public TextView release_more_gv_txt;
        public ImageView delete_markView;
    }

    public CircleEightAdapter(Context pContext, int page) {
        mContext = pContext;
        this.cta = (AppContext)mContext.getApplicationContext();
    }
    
    public CircleEightAdapter(Context pContext, List<Circle> circles, int page) {
        mContext = pContext;
        circleList = circles;
        this.cta = (AppContext)mContext.getApplicationContext();
    }

    public void setDelete(boolean sign){
    	isDelete = sign;
    }
    
    public int getCount() {
        return circleList.size();
    }

    public Object getItem(int position) {
        return circleList.get(position);
    }

    /**
     * Removes the first element equal to c under Circle.equals, if there is one, then notifies
     * observers so the grid rebinds with the shorter count.
     */
    public void removeCircle(Circle c){
    	circleList.remove(c);
    	this.notifyDataSetChanged();
    }
    
    /**
     * The position doubles as the row id, so ids shift after a removal.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.circle_more_gridview, null);
            holder.release_more_gv_txt = (TextView)convertView.findViewById(R.id.release_more_gv_txt);
            holder.delete_markView = (ImageView)convertView.findViewById(R.id.delete_markView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        final Circle c = (Circle)getItem(position);
        holder.release_more_gv_txt.setVisibility(View.VISIBLE);
        holder.release_more_gv_txt.setText(c.getCircleName());
			// Always hidden here, whatever setDelete was given.
			holder.delete_markView.setVisibility(View.GONE);
        return convertView;
    }

}
