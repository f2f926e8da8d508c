/*
 * Holds a sales lead with its customer, company, product, status, attachment id and the people
 * involved. Several fields, such as the company, name, product, receiver, remark and title, have
 * getters but no setters, so an object built here leaves them null.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;
import java.util.List;

public class Clue implements Serializable {
	private static final long serialVersionUID = 1L;
	private String clueName;
	private String companyName;
	private String content;
	private String customerId;
	private String customerName;
	private String describe;
	private String fileId;
	private String id;
	private String name;
	private String productName;
	private String receiverId;
	private String remark;
	private String status;
	private String title;
	/**
	 * Serializing a Clue also writes this list, so each ContactPeople must be serializable.
	 */
	private List<ContactPeople> userList;
	private String clueGroupId;
	private String createTime;

	public String getClueName() { return clueName; }
	public void setClueName(String clueName) { this.clueName = clueName; }
	public String getCompanyName() { return companyName; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCustomerId() { return customerId; }
	public void setCustomerId(String customerId) { this.customerId = customerId; }
	public String getCustomerName() { return customerName; }
	public void setCustomerName(String customerName) { this.customerName = customerName; }
	public String getDescribe() { return describe; }
	public void setDescribe(String describe) { this.describe = describe; }
	public String getFileId() { return fileId; }
	public void setFileId(String fileId) { this.fileId = fileId; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public String getProductName() { return productName; }
	public String getReceiverId() { return receiverId; }
	public String getRemark() { return remark; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getTitle() { return title; }
	public List<ContactPeople> getUserList() { return userList; }
	public void setUserList(List<ContactPeople> userList) { this.userList = userList; }
	public void setClueGroupId(String clueGroupId) { this.clueGroupId = clueGroupId; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
}
