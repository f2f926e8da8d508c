/*
 * Holds a creation time and two counts, num and leftnum, as strings; nothing here ties leftnum to
 * num, so any relation between them depends on whoever sets them.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class FlowMember implements Serializable {
	private static final long serialVersionUID = 1L;
	private String createTime;
	private String leftnum;
	private String num;

	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getLeftnum() { return leftnum; }
	public void setLeftnum(String leftnum) { this.leftnum = leftnum; }
	public String getNum() { return num; }
	public void setNum(String num) { this.num = num; }
}
