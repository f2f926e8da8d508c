/*
 * Holds one record with contract and customer names, an owner, a status and content, and two
 * amount-and-time pairs: kpnum with kptime and shnum with shtime. Everything is a String that is
 * set and returned unchanged, so amounts and times arrive unparsed and may be null.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class GatheringMoney implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;
	private String contractName;
	private String createTime;
	private String customerName;
	private String headId;
	/**
	 * kpnum and shnum are amounts held as text. compareTo orders "900" after "1000", so parse them
	 * before any numeric check.
	 */
	private String kpnum;
	/**
	 * kptime and shtime pair with kpnum and shnum by name only; nothing makes sure both halves of
	 * a pair are set.
	 */
	private String kptime;
	private String name;
	/**
	 * num sits beside kpnum and shnum with no computed link to them; each getter returns whatever
	 * its setter last received.
	 */
	private String num;
	private String objectId;
	private String shnum;
	private String shtime;
	private String status;
	private String userId;
	private String username;

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getContractName() { return contractName; }
	public void setContractName(String contractName) { this.contractName = contractName; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getCustomerName() { return customerName; }
	public void setCustomerName(String customerName) { this.customerName = customerName; }
	public String getHeadId() { return headId; }
	public void setHeadId(String headId) { this.headId = headId; }
	public String getKpnum() { return kpnum; }
	public void setKpnum(String kpnum) { this.kpnum = kpnum; }
	public String getKptime() { return kptime; }
	public void setKptime(String kptime) { this.kptime = kptime; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getNum() { return num; }
	public void setNum(String num) { this.num = num; }
	public String getObjectId() { return objectId; }
	public void setObjectId(String objectId) { this.objectId = objectId; }
	public String getShnum() { return shnum; }
	public void setShnum(String shnum) { this.shnum = shnum; }
	public String getShtime() { return shtime; }
	public void setShtime(String shtime) { this.shtime = shtime; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
}
