/*
 * Holds one contract record: code, name, title, customer, income and remaining amounts, status,
 * remark, owner and file references, plus a userList of ContactPeople. Every scalar is a String
 * stored as given, and the list setter keeps the caller's own list, so the object is a plain
 * Serializable value holder.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;
import java.util.List;

public class ContractBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	/**
	 * createTime is raw text; comparing two values as strings orders them correctly only if both
	 * use the same fixed-width format.
	 */
	private String createTime;
	private String customerId;
	private String customerName;
	private String describe;
	/**
	 * fileNum is a separate string from fileId and is not kept in step with it; fileId has only a
	 * setter here.
	 */
	private String fileNum;
	private String headId;
	private String income;
	/**
	 * left is not computed from income or from anything else here; whatever value is set is
	 * returned unchanged.
	 */
	private String left;
	private String name;
	private String num;
	private String objectId;
	private String remark;
	private String status;
	private String title;
	private String userId;
	/**
	 * Each ContactPeople here may carry its own departmentList, so serializing a contract can also
	 * serialize whole nested department trees.
	 */
	private List<ContactPeople> userList;
	private String username;
	private String fileId;

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getCustomerId() { return customerId; }
	public void setCustomerId(String customerId) { this.customerId = customerId; }
	public String getCustomerName() { return customerName; }
	public void setCustomerName(String customerName) { this.customerName = customerName; }
	public String getDescribe() { return describe; }
	public void setDescribe(String describe) { this.describe = describe; }
	public String getFileNum() { return fileNum; }
	public void setFileNum(String fileNum) { this.fileNum = fileNum; }
	public String getHeadId() { return headId; }
	public void setHeadId(String headId) { this.headId = headId; }
	public String getIncome() { return income; }
	public void setIncome(String income) { this.income = income; }
	public String getLeft() { return left; }
	public void setLeft(String left) { this.left = left; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getNum() { return num; }
	public void setNum(String num) { this.num = num; }
	public String getObjectId() { return objectId; }
	public void setObjectId(String objectId) { this.objectId = objectId; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public List<ContactPeople> getUserList() { return userList; }
	public void setUserList(List<ContactPeople> userList) { this.userList = userList; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public void setFileId(String fileId) { this.fileId = fileId; }
}
