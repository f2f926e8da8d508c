/*
 * A full-screen popup on a translucent dark background that offers reply, delete and cancel
 * actions for a comment. The constructor inflates the layout, init looks up the three actions and
 * the inner panel, and the entry animation plays at once. A single caller-supplied click listener
 * handles all three actions. A touch released outside the inner panel closes the popup and plays
 * the exit animation.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synerex.mobile.R;

public class ReplyCommentView extends PopupWindow {
	private Context context;
	private View parent;
	public TextView comment_reply_tv;
	public TextView comment_delete_tv;
	public TextView comment_reply_cancel;
	private View.OnClickListener click;
	private LinearLayout reply_comment_ll;
	
	/**
	 * The given listener is attached to all three actions in init, so it must tell them apart by
	 * the clicked view.
	 */
	public ReplyCommentView(Context context, View.OnClickListener click) {
		super(context);
		this.context = context;
		this.click = click;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		parent = inflater.inflate(R.layout.reply_comment_view, null);
		this.setContentView(parent);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		
		this.setAnimationStyle(R.style.popupWindowAnimation);
		super.setFocusable(true);
		// ARGB colour: black at alpha 0x90, dimming whatever lies under the full-screen popup.
		ColorDrawable dw = new ColorDrawable(0x90000000);
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
		// init must run before enter_Ain, because it sets reply_comment_ll, which the animation
		// uses.
		init();
		enter_Ain();
	}
	private void enter_Ain() {
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.pop_enter);

		reply_comment_ll.clearAnimation();
		reply_comment_ll.startAnimation(animation);
	}
	private void exit_Ain() {
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.grid_exit);
		// setFillAfter keeps the panel in its final animated state rather than snapping back.
		animation.setFillAfter(true);
		reply_comment_ll.clearAnimation();
		reply_comment_ll.startAnimation(animation);
	}
	public void init() {
		comment_reply_tv = (TextView) parent.findViewById(R.id.comment_reply_tv);
		comment_reply_tv.setOnClickListener(click);
		comment_delete_tv = (TextView) parent.findViewById(R.id.comment_delete_tv);
		comment_delete_tv.setOnClickListener(click);
		comment_reply_cancel = (TextView) parent.findViewById(R.id.comment_reply_cancel);
		comment_reply_cancel.setOnClickListener(click);
		reply_comment_ll = (LinearLayout) parent.findViewById(R.id.reply_comment_ll);
		parent.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				// The panel's bounds, measured in the root view's coordinates, are compared with
				// the touch point.
				int height = reply_comment_ll.getTop();
				int left = reply_comment_ll.getLeft();
				int width = reply_comment_ll.getWidth();
				int heght = reply_comment_ll.getHeight();
				int y = (int) event.getY();
				int x = (int) event.getX();
				// 点击弹出区域之外时关闭
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A release left or right of the panel, or above or below it, dismisses the
					// popup; when both checks fail, dismiss and the exit animation run twice.
					if (x<left||x>left+width) {
						dismiss();
						exit_Ain();
					}
					 if (y<height||y>height+heght) {
						dismiss();
						exit_Ain();
					}
				}

				// Consumes every touch on the root view.
				return true;
			}
		});
	}
}
