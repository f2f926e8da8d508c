/*
 * Process-wide bitmap memory cache, created lazily under a lock, plus a helper that decodes a file
 * at a reduced power-of-two sample size.
 */
package com.synerex.mobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/** 本地图片内存缓存 */
public class ImageLoader {
	private static ImageLoader instance;
	private final LruCache<String, Bitmap> cache;

	private ImageLoader() {
		// The cache limit is one eighth of the maximum heap in bytes. sizeOf counts each bitmap's
		// bytes, so entries are measured in the same unit as the limit.
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap b) {
				return b.getByteCount();
			}
		};
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null)
			instance = new ImageLoader();
		return instance;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry under the same key is never replaced.
		if (key != null && bitmap != null && cache.get(key) == null)
			cache.put(key, bitmap);
	}

	public void put(String key, Bitmap bitmap) {
		addBitmapToMemoryCache(key, bitmap);
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return key == null ? null : cache.get(key);
	}

	/** 按目标宽度采样解码图片 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while the halved width still reaches reqWidth. A 2000-pixel-wide
		// image with reqWidth 400 ends at 4 and decodes 500 pixels wide; a reqWidth of 0 or less
		// keeps 1.
		while (reqWidth > 0 && options.outWidth / (sample * 2) >= reqWidth)
			sample *= 2;
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
