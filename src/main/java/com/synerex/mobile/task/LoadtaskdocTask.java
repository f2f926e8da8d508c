/*
 * Downloads the document described by a TaskDoc in the background, shows a progress dialog while
 * it runs, and then opens the saved file with a viewer chosen by its name ending. onPreExecute
 * shows the dialog and takes a CPU wake lock, and doInBackground first reuses a local copy whose
 * size matches the server's. Otherwise it builds a signed GET query and streams the response into
 * the image or file directory, publishing percentages as it goes. onPostExecute releases the lock,
 * closes the dialog, and either opens the result or shows a storage-space message. Local paths are
 * always the directory, then the creation time, then the document name concatenated, and are
 * rejected unless they sit directly in that directory.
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
import com.synerex.mobile.entity.TaskDoc;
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
 * 更多任务界面加载文档数据
 */
public class LoadtaskdocTask extends AsyncTask<Void, Integer, File> {
	
	 // instance variables
    private Context ctx;
    /**
     * Supplies the name, id, creation time and server size that make up the local path, the
     * download query and the cache check.
     */
    private TaskDoc td;
    private String userId;
    /**
     * Acquired in onPreExecute and released in onPostExecute.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Stays null until onPreExecute, so onProgressUpdate depends on onPreExecute having run first.
     */
    private ProgressDialog downDocumentDialog = null;

    // constructor
    public LoadtaskdocTask(Context ctx, TaskDoc taskDoc, String userId) {
        this.td = taskDoc;
        this.ctx = ctx;
        this.userId = userId;
    }
	
	/**
	 * Only called when the content length is known, so the dialog switches from indeterminate to a
	 * 0–100 bar on the first chunk. If the length is unknown, it stays indeterminate.
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {
		
        super.onProgressUpdate(progress);
        // if we get here, length is known, now set indeterminate to false
        downDocumentDialog.setIndeterminate(false);
        downDocumentDialog.setMax(100);
        downDocumentDialog.setProgress(progress[0]);
        
	}

	/**
	 * Runs on the UI thread before doInBackground. The dialog and wake lock are created only the
	 * first time the dialog is null for this instance.
	 */
	@Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user 
        // presses the power button during download
        
        if (downDocumentDialog == null) {
        	downDocumentDialog = new ProgressDialog(ctx);
        	downDocumentDialog.setMessage("正在加载文档数据中...");
        	downDocumentDialog.setIndeterminate(true);
            downDocumentDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downDocumentDialog.setCancelable(true);
            // A partial wake lock keeps the CPU running, but not the screen, while the download
            // continues.
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
        }
        
        downDocumentDialog.show();
        
    }
	
	/**
	 * Builds the target path for image documents and creates the photo directory if needed. It
	 * throws IllegalArgumentException if the document name would place the file outside that
	 * directory.
	 */
	private String getImageDownloadFilename(){
		String dirName = IHandlerParams.PHOTO_PATH;
		File f = new File(dirName);
        if(!f.exists()){
        	f.mkdirs();
        }
        String name = dirName+td.getCreateTime()+td.getDocName();
        // A name containing separators or ".." that moves the file out of the directory is refused
        // here, before any file is deleted or written.
        if(!isInDownloadDir(dirName, name)){
        	throw new IllegalArgumentException("Invalid document name: " + td.getDocName());
        }
        return name;
	}
	/**
	 * Same as the image variant, but for every non-image document, using the general file
	 * directory.
	 */
	private String getFileDownloadFilename(){
		String dirName = IHandlerParams.FILE_PATH;
		File f = new File(dirName);
        if(!f.exists()){
        	f.mkdirs();
        }
        String name = dirName+td.getCreateTime()+td.getDocName();
        if(!isInDownloadDir(dirName, name)){
        	throw new IllegalArgumentException("Invalid document name: " + td.getDocName());
        }
        return name;
	}
	
	/**
	 * 判断文件路径是否直接位于下载目录中
	 */
	private boolean isInDownloadDir(String dirName, String path){
		try {
			// Appending "0" gives a path built the same way as a download name, so its canonical
			// parent is the directory such names land in. When dirName ends with a separator, that
			// is the directory itself.
			File base = new File(dirName + "0").getCanonicalFile().getParentFile();
			File target = new File(path).getCanonicalFile();
			// Accepts only files whose parent is exactly that directory, so a name like "a/b.pdf"
			// fails because its parent is a subdirectory. An IOException during canonicalisation
			// also rejects the path.
			return base != null && base.equals(target.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 判断文档是否存在
	 * @return
	 */
	private boolean verifyFileExist(){
		// Returns true only when a local copy exists at a permitted path and its size matches the
		// server's. A mismatched copy is deleted so that doInBackground downloads a fresh one.
		boolean isVerify = false;
		//图片
		if(checkEndsWithInStringArray(td.getDocName(), 
                ctx.getResources().getStringArray(R.array.fileEndingImage))){
            // Documents whose names end with an image suffix are looked up under the photo path,
            // and everything else under the file path. The download and the open steps use the
            // same split.
            String path = IHandlerParams.PHOTO_PATH+td.getCreateTime()+td.getDocName();
            if(!isInDownloadDir(IHandlerParams.PHOTO_PATH, path)){
                return false;
            }
            File f = new File(path);
            if(f.exists()){
                //检查文件和服务器端的size是否一致，一致直接打开本地，不一致则删除本地文件
                if(td.getSizeNum() == null || !isMatchSize(f, Long.valueOf(td.getSizeNum()))){
                    // A missing server size counts as a mismatch, so the local copy is discarded.
                    f.delete();
                } else {
                	isVerify = true;
                }
            }
		} else {
			String path = IHandlerParams.FILE_PATH+td.getCreateTime()+td.getDocName();
			if(!isInDownloadDir(IHandlerParams.FILE_PATH, path)){
				return false;
			}
			File f = new File(path);
            if(f.exists()){
                //检查文件和服务器端的size是否一致，一致直接打开本地，不一致则删除本地文件
                if(td.getSizeNum() == null || !isMatchSize(f, Long.valueOf(td.getSizeNum()))){
                    f.delete();
                } else {
                	isVerify = true;
                }
            }
		}
		return isVerify;
	}
	
    /**
     * 判断文档大小是否一致
     * @param file
     * @param serverDocSize
     * @return
     */
    private boolean isMatchSize(File file, Long serverDocSize){
        boolean isMatch = false;
        // Integer division floors the byte count to whole KB. For example, 2559 bytes gives 2, so
        // a server size of "2" matches.
        Long localsize = file.length()/1024;
        // rint on a long value leaves it unchanged, so this is an exact comparison of whole
        // kilobytes.
        isMatch = (Math.rint(localsize.longValue()) == serverDocSize.longValue());
        return isMatch;
    }
    
    /**
     * 检测字符串是否以。。。结局
     * @param checkItsEnd
     * @param fileEndings
     * @return
     */
    private boolean checkEndsWithInStringArray(String checkItsEnd,
            String[] fileEndings) {
        boolean isEndsWith = false;
        // Returns true on the first ending that matches. An empty array gives false.
        for (String aEnd : fileEndings) {
            if (checkItsEnd.endsWith(aEnd)){
                isEndsWith = true;
                break;
            }
        }
        return isEndsWith;
    }
    
    /**
     * 根据类型打开文件
     * @param currentPath
     */
    public void openFile(File currentPath) {
        // Non-file results, such as a path that was never written, show the "not a file" toast
        // instead.
        if (currentPath != null && currentPath.isFile()) {
            String fileName = currentPath.toString();
            Intent intent;
            // Categories are tested in this order and the first match wins, so a name matching
            // several ending arrays opens with the earliest one.
            if(checkEndsWithInStringArray(fileName, 
                    ctx.getResources().getStringArray(R.array.fileEndingImage))) {
                intent = OpenFiles.getImageFileIntent(currentPath);
                ctx.startActivity(intent);
            } else if (checkEndsWithInStringArray(fileName,
                    ctx.getResources().getStringArray(R.array.fileEndingWebText))) {
                intent = OpenFiles.getHtmlFileIntent(currentPath);
                ctx.startActivity(intent);
            } else if (checkEndsWithInStringArray(fileName, 
                    ctx.getResources().getStringArray(R.array.fileEndingPackage))) {
                intent = OpenFiles.getApkFileIntent(currentPath);
                ctx.startActivity(intent);
            } else if (checkEndsWithInStringArray(fileName, 
                    ctx.getResources().getStringArray(R.array.fileEndingAudio))) {
                intent = OpenFiles.getAudioFileIntent(currentPath);
                ctx.startActivity(intent);
            } else if (checkEndsWithInStringArray(fileName, 
                    ctx.getResources().getStringArray(R.array.fileEndingVideo))) {
                intent = OpenFiles.getVideoFileIntent(currentPath);
                ctx.startActivity(intent);
            }else if (checkEndsWithInStringArray(fileName, 
                    ctx.getResources().getStringArray(R.array.fileEndingText))) {
                intent = OpenFiles.getTextFileIntent(currentPath);
                ctx.startActivity(intent);
            } else if (checkEndsWithInStringArray(fileName, 
                    ctx.getResources().getStringArray(R.array.fileEndingPdf))) {
                intent = OpenFiles.getPdfFileIntent(currentPath);
                ctx.startActivity(intent);
            } else if (checkEndsWithInStringArray(fileName, 
                    ctx.getResources().getStringArray(R.array.fileEndingWord))) {
                intent = OpenFiles.getWordFileIntent(currentPath);
                ctx.startActivity(intent);
            } else if (checkEndsWithInStringArray(fileName, 
                    ctx.getResources().getStringArray(R.array.fileEndingExcel))) {
                intent = OpenFiles.getExcelFileIntent(currentPath);
                ctx.startActivity(intent);
            } else if (checkEndsWithInStringArray(fileName, 
                    ctx.getResources().getStringArray(R.array.fileEndingPPT))) {
                intent = OpenFiles.getPPTFileIntent(currentPath);
                ctx.startActivity(intent);
            }  else {
                // Reached when the name matches none of the ending arrays.
                Toast.makeText(ctx, "无法打开，请安装相应的软件!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ctx, "对不起，这不是文件!", Toast.LENGTH_SHORT).show();
        }
    }

	@Override
	protected File doInBackground(Void... params) {
		//检测本地文件是否存在
		File file = null;
		// When no verified local copy exists, the document is fetched. A name rejected by the path
		// check also lands here, and the download branch then throws and returns null.
		if(!verifyFileExist()){
            InputStream is = null;
            OutputStream os = null;
            String uploadUrl = "http://www.appserver.example/FileUtils/filedownload!filedown?";
			StringBuilder sb = new StringBuilder();
			//生成当前时间和Base64编码
			String formatTimestamp = Util.formatTimeString();
			// The timestamp is sent Base64-encoded, while the signature uses the raw timestamp.
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			//签名信息为 "server" + 时间这样的组成字符串的md5值再进行Base64编码。
			String sign_start = new StringBuilder("server").append(formatTimestamp).toString();
			// The signature is the MD5 string of "server" plus the timestamp, whose characters are
			// then Base64-encoded.
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			// Produces the query in the form
			// timestamp=…&sign=…&userId=…&fileId=…&deviceType=4&netType=1, appended after the
			// trailing "?" of the URL.
			sb.append("timestamp").append("=").append(formatTimestamp_base64).append("&")
			.append("sign").append("=").append(signBase64).append("&")
			.append("userId").append("=").append(userId).append("&")
			.append("fileId").append("=").append(td.getDocId()).append("&")
			.append("deviceType").append("=").append("4").append("&")
			.append("netType").append("=").append("1");
            try {
				if (checkEndsWithInStringArray(td.getDocName(), 
	                    ctx.getResources().getStringArray(R.array.fileEndingImage))) {
					
					// Any stale file is removed before writing. If the response entity is not
					// streaming, nothing is written and the returned File does not exist, so
					// onPostExecute shows the storage message.
					file = new File(getImageDownloadFilename());
					if(file.exists()){
						file.delete();
					}
					uploadUrl += sb.toString();
			        HttpGet request = new HttpGet(uploadUrl);
			        HttpResponse httpResponse = new DefaultHttpClient().execute(request);
			        if(httpResponse.getEntity().isStreaming()){
			        	long contentLength = httpResponse.getEntity().getContentLength();
				        is = httpResponse.getEntity().getContent();
				        long total = 0;
	                    // Calls the name builder again, and the path check runs again before the
	                    // stream is opened.
	                    os = new FileOutputStream(getImageDownloadFilename());
	                    final byte data[] = new byte[4096];
	            	    int count;
	                    while ((count = is.read(data)) != -1) {
	                        //取消联网下载doc
	                        if (isCancelled()) {
	                            // A cancelled task returns null partway through, leaving a partial
	                            // file. The finally block still closes both streams.
	                            is.close();
	                            return null;
	                        }
	                        total += count;
	                        // publishing the progress....
	                        if (contentLength > 0) { // only if total length is known
	                            // Multiplies by 100 before dividing to avoid integer truncation to
	                            // zero. For example, 2048 of 8192 bytes gives 25.
	                            publishProgress( (int) (total * 100 / contentLength));
	                        }
	                        os.write(data, 0, count);
	                    }
	                }
	            } else {
	            	file = new File(getFileDownloadFilename());
					if(file.exists()){
						file.delete();
					}
					uploadUrl += sb.toString();
			        HttpGet request = new HttpGet(uploadUrl);
			        HttpResponse httpResponse = new DefaultHttpClient().execute(request);
			        if(httpResponse.getEntity().isStreaming()){
			        	long contentLength = httpResponse.getEntity().getContentLength();
				        is = httpResponse.getEntity().getContent();
				        long total = 0;
				    	os = new FileOutputStream(getFileDownloadFilename());
	                    final byte data[] = new byte[4096];
	            	    int count;
	                    while ((count = is.read(data)) != -1) {
	                        //取消联网下载doc
	                        if (isCancelled()) {
	                            is.close();
	                            return null;
	                        }
	                        total += count;
	                        // publishing the progress....
	                        if (contentLength > 0) { // only if total length is known
	                            publishProgress((int) (total * 100 / contentLength));
	                        }
	                        os.write(data, 0, count);
	                    }
	                }
	            }
            } catch (Exception e) {
                // Any failure, including a rejected name or a network error, yields null, which
                // onPostExecute reports as a storage-space problem.
                return null;
            } finally {
                // Closes the output before the input, and errors while closing are ignored so the
                // result already chosen is kept.
                try {
                    if (os != null)
                        os.close();
                    if (is != null)
                        is.close();
                } catch (IOException ignored) {}
            }
		} else {
			// Rebuilds the same path that verifyFileExist accepted, so the name check passes here
			// without throwing.
			if(checkEndsWithInStringArray(td.getDocName(), 
	                ctx.getResources().getStringArray(R.array.fileEndingImage))){
	            file = new File(getImageDownloadFilename());
			} else{
				file = new File(getFileDownloadFilename());
			}
		}
		return file;
	}
	
	@Override
    protected void onPostExecute(File result){
        super.onPostExecute(result);
        // Balances the acquire in onPreExecute. This runs only after a normal completion, because
        // a cancelled AsyncTask gets onCancelled instead.
        mWakeLock.release();
        if (downDocumentDialog != null)
        	downDocumentDialog.dismiss();
        if (result != null) {
            // A null result and a path that is not a regular file both show the same storage-space
            // toast.
            if(result.isFile()){
                openFile(result);
            }else{
                Toast.makeText(ctx, "没有足够的存储空间写入文档,请清理本地存储空间", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ctx, "没有足够的存储空间写入文档,请清理本地存储空间", Toast.LENGTH_SHORT).show();
        }
    }
}
