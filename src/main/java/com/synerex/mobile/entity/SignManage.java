/*
 * Describes a sign-in rule set as a serializable bean. Scalar settings such as address,
 * coordinates, date range, offset, length, week and status are Strings. The departments it covers,
 * its sign-in times and two groups of people are held as lists of Signdept, Signdefine and
 * ContactPeople.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;
import java.util.List;

/** A sign-in (attendance) rule set with its departments, times and users. */
public class SignManage implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Address and the coordinate pair are separate strings, and nothing checks that they agree.
	 */
	private String address;
	/**
	 * The list setters keep the very list they are given, not a copy, so later changes by the
	 * caller show through the getter, and a null list stays null.
	 */
	private List<Signdept> departmentList;
	private String endDate;
	private String latitude;
	private String length;
	private String longitude;
	private List<ContactPeople> noUserList;
	private String objectId;
	/**
	 * Offset and length are text, and no unit or range is checked here.
	 */
	private String offset;
	private List<Signdefine> signDefineList;
	private String startDate;
	private String status;
	private List<ContactPeople> viewUserList;
	/**
	 * The week setting is a single String, and this class does not define how its days are
	 * encoded.
	 */
	private String week;

	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public List<Signdept> getDepartmentList() { return departmentList; }
	public void setDepartmentList(List<Signdept> departmentList) { this.departmentList = departmentList; }
	public String getEndDate() { return endDate; }
	public void setEndDate(String endDate) { this.endDate = endDate; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public String getLength() { return length; }
	public void setLength(String length) { this.length = length; }
	public String getLongitude() { return longitude; }
	public void setLongitude(String longitude) { this.longitude = longitude; }
	public List<ContactPeople> getNoUserList() { return noUserList; }
	public void setNoUserList(List<ContactPeople> noUserList) { this.noUserList = noUserList; }
	public String getObjectId() { return objectId; }
	public void setObjectId(String objectId) { this.objectId = objectId; }
	public String getOffset() { return offset; }
	public void setOffset(String offset) { this.offset = offset; }
	public List<Signdefine> getSignDefineList() { return signDefineList; }
	public void setSignDefineList(List<Signdefine> signDefineList) { this.signDefineList = signDefineList; }
	public String getStartDate() { return startDate; }
	public void setStartDate(String startDate) { this.startDate = startDate; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public List<ContactPeople> getViewUserList() { return viewUserList; }
	public void setViewUserList(List<ContactPeople> viewUserList) { this.viewUserList = viewUserList; }
	public String getWeek() { return week; }
	public void setWeek(String week) { this.week = week; }
}
