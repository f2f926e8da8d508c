/*
 * Pairs a company id with its name as two strings, both null until set, in a Serializable holder
 * with version number 1.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class Company implements Serializable {
	private static final long serialVersionUID = 1L;
	private String companyId;
	private String name;

	public String getCompanyId() { return companyId; }
	public void setCompanyId(String companyId) { this.companyId = companyId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
