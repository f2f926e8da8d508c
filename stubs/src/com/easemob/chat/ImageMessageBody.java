// Stand-in for the chat service SDK: image body of a message; the picture itself is the thumbnail.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
	public ImageMessageBody(File file) {
		super(file);
	}

	public String getThumbnailUrl() {
		return localUrl;
	}
}
