/*
 * Holds one page of shared files and subfolders as filled by DocumentShare.parseData, each list
 * kept with the count string the server sent for it. Because it is Serializable it can be passed
 * whole between components, and the ArrayList fields serialize as long as their elements do.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class DocumentSubFolder implements Serializable {

	private static final long serialVersionUID = -2998646876404056896L;
	private ArrayList<MessageFile> fileList;
	private String fileListCount;
	private ArrayList<DocumentFolder> fileFolderList;
	private String fileFolderListCount;

	public ArrayList<DocumentFolder> getFileFolderList() {
		return fileFolderList;
	}

	public void setFileFolderList(ArrayList<DocumentFolder> fileFolderList) {
		this.fileFolderList = fileFolderList;
	}

	public String getFileFolderListCount() {
		return fileFolderListCount;
	}

	public void setFileFolderListCount(String fileFolderListCount) {
		this.fileFolderListCount = fileFolderListCount;
	}

	public ArrayList<MessageFile> getFileList() {
		return fileList;
	}

	public void setFileList(ArrayList<MessageFile> fileList) {
		this.fileList = fileList;
	}

	public String getFileListCount() {
		return fileListCount;
	}

	public void setFileListCount(String fileListCount) {
		this.fileListCount = fileListCount;
	}
}
