/*
 * Describes one user's work hand-over entry as a serializable bean of nine String properties;
 * seven have getters and setters, while the creation time and department name can only be set.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** A work hand-over entry of a user. */
public class WorkHand implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * File and task numbers are stored as text, so counting or summing them requires parsing and
	 * handling null.
	 */
	private String fileNum;
	private String headId;
	private String pos;
	private String taskNum;
	private String userId;
	private String username;
	/**
	 * The work id is kept apart from the head id, and this class does not link the two.
	 */
	private String workId;
	private String createTime;
	private String departmentName;

	public String getFileNum() { return fileNum; }
	public void setFileNum(String fileNum) { this.fileNum = fileNum; }
	public String getHeadId() { return headId; }
	public void setHeadId(String headId) { this.headId = headId; }
	public String getPos() { return pos; }
	public void setPos(String pos) { this.pos = pos; }
	public String getTaskNum() { return taskNum; }
	public void setTaskNum(String taskNum) { this.taskNum = taskNum; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getWorkId() { return workId; }
	public void setWorkId(String workId) { this.workId = workId; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public void setDepartmentName(String departmentName) { this.departmentName = departmentName; }
}
