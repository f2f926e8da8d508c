/*
 * Serializable holder for a pushed message's name and content id, both kept as strings.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/**
 * 推送的消息
 */
public class PushMsg implements Serializable {

	private String msgname;
	private String contentid;

	public String getMsgname() {
		return msgname;
	}

	public void setMsgname(String msgname) {
		this.msgname = msgname;
	}

	public String getContentid() {
		return contentid;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

}
