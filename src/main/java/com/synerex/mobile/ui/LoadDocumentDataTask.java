/*
 * Downloads one document on a background thread, then opens it in a viewer app chosen by its file
 * ending. The name's ending decides between the image folder and the general file folder.
 * verifyFileExist reuses a local copy only when its size in KB matches the server's figure, and
 * deletes it otherwise. doInBackground fetches the file over HTTP GET only when no usable copy
 * remains. onPreExecute shows a progress dialog and takes a partial wake lock; onPostExecute or
 * onCancelled releases the lock, dismisses the dialog and, on success, calls openFile.
 */
package com.synerex.mobile.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.constant.IHandlerParams;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.OpenFiles;
import com.synerex.mobile.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoadDocumentDataTask extends AsyncTask<Void, Integer, File> {

	private Context ctx;

	private String docId;

	private String userId;

	private String docName;

	/**
	 * Built together with mWakeLock in onPreExecute; onProgressUpdate switches it from
	 * indeterminate to a 0–100 bar.
	 */
	private ProgressDialog downDocumentDialog;

	private PowerManager.WakeLock mWakeLock;
	/**
	 * Server-side size in whole KB as a decimal string, compared with the local copy in
	 * isMatchSize.
	 */
	private String fileServerLength;

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// The first update turns the spinner into a bar; the values are percentages computed in
		// doInBackground.
		downDocumentDialog.setIndeterminate(false);
		downDocumentDialog.setMax(100);
		downDocumentDialog.setProgress(progress[0]);
	}

	public LoadDocumentDataTask(Context ctx, String docId, String docName,
			String userId, String fileLength) {
		this.docId = docId;
		this.docName = docName;
		this.ctx = ctx;
		this.userId = userId;
		this.fileServerLength = fileLength;
	}
    /**
     * 比较本地文件大小(KB)与服务器记录的大小是否一致
     * @return boolean 是否一致
     */
	private boolean isMatchSize(File file,String serverDocSize) {
       boolean matched=false;
       Long localsize=0L;
       // Integer division truncates, so a 5000-byte file counts as 4 KB and matches "4" but not
       // "5".
       localsize=file.length() / 1024;
	   try {
		 // rint on a whole long changes nothing. A null or non-numeric string makes Long.valueOf
		 // throw NumberFormatException, which ends as false.
		 if(Math.rint(localsize)==Long.valueOf(serverDocSize)){       
		    matched=true; 
		 }
	   }catch (NumberFormatException e) {
		   // 服务器大小不是数字时视为不一致
		}
	   return matched;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog and the wake lock are created only on the first call, so the lock is acquired
		// once per task.
		if (downDocumentDialog == null) {
			downDocumentDialog = new ProgressDialog(ctx);
			downDocumentDialog.setMessage("正在加载文档数据中...");
			downDocumentDialog.setIndeterminate(true);
			downDocumentDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downDocumentDialog.setCancelable(false);
			PowerManager pm = (PowerManager) ctx
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();
		}
		downDocumentDialog.show();
	}

	/**
	 * Joins the two parts with no separator, so dirName must already end in one. Returns the path
	 * only when its canonical form lies strictly inside the folder: "../x" escapes and gives null,
	 * and an empty name resolves to the folder itself and also gives null. An IOException gives
	 * null too.
	 */
	private static String childPath(String dirName, String name) {
		String path = (new StringBuilder(dirName)).append(name).toString();
		try {
			String base = new File(dirName).getCanonicalPath();
			if (new File(path).getCanonicalPath().startsWith(base + File.separator)) {
				return path;
			}
		} catch (IOException e) {
		}
		return null;
	}

	private String getImageDownloadFilename() {
		String dirName = IHandlerParams.PHOTO_PATH;
		// Create the directory if it doesn't exist
		File f = new File(dirName);
		if (!f.exists()) {
			f.mkdirs();
		}
		// A null result makes new File(null) throw in doInBackground, where the catch turns it
		// into a null task result.
		return childPath(dirName, docName);
	}

	private String getFileDownloadFilename() {
		String dirName = IHandlerParams.FILE_PATH;
		// Create the directory if it doesn't exist
		File f = new File(dirName);
		if (!f.exists()) {
			f.mkdirs();
		}
		return childPath(dirName, docName);
	}

	// 验证该文件是否存在SD卡中
	private boolean verifyFileExist() {
		// Image endings look in the photo folder and everything else in the file folder. A copy of
		// the wrong size is deleted so the download runs afresh, and a name that resolves outside
		// its folder counts as absent.
		boolean exists = false;
		if (checkEndsWithInStringArray(docName, ctx.getResources()
				.getStringArray(R.array.fileEndingImage))) {
			String path = childPath(IHandlerParams.PHOTO_PATH, docName);
			File f = path == null ? null : new File(path);
			if (f != null && f.exists()) {
				if(!isMatchSize(f, fileServerLength)){
					f.delete();
				}else{
				    exists = true;
				}
			}
		} else {
			String path = childPath(IHandlerParams.FILE_PATH, docName);
			File f = path == null ? null : new File(path);
			if (f != null && f.exists()) {
				if(!isMatchSize(f, fileServerLength)){
					f.delete();
				}else{
				    exists = true;
				}
			}
		}
		return exists;
	}

	/**
	 * Case-sensitive suffix test that stops at the first match; an empty array gives false.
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
	 * The ending groups are tested in a fixed order and the first match picks the intent. A file
	 * matching no group gets one toast, and a null path or a non-file gets the other.
	 */
	public void openFile(File currentPath) {
		if (null != currentPath && currentPath.isFile()) {
			String fileName = currentPath.toString();
			if (checkEndsWithInStringArray(fileName, ctx.getResources()
					.getStringArray(R.array.fileEndingImage))) {
				// 若是图片，则打开图片查看器
				Intent intent = OpenFiles.getImageFileIntent(currentPath);
				ctx.startActivity(intent);

			} else if (checkEndsWithInStringArray(fileName, ctx.getResources()
					.getStringArray(R.array.fileEndingWebText))) {
				// 若是网页文件，则打开浏览器
				Intent intent = OpenFiles.getHtmlFileIntent(currentPath);
				ctx.startActivity(intent);

			} else if (checkEndsWithInStringArray(fileName, ctx.getResources()
					.getStringArray(R.array.fileEndingPackage))) {
				// 安装APK
				Intent intent = OpenFiles.getApkFileIntent(currentPath);
				ctx.startActivity(intent);

			} else if (checkEndsWithInStringArray(fileName, ctx.getResources()
					.getStringArray(R.array.fileEndingAudio))) {
				// 音频文件
				Intent intent = OpenFiles.getAudioFileIntent(currentPath);
				ctx.startActivity(intent);

			} else if (checkEndsWithInStringArray(fileName, ctx.getResources()
					.getStringArray(R.array.fileEndingVideo))) {
				// 视频文件
				Intent intent = OpenFiles.getVideoFileIntent(currentPath);
				ctx.startActivity(intent);

			} else if (checkEndsWithInStringArray(fileName, ctx.getResources()
					.getStringArray(R.array.fileEndingText))) {
				// 文本文件

				Intent intent = OpenFiles.getTextFileIntent(currentPath);
				ctx.startActivity(intent);

			} else if (checkEndsWithInStringArray(fileName, ctx.getResources()
					.getStringArray(R.array.fileEndingPdf))) {
				// PDF文件

				Intent intent = OpenFiles.getPdfFileIntent(currentPath);
				ctx.startActivity(intent);

			} else if (checkEndsWithInStringArray(fileName, ctx.getResources()
					.getStringArray(R.array.fileEndingWord))) {
				// Word文件

				Intent intent = OpenFiles.getWordFileIntent(currentPath);
				ctx.startActivity(intent);

			} else if (checkEndsWithInStringArray(fileName, ctx.getResources()
					.getStringArray(R.array.fileEndingExcel))) {
				// Excel文件

				Intent intent = OpenFiles.getExcelFileIntent(currentPath);
				ctx.startActivity(intent);

			} else if (checkEndsWithInStringArray(fileName, ctx.getResources()
					.getStringArray(R.array.fileEndingPPT))) {
				// PPT文件

				Intent intent = OpenFiles.getPPTFileIntent(currentPath);
				ctx.startActivity(intent);

			} else {
				Toast.makeText(ctx, "无法打开，请安装相应的软件!", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(ctx, "对不起，这不是文件!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected File doInBackground(Void... params) {
		InputStream is = null;
		OutputStream os = null;
		File file;
		// Network work happens only when verifyFileExist found no copy of matching size.
		if (!verifyFileExist()) {
			String uploadUrl = "http://www.files.example/FileUtils/filedownload!filedown"
					+ "?";
			StringBuilder sb = new StringBuilder();
			// The same timestamp feeds both the timestamp parameter and the sign, which is the MD5
			// of "server" plus that timestamp, Base64-encoded.
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils
					.encode(formatTimestamp.getBytes());
			// 加密md5
			String sign_start = (new StringBuilder("server"))
					.append(formatTimestamp).toString();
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
			if (checkEndsWithInStringArray(docName, ctx.getResources()
					.getStringArray(R.array.fileEndingImage))) {
				try {
					file = new File(getImageDownloadFilename());
					if (file.exists()) {
						// Clears any leftover copy before the new bytes are written to the same
						// path.
						file.delete();
					}
					uploadUrl = (new StringBuilder(uploadUrl)).append(
							sb.toString()).toString();
					HttpGet request = new HttpGet(uploadUrl);
					// 再设置一个http client对象
					HttpClient client = new DefaultHttpClient();
					// 执行之后就可以拿到httpresponse对象了
					HttpResponse httpResponse = client.execute(request);
					// For a non-streaming entity nothing is written. The file was already deleted,
					// so onPostExecute finds no file and shows the storage toast.
					if (httpResponse.getEntity().isStreaming()) {
						long fileSize = httpResponse.getEntity()
								.getContentLength();
						is = httpResponse.getEntity().getContent();
						long downSize = 0;
						os = new FileOutputStream(getImageDownloadFilename());
						byte[] buffer = new byte[1024 * 4];
						int count;
						while ((count = is.read(buffer)) != -1) {
							// Returning null on cancel leads AsyncTask to call onCancelled instead
							// of onPostExecute.
							if (isCancelled()) {
								is.close();
								return null;
							}
							downSize += count;
							// getContentLength gives -1 when the length is unknown; no progress is
							// then sent and the dialog stays indeterminate. Example: 2048 of 8192
							// bytes gives 25.
							if (fileSize > 0) {
								publishProgress((int) (downSize * 100 / fileSize));
							}
							os.write(buffer, 0, count);

						}
					}
				} catch (Exception e) {
					// Any failure, from a null path to a network error, yields a null result.
					file = null;
				} finally {
					try {
						if (os != null) {
							os.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
					}
				}
			} else {

				try {
					// Same flow as the image branch, writing into the general file folder.
					file = new File(getFileDownloadFilename());
					if (file.exists()) {
						file.delete();
					}
					uploadUrl = (new StringBuilder(uploadUrl)).append(
							sb.toString()).toString();
					HttpGet request = new HttpGet(uploadUrl);
					// 再设置一个http client对象
					HttpClient client = new DefaultHttpClient();
					// 执行之后就可以拿到httpresponse对象了
					HttpResponse httpResponse = client.execute(request);
					if (httpResponse.getEntity().isStreaming()) {
						long fileSize = httpResponse.getEntity()
								.getContentLength();
						is = httpResponse.getEntity().getContent();
						long downSize = 0;
						os = new FileOutputStream(getFileDownloadFilename());
						byte[] buffer = new byte[1024 * 4];
						int count;
						while ((count = is.read(buffer)) != -1) {
							if (isCancelled()) {
								is.close();
								return null;
							}
							downSize += count;
							if (fileSize > 0) {
								publishProgress((int) (downSize * 100 / fileSize));
							}
							os.write(buffer, 0, count);

						}
					}
				} catch (Exception e) {
					file = null;
				} finally {
					try {
						if (os != null) {
							os.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
					}
				}

			}

		} else {
			// verifyFileExist returned true only for a non-null path, so these calls give the same
			// existing file.
			if (checkEndsWithInStringArray(docName, ctx.getResources()
					.getStringArray(R.array.fileEndingImage))) {
				file = new File(getImageDownloadFilename());
			} else {
				file = new File(getFileDownloadFilename());
			}
		}
		return (file);
	}

	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);
		// Releases the lock taken in onPreExecute.
		mWakeLock.release();
		if (downDocumentDialog != null) {
			downDocumentDialog.dismiss();
		}
		// A failed download (null) and a missing file both show the same storage message.
		if (result != null) {
			if (result.isFile()) {
				openFile(result);
			} else {
				Toast.makeText(ctx, "没有足够的存储空间写入文档,请清理本地存储空间", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(ctx, "没有足够的存储空间写入文档,请清理本地存储空间", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// The isHeld check avoids releasing a lock that was never acquired or is already released.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		if (downDocumentDialog != null) {
			downDocumentDialog.dismiss();
		}
	}
}
