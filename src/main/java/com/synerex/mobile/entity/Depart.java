/*
 * Serializable department record holding its own id, a parent id, a string field for child ids and
 * a name. All four are plain strings read and written through getters and setters.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class Depart implements Serializable {

	private static final long serialVersionUID = 2759271218388610998L;

	private String departmentId;

	private String parentDepartId;

	/**
	 * Child ids are held as a single string, not a list, and this class neither parses nor checks
	 * it.
	 */
	private String childrenDepartIds;
	private String name;

	
	
	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getParentDepartId() {
		return parentDepartId;
	}

	public void setParentDepartId(String parentDepartId) {
		this.parentDepartId = parentDepartId;
	}

	public String getChildrenDepartIds() {
		return childrenDepartIds;
	}

	public void setChildrenDepartIds(String childrenDepartIds) {
		this.childrenDepartIds = childrenDepartIds;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
