/*
 * Carries one reminder item as a serializable bean of eight String properties, each with a
 * matching getter and setter that store and return the value as given, so nothing is validated or
 * converted and unset fields read back as null.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** A reminder (tixing) item. */
public class Reminds implements Serializable {

	private static final long serialVersionUID = 1L;
	private String degree;
	private String id;
	private String note;
	private String state;
	private String title;
	private String tixingAddress;
	/**
	 * The reminder time is plain text with no format enforced here, so whoever parses it must
	 * agree on its layout with whoever sets it.
	 */
	private String tixingTime;
	private String userId;

	public String getDegree() { return degree; }
	public void setDegree(String degree) { this.degree = degree; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getTixingAddress() { return tixingAddress; }
	public void setTixingAddress(String tixingAddress) { this.tixingAddress = tixingAddress; }
	public String getTixingTime() { return tixingTime; }
	public void setTixingTime(String tixingTime) { this.tixingTime = tixingTime; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
}
