/*
 * Describes a document attached to a task, meeting or hand-over as a serializable bean whose
 * metadata are Strings and which can also carry a local File.
 */
package com.synerex.mobile.entity;

import java.io.File;
import java.io.Serializable;

/** A document attached to a task, meeting or hand-over. */
public class TaskDoc implements Serializable {

	private static final long serialVersionUID = 1L;
	private String createTime;
	private String docId;
	private String docName;
	private String docUserId;
	/**
	 * A File is only a path reference, so serializing this object writes the path, not the file's
	 * contents, and the setter keeps the given File without checking that it exists.
	 */
	private File file;
	private String sizeNum;
	private String docDate;
	private String file_Type;

	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getDocId() { return docId; }
	public void setDocId(String docId) { this.docId = docId; }
	public String getDocName() { return docName; }
	public void setDocName(String docName) { this.docName = docName; }
	public String getDocUserId() { return docUserId; }
	public void setDocUserId(String docUserId) { this.docUserId = docUserId; }
	public File getFile() { return file; }
	public void setFile(File file) { this.file = file; }
	public String getSizeNum() { return sizeNum; }
	public void setSizeNum(String sizeNum) { this.sizeNum = sizeNum; }
	public void setDocDate(String docDate) { this.docDate = docDate; }
	public void setFile_Type(String file_Type) { this.file_Type = file_Type; }
}
