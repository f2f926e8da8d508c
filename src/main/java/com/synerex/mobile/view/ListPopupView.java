/*
 * Wraps a PopupWindow that either shows a list of strings over a dimmed full-window backdrop or
 * simply hosts a view supplied by the caller. With the Context constructor, initUI inflates
 * list_popup_view, binds items through Madapter and wires item, cancel and outside-tap handling,
 * and initPopupWindow then puts that layout in a focusable full-size popup. Closing plays an exit
 * animation on list_layout and dismisses the window 200 ms later, through a Timer that posts to a
 * Handler. Item clicks start closing first and then report the item's text and position.
 */
package com.synerex.mobile.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synerex.mobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListPopupView
{
	/**
	 * Read directly by Madapter, so positions in click callbacks index into this list.
	 */
	private List<String> items=new ArrayList<String>();
	private Madapter adapter;
	
	private Context mContext;
	/**
	 * Inflated root of the list layout, set only by initUI; the constructors that wrap a caller's
	 * view leave it and the list views null.
	 */
	private View parent=null;
	private PopupWindow mPWindow=null;
	
	private LinearLayout list_layout;
	private ListView listView;
	private TextView cancel_tv;
	
	private OnItemOnClickListener mItemOnClickListener;
	
	public ListPopupView(Context context)
	{
		mContext=context;
		  
		initUI(); 
		initPopupWindow(); 
	}
	
	/**
	 * Hosts the caller's view at wrap-content size on a transparent background; list_layout stays
	 * null, so enter_Ain skips its animation.
	 */
	public ListPopupView(Context context, View view,int height)
	{
		mPWindow = new PopupWindow(context);
		mPWindow.setContentView(view);
		mPWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPWindow.setFocusable(true);
		mPWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	public ListPopupView(View view, int w, int h)
	{
		mPWindow = new PopupWindow(view, w, h);
		mPWindow.setFocusable(true);
		
	}

	/**
	 * Builds the full list popup, then replaces its full-size dimensions with w and h.
	 */
	public ListPopupView(Context context, View view, int w, int h)
	{
		this(context);
		
		mPWindow.setHeight(h);
		mPWindow.setWidth(w);
	}
	
	private void initPopupWindow()
	{
        mPWindow = new PopupWindow(mContext);
		mPWindow.setContentView(parent);
		// Both dimensions are MATCH_PARENT so the translucent black backdrop covers the window and
		// catches taps around the list.
		mPWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mPWindow.setAnimationStyle(R.style.listpopupAnimation);
		mPWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x66000000);
		mPWindow.setBackgroundDrawable(dw); 
		mPWindow.setOutsideTouchable(true);
	}
	
	private void initUI()
	{
		// Uses the application context for inflation; rows in Holder do the same.
		parent = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.list_popup_view, null);				
		list_layout=(LinearLayout) parent.findViewById(R.id.list_layout);
		listView=(ListView) parent.findViewById(R.id.listview);
		
		// Touches on the backdrop outside list_layout close the popup.
		SetClickingView(list_layout);
		
		cancel_tv=(TextView) parent.findViewById(R.id.cancel_tv);
		
		adapter = new Madapter();
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) 
			{
				// The dismissal itself is delayed, so the listener runs while the popup is still
				// on screen.
				close();
				
				if (mItemOnClickListener != null) 
					mItemOnClickListener.onItemClick(items.get(index), index);
			}
		});
		
		cancel_tv.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				close();
			}
		});
	}
	
	public void showCancelButton(){		
		cancel_tv.setVisibility(View.VISIBLE);
	}
	public void HintCancelButton(){		
		cancel_tv.setVisibility(View.GONE);
	}
	
	public void addItem(String item)
	{
		// Appended without notifying the adapter.
		items.add(item);
	}
	
	public class Madapter extends BaseAdapter
	{
		public int getCount()
		{
			return items.size();
		}

		public Object getItem(int position)
		{
			return items.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			Holder holder;
			
			// A new row is inflated only when no recycled view is offered; otherwise the Holder
			// comes from the view's tag.
			if(convertView==null)
			{
				holder=new Holder();
				convertView=holder.v;
				convertView.setTag(holder);
			}
			else
				holder=(Holder)convertView.getTag();
			
			// One item gets the single-row background; otherwise the first row gets the top, the
			// last the bottom and the rest the middle, so three items render as up, mid and down.
			if(items.size()==1)
			{
				holder.text.setBackgroundResource(R.drawable.window_selector_bg);
			}
			else
			{
				if(position==0)
				{
					holder.text.setBackgroundResource(R.drawable.window_selector_up);
				}
				else if(position==items.size()-1)
				{
					holder.text.setBackgroundResource(R.drawable.window_selector_down);
				}
				else 
				{
					holder.text.setBackgroundResource(R.drawable.window_selector_mid);
				}
			}
			
			holder.text.setText(items.get(position));	
			
			return convertView;
		}

		class Holder 
		{
			public View v;
			public TextView text;

			public Holder() 
			{
				v = LayoutInflater.from(
						mContext.getApplicationContext()).inflate(
						R.layout.item_text, null);
				text = (TextView) v.findViewById(R.id.text);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
					mPWindow.dismiss();
					break;
			}
		}
	};
	
	/**
	 * 进入动画
	 */
	private void enter_Ain()
	{
		// Null when the popup wraps a caller's view instead of the list layout.
		if(list_layout==null) return;
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.list_enter);
		list_layout.clearAnimation();
		list_layout.startAnimation(animation);
	}
	
	/**
	 * 退出动画
	 */
	private void exit_Ain()
	{
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.list_exit);
		// Keeps the list at the animation's end state until the window is dismissed.
		animation.setFillAfter(true);
		list_layout.clearAnimation();
		list_layout.startAnimation(animation);
	}
	
	public void setAnimationStyle(int animationStyle)
	{
		mPWindow.setAnimationStyle(animationStyle);
	}

	public void setOnCloseListner(PopupWindow.OnDismissListener onDismissListener)
	{
		mPWindow.setOnDismissListener(onDismissListener);
	}

	public boolean isShowing()
	{
		return mPWindow.isShowing();
	}

	public void close()
	{
		exit_Ain();
		
		// The Timer thread waits 200 ms, then sends message 0 for the handler to dismiss the
		// window.
		Timer timer=new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				handler.sendEmptyMessage(0);
			}
		}, 200);		
	}
	
	public void SetClickingView(final View view)
	{
		// Only works once initUI has inflated parent.
		if(parent==null||view==null) return;
		
		parent.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{		
				int x=(int) event.getX();
				int y=(int) event.getY();
				
				int top=view.getTop();
				int left=view.getLeft();
				int width=view.getWidth();
				int height=view.getHeight();
				
				// Only a finger lift counts; with left 0, width 600, top 900 and height 400, a
				// lift at y 500 is above the list and closes the popup. Returning true consumes
				// every backdrop touch.
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					if(x<left||x>width+left) close();
					if(y<top||y>height+top) close();
				}
				
				return true;
			}
		} );
	}

	public void showAtLocation(View parent, int gravity, int x, int y)
	{
		mPWindow.showAtLocation(parent, gravity, x, y);
		
		enter_Ain();
	}
	public void showAsDropDown(View anchor)
	{
		mPWindow.showAsDropDown(anchor);
		
		enter_Ain();
	}
	public void showAsDropDown(View anchor, int xoff, int yoff)
	{
		mPWindow.showAsDropDown(anchor, xoff, yoff);
		
		enter_Ain();
	}
	public void setWidth(int w)
	{
		// Negative values are ignored, so MATCH_PARENT and WRAP_CONTENT cannot be set here.
		if(w>=0)mPWindow.setWidth(w);
	}
	public void setHeight(int h)
	{
		if(h>=0)mPWindow.setHeight(h);
	}
	public void setFocusable(boolean b)
	{
		mPWindow.setFocusable(b);
	}
	public void setOutsideTouchable(boolean b)
	{
		mPWindow.setOutsideTouchable(b);
	}
	
	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener)
	{
		mItemOnClickListener=onItemOnClickListener;
	}
	
	public interface OnItemOnClickListener
	{		
		public void onItemClick(String content,int index);
	}
}
