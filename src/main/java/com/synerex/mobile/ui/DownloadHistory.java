/*
 * Downloads one document by id with a signed GET request and writes it to a named file in a given
 * folder, on a background thread. doInBackground builds the query string with the same
 * timestamp-and-MD5 signature used for uploads, then calls downloadDocumentByGet. The file object,
 * or null on any failure, is the task's result.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadHistory extends AsyncTask<Void, Void, File> {
	private String docId;
	private String userId;
	private String name;
	private String fileaddress;

	public DownloadHistory(Context ctx, String docId, String name,
			String fileaddress,String userId) {
		this.docId = docId;
		this.userId = userId;
		this.name = name;
		this.fileaddress = fileaddress;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Any exception from the download is printed and null is returned.
	 */
	@Override
	protected File doInBackground(Void... params) {
		File file = null;
		String uploadUrl = "http://www.tasksite.example/FileUtils/filedownload!filedown?";
		StringBuilder sb = new StringBuilder();
		String formatTimestamp = Util.formatTimeString();
		String formatTimestamp_base64 = Base64Utils
				.encode(formatTimestamp.getBytes());
		// The signature is the MD5 of "server" plus the timestamp, Base64-encoded, with the Base64
		// timestamp sent beside it; userId and docId are appended without URL encoding.
		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());
		// 2.拼装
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
			file = downloadDocumentByGet(uploadUrl, sb.toString(), name,
					fileaddress);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);
	}

	public File downloadDocumentByGet(String url, String param, String name,
			String path) throws Exception {
		// Any existing file at path/name is deleted and recreated empty before the request is
		// made.
		File file = new File(path, name);
		if (file.exists()) {
			file.delete();
		}
		url = url + param;
		file.createNewFile();
		file.setWritable(true);
		HttpGet request = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		HttpResponse httpResponse = client.execute(request);
		// The body is copied to the file in 1024-byte reads only when the entity is streaming.
		if (httpResponse.getEntity().isStreaming()) {
			InputStream is = httpResponse.getEntity().getContent();
			byte[] buffer = new byte[1024];
			OutputStream os = new FileOutputStream(file);
			int temp = 0;
			while ((temp = is.read(buffer)) != -1) {
				os.write(buffer, 0, temp);
			}
			os.close();
			is.close();
			return file;
		}
		// Reached for a non-streaming entity; the empty file created above is left in place.
		return null;
	}
}
