/*
 * Downloads an image over HTTP into a cache directory and shows it in the ZoomImageView inside the
 * given view. If a file with the same name is already cached, the download is skipped.
 * onPreExecute takes a partial wake lock, which onPostExecute or onCancelled releases.
 * doInBackground returns the cached or newly written file, or null after a failure or
 * cancellation, deleting any partial file. onPostExecute decodes the file and falls back to a
 * placeholder drawable. docId serves directly as the URL and docName as the cache file name.
 */
package com.synerex.mobile.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.view.View;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.constant.IHandlerParams;
import com.synerex.mobile.util.OpenFiles;
import com.synerex.mobile.widget.photoview.ZoomImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoadchatImageTask extends AsyncTask<Void, Integer, File> {

	private Context ctx;
	private String docId;
	private String docName;
	private String userId;
	/**
	 * Keeps the CPU running while the download runs with the screen off. It is acquired before the
	 * background work starts.
	 */
	private PowerManager.WakeLock mWakeLock;
	private View view;

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
	}

	public LoadchatImageTask(Context ctx, String docId, String docName,
			String userId , View view) {
		this.docId = docId;
		this.docName = docName;
		this.ctx = ctx;
		this.userId = userId;
		this.view = view;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getName());
		mWakeLock.acquire();
	}

	/**
	 * 获取下载完成后的文件存放位置
	 */
	private String getImageDownloadFilename() {

		String dirName = IHandlerParams.IMG_CACHE_FILE ; 
		File f = new File(dirName);
		if (!f.exists()) {
			f.mkdirs();
		}
		// Plain string concatenation, so IMG_CACHE_FILE must end with a path separator or the file
		// lands beside the directory instead of inside it. Calling this method also creates the
		// directory.
		return dirName + this.docName;
	}

	/**
	 * 检验是否缓存过
	 */
	private boolean verifyFileExist() {

		String dirName = IHandlerParams.IMG_CACHE_FILE ; 
		File f = new File(dirName + this.docName);
		// Any existing file counts as cached, whatever its size or content.
		return f.exists();
	}

	/**
	 * 判断是否图片类型
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		// endsWith is case-sensitive, so "a.JPG" matches only if that exact-case ending is listed
		// in the array.
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd))
				return true;
		}
		return false;
	}

	/**
	 * 打开文件（图片的话直接加载展示）
	 * 
	 */
	public void openFile(File currentPath) {
		// A null path, a directory or a missing file gets the "not a file" toast.
		if (currentPath != null && currentPath.isFile()) {
			String filename = currentPath.toString();
			if (checkEndsWithInStringArray(filename, ctx.getResources()
					.getStringArray(R.array.fileEndingImage))) {
				Intent picfileIntent = OpenFiles.getImageFileIntent(currentPath);
				ctx.startActivity(picfileIntent);
			} else {
				Toast.makeText(ctx, "无法打开，请安装相应的软件!", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(ctx, "对不起，这不是文件!", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected File doInBackground(Void... params) {
		OutputStream os = null;
		InputStream is = null;
		File file = null;
		if (!verifyFileExist()) {
			String uploadUrl = null;
			uploadUrl = docId;

			try {
				file = new File(getImageDownloadFilename());
				if (file.exists()) {
					file.delete();
				}
				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet(uploadUrl);
				HttpResponse httpResponse = client.execute(request);
				// On any other status, or a non-streaming entity, nothing is written. A File
				// object is still returned, and onPostExecute skips it because isFile() is false.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK
						&& httpResponse.getEntity().isStreaming()) {
					long contentLength = httpResponse.getEntity()
							.getContentLength();
					is = httpResponse.getEntity().getContent();
					os = new FileOutputStream(getImageDownloadFilename());
					// Copies in 4096-byte chunks and checks for cancellation before writing each
					// one.
					byte data[] = new byte[4096];
					long total = 0;
					int count;
					while ((count = is.read(data)) != -1) {
						// Setting file to null makes the finally block delete the partly written
						// file.
						if (isCancelled()) {
							if (is != null)
								is.close();
							// 取消时不返回文件
							file = null;
							break;
						}
						total += count;
						if (count > 0) {
							os.write(data, 0, count);
						}
					}
				}
			} catch (Exception e) {
				// Any network or I/O failure also nulls file so that the partial download is
				// removed.
				file = null;
			} finally {
				try {
					if (os != null)
						os.close();
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
				// Cleanup runs after the streams close, so the delete is not blocked by an open
				// handle.
				if (file == null) {
					new File(getImageDownloadFilename()).delete();
				}
			}
		} else {
			// A cache hit returns immediately, without any network access.
			file = new File(getImageDownloadFilename());
		}
		return file;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// AsyncTask calls onCancelled instead of onPostExecute after cancel, so between them the
		// lock is released exactly once.
		if (mWakeLock != null) {
			mWakeLock.release();
		}
	}

	@Override
	protected void onPostExecute(final File result) {
		super.onPostExecute(result);

		if (mWakeLock != null) {
			mWakeLock.release();
		}
			if (result != null && result.isFile()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				Bitmap bitmap = null;
				try {
					// Decodes at full size. An OutOfMemoryError is swallowed and leaves bitmap
					// null, which triggers the placeholder below.
					opts.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeStream(
							new FileInputStream(result), null, opts);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {}
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(
							ctx.getResources(),R.drawable.empty_photo);
				}
				// The passed view must contain R.id.zoom_image_view, or findViewById returns null
				// and setImageBitmap fails.
				final ZoomImageView zoomImageView = (ZoomImageView) view
						.findViewById(R.id.zoom_image_view);
				zoomImageView.setImageBitmap(bitmap);		
			}

	}

}
