/*
 * Carries one record with customer and contract ids and names, cost and income figures, text
 * content and a creation time. Every field, the amounts included, is a String that starts as null,
 * and each accessor only stores or returns it, so callers parse numbers themselves.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class CollectionBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;
	private String contractId;
	private String contractName;
	/**
	 * cost and income are text rather than numbers, so any arithmetic must parse them first and
	 * deal with null or non-numeric values.
	 */
	private String cost;
	private String createTime;
	private String customerId;
	private String customerName;
	private String income;
	private String objectId;

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getContractId() { return contractId; }
	public void setContractId(String contractId) { this.contractId = contractId; }
	public String getContractName() { return contractName; }
	public void setContractName(String contractName) { this.contractName = contractName; }
	public String getCost() { return cost; }
	public void setCost(String cost) { this.cost = cost; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getCustomerId() { return customerId; }
	public void setCustomerId(String customerId) { this.customerId = customerId; }
	public String getCustomerName() { return customerName; }
	public void setCustomerName(String customerName) { this.customerName = customerName; }
	public String getIncome() { return income; }
	public void setIncome(String income) { this.income = income; }
	public String getObjectId() { return objectId; }
	public void setObjectId(String objectId) { this.objectId = objectId; }
}
