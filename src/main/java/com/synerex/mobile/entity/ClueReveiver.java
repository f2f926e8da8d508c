/*
 * Holds one record's company, department, user and text fields as plain strings that are filled
 * through setters and read back through getters; it only stores values and is Serializable with a
 * fixed version number.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class ClueReveiver implements Serializable {
	/**
	 * Kept at 1 so that data serialized earlier still loads after compatible field changes;
	 * changing it makes older serialized instances fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String companyName;
	private String content;
	/**
	 * createTime is kept exactly as given; nothing here parses or checks it.
	 */
	private String createTime;
	private String departmentName;
	private String username;
	private String headId;
	private String userId;

	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getDepartmentName() { return departmentName; }
	public void setDepartmentName(String departmentName) { this.departmentName = departmentName; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public void setHeadId(String headId) { this.headId = headId; }
	public void setUserId(String userId) { this.userId = userId; }
}
