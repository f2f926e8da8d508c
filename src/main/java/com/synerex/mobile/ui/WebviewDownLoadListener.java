/*
 * Starts a LoadWebAttachTask for each WebView download whose Content-Disposition header yields a
 * file name, passing the size in kilobytes and the user id given at construction.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.webkit.DownloadListener;

import com.synerex.mobile.task.LoadWebAttachTask;

public class WebviewDownLoadListener implements DownloadListener{
	private String userId;
	private Activity activity_local;
	public WebviewDownLoadListener(Activity activity,String userId){
		this.activity_local = activity;
		this.userId = userId;
	}
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		long attachLength = contentLength;
		String contentdis = contentDisposition;
		String filename = "";
		
		// Example: "attachment; filename=report.pdf" splits into "attachment" and "
		// filename=report.pdf", then on '=' into "report.pdf"; without a ';' or an '=' no task
		// starts.
		String[] contentdisArray = contentdis.split(";");
		if(contentdisArray.length>1){
			String[] filenameArray = contentdisArray[1].split("=");
			if(filenameArray.length>1){
				filename = filenameArray[1];
				// Integer division: 2048 bytes becomes 2, and anything under 1024 becomes 0.
				LoadWebAttachTask loadWebAttachTask = new LoadWebAttachTask(activity_local, url, filename,attachLength/1024,userId);
				loadWebAttachTask.execute();
			}
		}
	}

}
