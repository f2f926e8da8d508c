/*
 * Serializable holder for two file identifiers, a file id and a thumbnail file id, with plain
 * getters and setters.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class GroupUserHead implements Serializable{

	private static final long serialVersionUID = 1L;
	private String fileId;
	
	private String fileThumbId;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileThumbId() {
		return fileThumbId;
	}

	public void setFileThumbId(String fileThumbId) {
		this.fileThumbId = fileThumbId;
	}
	
	
}
