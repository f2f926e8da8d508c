/*
 * Gives a FrameLayout press feedback: on touch down it scales to 110% around its center and
 * reports onClickDown, and on release it scales back and reports onClickUp 80 ms later, unless the
 * finger left its bounds first. The field flag records whether the press is still inside;
 * checkMovedOutside clears it and plays the scale-back early, so a later release neither animates
 * again nor reports a click. The delayed report goes from a Timer thread to a Handler, which calls
 * the listener.
 */
package com.synerex.mobile.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import java.util.Timer;
import java.util.TimerTask;

public class MFrameLayout extends FrameLayout
{	
	private int preY=0;
	/**
	 * True while the current press stays inside the view; reset on every ACTION_DOWN.
	 */
	private boolean flag=true;
	
	private ScaleAnimation animation_down,animation_up;
	
	/**
	 * This class's own OnClickListener type with down and up callbacks, not View.OnClickListener.
	 */
	private OnClickListener onClickListener;
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
					if(onClickListener!=null) onClickListener.onClickUp(MFrameLayout.this);
					break;
			}
		}
	};
	
	public MFrameLayout(Context context)
	{
		super(context);
		loadAnim();		
	}
	
	public MFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);
		loadAnim();
	}
	
	public MFrameLayout(Context context, AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);		
		loadAnim();
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		// Asked on every event so an ancestor, such as a scrolling container, does not take over
		// the gesture mid-press.
		getParent().requestDisallowInterceptTouchEvent(true);
		
		// This local shadows the field and is only the return value: true for down, move and up,
		// so the rest of the gesture keeps arriving.
		boolean flag = true;
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				this.flag=true;
				start_AnimDown();
				preY=(int) event.getY();
				if(onClickListener!=null) onClickListener.onClickDown(this);
				break;
			case MotionEvent.ACTION_MOVE:
				checkMovedOutside(event);			
				break;
			case MotionEvent.ACTION_UP:
				// Only a release that never left the bounds animates back and reports a click.
				if(this.flag)
				{
					start_AnimUp();
					
					Timer timer=new Timer();
					timer.schedule(new TimerTask() 
					{					
						@Override
						public void run() 
						{
							handler.sendEmptyMessage(0);
						}
					}, 80);
				}		
				break;
			default:
				// Any other action, such as ACTION_CANCEL, gets FrameLayout's default handling.
				flag = super.onTouchEvent(event);
				break;
		}
		
		return flag;
	}
	
	private void checkMovedOutside(MotionEvent event)
	{		
		int x=(int) event.getX();
		int y=(int) event.getY();
		
		int width=this.getWidth();
		int height=this.getHeight();
		
		// The else belongs to the x check: example, with width 200 a move to x -5 clears flag and
		// scales back, and later moves do nothing because flag is false.
		if(this.flag)
		if(x<0||x>width)
		{
			this.flag=false;
			start_AnimUp();
		}
		else
		{			
			if(y<0||y>height)
			{
				this.flag=false;
				start_AnimUp();
			}			
		}
	}

	/**
	 * 动画加载
	 */
	private void loadAnim()
	{
		 //down
		 ScaleAnimation downAnimation = new ScaleAnimation(1.0f, 1.1f,1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);;
	     // Keeps the view enlarged after the 100 ms scale-up until the scale-back animation
	     // starts.
	     downAnimation.setFillAfter(true);
	     downAnimation.setDuration(100L);
	     animation_down=downAnimation;
	     //up
	     ScaleAnimation upAnimation = new ScaleAnimation(1.1f, 1.0f,1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);;
	     upAnimation.setFillAfter(true);
	     upAnimation.setDuration(100L);
	     animation_up=upAnimation;

	     animation_up.setAnimationListener(new AnimaListen());
	}
	
	class AnimaListen implements Animation.AnimationListener
	{
		public void onAnimationEnd(Animation arg0) 
		{
			
		}

		public void onAnimationRepeat(Animation animation) 
		{
			
		}

		public void onAnimationStart(Animation animation) 
		{

		}
		
	}
	
	
	private void start_AnimDown()
	{
		invalidate();
		startAnimation(animation_down);
	}
	
	private void start_AnimUp()
	{
		invalidate();
		startAnimation(animation_up);
	}
	
	/**
	 * An overload taking this class's listener type, so View.setOnClickListener remains separate.
	 */
	public void setOnClickListener(OnClickListener onClickListener)
	{
		this.onClickListener=onClickListener;
	}
	
	public interface OnClickListener
	{
		 public void onClickDown(MFrameLayout mFrameLayout);
		 public void onClickUp(MFrameLayout mFrameLayout);
	}
}
