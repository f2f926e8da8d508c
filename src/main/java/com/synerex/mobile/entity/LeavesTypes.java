/*
 * Holds one leave type for a user: its name, a count, remaining days, colour and type id, all as
 * Strings.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class LeavesTypes implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String num;
	/**
	 * remaindays is text like the other fields, so compare it as a number only after parsing it.
	 */
	private String remaindays;
	private String typeColor;
	private String typeId;
	private String userId;
	/**
	 * createTime has only a setter, so it reaches other code only through serialization.
	 */
	private String createTime;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getNum() { return num; }
	public void setNum(String num) { this.num = num; }
	public String getRemaindays() { return remaindays; }
	public void setRemaindays(String remaindays) { this.remaindays = remaindays; }
	public String getTypeColor() { return typeColor; }
	public void setTypeColor(String typeColor) { this.typeColor = typeColor; }
	public String getTypeId() { return typeId; }
	public void setTypeId(String typeId) { this.typeId = typeId; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
}
