/*
 * Downloads one attachment in the background, reusing a local copy when a valid one exists, then
 * opens it with a viewer chosen by file ending. onPreExecute shows a horizontal progress dialog
 * and holds a partial wake lock. doInBackground checks the cache through verifyFileExist;
 * otherwise it builds a signed query and streams the HTTP body into a file while publishing
 * percent progress. onPostExecute releases the lock, dismisses the dialog and hands the file to
 * openFile. Image endings go to the photo directory and every other ending to the file directory,
 * and each step uses the same ending test to pick the directory.
 */
package com.synerex.mobile.task;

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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * 1:判断文件是否存在。
 * 2:新建文件、创建新文件夹|下载文件|打开下载文件。 用于下载附件
 * 
 */
public class LoadWebAttachTask extends AsyncTask<Void, Integer, File> {
	private Context ctx;// 上下文对象
	private String url_attach;// 远程下载地址
	private String attachName;// 文件名称
	/**
	 * Expected size in whole kilobytes; isMatchSize compares it to the local length divided by
	 * 1024, so a 5,000-byte file counts as 4.
	 */
	private Long attachLength;// 文件大小（K）
	private String userId;
	private ProgressDialog downDocumentDialog;
	private PowerManager.WakeLock mWakeLock;

	public LoadWebAttachTask(Context ctx, String urlAttach, String attachName,
			Long attachLength, String userId) {
		this.ctx = ctx;
		this.url_attach = urlAttach;
		this.attachName = attachName;
		this.attachLength = attachLength;
		this.userId = userId;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// The dialog starts indeterminate; on each update it becomes determinate with a 0 to 100
		// range, so the percent sent from doInBackground fills the bar.
		downDocumentDialog.setIndeterminate(false);
		downDocumentDialog.setMax(100);
		downDocumentDialog.setProgress(progress[0]);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog and the wake lock are created together only on the first run; the partial
		// lock keeps the CPU running while the download continues with the screen off.
		if (downDocumentDialog == null) {
			downDocumentDialog = new ProgressDialog(ctx);
			downDocumentDialog.setMessage("正在加载文档数据中...");
			downDocumentDialog.setIndeterminate(true);
			downDocumentDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downDocumentDialog.setCancelable(true);
			PowerManager pm = (PowerManager) ctx
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();
		}
		downDocumentDialog.show();
	}

	/**
	 * 下载图片时获所存储的文件名
	 */
	private String getImageDownloadFilename() {
		final String dirName = IHandlerParams.PHOTO_PATH;
		final File f = new File(dirName);
		if (!f.exists()) {
			f.mkdirs();
		}
		// The directory and the name are joined by plain concatenation, so PHOTO_PATH has to end
		// with a separator.
		return dirName + getLocalAttachName();
	}

	/**
	 * 附件在本地存储时使用的文件名（不含目录部分）
	 */
	private String getLocalAttachName() {
		// Keeps only the last path segment of attachName, so "docs/a.pdf" is stored as "a.pdf".
		return new File(attachName).getName();
	}

	/**
	 * 下载文件时获所存储的文件名
	 */
	private String getFileDownloadFilename() {
		final String dirName = IHandlerParams.FILE_PATH;
		final File f = new File(dirName);
		if (!f.exists())
			f.mkdirs();
		return dirName + getLocalAttachName();
	}

	/**
	 * 验证文件是否存在
	 */
	private boolean verifyFileExist() {
		//附件有图片和其他文件之分
		boolean flag = false;
		// Uses the same image-ending test as doInBackground, so the cache is looked up in the
		// directory the download would write to.
		if (checkEndsWithInStringArray(attachName, ctx.getResources()
				.getStringArray(R.array.fileEndingImage))) {	
			//图片文件
			final File f = new File(IHandlerParams.PHOTO_PATH
					+ getLocalAttachName());
			if(f.exists()){
				// A cached copy whose size differs from attachLength is deleted, so the caller
				// downloads a fresh one.
				if(!isMatchSize(f,attachLength)){
					f.delete();
				}else{
					flag = true;
				}
			}
		}else{
			//其他文件
			final File f = new File(IHandlerParams.FILE_PATH
					+ getLocalAttachName());
			if(f.exists()){
				if(!isMatchSize(f,attachLength)){
					f.delete();
				}else{
					flag = true;
				}
			}
		}
		return flag;
	}
	/**
	 * 比较本地附件是否和服务端是一致
	 * @param file
	 * @param serverDocSize
	 */
	private boolean isMatchSize(File file,Long serverDocSize){
		boolean isMatch = false;
		// An empty file never matches, even when the expected size is 0.
		if(file.length()!=0){
			// Integer division truncates: 10,239 bytes gives 9, so a match needs the server size
			// given as whole kilobytes in the same way.
			Long localsize = file.length()/1024;//文件大小单位（K）
			if(Math.rint(localsize) == serverDocSize.longValue()){
				isMatch = true;
			}
		}
		return isMatch;
	}

	/**
	 * 检查是否已文件尾为后缀
	 * 
	 * @param checkItsEnd
	 * @param fileEndings
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		boolean flag = false;
		for (String aEnd : fileEndings) {
			// Plain case-sensitive suffix test; an empty array gives false.
			if (checkItsEnd.endsWith(aEnd)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 打开文件
	 * 
	 * @param currentPath
	 */
	public void openFile(File currentPath) {
		// A null path, a missing path or a directory ends here with a toast and no intent.
		if (currentPath == null || !currentPath.isFile()) {
			Toast.makeText(ctx, "对不起，这不是文件!", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String fileName = currentPath.toString();
		// Categories are tried in a fixed order, and the first one whose ending list matches
		// decides the intent; a name that fits none falls through to the final toast.
		if (checkEndsWithInStringArray(fileName, ctx.getResources()
				.getStringArray(R.array.fileEndingImage))) {
			Intent intent = OpenFiles.getImageFileIntent(currentPath);
			ctx.startActivity(intent);
			return;
		}
		if (checkEndsWithInStringArray(fileName, ctx.getResources()
				.getStringArray(R.array.fileEndingWebText))) {
			Intent intent = OpenFiles.getHtmlFileIntent(currentPath);
			ctx.startActivity(intent);
			return;
		}
		if (checkEndsWithInStringArray(fileName, ctx.getResources()
				.getStringArray(R.array.fileEndingPackage))) {
			Intent intent = OpenFiles.getApkFileIntent(currentPath);
			ctx.startActivity(intent);
			return;
		}
		if (checkEndsWithInStringArray(fileName, ctx.getResources()
				.getStringArray(R.array.fileEndingAudio))) {
			Intent intent = OpenFiles.getAudioFileIntent(currentPath);
			ctx.startActivity(intent);
			return;
		}
		if (checkEndsWithInStringArray(fileName, ctx.getResources()
				.getStringArray(R.array.fileEndingVideo))) {
			Intent intent = OpenFiles.getVideoFileIntent(currentPath);
			ctx.startActivity(intent);
			return;
		}
		if (checkEndsWithInStringArray(fileName, ctx.getResources()
				.getStringArray(R.array.fileEndingText))) {
			Intent intent = OpenFiles.getTextFileIntent(currentPath);
			ctx.startActivity(intent);
			return;
		}
		if (checkEndsWithInStringArray(fileName, ctx.getResources()
				.getStringArray(R.array.fileEndingPdf))) {
			Intent intent = OpenFiles.getPdfFileIntent(currentPath);
			ctx.startActivity(intent);
			return;
		}
		if (checkEndsWithInStringArray(fileName, ctx.getResources()
				.getStringArray(R.array.fileEndingWord))) {
			Intent intent = OpenFiles.getWordFileIntent(currentPath);
			ctx.startActivity(intent);
			return;
		}
		if (checkEndsWithInStringArray(fileName, ctx.getResources()
				.getStringArray(R.array.fileEndingExcel))) {
			Intent intent = OpenFiles.getExcelFileIntent(currentPath);
			ctx.startActivity(intent);
			return;
		}
		if (checkEndsWithInStringArray(fileName, ctx.getResources()
				.getStringArray(R.array.fileEndingPPT))) {
			Intent intent = OpenFiles.getPPTFileIntent(currentPath);
			ctx.startActivity(intent);
			return;
		}
		Toast.makeText(ctx, "无法打开，请安装相应的软件!",
				Toast.LENGTH_SHORT).show();

	}

	@Override
	protected File doInBackground(Void... params) {
		// When a valid cached copy exists, the network is skipped and the path is rebuilt with the
		// same directory choice.
		if (!verifyFileExist()) {
			// 进行文件下载
			InputStream is = null;
			OutputStream os = null;
			String uploadUrl = "http://www.apphost.example/FileUtils/filedownload!filedown?";
			StringBuilder sb = new StringBuilder();
			// The timestamp is sent Base64-encoded, and the sign field is the Base64 of the MD5 of
			// a fixed prefix plus that same timestamp, so both fields must come from this one
			// call.
			String timestamp = Util.formatTimeString();//获取当前时间
			String timestamp_base64 = Base64Utils.encode(timestamp.getBytes()); 
			String sign = "server" + timestamp;
			String signMd5 = Util.md5(sign);
			String sign_base64 = Base64Utils.encode(signMd5.getBytes()); 
			sb.append("timestamp=").append(timestamp_base64).append("&");
			sb.append("sign=").append(sign_base64).append("&");
			sb.append("userId=").append(userId).append("&");
			// The file id is whatever follows the last "=" in url_attach, so "...?id=42" gives
			// "42"; with no "=", lastIndexOf returns -1 and the whole string is used.
			sb.append("fileId=").append(url_attach.substring(url_attach.lastIndexOf("=") + 1)).append("&");
			sb.append("deviceType=").append("4").append("&");
			sb.append("netType=").append("1");
			
			uploadUrl += sb.toString();	
			if (checkEndsWithInStringArray(attachName, ctx.getResources()
					.getStringArray(R.array.fileEndingImage))) {//图片文件
				try {
					// 删除本地已有的旧文件
					File file = new File(getImageDownloadFilename());
					// An older copy is removed first, so if the request fails, no stale file is
					// left at this path.
					if (file.exists()) {
						file.delete();
					}
					HttpGet mHttpGet = new HttpGet(uploadUrl);
					// 开始进行文件下载
					HttpResponse mHttpResponse = new DefaultHttpClient()
							.execute(mHttpGet);
					// When the entity is not streaming, nothing is written and the returned path
					// does not exist, so onPostExecute takes its non-file branch.
					if (mHttpResponse.getEntity().isStreaming()) {
						// Content length is -1 when unknown, and the check before publishProgress
						// skips that case.
						long instreamLenth = mHttpResponse.getEntity().getContentLength();
						is = mHttpResponse.getEntity().getContent();
						// 文件下载存放路径
						os = new FileOutputStream(getImageDownloadFilename());
						byte[] data = new byte[4096];
						long total = 0;
						int count;
						while ((count = is.read(data)) != -1) {
							// 如果点击下载"取消",则不进行下载
							if (isCancelled()) {
								// Cancelling stops the copy and returns null; the output stream is
								// still closed in finally.
								is.close();
								return null;
							}
							total += count;
							// 如果文件大小存在，则更新进度
							if (instreamLenth > 0) {
								// Percent of bytes so far: 2,048 of 8,192 gives 25; multiplying
								// before dividing keeps the fraction from truncating to 0.
								publishProgress((int) (total * 100 / instreamLenth));
							}
							os.write(data, 0, count);
						}
					}
					return file;
				} catch (Exception e) {
					// Any failure, including network and I/O errors, yields null, which
					// onPostExecute reports with the storage toast.
					return null;
				} finally {
					// Errors while closing are swallowed, so they cannot replace the value already
					// being returned.
					try {
						if (os != null)
							os.close();
						if (is != null)
							is.close();
					} catch (IOException e) {

					}
				}
			} else {//其他文档
				// Same flow as the image branch, but writing into the file directory.
				try {
					// 删除本地已有的旧文件
					File file = new File(getFileDownloadFilename());
					if (file.exists()) {
						file.delete();
					}
					HttpGet mHttpGet = new HttpGet(uploadUrl);
					// 开始进行文件下载
					HttpResponse mHttpResponse = new DefaultHttpClient()
							.execute(mHttpGet);
					if (mHttpResponse.getEntity().isStreaming()) {
						long instreamLenth = mHttpResponse.getEntity()
								.getContentLength();
						is = mHttpResponse.getEntity().getContent();
						// 文件下载存放路径
						os = new FileOutputStream(getFileDownloadFilename());
						byte[] data = new byte[4096];
						long total = 0;
						int count;
						while ((count = is.read(data)) != -1) {
							// 如果点击下载"取消",则不进行下载
							if (isCancelled()) {
								is.close();
								return null;
							}
							total += count;
							// 如果文件大小存在，则更新进度
							if (instreamLenth > 0) {
								publishProgress((int) (total * 100 / instreamLenth));
							}
							os.write(data, 0, count);
						}
					}
					return file;
				} catch (Exception e) {
					return null;
				} finally {
					try {
						if (os != null)
							os.close();
						if (is != null)
							is.close();
					} catch (IOException e) {

					}
				}
			}
		} else {
			// 如果文件已存在，直接浏览文件
			if (checkEndsWithInStringArray(attachName, ctx.getResources()
					.getStringArray(R.array.fileEndingImage))) {
				return new File(getImageDownloadFilename());
			} else {
				return new File(getFileDownloadFilename());
			}
		}
	}

	@Override
	protected void onPostExecute(File result) {
		// Runs on the UI thread, so the toasts and the start of the viewer activity happen here
		// rather than in doInBackground.
		super.onPostExecute(result);
		// Release the wakelock
		mWakeLock.release();
		if (downDocumentDialog != null) {
			downDocumentDialog.dismiss();
		}
		if (result != null) {
			// A path that is not a regular file, such as after a non-streaming response, gets the
			// same message as a null result.
			if (result.isFile()) {
				// 调用打开文件方法
				openFile(result);
			} else {
				Toast.makeText(ctx,
						"没有足够的存储空间写入文档,请清理本地存储空间", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(ctx, "没有足够的存储空间写入文档,请清理本地存储空间",
					Toast.LENGTH_SHORT).show();
		}
	}

}
