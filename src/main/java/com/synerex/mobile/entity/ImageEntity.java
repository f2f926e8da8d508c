/*
 * Describes one uploaded image file by its id, path, owner, length, name and thumbnail id, all
 * kept as Strings.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class ImageEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fileId;
	private String filePath;
	private String userId;
	private String fileLength;
	private String fileName;
	private String fileThumbId;

	public String getFileId() { return fileId; }
	public void setFileId(String fileId) { this.fileId = fileId; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	/**
	 * fileLength, fileName and fileThumbId have only setters, so readers of this class can get
	 * back just the id, path and owner.
	 */
	public void setFileLength(String fileLength) { this.fileLength = fileLength; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public void setFileThumbId(String fileThumbId) { this.fileThumbId = fileThumbId; }
}
