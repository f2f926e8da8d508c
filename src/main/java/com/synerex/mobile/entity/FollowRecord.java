/*
 * Holds one follow-up entry: its id, the customer id it belongs to, text content, creation time,
 * device type, the posting user with headId, and a reply target given by replyId and replyname.
 * All fields are plain strings with matching getters and setters.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class FollowRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;
	private String createTime;
	private String customId;
	private String deviceType;
	private String headId;
	private String id;
	/**
	 * replyId and replyname are independent strings; setting one leaves the other as it was, so a
	 * reply target can be half filled.
	 */
	private String replyId;
	private String replyname;
	private String userId;
	/**
	 * username sits beside userId but is never checked against it.
	 */
	private String username;

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getCustomId() { return customId; }
	public void setCustomId(String customId) { this.customId = customId; }
	public String getDeviceType() { return deviceType; }
	public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
	public String getHeadId() { return headId; }
	public void setHeadId(String headId) { this.headId = headId; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getReplyId() { return replyId; }
	public void setReplyId(String replyId) { this.replyId = replyId; }
	public String getReplyname() { return replyname; }
	public void setReplyname(String replyname) { this.replyname = replyname; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
}
