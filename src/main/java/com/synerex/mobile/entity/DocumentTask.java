/*
 * Describes one document task: its id and name, its creator and the creator's department, its
 * creation time, its file count and subtasks, and the header's id, name and department. All values
 * are text. The creator id and the header fields can be set but have no getters here, so only the
 * create and task fields can be read.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class DocumentTask implements Serializable {
	private static final long serialVersionUID = 1L;
	private String createDept;
	private String createName;
	private String createTime;
	/**
	 * fileListCount and subtasks are strings, so a count such as "12" needs Integer.parseInt
	 * before any arithmetic, and null must be handled first.
	 */
	private String fileListCount;
	private String subtasks;
	private String taskId;
	private String taskName;
	private String createId;
	private String headerDept;
	private String headerId;
	private String headerName;

	public String getCreateDept() { return createDept; }
	public void setCreateDept(String createDept) { this.createDept = createDept; }
	public String getCreateName() { return createName; }
	public void setCreateName(String createName) { this.createName = createName; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getFileListCount() { return fileListCount; }
	public void setFileListCount(String fileListCount) { this.fileListCount = fileListCount; }
	public String getSubtasks() { return subtasks; }
	public void setSubtasks(String subtasks) { this.subtasks = subtasks; }
	public String getTaskId() { return taskId; }
	public void setTaskId(String taskId) { this.taskId = taskId; }
	public String getTaskName() { return taskName; }
	public void setTaskName(String taskName) { this.taskName = taskName; }
	public void setCreateId(String createId) { this.createId = createId; }
	public void setHeaderDept(String headerDept) { this.headerDept = headerDept; }
	public void setHeaderId(String headerId) { this.headerId = headerId; }
	public void setHeaderName(String headerName) { this.headerName = headerName; }
}
