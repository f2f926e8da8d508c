/*
 * Stores one progress report on a task as a serializable bean: creation time, head id, progress
 * text and the reporting user's id and name, each a String stored and returned unchanged and null
 * until set.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** One progress report of a task. */
public class Taskprocess implements Serializable {

	private static final long serialVersionUID = 1L;
	private String createTime;
	private String headId;
	private String progress;
	private String userId;
	private String username;

	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getHeadId() { return headId; }
	public void setHeadId(String headId) { this.headId = headId; }
	public String getProgress() { return progress; }
	public void setProgress(String progress) { this.progress = progress; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
}
