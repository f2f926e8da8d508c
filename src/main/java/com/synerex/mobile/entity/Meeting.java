/*
 * Holds one meeting with its organiser, start and end times, room id, address, attendee list and
 * attached task documents, keyed by objectId.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;
import java.util.List;

/** A meeting: title, code, times, room, place, attendees and attached documents. */
public class Meeting implements Serializable {

	private static final long serialVersionUID = 1L;
	private String address;
	private String code;
	private String content;
	/**
	 * endtime and starttime are free text, so ordering or overlap checks must parse them; nothing
	 * here checks that the end comes after the start.
	 */
	private String endtime;
	/**
	 * file and userList start null when unset, so callers must check them before iterating.
	 */
	private List<TaskDoc> file;
	private String objectId;
	private String starttime;
	private String title;
	private String userId;
	private List<ContactPeople> userList;
	private String username;
	/**
	 * headId and roomId have only setters, so this class cannot hand them back.
	 */
	private String headId;
	private String roomId;

	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getEndtime() { return endtime; }
	public void setEndtime(String endtime) { this.endtime = endtime; }
	public List<TaskDoc> getFile() { return file; }
	public void setFile(List<TaskDoc> file) { this.file = file; }
	public String getObjectId() { return objectId; }
	public void setObjectId(String objectId) { this.objectId = objectId; }
	public String getStarttime() { return starttime; }
	public void setStarttime(String starttime) { this.starttime = starttime; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public List<ContactPeople> getUserList() { return userList; }
	/**
	 * Stores the given list itself, not a copy, so the caller and this object share it.
	 */
	public void setUserList(List<ContactPeople> userList) { this.userList = userList; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public void setHeadId(String headId) { this.headId = headId; }
	public void setRoomId(String roomId) { this.roomId = roomId; }
}
