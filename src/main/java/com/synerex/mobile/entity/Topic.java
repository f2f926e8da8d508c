/*
 * Carries a circle topic's data as a serializable bean of eight String properties, each written
 * through a setter; the class defines no getters.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** A circle topic. */
public class Topic implements Serializable {

	private static final long serialVersionUID = 1L;
	private String comment;
	/**
	 * The device type is free text, and no set of allowed values is enforced.
	 */
	private String deviceType;
	private String favour;
	private String name;
	private String participate;
	private String topicId;
	private String userId;
	private String username;

	public void setComment(String comment) { this.comment = comment; }
	public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
	public void setFavour(String favour) { this.favour = favour; }
	public void setName(String name) { this.name = name; }
	public void setParticipate(String participate) { this.participate = participate; }
	public void setTopicId(String topicId) { this.topicId = topicId; }
	public void setUserId(String userId) { this.userId = userId; }
	public void setUsername(String username) { this.username = username; }
}
