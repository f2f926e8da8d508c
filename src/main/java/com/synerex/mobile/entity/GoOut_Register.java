/*
 * Holds one go-out registration as plain fields: who registered, their department and part, the
 * place, start and end dates, status, and a list of people copied on it. Every value except the
 * copied-people list is a String, so dates and flags stay in whatever text form they arrive in,
 * and nothing here parses or checks them. The class is Serializable, so the whole object, list
 * included, can go through Java serialization.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;
import java.util.List;

public class GoOut_Register implements Serializable {
	/**
	 * Fixed at 1, so a serialized instance reads back only into a class whose fields still match;
	 * changing it makes older serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String content;
	private String creatTime;
	private String departmentName;
	private String endDate;
	private String goOur_addr;
	private String headId;
	private String id;
	private String isLook;
	private String partName;
	private String startDate;
	private String status;
	private String userId;
	private String userName;
	/**
	 * This list has only a setter, so it leaves the object only through serialization. The setter
	 * keeps the caller's list itself, not a copy.
	 */
	private List<ContactPeople> copyContactPeople;

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCreatTime() { return creatTime; }
	public void setCreatTime(String creatTime) { this.creatTime = creatTime; }
	public String getDepartmentName() { return departmentName; }
	public void setDepartmentName(String departmentName) { this.departmentName = departmentName; }
	public String getEndDate() { return endDate; }
	public void setEndDate(String endDate) { this.endDate = endDate; }
	public String getGoOur_addr() { return goOur_addr; }
	public void setGoOur_addr(String goOur_addr) { this.goOur_addr = goOur_addr; }
	public String getHeadId() { return headId; }
	public void setHeadId(String headId) { this.headId = headId; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getIsLook() { return isLook; }
	public void setIsLook(String isLook) { this.isLook = isLook; }
	public String getPartName() { return partName; }
	public void setPartName(String partName) { this.partName = partName; }
	public String getStartDate() { return startDate; }
	public void setStartDate(String startDate) { this.startDate = startDate; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public void setCopyContactPeople(List<ContactPeople> copyContactPeople) { this.copyContactPeople = copyContactPeople; }
}
