/*
 * Holds one field-work record: its creator, content, address with latitude and longitude, status,
 * times, attached files and a list of related people. The coordinates are Strings, so any map or
 * distance work must parse them first.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;
import java.util.List;

public class Legwork implements Serializable {
	private static final long serialVersionUID = 1L;
	private String address;
	private String content;
	private String createId;
	private String createName;
	private String createTime;
	/**
	 * Unlike the lists in MessageDynamic, this one starts null, so check it before iterating if it
	 * may never have been set.
	 */
	private List<MessageFile> fileList;
	private String objectId;
	private String status;
	/**
	 * createHeadId and the fields below it have only setters, so their values are kept but no
	 * getter returns them.
	 */
	private String createHeadId;
	private String latitude;
	private String longitude;
	private String shareTime;
	private String updateTime;
	private List<ContactPeople> userList;

	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCreateId() { return createId; }
	public void setCreateId(String createId) { this.createId = createId; }
	public String getCreateName() { return createName; }
	public void setCreateName(String createName) { this.createName = createName; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public List<MessageFile> getFileList() { return fileList; }
	/**
	 * Stores the given list itself, so later changes the caller makes to it show up here.
	 */
	public void setFileList(List<MessageFile> fileList) { this.fileList = fileList; }
	public String getObjectId() { return objectId; }
	public void setObjectId(String objectId) { this.objectId = objectId; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public void setCreateHeadId(String createHeadId) { this.createHeadId = createHeadId; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public void setLongitude(String longitude) { this.longitude = longitude; }
	public void setShareTime(String shareTime) { this.shareTime = shareTime; }
	public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
	public void setUserList(List<ContactPeople> userList) { this.userList = userList; }
}
