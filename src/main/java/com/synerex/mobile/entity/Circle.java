/*
 * Holds a circle's id, name, description and owner id. circleTime and username can be set but have
 * no getters.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class Circle implements Serializable {
	private static final long serialVersionUID = 1L;
	private String circleId;
	private String circleName;
	private String description;
	private String userId;
	private String circleTime;
	private String username;

	public String getCircleId() { return circleId; }
	public void setCircleId(String circleId) { this.circleId = circleId; }
	public String getCircleName() { return circleName; }
	public void setCircleName(String circleName) { this.circleName = circleName; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public void setCircleTime(String circleTime) { this.circleTime = circleTime; }
	public void setUsername(String username) { this.username = username; }
}
