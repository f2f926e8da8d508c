/*
 * Describes one configured item with its creator, timing, counts, status and title, plus two
 * nested lists: objectList of SaleObjectBean and userList of ContactPeople. Every accessor stores
 * or returns its field directly, so the setters keep the caller's own list instead of a copy.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;
import java.util.List;

public class ConfigurationBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String createId;
	private String createTime;
	private String createUserName;
	private String day;
	private String describe;
	/**
	 * isEdit has a getter but no setter in this class, so instances built through setters leave it
	 * null.
	 */
	private String isEdit;
	private String num;
	private String objectId;
	/**
	 * Serializing an instance also serializes this list, so each element must itself be
	 * serializable. The list is shared with whoever set it, so later changes to it show through
	 * the getter.
	 */
	private List<SaleObjectBean> objectList;
	private String periodNum;
	private String status;
	/**
	 * num, sum, periodNum and day hold numbers as text; compared as strings "10" sorts before "9",
	 * so parse them before comparing.
	 */
	private String sum;
	private String title;
	private List<ContactPeople> userList;
	private String createHeadId;

	public String getCreateId() { return createId; }
	public void setCreateId(String createId) { this.createId = createId; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getCreateUserName() { return createUserName; }
	public void setCreateUserName(String createUserName) { this.createUserName = createUserName; }
	public String getDay() { return day; }
	public void setDay(String day) { this.day = day; }
	public String getDescribe() { return describe; }
	public void setDescribe(String describe) { this.describe = describe; }
	public String getIsEdit() { return isEdit; }
	public String getNum() { return num; }
	public void setNum(String num) { this.num = num; }
	public String getObjectId() { return objectId; }
	public void setObjectId(String objectId) { this.objectId = objectId; }
	public List<SaleObjectBean> getObjectList() { return objectList; }
	public void setObjectList(List<SaleObjectBean> objectList) { this.objectList = objectList; }
	public String getPeriodNum() { return periodNum; }
	public void setPeriodNum(String periodNum) { this.periodNum = periodNum; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getSum() { return sum; }
	public void setSum(String sum) { this.sum = sum; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public List<ContactPeople> getUserList() { return userList; }
	public void setUserList(List<ContactPeople> userList) { this.userList = userList; }
	public void setCreateHeadId(String createHeadId) { this.createHeadId = createHeadId; }
}
