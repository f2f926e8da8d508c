/*
 * Prepares a file upload. In the background it checks the file's size and builds a signed upload
 * URL, then on the UI thread it hands that URL and the file to DocumentHttpMultipartUploadPost,
 * which does the transfer. The file field is set in doInBackground and read in onPostExecute, and
 * AsyncTask runs the two in that order.
 */
package com.synerex.mobile.entity;

import android.content.Context;
import android.os.AsyncTask;

import com.synerex.mobile.ui.DocumentHttpMultipartUploadPost;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.io.File;

public class DocumentUpload extends AsyncTask<Void, Void, String> {
	private Context activity;
	private String path;
	private String userId;
	private String id;
	private File file;

	public DocumentUpload(Context activity, String userId, String path, String id) {
		super();
		this.activity = activity;
		this.path = path;
		this.userId = userId;
		this.id = id;
	}

	@Override
	protected String doInBackground(Void... params) {
		StringBuilder sb = null;
		file = new File(path);
		// empty files and files over 20 MB are not uploaded
		if (file.length() == 0 || (file.length() / 1024 / 1024) > 20) {
			return null;
		} else {
			String uploadUrl = "http://www.workhub.example/FileUtils/fileupload"
					+ "!fileupload?";
			sb = new StringBuilder();
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			// The signature is the MD5 of "server" followed by the raw timestamp, then
			// Base64-encoded; the timestamp itself is sent Base64-encoded.
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			sb.append(uploadUrl);
			sb.append("timestamp=");
			sb.append(formatTimestamp_base64);
			sb.append("&");
			sb.append("sign=");
			sb.append(signBase64);
			sb.append("&");
			sb.append("userId=");
			sb.append(userId);
			sb.append("&");
			// fileFolderId is added only for a non-empty id, and deviceType and netType always
			// close the query.
			if (id != null && !id.equals("")) {
				sb.append("fileFolderId=");
				sb.append(id);
				sb.append("&");
			}
			sb.append("deviceType=");
			sb.append("4");
			sb.append("&");
			sb.append("netType=");
			sb.append("1");
			return sb.toString();
		}
	}
	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			new DocumentHttpMultipartUploadPost(this.activity, file).execute(result);
		}
	}
}
