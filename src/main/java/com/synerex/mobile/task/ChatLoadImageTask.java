/*
 * Loads the preview bitmap for an image message in a chat list and makes it open a full-screen
 * gallery when tapped. doInBackground takes eight positional arguments and decodes a 160×160
 * scaled image from the thumbnail, or from the local original for sent messages. onPostExecute
 * shows and caches the bitmap, then installs a click handler. The handler adds this message's
 * ImageEntity to the caller's shared map and starts ImageDetailsActivity with every entry in that
 * map. If no bitmap was decoded, a failed message is fetched again when the network is up.
 */
package com.synerex.mobile.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.ImageUtils;
import com.synerex.mobile.entity.ImageEntity;
import com.synerex.mobile.ui.ImageDetailsActivity;
import com.synerex.mobile.util.CommonUtils;
import com.synerex.mobile.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatLoadImageTask extends AsyncTask<Object, Void, Bitmap> {

	private ImageView iv = null;
	String localFullSizePath = null;
	String thumbnailPath = null;

	String remotePath = null;
	EMMessage.ChatType chatType;
	EMMessage message = null;
	Activity activity;
	File fileThumb;

	/**
	 * Caller-owned map from message id to ImageEntity, shared across tasks; it grows as images are
	 * tapped and supplies the gallery list.
	 */
	private Map<String, ImageEntity> imageMap;

	@Override
	protected Bitmap doInBackground(Object... args) {
		// The arguments must arrive in exactly this order and with these types; a mismatch throws
		// ClassCastException on the background thread.
		thumbnailPath = (String) args[0];
		localFullSizePath = (String) args[1];
		remotePath = (String) args[2];
		chatType = (EMMessage.ChatType) args[3];
		iv = (ImageView) args[4];
		activity = (Activity) args[5];
		message = (EMMessage) args[6];
		imageMap = (Map<String, ImageEntity>) args[7];

		fileThumb = new File(thumbnailPath);
		// Prefers the thumbnail; a received message with no thumbnail file yields null, which
		// sends onPostExecute to the retry branch.
		if (fileThumb.exists()) {
			return ImageUtils.decodeScaleImage(thumbnailPath, 160, 160);
		} else if (message.direct == EMMessage.Direct.SEND) {
			// send picture
			return ImageUtils
					.decodeScaleImage(localFullSizePath, 160, 160);

		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap image) {
		if (image != null) {
			iv.setImageBitmap(image);
			// Cached under the thumbnail path, which is also stored as the view's tag.
			ImageLoader.getInstance().put(thumbnailPath, image);
			iv.setClickable(true);
			iv.setTag(thumbnailPath);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (thumbnailPath != null) {
						ImageEntity ie = new ImageEntity();
						ie.setFileId(remotePath);

						// Uses the full-size file when it exists; otherwise it falls back to the
						// thumbnail path, the name after its last '/', and a length only if the
						// thumbnail file exists.
						File file = new File(localFullSizePath);
						if (file.exists()) {
							ie.setFilePath(file.getAbsolutePath());
							ie.setFileName(file.getName());
							ie.setFileLength(String.valueOf(file.length()));
						} else {
							ie.setFilePath(thumbnailPath);
							ie.setFileName(thumbnailPath
									.substring(thumbnailPath
											.lastIndexOf("/") + 1));
							if (fileThumb != null && fileThumb.exists()) {
								ie.setFileLength(String.valueOf(fileThumb
										.length()));
							}
						}
						// The first entry stored for a message id is kept, so later taps do not
						// replace it.
						if (!imageMap.containsKey(message.getMsgId()))
							imageMap.put(message.getMsgId(), ie);

						Intent intent_enter = new Intent(activity,
								ImageDetailsActivity.class);
						List<ImageEntity> ieList = new ArrayList<>();
						// position is this message's index in the map's iteration order; for
						// example, if its key is the third entry visited, ieList.size() is 2 at
						// that point and the gallery opens on index 2.
						int position = 0;
						if (imageMap != null) {
							Iterator iter = imageMap.entrySet().iterator();
							while (iter.hasNext()) {
								Map.Entry entry = (Map.Entry) iter.next();
								String key = (String) entry.getKey();
								if (message.getMsgId().equals(key))
									position = ieList.size();
								Object value = entry.getValue();
								ImageEntity imageEntity = (ImageEntity) value;
								ieList.add(imageEntity);
							}
							if (!ieList.isEmpty()) {
								intent_enter.putExtra("imageEntityList",
										(ArrayList<ImageEntity>) ieList);
								intent_enter.putExtra("image_position", position);
								activity.startActivity(intent_enter);
							}
						}
					}
				}
			});
		} else {
			// With no bitmap, a retry happens only for a FAIL status with a connected network; the
			// fetch runs on a new thread so it stays off the UI thread.
			if (message.status == EMMessage.Status.FAIL) {
				if (CommonUtils.isNetWorkConnected(activity)) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							EMChatManager.getInstance().asyncFetchMessage(
									message);

						}
					}).start();

				}
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
