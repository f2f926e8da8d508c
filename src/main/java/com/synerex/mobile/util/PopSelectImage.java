/*
 * Bottom-anchored dialog with a take-photo button and a cancel button. showDialog sets the layout
 * and window attributes, then shows it; showing triggers onCreate, which finds the buttons in that
 * layout and wires them. A take-photo click reports TYPE_TAKE_PHOTO_BTN to the listener, then
 * dismisses.
 */
package com.synerex.mobile.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.synerex.mobile.R;

/**
 * 选择对话框操作类
 */
public class PopSelectImage extends Dialog {
	
	private Button takePhotoBtn, cancelBtn;
	
	public static final int TYPE_TAKE_PHOTO_BTN = 1;
	public static final int TYPE_CANCEL_BTN = 3;
	
	/** 处理点击事件监听的接口对象 **/
	private OnClickListener onItemClickListener;
	
	public PopSelectImage(Context context) {
		super(context);
	}
	
	public PopSelectImage(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These lookups need the layout set in showDialog; showing the dialog without it leaves
		// findViewById returning null here.
		takePhotoBtn = (Button)findViewById(R.id.pop_window_btn1);
		takePhotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener may be unset, so the check avoids a null call; the dialog dismisses
				// either way.
				if (onItemClickListener != null) {
					onItemClickListener.OnClick(TYPE_TAKE_PHOTO_BTN);
				}
				dismiss();
			}
		});
		cancelBtn = (Button)findViewById(R.id.pop_window_btn3);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel never calls the listener, so TYPE_CANCEL_BTN is not sent by this class.
				dismiss();
			}
		});
		takePhotoBtn.setText(R.string.from_camera);
		cancelBtn.setText(R.string.cancel);
	}
	
	/*** 此处需要注意的是请在dialog调用show()方法之前调用此方法，否则不起作用 ***/
	public void showDialog() {
		this.setContentView(R.layout.pop_button_window); // 设置dialog的View，你的布局文件
		final Window window = getWindow(); // 得到Window,系统级别的窗口管理
		window.setGravity(Gravity.BOTTOM); // 设置Gravity，使Dialog显示在Window的底部
		window.setWindowAnimations(R.style.pop); // 添加动画
		window.setLayout(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT); // 设置填满该窗口
		WindowManager.LayoutParams lp = this.getWindow().getAttributes(); // 控制此对话框的属性
		lp.alpha = 0.8f;
		lp.dimAmount = 0.1f; // 删除了背景的暗处
		window.setAttributes(lp); 
		// A touch outside closes the dialog like cancel, without notifying the listener.
		this.setCanceledOnTouchOutside(true);
		this.show();
	}
	
	/**
	 * Shares its name with View.OnClickListener, so the button handlers spell that one out in
	 * full.
	 */
	public interface OnClickListener {
		public void OnClick(int type);
	}
	
	public OnClickListener getOnItemClickListener() {
		return onItemClickListener;
	}
	
	public void setOnItemClickListener(OnClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
