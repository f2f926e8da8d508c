/*
 * Holds one circle post with its text, time, author, attached files, praise state and notes.
 * Praise count and flag are kept as strings, and userId and the note list each have only one
 * accessor.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;
import java.util.List;

public class Circletopic implements Serializable {
	private static final long serialVersionUID = 1L;
	private String dynamicContent;
	private String dynamicId;
	private String dynamicTime;
	private String dynamicUserName;
	/**
	 * Serializing the post also serializes these lists, so MessageFile and Note must be
	 * serializable or writing the object fails.
	 */
	private List<MessageFile> fileList;
	private String headId;
	private String praiseCount;
	private String praiseFlag;
	private String userId;
	private List<Note> noteList;

	public String getDynamicContent() { return dynamicContent; }
	public void setDynamicContent(String dynamicContent) { this.dynamicContent = dynamicContent; }
	public String getDynamicId() { return dynamicId; }
	public void setDynamicId(String dynamicId) { this.dynamicId = dynamicId; }
	public String getDynamicTime() { return dynamicTime; }
	public void setDynamicTime(String dynamicTime) { this.dynamicTime = dynamicTime; }
	public String getDynamicUserName() { return dynamicUserName; }
	public void setDynamicUserName(String dynamicUserName) { this.dynamicUserName = dynamicUserName; }
	public List<MessageFile> getFileList() { return fileList; }
	public void setFileList(List<MessageFile> fileList) { this.fileList = fileList; }
	public String getHeadId() { return headId; }
	public void setHeadId(String headId) { this.headId = headId; }
	public String getPraiseCount() { return praiseCount; }
	public void setPraiseCount(String praiseCount) { this.praiseCount = praiseCount; }
	public String getPraiseFlag() { return praiseFlag; }
	public void setPraiseFlag(String praiseFlag) { this.praiseFlag = praiseFlag; }
	public String getUserId() { return userId; }
	public void setNoteList(List<Note> noteList) { this.noteList = noteList; }
}
