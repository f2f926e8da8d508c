/*
 * Holds one booking: its id, start and end times, a remark and the booking User.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** One booking of a meeting room and the user who made it. */
public class MeetingRoomBook implements Serializable {

	private static final long serialVersionUID = 1L;
	private String bookRemark;
	/**
	 * bookUser is a User object, so serializing a booking also needs User to be Serializable.
	 */
	private User bookUser;
	/**
	 * The times are Strings, so nothing here checks that endTime comes after startTime.
	 */
	private String endTime;
	private String id;
	private String startTime;

	public String getBookRemark() { return bookRemark; }
	public void setBookRemark(String bookRemark) { this.bookRemark = bookRemark; }
	public User getBookUser() { return bookUser; }
	public void setBookUser(User bookUser) { this.bookUser = bookUser; }
	public String getEndTime() { return endTime; }
	public void setEndTime(String endTime) { this.endTime = endTime; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getStartTime() { return startTime; }
	public void setStartTime(String startTime) { this.startTime = startTime; }
}
