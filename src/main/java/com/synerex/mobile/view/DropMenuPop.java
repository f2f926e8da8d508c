/*
 * A dropdown list menu built on CootastWindow. The constructor inflates a list layout, attaches a
 * string adapter and wraps the view in a full-size, transparent CootastWindow. Callers add items,
 * can resize the list area, and then show it below an anchor. Tapping a row passes its position
 * and text to the listener and closes the menu; a release outside the list also closes it.
 */
package com.synerex.mobile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级下拉菜单
 * 
 * 
 */
public class DropMenuPop {
	private Context context;
	private ListView listview;
	private LinearLayout content_ll;
	private CootastWindow pop;
	private Myadapter mAdapter;
	private OnitemClickListener onItemClickListener;//点击事件

	public DropMenuPop(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.listview,
				null);
		content_ll = (LinearLayout) view.findViewById(R.id.content_ll);
		listview = (ListView) view.findViewById(R.id.listview);
		mAdapter = new Myadapter();
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击菜单后的触发的事件
				if(null != onItemClickListener){
					onItemClickListener.onItemClick(position,mAdapter.getItem(position));
				}
				// The menu closes after a tap even when no listener is set.
				pop.close();
			}
		});
		// The two-argument constructor stores the view as parent, which SetClickingView needs to
		// attach its touch handler. It also makes the window fill the parent, so touches outside
		// the list land on the root view.
		pop = new CootastWindow(context, view);
		pop.SetClickingView(listview);
		// Replaces the constructor's dark backdrop with a fully transparent one.
		pop.setBackgroundDrawable(0x00000000);
	}
	
	//外修改listview的背景
	public void setBackground(int id){
		listview.setBackgroundResource(id);
	}
	
	//添加二级目录文字
	public void addItem(String itemString){
		mAdapter.addItem(itemString);
	}
	
	//显示菜单
	public void show(View view){
		 // Drops the menu 2 pixels below the anchor with no horizontal offset.
		 pop.showAsDropDown(view,0,2);
	}
	
	//设置高度
	public void setHeight(int height){
		// The cast assumes content_ll sits inside a LinearLayout; any other parent type throws a
		// ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content_ll.getLayoutParams();
		params.height = height;
		content_ll.setLayoutParams(params);
	}

	//设置宽度度
	public void setWidth(int width){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content_ll.getLayoutParams();
		params.width = width;
		content_ll.setLayoutParams(params);
	}
 		
	private class Myadapter extends BaseAdapter{
		private List<String> lists = new ArrayList<String>(); 
		public Myadapter(){
		}
		
		/**
		 * Appends to the backing list in call order, and duplicates are kept.
		 */
		public void addItem(String itemString){
			lists.add(itemString);
		}
		
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public String getItem(int position) {
			return lists.get(position);     
		}

		@Override
		public long getItemId(int id) {
			// Item ids are simply row positions.
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			Holder holder;
			// A new Holder inflates a fresh row; recycled rows get their holder back from the tag
			// instead of being inflated again.
			if(null == convertView){
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			holder.item_tv.setText(getItem(position));
			return convertView; 
		}
		
		/**
		 * Field initializers run in declaration order when a Holder is created, so the row is
		 * inflated before its child views are looked up.
		 */
		class Holder {
			private View view = LayoutInflater.from(context)
					.inflate(R.layout.text, null);
			private View line_top = view.findViewById(R.id.lineTop_tv);
			private View line_bottom = view.findViewById(R.id.lineBottom_tv);
			private TextView item_tv = (TextView) view.findViewById(R.id.item_tv);
		}
		
	}
	
	public void setOnItemClickListener( OnitemClickListener listener){
		onItemClickListener = listener; 
	}
	
	public interface OnitemClickListener {
		public void onItemClick(int position,String item);
	}
	
}
