/*
 * Holds one leave request: the applicant, an auditor, the leave type with its name and colour,
 * start and end dates, day counts, state and comments. Every field is a String, so day counts and
 * dates stay as text, and any arithmetic or date comparison must parse them first.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/**
 * No constructor is declared, so every field starts null until its setter runs.
 */
public class Leaves implements Serializable {
	private static final long serialVersionUID = 1L;
	private String auditId;
	private String auditName;
	private String comment;
	private String content;
	private String createTime;
	private String endDate;
	private String id;
	private String startDate;
	private String state;
	/**
	 * surplue_days and total_days are text, not numbers, so a value such as "2.5" is kept exactly
	 * as given and must be parsed before it is compared or added.
	 */
	private String surplue_days;
	private String total_days;
	private String typeId;
	private String typename;
	private String userHeadId;
	private String userid;
	private String username;
	/**
	 * pos and typeColor below have only setters, so readers of this class cannot get them back;
	 * they are carried only by serialization.
	 */
	private String pos;
	private String typeColor;

	public String getAuditId() { return auditId; }
	public void setAuditId(String auditId) { this.auditId = auditId; }
	public String getAuditName() { return auditName; }
	public void setAuditName(String auditName) { this.auditName = auditName; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getEndDate() { return endDate; }
	public void setEndDate(String endDate) { this.endDate = endDate; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getStartDate() { return startDate; }
	public void setStartDate(String startDate) { this.startDate = startDate; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getSurplue_days() { return surplue_days; }
	public void setSurplue_days(String surplue_days) { this.surplue_days = surplue_days; }
	public String getTotal_days() { return total_days; }
	public void setTotal_days(String total_days) { this.total_days = total_days; }
	public String getTypeId() { return typeId; }
	public void setTypeId(String typeId) { this.typeId = typeId; }
	public String getTypename() { return typename; }
	public void setTypename(String typename) { this.typename = typename; }
	public String getUserHeadId() { return userHeadId; }
	public void setUserHeadId(String userHeadId) { this.userHeadId = userHeadId; }
	public String getUserid() { return userid; }
	public void setUserid(String userid) { this.userid = userid; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public void setPos(String pos) { this.pos = pos; }
	public void setTypeColor(String typeColor) { this.typeColor = typeColor; }
}
