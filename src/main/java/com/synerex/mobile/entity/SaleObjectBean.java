/*
 * Records one user's sales figure against a sales target as a serializable bean, and trivial
 * accessors pass all six String properties through unchanged.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** One user's sales figure for a sales target. */
public class SaleObjectBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String createTime;
	private String dataId;
	private String headId;
	/**
	 * The figure is held as text, so sums or comparisons need parsing and must cope with null or
	 * non-numeric values.
	 */
	private String num;
	private String userId;
	private String username;

	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getDataId() { return dataId; }
	public void setDataId(String dataId) { this.dataId = dataId; }
	public String getHeadId() { return headId; }
	public void setHeadId(String headId) { this.headId = headId; }
	public String getNum() { return num; }
	public void setNum(String num) { this.num = num; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
}
