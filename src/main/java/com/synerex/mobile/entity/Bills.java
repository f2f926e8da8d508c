/*
 * Holds one bill entry with its content, cost, income, count, name, head id and creation time.
 * Cost, income and count are stored as text, so callers must parse them before doing any
 * arithmetic.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class Bills implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;
	private String cost;
	private String createTime;
	private String headId;
	private String id;
	private String income;
	private String name;
	private String num;

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCost() { return cost; }
	public void setCost(String cost) { this.cost = cost; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getHeadId() { return headId; }
	public void setHeadId(String headId) { this.headId = headId; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getIncome() { return income; }
	public void setIncome(String income) { this.income = income; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getNum() { return num; }
	public void setNum(String num) { this.num = num; }
}
