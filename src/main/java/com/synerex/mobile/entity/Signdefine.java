/*
 * Holds one sign-in time of a rule as a serializable bean of five String properties: a current
 * time, a start and end date, a length and a type, each stored and returned as given with no
 * parsing or checks.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** One sign-in time of a sign-in rule. */
public class Signdefine implements Serializable {

	private static final long serialVersionUID = 1L;
	private String curTime;
	private String endDate;
	private String length;
	private String startDate;
	private String type;

	public String getCurTime() { return curTime; }
	public void setCurTime(String curTime) { this.curTime = curTime; }
	public String getEndDate() { return endDate; }
	public void setEndDate(String endDate) { this.endDate = endDate; }
	public String getLength() { return length; }
	public void setLength(String length) { this.length = length; }
	public String getStartDate() { return startDate; }
	public void setStartDate(String startDate) { this.startDate = startDate; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
}
