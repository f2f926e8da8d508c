/*
 * Downloads one voice file by id into the audio folder on a background thread, with a cancellable
 * progress dialog and a partial wake lock. It then plays the file with a MediaPlayer on the UI
 * thread. Unlike document loading, it never reuses a local copy: any existing file of that name is
 * deleted and fetched again with the same signed query. The player stays in a field so callers can
 * query or stop it after playback starts, and the optional completion callback fires when playback
 * ends.
 */
package com.synerex.mobile.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.Toast;

import com.synerex.mobile.constant.IHandlerParams;
import com.synerex.mobile.util.Base64Utils;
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

/**
 * 下载语音文件并播放，由于下载文件较为耗时，因此使用AsyncTask
 * 异步线程去处理
 */
public class LoadVoiceDataTask extends AsyncTask<Void, Integer, File> {

	private Context ctx;
	private String fileId;
	private String userId;
	private String voiceName;
	private ProgressDialog downDocumentDialog;
	private MediaPlayer mMediaPlayer;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Null when the four-argument constructor is used, in which case the end of playback is
	 * ignored.
	 */
	private MediaPlayerCompletionLis mPlayCompletionLis;

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		downDocumentDialog.setIndeterminate(false);
		downDocumentDialog.setMax(100);
		downDocumentDialog.setProgress(progress[0]);
	}

	public LoadVoiceDataTask(Context ctx, String fileId, String voiceName,
			String userId) {
		this.fileId = fileId;
		this.voiceName = voiceName;
		this.ctx = ctx;
		this.userId = userId;
	}

	public LoadVoiceDataTask(Context ctx, String fileId, String voiceName,
			String userId, MediaPlayerCompletionLis mPlayCompletionLis) {
		this.fileId = fileId;
		this.voiceName = voiceName;
		this.ctx = ctx;
		this.userId = userId;
		this.mPlayCompletionLis = mPlayCompletionLis;
	}
	
	/**
	 * Stops the player only while it is playing, then releases it; the field still refers to the
	 * released player.
	 */
	public void closeVoicePly(){
	    if(mMediaPlayer!=null){
	    	if(mMediaPlayer.isPlaying()){
	    		mMediaPlayer.stop();
	    	}
	    	mMediaPlayer.release();
	    }
	}
	/**
	 * Reads the player created in playAudio, so it only applies after onPostExecute has started
	 * playback.
	 */
	public boolean isPlaying(){
		return mMediaPlayer.isPlaying();
	}
	public MediaPlayer getMediaPlayer(){
		return mMediaPlayer;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (downDocumentDialog == null) {
			downDocumentDialog = new ProgressDialog(ctx);
			downDocumentDialog.setMessage("正在加载语音文件中...");
			downDocumentDialog.setIndeterminate(true);
			downDocumentDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Unlike the document dialog, this one can be dismissed with back. Dismissing it does
			// not by itself cancel the task, since no cancel listener is set.
			downDocumentDialog.setCancelable(true);
			PowerManager pm = (PowerManager) ctx
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();
		}
		downDocumentDialog.show();
	}

	private String getDownloadFilename() {
		String dirName = IHandlerParams.WAV_AUDIO_PATH;
		// Create the directory if it doesn't exist
		File f = new File(dirName);
		if (!f.exists()) {
			f.mkdirs();
		}
		// Same containment check as the document task. A name resolving outside the folder gives
		// null, which doInBackground turns into a null result through its catch.
		String path = (new StringBuilder(dirName)).append(voiceName).toString();
		try {
			String base = f.getCanonicalPath();
			if (new File(path).getCanonicalPath().startsWith(base + File.separator)) {
				return path;
			}
		} catch (IOException e) {
		}
		return null;
	}

	private void playAudio(File file) {
		// A fresh player is created on each call, replacing any earlier one held in the field.
		mMediaPlayer = new MediaPlayer();
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.reset();
			}
			mMediaPlayer.setDataSource(file.getAbsolutePath());
			// prepare is synchronous on the UI thread. Any failure, such as an unreadable file or
			// unsupported format, ends in the toast below.
			mMediaPlayer.prepare();
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mPlayCompletionLis != null) {
						mPlayCompletionLis.doCompletion();
					}
				}
			});
			mMediaPlayer.start();
		} catch (Exception e) {
			Toast.makeText(ctx, "语音文件读取发生错误！", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected File doInBackground(Void... params) {
		InputStream is = null;
		OutputStream os = null;
		File file;
		String uploadUrl = "http://www.files.example/FileUtils/filedownload!filedown"
				+ "?";
		StringBuilder sb = new StringBuilder();
		String formatTimestamp = Util.formatTimeString();
		String formatTimestamp_base64 = Base64Utils
				.encode(formatTimestamp.getBytes());
		// 加密md5
		String sign_start = (new StringBuilder("server")).append(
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
		sb.append(fileId);
		sb.append("&");
		sb.append("deviceType=");
		sb.append("4");
		sb.append("&");
		sb.append("netType=");
		sb.append("1");

		try {
			// No cache check: an existing copy is always deleted and downloaded again.
			file = new File(getDownloadFilename());
			if (file.exists()) {
				file.delete();
			}
			uploadUrl = (new StringBuilder(uploadUrl)).append(sb.toString())
					.toString();
			HttpGet request = new HttpGet(uploadUrl);
			// 再设置一个http client对象
			HttpClient client = new DefaultHttpClient();
			// 执行之后就可以拿到httpresponse对象了
			HttpResponse httpResponse = client.execute(request);
			if (httpResponse.getEntity().isStreaming()) {
				long fileSize = httpResponse.getEntity().getContentLength();
				is = httpResponse.getEntity().getContent();
				long downSize = 0;
				os = new FileOutputStream(getDownloadFilename());
				byte[] buffer = new byte[1024 * 4];
				int count;
				while ((count = is.read(buffer)) != -1) {
					if (isCancelled()) {
						is.close();
						return null;
					}
					downSize += count;
					if (fileSize > 0) {
						// The percentage is sent only when the length is known, e.g. 1024 of 4096
						// bytes gives 25.
						publishProgress((int) (downSize * 100 / fileSize));
					}
					os.write(buffer, 0, count);
				}
			}
		} catch (Exception e) {
			// Any exception, including a null path, gives a null result and the storage toast in
			// onPostExecute.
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
		return (file);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		if (downDocumentDialog != null) {
			downDocumentDialog.dismiss();
		}
	}

	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);
		// Releases the lock taken in onPreExecute before the dialog is dismissed and playback
		// starts.
		mWakeLock.release();
		if (downDocumentDialog != null) {
			downDocumentDialog.dismiss();
		}
		// A null result and a missing file both show the same storage message.
		if (result != null) {
			if (result.isFile()) {
				playAudio(result);
			} else {
				Toast.makeText(ctx, "没有足够的存储空间写入文档,请清理本地存储空间",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(ctx, "没有足够的存储空间写入文档,请清理本地存储空间",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Implemented by callers that want to know when playback ends; called from the player's
	 * completion listener.
	 */
	interface MediaPlayerCompletionLis {
		public void doCompletion();
	}
}
