/*
 * Holds one customer visit record as a serializable bean of six String properties; all but the
 * visit id have getters, and the visit id can only be written through its setter.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** A customer visit record. */
public class VisitRecord implements Serializable {

	private static final long serialVersionUID = 1L;
	private String address;
	private String content;
	/**
	 * The remind time is text, and its format is not checked here.
	 */
	private String remindTime;
	private String title;
	private String userId;
	private String visitId;

	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getRemindTime() { return remindTime; }
	public void setRemindTime(String remindTime) { this.remindTime = remindTime; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public void setVisitId(String visitId) { this.visitId = visitId; }
}
