/*
 * Holds one message on a detail page as Strings: msgId, content, the sender's id, name, gender,
 * head id, department and pos, plus time, device type, status and type.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** One message of a message detail page. */
public class Messages implements Serializable {

	private static final long serialVersionUID = 1L;
	private String content;
	private String headId;
	private String msgId;
	/**
	 * usergender has a getter but no setter, so code outside this class cannot assign it; it stays
	 * null unless deserialization or reflection fills it.
	 */
	private String usergender;
	private String username;
	/**
	 * createTime and the fields below it have only setters, so readers of this class cannot get
	 * them back.
	 */
	private String createTime;
	private String departmentName;
	private String deviceType;
	private String pos;
	private String status;
	private String type;
	private String userId;

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getHeadId() { return headId; }
	public void setHeadId(String headId) { this.headId = headId; }
	public String getMsgId() { return msgId; }
	public void setMsgId(String msgId) { this.msgId = msgId; }
	public String getUsergender() { return usergender; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public void setDepartmentName(String departmentName) { this.departmentName = departmentName; }
	public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
	public void setPos(String pos) { this.pos = pos; }
	public void setStatus(String status) { this.status = status; }
	public void setType(String type) { this.type = type; }
	public void setUserId(String userId) { this.userId = userId; }
}
