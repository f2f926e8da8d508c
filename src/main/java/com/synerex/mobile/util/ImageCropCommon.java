/*
 * Shows a PopSelectImage dialog and forwards its take-photo choice to the ImageProduce given at
 * construction. getPopSelectImage returns null until selectImagePop has run, and each call to
 * selectImagePop builds a new dialog.
 */
package com.synerex.mobile.util;

import android.content.Context;
import android.view.View;

/**
 * 图片裁剪公用类
 */
public class ImageCropCommon {
	
	/** 图片生成对象 **/
	private ImageProduce produce;
	
	/** 限界对象 **/
	private Context context;
	
	/** Pop window对话框选择操作类 **/
	private PopSelectImage popSelectImage;
	
	public ImageCropCommon(Context context, ImageProduce produce) {
		this.produce = produce;
		this.context = context;
	}
	
	public PopSelectImage getPopSelectImage() {
		return popSelectImage;
	}
	
	/**
	 * 调用公用对话框，进行选择操作类生成
	 * 
	 * @param parent
	 * @param popWidth
	 */
	public void selectImagePop(View parent, int popWidth) {
		popSelectImage = new PopSelectImage(context);
		// showDialog sets the layout and shows the dialog; the listener is attached afterwards,
		// which still works because the dialog reads it only when a button is clicked.
		popSelectImage.showDialog();
		popSelectImage.setOnItemClickListener(selectActionListerner);
	}
	
	/** 点击事件监听 **/
	private PopSelectImage.OnClickListener selectActionListerner = new PopSelectImage.OnClickListener() {
		
		@Override
		public void OnClick(int type) {
			// Only the take-photo type reaches produce; any other type is ignored.
			switch (type) {
			/* 从照相机获取图片 */
			case PopSelectImage.TYPE_TAKE_PHOTO_BTN:
				produce.setActon(19);
				break;
			default:
				break;
			}
		}
	};
}
