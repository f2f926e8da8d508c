/*
 * Holds one comment: its comId, the author's id, name, head id and device type, the content and
 * time, and an optional reply target.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** A comment (note) on a task, vote, event or circle topic. */
public class Note implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Same field layout as MessageComment except that comId takes the place of msgId, so moving
	 * between the two types means copying fields one by one.
	 */
	private String comId;
	private String content;
	private String createTime;
	private String deviceType;
	private String headId;
	/**
	 * replyId and replyname stay null when unset and are not tied to each other, so code that
	 * detects a reply has to choose which one to test.
	 */
	private String replyId;
	private String replyname;
	private String userId;
	private String username;

	public String getComId() { return comId; }
	public void setComId(String comId) { this.comId = comId; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getDeviceType() { return deviceType; }
	public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
	public String getHeadId() { return headId; }
	public void setHeadId(String headId) { this.headId = headId; }
	public String getReplyId() { return replyId; }
	public void setReplyId(String replyId) { this.replyId = replyId; }
	public String getReplyname() { return replyname; }
	public void setReplyname(String replyname) { this.replyname = replyname; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
}
