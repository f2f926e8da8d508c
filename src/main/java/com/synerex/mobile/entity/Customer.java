/*
 * Holds one customer record (name, address, phone, fax, url, type, progress, title, position and
 * content) together with the user who created it and a file reference, all as strings. Each
 * accessor only stores or returns its field, so missing data stays null, and userId can be set but
 * has no getter here.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class Customer implements Serializable {
	private static final long serialVersionUID = 1L;
	private String address;
	private String content;
	private String createTime;
	private String fax;
	/**
	 * fileId is a reference string only; the class holds no file data.
	 */
	private String fileId;
	/**
	 * id is text, so under equals "007" and "7" are different values.
	 */
	private String id;
	private String name;
	private String pos;
	/**
	 * progress and type are free text; this class enforces no allowed set of values.
	 */
	private String progress;
	private String telephone;
	private String title;
	private String type;
	private String url;
	private String username;
	private String userId;

	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getFax() { return fax; }
	public void setFax(String fax) { this.fax = fax; }
	public String getFileId() { return fileId; }
	public void setFileId(String fileId) { this.fileId = fileId; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPos() { return pos; }
	public void setPos(String pos) { this.pos = pos; }
	public String getProgress() { return progress; }
	public void setProgress(String progress) { this.progress = progress; }
	public String getTelephone() { return telephone; }
	public void setTelephone(String telephone) { this.telephone = telephone; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public void setUserId(String userId) { this.userId = userId; }
}
