/*
 * Holds one personnel file entry: the member's id, name and head id, company and department, a
 * type, free-text content and a creation time, keyed by objectId.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** A member's personnel file record. */
public class MemberFile implements Serializable {

	/**
	 * Fixed at 1; keep it unless the field layout changes in a way that older serialized copies
	 * cannot be read back.
	 */
	private static final long serialVersionUID = 1L;
	private String companyName;
	private String content;
	private String createTime;
	private String departmentName;
	private String headId;
	private String objectId;
	/**
	 * type is a plain String with no fixed set of values here, so whatever value the sender uses
	 * is kept unchanged.
	 */
	private String type;
	private String userId;
	private String username;

	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getDepartmentName() { return departmentName; }
	public void setDepartmentName(String departmentName) { this.departmentName = departmentName; }
	public String getHeadId() { return headId; }
	public void setHeadId(String headId) { this.headId = headId; }
	public String getObjectId() { return objectId; }
	public void setObjectId(String objectId) { this.objectId = objectId; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
}
