/*
 * Carries one helper message as plain Strings: an object id, title, content, creation time, status
 * and type, with no checks on any of them.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class HelperMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String objectId;
	private String content;
	private String createTime;
	/**
	 * This field and type below are set but have no getter here, so only Java serialization
	 * carries them onward.
	 */
	private String status;
	private String title;
	private String type;

	public String getObjectId() { return objectId; }
	public String getTitle() { return title; }
	public String getContent() { return content; }
	public String getCreateTime() { return createTime; }
	public void setObjectId(String objectId) { this.objectId = objectId; }
	public void setContent(String content) { this.content = content; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public void setStatus(String status) { this.status = status; }
	public void setTitle(String title) { this.title = title; }
	public void setType(String type) { this.type = type; }
}
