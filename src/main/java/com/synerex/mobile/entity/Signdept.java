/*
 * Names one department a sign-in rule covers by id and display name, both Strings kept unchanged
 * by plain accessors.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** A department a sign-in rule applies to. */
public class Signdept implements Serializable {

	private static final long serialVersionUID = 1L;
	private String deptId;
	private String deptName;

	public String getDeptId() { return deptId; }
	public void setDeptId(String deptId) { this.deptId = deptId; }
	public String getDeptName() { return deptName; }
	public void setDeptName(String deptName) { this.deptName = deptName; }
}
