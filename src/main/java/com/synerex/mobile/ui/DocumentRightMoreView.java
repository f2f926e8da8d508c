/*
 * Shows a full-screen, dimmed popup holding a panel of document actions (pick from storage,
 * camera, pick a local file, create, cancel, and an edit item that starts hidden). Every item
 * click goes to the one listener the caller passes in. The constructor inflates and sets up the
 * window, then init binds the items and the touch handler, and then the panel's entry animation
 * plays. A touch released outside the panel dismisses the popup and starts the exit animation.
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

public class DocumentRightMoreView extends PopupWindow {

	private Context context;

	private View parent;
	public TextView doc_more_select_sdcard_file;//从内存中选取文件
	public TextView doc_more_camera; //Camera (拍照)/Select video；
	public TextView doc_more_select_file;//从本地选择文件	
	public TextView doc_more_create_file;//创建文件/文件夹
	public TextView doc_more_cancel;//取消  

	public TextView doc_more_edit; //进入编辑模式

	private View.OnClickListener click;

	private LinearLayout doc_list_more_layout;

	public DocumentRightMoreView(Context mContext,View.OnClickListener click){
		super(mContext);
		this.context = mContext;
		this.click = click;

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, layout params on the layout's top view are not applied, so the window
		// size set below decides the size.
		parent = inflater.inflate(R.layout.document_more_view, null);
		//注入布局
		setContentView(parent);
		//设置宽好高
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);//设置弹出窗体的宽
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);//设置弹出窗体的高
		setAnimationStyle(R.style.popupWindowAnimation);//添加动画
		setFocusable(true);
		// Alpha 0x90 (144 of 255) black dims the screen behind the panel, since the popup covers
		// the whole screen.
		ColorDrawable dw = new ColorDrawable(0x90000000);
		//设置弹出窗体的半透明背景
		setBackgroundDrawable(dw);
		setOutsideTouchable(true);

		// init must run first, because the entry animation targets doc_list_more_layout, which is
		// still null until init looks it up.
		init();
		enter_Ain();
	}

	/**
	 * 添加入场动画
	 */
	private void enter_Ain()
	{
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.pop_enter);
		// Clearing first cancels any animation still running, so the new one starts from its first
		// frame.
		doc_list_more_layout.clearAnimation();
		doc_list_more_layout.startAnimation(animation);
	}
	/**
	 * 退场动画
	 */
	private void exit_Ain()
	{
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.grid_exit);
		// Fill-after keeps the panel at the last frame of the exit animation instead of snapping
		// back.
		animation.setFillAfter(true);
		doc_list_more_layout.clearAnimation();
		doc_list_more_layout.startAnimation(animation);
	}

	public void init()
	{
		doc_more_select_sdcard_file = (TextView)parent.findViewById(R.id.doc_more_select_sdcard_file);// 从内存中选取文件
		doc_more_select_sdcard_file.setOnClickListener(click);
		
		doc_more_edit = (TextView)parent.findViewById(R.id.doc_more_edit);// 编辑模式，隐藏
		// The edit item starts hidden but still gets the listener, so a caller can show it through
		// the public field and it will respond.
		doc_more_edit.setVisibility(View.GONE);
		doc_more_edit.setOnClickListener(click);

		doc_more_camera = (TextView) parent.findViewById(R.id.doc_more_camera);//Camera (拍照)/Select video；
		doc_more_camera.setOnClickListener(click);

		doc_more_select_file = (TextView) parent.findViewById(R.id.doc_more_select_file);// 从本地选择文件
		doc_more_select_file.setOnClickListener(click);

		doc_more_create_file = (TextView)parent.findViewById(R.id.doc_more_create_file);// 创建文件/文件夹
		doc_more_create_file.setOnClickListener(click);

		doc_more_cancel = (TextView)parent.findViewById(R.id.doc_more_cancel);// 取消
		doc_more_cancel.setOnClickListener(click);

		doc_list_more_layout = (LinearLayout) parent.findViewById(R.id.doc_list_more_layout);

		// Compares object identity with the static activity field, so the create item is hidden
		// only when that exact activity instance opened the popup.
		if(context==DocumentFolderActivity.activity)
		{
			doc_more_create_file.setVisibility(View.GONE);
		}

		//根据 parent 的Touch事件来处理
		parent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int)event.getX();//获取x坐标
				int y = (int)event.getY();//获取y坐标

				int top = doc_list_more_layout.getTop();
				int left = doc_list_more_layout.getLeft();
				// right and bottom hold the panel's width and height, not its edges; the checks
				// below add them to left and top. For example, left 0, width 720, and a release at
				// x 800 give 800 > 720, so the popup is dismissed.
				int right = doc_list_more_layout.getWidth();
				int bottom = doc_list_more_layout.getHeight();

				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					if(x < left || x > (left+right))
					{
						dismiss();
						exit_Ain();
					}
					// A release outside on both axes passes both checks, so dismiss and exit_Ain
					// run twice.
					if(y < top || y > (top+bottom))
					{
						dismiss();
						exit_Ain();
					}
				}	
				// Returning true consumes every event, including ACTION_DOWN, which the view needs
				// in order to receive the later ACTION_UP.
				return true;
			}
		});
	}

}
