/*
 * Names one document folder by id and name, with its creation time and the user who made it. The
 * fields are strings that are set and returned unchanged, and username can be set but not read
 * back here.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class DocumentFolder implements Serializable {
	private static final long serialVersionUID = 1L;
	private String createTime;
	private String fileFolderId;
	private String fileFolderName;
	private String userId;
	private String username;

	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getFileFolderId() { return fileFolderId; }
	public void setFileFolderId(String fileFolderId) { this.fileFolderId = fileFolderId; }
	public String getFileFolderName() { return fileFolderName; }
	public void setFileFolderName(String fileFolderName) { this.fileFolderName = fileFolderName; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public void setUsername(String username) { this.username = username; }
}
