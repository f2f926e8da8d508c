// Stand-in for the chat service SDK: video body of a message with its length in seconds.
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {
	private final int length;

	public VideoMessageBody(File file, int length) {
		super(file);
		this.length = length;
	}

	public int getLength() {
		return length;
	}
}
