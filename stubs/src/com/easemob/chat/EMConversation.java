// Stand-in for the chat service SDK: the messages with one user or group and their unread count, in memory.
package com.easemob.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation {
	private final String userName;
	private final boolean group;
	private final List<EMMessage> messages = new CopyOnWriteArrayList<EMMessage>();
	private int unread;

	EMConversation(String userName, boolean group) {
		this.userName = userName;
		this.group = group;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		return group;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized void addMessage(EMMessage message) {
		messages.add(message);
		if (message.direct == EMMessage.Direct.RECEIVE) {
			unread++;
		}
	}

	public synchronized int getUnreadMsgCount() {
		return unread;
	}

	public synchronized void resetUnreadMsgCount() {
		unread = 0;
	}

	synchronized void clear() {
		messages.clear();
		unread = 0;
	}
}
