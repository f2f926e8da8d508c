/*
 * Downsamples image files and bitmaps and writes them as JPEGs under PHOTO_PATH. It returns a
 * NativeImage holding the bitmap and the written path, or null on failure. Decoding doubles the
 * sample size only while both sides stay at or above the request, and scale only ever shrinks,
 * keeping the aspect ratio.
 */
package com.synerex.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.synerex.mobile.constant.IHandlerParams;
import com.synerex.mobile.entity.NativeImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** 图片压缩 */
public class PictureUtil {
	/** 按宽高采样解码 */
	public static Bitmap getSmallBitmap(int reqWidth, int reqHeight, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For a 4000×3000 image and a request of 800×600, the loop stops at 4, giving 1000×750.
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight)
			sample *= 2;
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 采样并压缩为JPEG存入图片目录，返回压缩后的图片与路径 */
	public static NativeImage compressImage(int reqWidth, int reqHeight, File file) {
		if (file == null || !file.exists())
			return null;
		Bitmap bitmap = getSmallBitmap(reqWidth, reqHeight, file.getPath());
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// "photo.jpg" is saved as "small_photo.jpg" at quality 70. A name with no dot, or with its
		// only dot at the start, keeps its whole name.
		return bitmap == null ? null : save(bitmap, photoFile("small_" + (dot > 0 ? name.substring(0, dot) : name)), 70);
	}

	public static NativeImage compressImageByBitmap(int reqWidth, int reqHeight, File pathFile, Bitmap bitmap) {
		return save(scale(bitmap, reqWidth, reqHeight), pathFile, 70);
	}

	public static NativeImage compressHeadImageByBitmap(int reqWidth, int reqHeight, Bitmap bitmap) {
		return save(scale(bitmap, reqWidth, reqHeight), photoFile("head_" + System.currentTimeMillis()), 90);
	}

	public static byte[] convertBitmap2Bytes(Context context, int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}

	private static Bitmap scale(Bitmap b, int w, int h) {
		// r is capped at 1, so images are never enlarged. Fitting 1000×750 into 480×480 gives r
		// 0.48 and a 480×360 result.
		float r = Math.min(1f, Math.min((float) w / b.getWidth(), (float) h / b.getHeight()));
		return r >= 1f ? b : Bitmap.createScaledBitmap(b, (int) (b.getWidth() * r), (int) (b.getHeight() * r), true);
	}

	private static File photoFile(String baseName) {
		File dir = new File(IHandlerParams.PHOTO_PATH);
		dir.mkdirs();
		return new File(dir, baseName + ".jpg");
	}

	private static NativeImage save(Bitmap bitmap, File out, int quality) {
		try {
			FileOutputStream fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		NativeImage ni = new NativeImage();
		ni.setBitmap(bitmap);
		ni.setFilepath(out.getPath());
		return ni;
	}
}
