/*
 * Holds one user's reported location as a serializable bean: every field is a String that a
 * trivial setter stores and a getter returns unchanged, with no parsing, validation or defaults,
 * so each value stays null until it is set.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** A user's reported position. */
public class PositionUser implements Serializable {

	private static final long serialVersionUID = 1L;
	private String address;
	private String createTime;
	private String headId;
	/**
	 * Latitude and longitude are kept as text, so any numeric use needs parsing by the caller, and
	 * a null or non-numeric value passes through here unchanged.
	 */
	private String latitude;
	private String longitude;
	private String pos;
	private String status;
	private String userId;
	private String username;
	private String objectId;

	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getHeadId() { return headId; }
	public void setHeadId(String headId) { this.headId = headId; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public String getLongitude() { return longitude; }
	public void setLongitude(String longitude) { this.longitude = longitude; }
	public String getPos() { return pos; }
	public void setPos(String pos) { this.pos = pos; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public void setObjectId(String objectId) { this.objectId = objectId; }
}
