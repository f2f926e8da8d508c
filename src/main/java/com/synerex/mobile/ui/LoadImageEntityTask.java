/*
 * Shows an image document in a ZoomImageView, downloading it into the image cache directory unless
 * a cached copy of the right size is already there. A partial wake lock is taken in onPreExecute
 * and released in onPostExecute or onCancelled. doInBackground returns the cached or newly written
 * file, or null on failure or cancellation. onPostExecute decodes that file into the zoom view
 * inside the supplied view, falling back to a placeholder bitmap. openFile is a separate entry
 * point that hands an existing image file to an external viewer.
 */
package com.synerex.mobile.ui;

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
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.OpenFiles;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.widget.photoview.ZoomImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoadImageEntityTask extends AsyncTask<Void, Integer, File> {
	private String docId;
	private String docName;
	private Context ctx;
	private PowerManager.WakeLock mWakeLock;
	private String userId;
	private String fileServerLength;
	private View view;

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
	}

	public LoadImageEntityTask(Context ctx, String docId, String docName,
			String userId, String fileLength, View view) {
		this.docId = docId;
		this.docName = docName;
		this.ctx = ctx;
		this.userId = userId;
		fileServerLength = fileLength;
		this.view = view;
	}

	/**
	 * Local size is bytes integer-divided by 1024, so 2047 bytes gives 1 and matches a server size
	 * of "1"; a non-numeric server size counts as a mismatch.
	 */
	private boolean isMatchSize(File file, String serverDocSize) {
		boolean matched = false;
		Long localsize = file.length() / 1024;
		try {
			if (Math.rint(localsize) == Long.valueOf(serverDocSize))
				matched = true;
		} catch (NumberFormatException e) {
			matched = false;
		}
		return matched;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 获取PowerManager实例
		PowerManager pm = (PowerManager) ctx
				.getSystemService(Context.POWER_SERVICE);
		// 创建WakeLock
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
				.getName());
		// Held for the whole download; released in onPostExecute or onCancelled.
		mWakeLock.acquire();
	}

	/**
	 * The path is the cache directory string with docName appended directly, with no separator
	 * inserted; creates the directory if needed and throws IllegalArgumentException when the name
	 * would resolve outside it.
	 */
	private String getImageDownloadFilename() {
		String dirName = IHandlerParams.IMG_CACHE_FILE;

		File f = new File(dirName);
		// Make sure the directory exists
		if (!f.exists()) {
			f.mkdirs();
		}

		String path = new StringBuilder(dirName).append(docName).toString();
		if (!isInsideDir(dirName, path)) {
			throw new IllegalArgumentException("Invalid file name: " + docName);
		}
		return path;
	}

	/**
	 * Canonical paths resolve ".." segments and symlinks, so a docName like "../x" fails; the
	 * appended separator stops a sibling such as "img2" from counting as inside "img"; an
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(String dirName, String path) {
		try {
			String base = new File(dirName).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * A cached file whose size disagrees with the server length is deleted here, so doInBackground
	 * downloads it again.
	 */
	private boolean verifyFileExist() {
		boolean exists = false;

		String path = new StringBuilder(IHandlerParams.IMG_CACHE_FILE)
				.append(docName).toString();
		if (!isInsideDir(IHandlerParams.IMG_CACHE_FILE, path)) {
			return false;
		}
		File f = new File(path);
		if (f.exists()) {
			if (!isMatchSize(f, fileServerLength)) {
				f.delete();
			} else {
				exists = true;
			}
		}

		return exists;
	}

	/**
	 * Returns false for an empty array; the check is case-sensitive because String.endsWith is.
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		boolean found = false;
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Tests the full path string against the fileEndingImage resource array; non-image files and
	 * missing paths only produce a toast.
	 */
	public void openFile(File currentPath) {

		if (currentPath == null || !currentPath.isFile()) {
			Toast.makeText(ctx, "对不起，这不是文件!", Toast.LENGTH_SHORT).show();
		} else {
			String fileName = currentPath.toString();
			if (checkEndsWithInStringArray(fileName, ctx.getResources()
					.getStringArray(R.array.fileEndingImage))) {
				Intent intent = OpenFiles.getImageFileIntent(currentPath);
				ctx.startActivity(intent);
			}
			else {
				Toast.makeText(ctx, "无法打开，请安装相应的软件!", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	@Override
	protected File doInBackground(Void... params) {
		InputStream is = null;
		OutputStream os = null;
		File f = null;

		// A size-matched cached file skips the network and is returned by the else branch below.
		if (!verifyFileExist()) {
			String downloadUrl = "http://www.server.example/FileUtils/filedownload!filedown?";

			StringBuilder sb = new StringBuilder();
			// Both timestamp and sign come from the same formatted time: the timestamp is sent
			// Base64-encoded, and the sign is Util.md5 of "server" plus that time, also
			// Base64-encoded.
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = new StringBuilder("server").append(
					formatTimestamp).toString();
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			sb.append("timestamp=");
			sb.append(formatTimestamp_base64);
			sb.append("&");
			sb.append("sign=");
			sb.append(signBase64);
			sb.append("&");
			sb.append("userId=");
			sb.append(userId);
			sb.append("&");
			sb.append("fileId=");
			sb.append(docId);
			sb.append("&");
			sb.append("deviceType=");
			sb.append("4");
			sb.append("&");
			sb.append("netType=");
			sb.append("1");

			try {
				// Any existing file is removed so the download always starts from an empty file.
				f = new File(getImageDownloadFilename());
				if (f.exists())
					f.delete();

				downloadUrl = new StringBuilder(downloadUrl)
						.append(sb.toString()).toString();

				HttpGet request = new HttpGet(downloadUrl);
				// 获取HttpClient实例
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// 执行request请求并获取后台返回的HttpResponse
				HttpResponse httpResponse = httpClient.execute(request);

				// If the entity is not streaming, nothing is written and the returned file does
				// not exist, so onPostExecute shows the storage toast.
				if (httpResponse.getEntity().isStreaming()) {
					long contentLength = httpResponse.getEntity()
							.getContentLength();
					is = httpResponse.getEntity().getContent();

					int count = -1;
					// 总的下载数据大小
					long loadSize = 0;

					os = new FileOutputStream(getImageDownloadFilename());
					// Copies in 4 KB chunks until read returns -1.
					byte[] data = new byte[4 * 1024];
					while ((count = is.read(data)) != -1) {
						// On cancellation both streams are closed and null is returned, so
						// onPostExecute's display step does not run.
						if (isCancelled()) {
							is.close();

							if (null != os) {
								try {
									os.close();
								} catch (IOException e) {
								}
							}

							if (null != is) {
								try {
									is.close();
								} catch (IOException e) {
								}
							}

							return null;
						}

						// 读取并写入文件内容
						loadSize += count;
						if (count > 0) {
							os.write(data, 0, count);
						}
					}
				}

			} catch (Exception e) {
				return null;
			} finally {
				if (null != os) {
					try {
						os.close();
					} catch (IOException e) {
					}
				}

				if (null != is) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}

			}
		} else {
			// Same path that verifyFileExist just confirmed to be inside the cache directory.
			f = new File(getImageDownloadFilename());
		}
		return f;
	}

	/**
	 * Only releases when still held; AsyncTask calls this instead of onPostExecute after cancel.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();

		// 释放锁
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);

		// 释放锁
		if (mWakeLock != null) {
			mWakeLock.release();
		}

		if (result != null) {
			if (result.isFile()) {
				Bitmap bitmap = null;
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = false;
					// Decodes at full size; an OutOfMemoryError leaves bitmap null so the
					// empty_photo placeholder is shown instead.
					bitmap = BitmapFactory.decodeStream(new FileInputStream(result), null, opts);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
				}

				if (bitmap == null)
					bitmap = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.empty_photo);
				
				// The supplied view must contain a zoom_image_view, otherwise this cast result is
				// null.
				ZoomImageView zoomImageView = (ZoomImageView) view.findViewById(R.id.zoom_image_view);
				zoomImageView.setImageBitmap(bitmap);
			} else {
				// Both a non-file result and a null result show this same storage-space message.
				Toast.makeText(ctx, "没有足够的存储空间写入文档,请清理本地存储空间",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(ctx, "没有足够的存储空间写入文档,请清理本地存储空间",
					Toast.LENGTH_SHORT).show();
		}

	}
}
