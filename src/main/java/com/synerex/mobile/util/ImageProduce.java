/*
 * Starts the camera or the gallery, then the system crop screen, each delivering its result to the
 * owning Activity. The camera path stores its output target in cropUri, which doCrop later crops.
 * After a gallery pick, the caller must pass the picked Uri to setCropUri before calling doCrop.
 */
package com.synerex.mobile.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.synerex.mobile.constant.IHandlerParams;

import java.io.File;

/** 拍照/相册取图并裁剪：结果按请求码13（拍照）、14（相册）、15（裁剪）回到Activity */
public class ImageProduce {
	private static final int ACTION_TAKE_PHOTO = 19;
	private static final int ACTION_PICK_PHOTO = 20;
	private Activity activity;
	private Uri cropUri;

	public ImageProduce(Activity activity) {
		this.activity = activity;
	}

	public void setCropUri(Uri uri) {
		this.cropUri = uri;
	}

	public void setActon(int action) {
		if (action == ACTION_TAKE_PHOTO) {
			File dir = new File(IHandlerParams.PHOTO_PATH);
			dir.mkdirs();
			// A timestamped file under PHOTO_PATH, remembered so the crop step works on the same
			// photo.
			cropUri = Uri.fromFile(new File(dir, "camera_" + System.currentTimeMillis() + ".jpg"));
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
			activity.startActivityForResult(intent, 13);
		} else if (action == ACTION_PICK_PHOTO) {
			activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 14);
		}
	}

	public void doCrop() {
		// With no Uri set yet, nothing is started.
		if (cropUri == null)
			return;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(cropUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Requests a square 200×200 crop whose data comes back in the result Intent.
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 15);
	}
}
