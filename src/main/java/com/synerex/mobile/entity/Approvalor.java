/*
 * Holds an approver's department, email, mobile number, position, user id and name as strings.
 * auditUserId and createTime can be set but have no getters. The fixed serialVersionUID keeps the
 * serialized form stable.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class Approvalor implements Serializable {
	private static final long serialVersionUID = 1L;
	private String departmentName;
	private String email;
	private String mobilephone;
	private String pos;
	private String userid;
	private String username;
	private String auditUserId;
	private String createTime;

	public String getDepartmentName() { return departmentName; }
	public void setDepartmentName(String departmentName) { this.departmentName = departmentName; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getMobilephone() { return mobilephone; }
	public void setMobilephone(String mobilephone) { this.mobilephone = mobilephone; }
	public String getPos() { return pos; }
	public void setPos(String pos) { this.pos = pos; }
	public String getUserid() { return userid; }
	public void setUserid(String userid) { this.userid = userid; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public void setAuditUserId(String auditUserId) { this.auditUserId = auditUserId; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
}
