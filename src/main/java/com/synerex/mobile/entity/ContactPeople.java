/*
 * Stores a person's profile as used across contact, group, department and audit data: ids, names,
 * phones, position, region, company, dates and several status values, mostly as strings. It nests
 * other beans: departmentList holds further ContactPeople, so one instance can head a tree, and
 * groupHeads holds GroupUserHead entries. Two booleans carry selection state next to the data.
 * Every accessor stores or returns its field directly, with no checks or copies.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;
import java.util.List;

public class ContactPeople implements Serializable {
	/**
	 * Serializing a ContactPeople also walks departmentList and groupHeads, so deep department
	 * trees give large serialized forms, and GroupUserHead must be serializable for this to
	 * succeed.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * auditId and auditName have getters, while auditDept, auditEmail, auditHeadId, auditMobile
	 * and auditPos can only be set through this class.
	 */
	private String auditId;
	private String auditName;
	private String birthday;
	private String category;
	private String companyId;
	private String companyName;
	private String content;
	private String createTime;
	private String departId;
	/**
	 * Each element is another ContactPeople with its own departmentList, so code walking the tree
	 * must recurse and handle a null list at any level, because nothing here initializes it.
	 */
	private List<ContactPeople> departmentList;
	private String departmentName;
	private String endTime;
	private String gender;
	private List<GroupUserHead> groupHeads;
	private String groupId;
	private String groupname;
	private String headId;
	private String imGroupId;
	/**
	 * A primitive boolean that defaults to false. Its accessors are named getIsInitDefaultApp and
	 * setIsInitDefaultApp, so bean-based mappers see a property called isInitDefaultApp.
	 */
	private boolean isInitDefaultApp;
	/**
	 * isNew and isOut are strings, not booleans, so tests must compare text and treat null as a
	 * separate case.
	 */
	private String isNew;
	private String isOut;
	private String leaveType;
	/**
	 * mobilephone and telephone are two independent unformatted strings, so either can be null or
	 * empty without the other.
	 */
	private String mobilephone;
	private String num;
	private String openId;
	private String pos;
	private String regionId;
	private String regionName;
	private String relationType;
	/**
	 * sortLetters is only stored; this class computes no ordering from it or from pinyin.
	 */
	private String sortLetters;
	private String status;
	private String telephone;
	private String userAddress;
	private String userDepartment;
	private String userEmail;
	private String userId;
	private String userName;
	private String validationStatus;
	/**
	 * checked and selectresponse are both false on a new instance and do not depend on each other;
	 * setting one never changes the other.
	 */
	private boolean checked;
	private boolean selectresponse;
	private String auditDept;
	private String auditEmail;
	private String auditHeadId;
	private String auditMobile;
	private String auditPos;
	/**
	 * departmentListCount is a separate string and is not derived from departmentList. After the
	 * list changes the count stays as it was unless it is set again: a list of 3 keeps a count of
	 * "5" if that was set.
	 */
	private String departmentListCount;
	/**
	 * limitNum is text like the other counts and must be parsed before it is used as a number.
	 */
	private String limitNum;
	private String pinyin;

	public String getAuditId() { return auditId; }
	public void setAuditId(String auditId) { this.auditId = auditId; }
	public String getAuditName() { return auditName; }
	public void setAuditName(String auditName) { this.auditName = auditName; }
	public String getBirthday() { return birthday; }
	public void setBirthday(String birthday) { this.birthday = birthday; }
	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public String getCompanyId() { return companyId; }
	public void setCompanyId(String companyId) { this.companyId = companyId; }
	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getDepartId() { return departId; }
	public void setDepartId(String departId) { this.departId = departId; }
	/**
	 * Returns the stored list itself, so adding to it changes this object's department tree.
	 */
	public List<ContactPeople> getDepartmentList() { return departmentList; }
	public void setDepartmentList(List<ContactPeople> departmentList) { this.departmentList = departmentList; }
	public String getDepartmentName() { return departmentName; }
	public void setDepartmentName(String departmentName) { this.departmentName = departmentName; }
	public String getEndTime() { return endTime; }
	public void setEndTime(String endTime) { this.endTime = endTime; }
	public String getGender() { return gender; }
	public void setGender(String gender) { this.gender = gender; }
	/**
	 * Returns the list as it was set, or null if it never was.
	 */
	public List<GroupUserHead> getGroupHeads() { return groupHeads; }
	public void setGroupHeads(List<GroupUserHead> groupHeads) { this.groupHeads = groupHeads; }
	public String getGroupId() { return groupId; }
	public void setGroupId(String groupId) { this.groupId = groupId; }
	public String getGroupname() { return groupname; }
	public void setGroupname(String groupname) { this.groupname = groupname; }
	public String getHeadId() { return headId; }
	public void setHeadId(String headId) { this.headId = headId; }
	public String getImGroupId() { return imGroupId; }
	public void setImGroupId(String imGroupId) { this.imGroupId = imGroupId; }
	public boolean getIsInitDefaultApp() { return isInitDefaultApp; }
	public void setIsInitDefaultApp(boolean isInitDefaultApp) { this.isInitDefaultApp = isInitDefaultApp; }
	public String getIsNew() { return isNew; }
	public void setIsNew(String isNew) { this.isNew = isNew; }
	public String getIsOut() { return isOut; }
	public void setIsOut(String isOut) { this.isOut = isOut; }
	public String getLeaveType() { return leaveType; }
	public void setLeaveType(String leaveType) { this.leaveType = leaveType; }
	public String getMobilephone() { return mobilephone; }
	public void setMobilephone(String mobilephone) { this.mobilephone = mobilephone; }
	public String getNum() { return num; }
	public void setNum(String num) { this.num = num; }
	public String getOpenId() { return openId; }
	public void setOpenId(String openId) { this.openId = openId; }
	public String getPos() { return pos; }
	public void setPos(String pos) { this.pos = pos; }
	public String getRegionId() { return regionId; }
	public void setRegionId(String regionId) { this.regionId = regionId; }
	public String getRegionName() { return regionName; }
	public void setRegionName(String regionName) { this.regionName = regionName; }
	public String getRelationType() { return relationType; }
	public void setRelationType(String relationType) { this.relationType = relationType; }
	public String getSortLetters() { return sortLetters; }
	public void setSortLetters(String sortLetters) { this.sortLetters = sortLetters; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getTelephone() { return telephone; }
	public void setTelephone(String telephone) { this.telephone = telephone; }
	public String getUserAddress() { return userAddress; }
	public void setUserAddress(String userAddress) { this.userAddress = userAddress; }
	public String getUserDepartment() { return userDepartment; }
	public void setUserDepartment(String userDepartment) { this.userDepartment = userDepartment; }
	public String getUserEmail() { return userEmail; }
	public void setUserEmail(String userEmail) { this.userEmail = userEmail; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getValidationStatus() { return validationStatus; }
	public void setValidationStatus(String validationStatus) { this.validationStatus = validationStatus; }
	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
	public boolean isSelectresponse() { return selectresponse; }
	public void setSelectresponse(boolean selectresponse) { this.selectresponse = selectresponse; }
	public void setAuditDept(String auditDept) { this.auditDept = auditDept; }
	public void setAuditEmail(String auditEmail) { this.auditEmail = auditEmail; }
	public void setAuditHeadId(String auditHeadId) { this.auditHeadId = auditHeadId; }
	public void setAuditMobile(String auditMobile) { this.auditMobile = auditMobile; }
	public void setAuditPos(String auditPos) { this.auditPos = auditPos; }
	public void setDepartmentListCount(String departmentListCount) { this.departmentListCount = departmentListCount; }
	public void setLimitNum(String limitNum) { this.limitNum = limitNum; }
	public void setPinyin(String pinyin) { this.pinyin = pinyin; }
}
