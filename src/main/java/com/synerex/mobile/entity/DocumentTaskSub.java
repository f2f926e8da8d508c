/*
 * Carries the result of one task page: its child tasks and the files at that level, each with the
 * count string the server reported. DocumentTaskChild.parseData fills all four fields and wraps
 * the object as the single record of its page.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;
import java.util.List;

public class DocumentTaskSub implements Serializable{

	private static final long serialVersionUID = -6770577236582612653L;
	
	private List<DocumentTask> subfileList;
	private String subfileListCount;
	private List<MessageFile> fileList;
	private String fileListCount;
	
	public List<DocumentTask> getSubfileList() {
		return subfileList;
	}
	public void setSubfileList(List<DocumentTask> subfileList) {
		this.subfileList = subfileList;
	}
	public String getSubfileListCount() {
		return subfileListCount;
	}
	public void setSubfileListCount(String subfileListCount) {
		this.subfileListCount = subfileListCount;
	}
	public List<MessageFile> getFileList() {
		return fileList;
	}
	public void setFileList(List<MessageFile> fileList) {
		this.fileList = fileList;
	}
	public String getFileListCount() {
		return fileListCount;
	}
	public void setFileListCount(String fileListCount) {
		this.fileListCount = fileListCount;
	}
	/**
	 * Exposes the serialization version constant; changing that constant stops instances
	 * serialized under the old value from deserializing.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	

}
