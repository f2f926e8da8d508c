/*
 * Holds a lead group: its name, description, content, count, owner and creation time, all as
 * strings. The count is text, so it must be parsed before any arithmetic. userId has a setter but
 * no getter.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class ClueGroup implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;
	private String count;
	private String createTime;
	private String describe;
	private String headId;
	private String id;
	private String name;
	private String username;
	private String userId;

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCount() { return count; }
	public void setCount(String count) { this.count = count; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getDescribe() { return describe; }
	public void setDescribe(String describe) { this.describe = describe; }
	public String getHeadId() { return headId; }
	public void setHeadId(String headId) { this.headId = headId; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public void setUserId(String userId) { this.userId = userId; }
}
