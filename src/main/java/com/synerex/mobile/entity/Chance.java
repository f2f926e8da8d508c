/*
 * Holds a sales opportunity with its customer, description, record count, owner and creation time,
 * plus the people attached to it. The receiver id has only a getter, and the file id and user list
 * have only setters.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;
import java.util.List;

public class Chance implements Serializable {
	private static final long serialVersionUID = 1L;
	private String chanceId;
	private String chanceName;
	private String content;
	private String createTime;
	private String customerId;
	private String customerName;
	private String describe;
	private String headId;
	private String receiverId;
	private String recordNum;
	private String userId;
	private String userName;
	private String fileId;
	/**
	 * Serializing a Chance also serializes this list, so each ContactPeople in it must itself be
	 * serializable or writing the object fails.
	 */
	private List<ContactPeople> userList;

	public String getChanceId() { return chanceId; }
	public void setChanceId(String chanceId) { this.chanceId = chanceId; }
	public String getChanceName() { return chanceName; }
	public void setChanceName(String chanceName) { this.chanceName = chanceName; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getCustomerId() { return customerId; }
	public void setCustomerId(String customerId) { this.customerId = customerId; }
	public String getCustomerName() { return customerName; }
	public void setCustomerName(String customerName) { this.customerName = customerName; }
	public String getDescribe() { return describe; }
	public void setDescribe(String describe) { this.describe = describe; }
	public String getHeadId() { return headId; }
	public void setHeadId(String headId) { this.headId = headId; }
	public String getReceiverId() { return receiverId; }
	public String getRecordNum() { return recordNum; }
	public void setRecordNum(String recordNum) { this.recordNum = recordNum; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public void setFileId(String fileId) { this.fileId = fileId; }
	public void setUserList(List<ContactPeople> userList) { this.userList = userList; }
}
