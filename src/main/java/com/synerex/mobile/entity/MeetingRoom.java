/*
 * Holds a room id and name with an end time and the user tied to it, kept both as a User object
 * and as the userId, username and headId strings.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** A meeting room, or a booking of one when listed for a meeting. */
public class MeetingRoom implements Serializable {

	private static final long serialVersionUID = 1L;
	private String endtime;
	private String id;
	private String name;
	private String roomId;
	private String username;
	private String headId;
	/**
	 * user, headId and userId have only setters, and nothing keeps user in step with userId or
	 * username, so these values can disagree.
	 */
	private User user;
	private String userId;

	public String getEndtime() { return endtime; }
	public void setEndtime(String endtime) { this.endtime = endtime; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getRoomId() { return roomId; }
	public void setRoomId(String roomId) { this.roomId = roomId; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public void setHeadId(String headId) { this.headId = headId; }
	public void setUser(User user) { this.user = user; }
	public void setUserId(String userId) { this.userId = userId; }
}
