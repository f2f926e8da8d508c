/*
 * Serializable holder for a group's local id, name and groupUserHeads string, with plain getters
 * and setters.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class GroupMessage implements Serializable{
	/**
	 * An explicit id keeps earlier serialized instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String groupid_local;
	private String groupName;
	private String groupUserHeads;
	public String getGroupid_local() {
		return groupid_local;
	}
	public void setGroupid_local(String groupid_local) {
		this.groupid_local = groupid_local;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getGroupUserHeads() {
		return groupUserHeads;
	}
	public void setGroupUserHeads(String groupUserHeads) {
		this.groupUserHeads = groupUserHeads;
	}
}
