/*
 * Describes one attached document: its id, name, type, size, thumbnail id and name, the uploader,
 * the creation time and a selectFile flag. All descriptive values are Strings; only selectFile is
 * a boolean.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** A document file (attachment) as the server lists it. */
public class MessageFile implements Serializable {

	private static final long serialVersionUID = 1L;
	private String createTime;
	private String fileId;
	private String fileThumbId;
	private String fileThumbName;
	private String fileType;
	private String filename;
	/**
	 * sizeNum is text, so showing or comparing sizes needs parsing first; no unit is fixed here.
	 */
	private String sizeNum;
	private String userId;
	private String username;
	/**
	 * selectFile is a primitive boolean, so it starts false in every new instance and is the only
	 * field here that is never null; serialization keeps its value.
	 */
	private boolean selectFile;
	/**
	 * departmentName, deviceType and fileUserId have only setters; fileUserId is separate from
	 * userId, and nothing here ties the two together.
	 */
	private String departmentName;
	private String deviceType;
	private String fileUserId;

	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getFileId() { return fileId; }
	public void setFileId(String fileId) { this.fileId = fileId; }
	public String getFileThumbId() { return fileThumbId; }
	public void setFileThumbId(String fileThumbId) { this.fileThumbId = fileThumbId; }
	public String getFileThumbName() { return fileThumbName; }
	public void setFileThumbName(String fileThumbName) { this.fileThumbName = fileThumbName; }
	public String getFileType() { return fileType; }
	public void setFileType(String fileType) { this.fileType = fileType; }
	public String getFilename() { return filename; }
	public void setFilename(String filename) { this.filename = filename; }
	public String getSizeNum() { return sizeNum; }
	public void setSizeNum(String sizeNum) { this.sizeNum = sizeNum; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public boolean isSelectFile() { return selectFile; }
	public void setSelectFile(boolean selectFile) { this.selectFile = selectFile; }
	public void setDepartmentName(String departmentName) { this.departmentName = departmentName; }
	public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
	public void setFileUserId(String fileUserId) { this.fileUserId = fileUserId; }
}
