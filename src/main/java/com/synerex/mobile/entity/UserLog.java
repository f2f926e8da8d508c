/*
 * Represents one operation log record as a serializable bean of eleven String properties with
 * plain accessors. A no-argument constructor lets callers fill fields one by one, and a
 * ten-argument constructor sets every field except id.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** One operation log record, kept in the user_log table until sent to the server. */
public class UserLog implements Serializable {

	private static final long serialVersionUID = 1L;
	private String code;
	private String codeName;
	private String content;
	private String deviceType;
	private String endDate;
	private String id;
	private String remark;
	private String result;
	/**
	 * Start and end dates are text, and neither their format nor their order relative to each
	 * other is checked.
	 */
	private String startDate;
	private String userId;
	private String username;

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getCodeName() { return codeName; }
	public void setCodeName(String codeName) { this.codeName = codeName; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getDeviceType() { return deviceType; }
	public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
	public String getEndDate() { return endDate; }
	public void setEndDate(String endDate) { this.endDate = endDate; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public String getResult() { return result; }
	public void setResult(String result) { this.result = result; }
	public String getStartDate() { return startDate; }
	public void setStartDate(String startDate) { this.startDate = startDate; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }

	/**
	 * Leaves every field null so callers can fill the record through setters one at a time.
	 */
	public UserLog() {
	}

	/**
	 * Parameter order differs from field order: user id and name follow the code name, and content
	 * and device type come last, so callers must pass arguments in this signature's order. Id
	 * stays null until setId is called.
	 */
	public UserLog(String code, String codeName, String userId, String username, String startDate, String endDate,
			String result, String remark, String content, String deviceType) {
		this.code = code;
		this.codeName = codeName;
		this.userId = userId;
		this.username = username;
		this.startDate = startDate;
		this.endDate = endDate;
		this.result = result;
		this.remark = remark;
		this.content = content;
		this.deviceType = deviceType;
	}
}
