/*
 * Feeds a three-column grid of icon and label cells from two parallel arrays, icons and infos,
 * matched by index. The count is padded up to a multiple of three, and the padding cells are
 * hidden so the last row stays aligned. Each cell is sized to a third of the screen width, which
 * requires the context to be an Activity. Taps on real cells reach OnItemClickedListener with the
 * cell position.
 */
package com.synerex.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.view.MFrameLayout;

public class MainGridAdapter extends BaseAdapter {
    private Context context;
    private Integer[] icons;
    private String[]infos;
    
    public MainGridAdapter(Context context,Integer[] icons,String[] infos){
        this.context = context;
        this.icons = icons;
        this.infos=infos;
    }

    public int getCount() {
        // Pads to the next multiple of three: 7 icons give (7/3+1)*3 = 9 cells, while 6 icons give
        // 6.
        if(icons.length%3==0){
            return icons.length;
        }
        return (icons.length/3+1)*3;
    }

    public Object getItem(int position) {
        // Reads infos directly, so it is only valid for positions that have a label, not for
        // padding cells.
        return infos[position];
    }

    public long getItemId(int id) {
        return id;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
    	Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = holder.view;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Positions at or past icons.length are padding cells and are hidden; infos must hold at
		// least as many entries as icons.
		if(position<icons.length){
			holder.grid_item.setVisibility(View.VISIBLE);
			holder.release_more_gv_icon.setImageResource(icons[position]);
			holder.release_more_gv_txt.setText(infos[position]);	
			// The tap is reported on onClickUp; onClickDown does nothing.
			holder.grid_item.setOnClickListener(new MFrameLayout.OnClickListener() {

				@Override
				public void onClickUp(MFrameLayout mImageView) {
					if (listener != null) {
						listener.onclickGirdView(position);
					}
				}

				@Override
				public void onClickDown(MFrameLayout mImageView) {
				}
			});
		}
        else{
        	holder.grid_item.setVisibility(View.GONE);
        }

        return convertView;
    }
    private class Holder {
    	public View view = LayoutInflater.from(context).inflate(R.layout.work_list_item, null);
    	public ImageView release_more_gv_icon;
    	public TextView release_more_gv_txt;
    	public MFrameLayout grid_item;
    	public RelativeLayout content_rl;
		public Holder() {
			int width = getScreenWidth();		
			release_more_gv_icon = (ImageView) view
					.findViewById(R.id.release_more_gv_icon);
			release_more_gv_txt = (TextView) view
					.findViewById(R.id.release_more_gv_txt);
			grid_item = (MFrameLayout) view.findViewById(R.id.grid_item);
			content_rl=(RelativeLayout) view.findViewById(R.id.content_rl);
			// Square cell a third of the screen wide, e.g. a 1080 px screen gives 360 by 360.
			content_rl.setLayoutParams(new AbsListView.LayoutParams(width/3,width/3));
		}
    }
    
	private int getScreenWidth() {
		// Casts the context to Activity to reach its WindowManager; any other context type throws
		// ClassCastException.
		WindowManager wm = ((Activity) context)
				.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
    /**
	 * 点击事件监听
	 */
	public interface OnItemClickedListener {
		public void onclickGirdView(int position);
	}

	private OnItemClickedListener listener;

	public void setOnItemclickedListener(OnItemClickedListener listener) {
		this.listener = listener;
	}
}
