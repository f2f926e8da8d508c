/*
 * Holds an announcement's fields as strings, including its collection flag, status, type and
 * signature. Nothing here checks or converts these values. Keeping serialVersionUID fixed at 1
 * lets earlier serialized forms still load after compatible edits.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class Announcement implements Serializable {
	private static final long serialVersionUID = 1L;
	private String collectstatus;
	private String content;
	private String createTime;
	private String id;
	private String signature;
	private String status;
	private String title;
	private String type;

	public String getCollectstatus() { return collectstatus; }
	public void setCollectstatus(String collectstatus) { this.collectstatus = collectstatus; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getSignature() { return signature; }
	public void setSignature(String signature) { this.signature = signature; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
}
