/*
 * Shows an image in an ImageView. It looks first in ImageLoader's memory cache, keyed by URL, then
 * in a file under the external-storage images directory, keyed by file name, and downloads the
 * file only when it is missing. The decoded bitmap is sized for a third of the screen width, added
 * to the memory cache, and set on the view in onPostExecute.
 */
package com.synerex.mobile.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.util.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadNativeImageTask extends AsyncTask<Integer, Void, Bitmap> {

	private ImageView mImageView;
	private String mImageUrl;
	private String fileName;
	private int mItemPosition;
	private Activity activity;
	private ImageLoader imageLoader;
	// 屏幕宽高
	public int screenWidth = 0;
	public int screenHeight = 0;
	private AppContext cta;
	private String userId;
	
	/**
	 * This constructor sets no view, URL or screen size, so doInBackground returns null and
	 * nothing is shown.
	 */
	public LoadNativeImageTask(Activity activity) {
		super();
		this.activity = activity;
	}

	public LoadNativeImageTask(Activity activity, ImageView imageView, String tmpUrl, String fileName) {

		super();
		this.activity = activity;
		cta = (AppContext)activity.getApplicationContext();
		mImageView = imageView;
		mImageUrl = tmpUrl;
		this.fileName = fileName;
		WindowManager wm = activity.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");

	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		Bitmap bitmap = null;
		// The first argument is stored as the item position, so execute must be given at least one
		// Integer or this line throws.
		mItemPosition = params[0];

		if (mImageView == null) {
			return null;
		}
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}

		bitmap = imageLoader.getBitmapFromMemoryCache(mImageUrl);
		if (bitmap == null) {
			bitmap = loadImage(mImageUrl, fileName);
		}

		return bitmap;
	}

	/**
	 * 后台加载的结果在此显示到界面
	 */
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			addImage(bitmap);
		}
	}

	/**
	 * 相应的图像显示
	 * 
	 * @param bitmap
	 */
	private void addImage(Bitmap bitmap) {
		if (mImageView != null) {
			mImageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 加载图像bitmap对象，本地没有时先下载
	 * 
	 * @param mImageUrl
	 * @param fileName
	 * @return
	 */
	private Bitmap loadImage(String mImageUrl, String fileName) {
		Bitmap bitmap = null;
		// Disk files are named by fileName alone, so two URLs with the same file name share one
		// cached file.
		File file = new File(getImagePath(fileName));
		if (!file.exists()) {
			downloadImage(mImageUrl, fileName);
		}
		// With a null URL nothing is decoded, even if the file already exists on disk.
		if (mImageUrl != null) {

			// The target width is a third of the screen less 40 pixels; on a 1080-pixel-wide
			// screen that is 1080 / 3 - 40 = 320.
			bitmap = ImageLoader.decodeSampledBitmapFromResource(file.getPath(), screenWidth / 3 - 40);
			if (bitmap != null) {
				imageLoader.addBitmapToMemoryCache(mImageUrl, bitmap);
				return bitmap;
			}
		}
		return null;
	}

	private void downloadImage(String urlString, String fileName) {

		HttpURLConnection conn = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		File file = null;
		// Storage state is only logged, and the download goes ahead either way.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 检测sd是否可用
			Log.d("TAG", "monted sdcard");
		} else {

			Log.d("TAG", "has no sdcard");
		}

		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			// Connect timeout is 5 seconds and read timeout 15. A timeout or any other error is
			// caught below, the method returns normally, and loadImage then tries to decode
			// whatever file exists, getting null if none does.
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(15 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			bis = new BufferedInputStream(conn.getInputStream());
			file = new File(getImagePath(fileName));
			bos = new BufferedOutputStream(new FileOutputStream(file));
			byte[] buffer = new byte[1024];
			int len;
			while ((len = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
				bos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (bos != null) {
					bos.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (file != null) {
			Bitmap bitmap = ImageLoader.decodeSampledBitmapFromResource(file.getPath(), screenWidth / 3 - 40);
			if (bitmap != null) {
				imageLoader.addBitmapToMemoryCache(urlString, bitmap);
			}
		}
	}

	private String getImagePath(String fileName) {
		String imageDir = Environment.getExternalStorageDirectory().getPath() + "/cootask/images/";
		File file = new File(imageDir);
		// Each call creates the directory if it is absent, so callers need not create it before
		// writing.
		if (!file.exists()) {// 判断文件夹是否存在,不存在就创建一个
			file.mkdirs();
		}
		return imageDir + fileName;
	}

}
