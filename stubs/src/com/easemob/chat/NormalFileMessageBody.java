// Stand-in for the chat service SDK: file body of a message.
package com.easemob.chat;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody {
	public NormalFileMessageBody(File file) {
		super(file);
	}
}
