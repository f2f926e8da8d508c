/*
 * Records one transfer between two users: the first user's name, company and department, the
 * receiver's name, company and department, the content and the creation time.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** A record of a chance or contract moved from one user to another. */
public class MoveRecord implements Serializable {

	private static final long serialVersionUID = 1L;
	private String companyName;
	private String content;
	private String createTime;
	private String departmentName;
	/**
	 * Each receiver field mirrors a field above it, so a transfer is shown as two parallel sets of
	 * name, company and department.
	 */
	private String receiverCompanyName;
	private String receiverDepartmentName;
	private String receiverName;
	private String username;
	/**
	 * receiverId and userId have only setters, so the ids are kept but readers of this class see
	 * only the names; nothing here checks that the two ids differ.
	 */
	private String receiverId;
	private String userId;

	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getDepartmentName() { return departmentName; }
	public void setDepartmentName(String departmentName) { this.departmentName = departmentName; }
	public String getReceiverCompanyName() { return receiverCompanyName; }
	public void setReceiverCompanyName(String receiverCompanyName) { this.receiverCompanyName = receiverCompanyName; }
	public String getReceiverDepartmentName() { return receiverDepartmentName; }
	public void setReceiverDepartmentName(String receiverDepartmentName) { this.receiverDepartmentName = receiverDepartmentName; }
	public String getReceiverName() { return receiverName; }
	public void setReceiverName(String receiverName) { this.receiverName = receiverName; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public void setReceiverId(String receiverId) { this.receiverId = receiverId; }
	public void setUserId(String userId) { this.userId = userId; }
}
