/*
 * Shows a popup of color swatches, one for each color resource id it is given, and reports the
 * tapped one to an OnClickItem listener. Each show call rebuilds the layout and the PopupWindow
 * through inItUI, then opens it as a dropdown or at a location. Tapping a swatch calls the
 * listener and dismisses the popup. A touch released outside the swatch row's bounds also
 * dismisses it.
 */
package com.synerex.mobile.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synerex.mobile.R;

/**
 * 选择颜色
 *
 */
public class Color_select_pop {
	private Context context;
	private PopupWindow popWindow;
	private LinearLayout linearLayout;
	private OnClickItem onClickItem;
	private View parent = null;
	private int[] colors;//颜色集合
	
	public Color_select_pop(Context context,int[] colors){
		this.context = context;
		this.colors = colors;
	}
	
	public void show(View view,int gravity,int x,int y){
		inItUI();
		// A gravity of -1 means "anchor below the view" with x and y as offsets; any other value
		// places the popup by gravity within the window.
		if(-1==gravity){
			popWindow.showAsDropDown(view, x, y);
		}else{
			popWindow.showAtLocation(view, gravity, x, y);
		}
	}
	
	private void inItUI(){
		parent =  LayoutInflater.from(context).inflate(R.layout.pop_select_color, null);
		linearLayout = (LinearLayout) parent.findViewById(R.id.color_ll);
		addView();
		// The height is fixed at 160 pixels. The last argument makes the popup focusable.
		popWindow = new PopupWindow(parent,ViewGroup.LayoutParams.WRAP_CONTENT,160,true);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		SetClickingView(linearLayout);
	}
	
	private void addView(){
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		for(int i=0;i<colors.length;i++){
			View item_view = layoutInflater.inflate(R.layout.pop_item_view, null);
			TextView bg_color_tv = (TextView) item_view.findViewById(R.id.bg_color_tv);
			// mutate() gives this swatch its own drawable, so tinting it does not recolor the
			// other swatches that share the resource. The background must be a GradientDrawable or
			// the cast fails.
			GradientDrawable drawable_color = (GradientDrawable) bg_color_tv.getBackground().mutate();
			// The entries of colors are resource ids resolved here, and the listener receives the
			// id, not the resolved ARGB value.
			drawable_color.setColor(context.getResources().getColor(colors[i]));
			bg_color_tv.setBackgroundDrawable(drawable_color);
			linearLayout.addView(item_view);
			// The tag stores the swatch index, which the click handler uses to look up its color.
			item_view.setTag(i);
			item_view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//返回选择的颜色  
					onClickItem.setImageBackg(v,colors[(Integer) v.getTag()]);
					Color_select_pop.this.dismiss();
				}
			});
		}
	}
	
	public void dismiss(){if (popWindow != null) popWindow.dismiss();}
	
	public void SetClickingView(final View view) {
		if (view == null || view == null) { 
			return;
		} 
		parent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int x = (int) event.getX();
				int y = (int) event.getY();
				int view_t = view.getTop();
				int view_l = view.getLeft();
				int view_width = view.getWidth();
				int view_height = view.getHeight();
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP) {
					// Touch coordinates are relative to the root view and are compared with the
					// row's position inside it. For example, with left 10 and width 100, a release
					// at x 5 or x 115 dismisses.
					if (x < view_l || x > view_width + view_l) {
						Color_select_pop.this.dismiss();
					}
					if (y < view_t || y > view_height + view_t) {
						Color_select_pop.this.dismiss();
					}
				}
				// Returning true consumes every touch on the root view.
				return true;
			}
		});
	}
	
	//监听接口
	public static interface OnClickItem{
		public void setImageBackg(View v,int color);
	}
	
	//设置监听
	public void setOnclickItem(OnClickItem onClickItem) {
		this.onClickItem = onClickItem;
	}

}
