/*
 * Holds one memo: its text content, creation time, and ids for a picture file, its thumbnail and a
 * voice file.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** A memo note with its optional picture and voice attachment. */
public class Memorandum implements Serializable {

	private static final long serialVersionUID = 1L;
	private String content;
	private String createTime;
	/**
	 * No defaults are set, so fileId, fileThumbId and voiceFileId each stay null when the memo has
	 * no such attachment.
	 */
	private String fileId;
	private String fileThumbId;
	private String id;
	private String voiceFileId;
	/**
	 * filename and sizeNum have only setters and are never read back through this class.
	 */
	private String filename;
	private String sizeNum;

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getFileId() { return fileId; }
	public void setFileId(String fileId) { this.fileId = fileId; }
	public String getFileThumbId() { return fileThumbId; }
	public void setFileThumbId(String fileThumbId) { this.fileThumbId = fileThumbId; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getVoiceFileId() { return voiceFileId; }
	public void setVoiceFileId(String voiceFileId) { this.voiceFileId = voiceFileId; }
	public void setFilename(String filename) { this.filename = filename; }
	public void setSizeNum(String sizeNum) { this.sizeNum = sizeNum; }
}
