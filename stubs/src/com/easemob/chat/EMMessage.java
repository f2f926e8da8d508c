// Stand-in for the chat service SDK: a chat message with its bodies and attributes, kept in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
	public enum Type {
		TXT, IMAGE, LOCATION, VIDEO, FILE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, SUCCESS, FAIL
	}

	public Direct direct;
	public Status status = Status.CREATE;
	final Type type;
	ChatType chatType = ChatType.Chat;
	String from;
	String to;
	String msgId = UUID.randomUUID().toString();
	long msgTime = System.currentTimeMillis();
	final List<MessageBody> bodies = new ArrayList<MessageBody>();
	final Map<String, String> attributes = new HashMap<String, String>();

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage(type, Direct.SEND);
		m.from = EMChatManager.getInstance().getCurrentUser();
		return m;
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage m = new EMMessage(type, Direct.RECEIVE);
		m.to = EMChatManager.getInstance().getCurrentUser();
		return m;
	}

	public Type getType() {
		return type;
	}

	public MessageBody getBody() {
		return bodies.isEmpty() ? null : bodies.get(0);
	}

	public String getFrom() {
		return from;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void addBody(MessageBody body) {
		bodies.add(body);
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key) throws EaseMobException {
		String v = attributes.get(key);
		if (v == null) {
			throw new EaseMobException("attribute " + key + " not found");
		}
		return v;
	}
}
