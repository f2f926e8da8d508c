/*
 * Holds one attachment: either a local file with an optional preview bitmap, or a server document
 * known by id, name and size text. The File constructors derive fileName and filePath from the
 * file. Every other field starts empty and is filled through setters by the screen that builds the
 * entry.
 */
package com.synerex.mobile.ui;

import android.graphics.Bitmap;

import java.io.File;

/** An attachment picked or loaded for a screen: its local file and preview, and the server's record of it. */
public class LoadedImage {
	/**
	 * Display text rather than a number; MessageReleaseActivtity stores values like "12K", or "0k"
	 * when the size is empty.
	 */
	public String sizeNum;
	private File imageFile;
	private Bitmap bitmap;
	private String fileName, fileid, fileType, thumbFileId, createtime, username, fileUserId, fileThumbName, filePath;
	/**
	 * personalDoc is set true for documents chosen in the document picker; existFile is only
	 * stored and returned here.
	 */
	private boolean personalDoc, existFile;
	private int docIcon;

	public LoadedImage() {
	}

	public LoadedImage(String fileName) {
		this.fileName = fileName;
	}

	public LoadedImage(File imageFile) {
		// Delegates with no bitmap, so a preview can be attached later through setBitmap.
		this(imageFile, null);
	}

	public LoadedImage(File imageFile, Bitmap bitmap) {
		this.imageFile = imageFile;
		this.bitmap = bitmap;
		// A null file leaves fileName and filePath null instead of throwing.
		if (imageFile != null) {
			fileName = imageFile.getName();
			filePath = imageFile.getAbsolutePath();
		}
	}

	public File getImageFile() { return imageFile; }
	public Bitmap getBitmap() { return bitmap; }
	public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getFileid() { return fileid; }
	public void setFileid(String fileid) { this.fileid = fileid; }
	public String getFileType() { return fileType; }
	public void setFileType(String fileType) { this.fileType = fileType; }
	public String getThumbFileId() { return thumbFileId; }
	public void setThumbFileId(String thumbFileId) { this.thumbFileId = thumbFileId; }
	public String getSizeNum() { return sizeNum; }
	public void setSizeNum(String sizeNum) { this.sizeNum = sizeNum; }
	public String getCreatetime() { return createtime; }
	public void setCreatetime(String createtime) { this.createtime = createtime; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getFileUserId() { return fileUserId; }
	public void setFileUserId(String fileUserId) { this.fileUserId = fileUserId; }
	public void setFileThumbName(String fileThumbName) { this.fileThumbName = fileThumbName; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public boolean isPersonalDoc() { return personalDoc; }
	public void setPersonalDoc(boolean personalDoc) { this.personalDoc = personalDoc; }
	public boolean isExistFile() { return existFile; }
	public void setExistFile(boolean existFile) { this.existFile = existFile; }
	public void setDocIcon(int docIcon) { this.docIcon = docIcon; }
}
