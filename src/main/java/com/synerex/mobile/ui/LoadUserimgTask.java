/*
 * Downloads a user's avatar by its head id in the background. If the data decodes, the bitmap is
 * stored in the shared ImageLoader under the user id, so later lookups by user id find it.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.synerex.mobile.util.ImageLoader;

import java.io.InputStream;
import java.net.URL;

/**
 * 按 headId 下载用户头像, 以 userId 放入图片缓存
 */
public class LoadUserimgTask extends AsyncTask<Void, Void, Bitmap> {
	private Context ctx;
	private String headId;
	private String userId;

	public LoadUserimgTask(Context ctx, String headId, String userId) {
		this.ctx = ctx;
		this.headId = headId;
		this.userId = userId;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			InputStream is = new URL("http://www.appserver.example/rest/download/" + headId).openStream();
			try {
				// decodeStream yields null for data it cannot decode; the finally closes the
				// stream whether decoding succeeds or throws.
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A failed download or decode leaves the cache untouched, so an older entry for this user
		// survives.
		if (result != null)
			ImageLoader.getInstance().put(userId, result);
	}
}
