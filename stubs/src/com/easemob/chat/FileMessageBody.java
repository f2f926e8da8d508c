// Stand-in for the chat service SDK: base of bodies that carry a file (kept where it lies on this device).
package com.easemob.chat;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
	String localUrl;
	String fileName;

	FileMessageBody(File file) {
		localUrl = file.getAbsolutePath();
		fileName = file.getName();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		// Gives the local path, not the SDK's server URL.
		return localUrl;
	}

	public String getFileName() {
		return fileName;
	}
}
