// Stand-in for the chat service SDK: image helpers, done with android.graphics.
package com.easemob.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {
	/** Decodes the file sampled down to about the given size (never below it). */
	public static Bitmap decodeScaleImage(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
