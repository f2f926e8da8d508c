/*
 * Holds a customer's contact person: the customer's id and name, the contact's own id, phones,
 * position and content, and the linked user with headId and username. All fields are strings that
 * default to null. companyName, departmentName, email and gender have setters only, so they cannot
 * be read back through this class.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class CustomerContacter implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;
	/**
	 * customerId links the contact to a customer by value only; nothing here checks that the
	 * customer exists or that customerName matches it.
	 */
	private String customerId;
	private String customerName;
	private String headId;
	private String id;
	/**
	 * mobilephone and telephone are unformatted text, and each can be null.
	 */
	private String mobilephone;
	private String pos;
	private String telephone;
	private String userId;
	private String username;
	private String companyName;
	private String departmentName;
	private String email;
	private String gender;

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCustomerId() { return customerId; }
	public void setCustomerId(String customerId) { this.customerId = customerId; }
	public String getCustomerName() { return customerName; }
	public void setCustomerName(String customerName) { this.customerName = customerName; }
	public String getHeadId() { return headId; }
	public void setHeadId(String headId) { this.headId = headId; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getMobilephone() { return mobilephone; }
	public void setMobilephone(String mobilephone) { this.mobilephone = mobilephone; }
	public String getPos() { return pos; }
	public void setPos(String pos) { this.pos = pos; }
	public String getTelephone() { return telephone; }
	public void setTelephone(String telephone) { this.telephone = telephone; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	public void setDepartmentName(String departmentName) { this.departmentName = departmentName; }
	public void setEmail(String email) { this.email = email; }
	public void setGender(String gender) { this.gender = gender; }
}
