/*
 * Records one group request: who sent it, when, for which group and why, plus its status.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** 群申请消息 */
public class InviteMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String from;
	/**
	 * Unlike the other fields this is a primitive long, so it is never null and defaults to 0 when
	 * never set.
	 */
	private long time;
	private String groupId;
	private String groupName;
	private String reason;
	private InviteMesageStatus status;

	/**
	 * The enum has a single constant, so status is either BEAPPLYED or null when it was never set.
	 */
	public enum InviteMesageStatus {
		/** 收到加群申请 */
		BEAPPLYED
	}

	public String getFrom() { return from; }
	public void setFrom(String from) { this.from = from; }
	public long getTime() { return time; }
	public void setTime(long time) { this.time = time; }
	public String getGroupId() { return groupId; }
	public void setGroupId(String groupId) { this.groupId = groupId; }
	public String getGroupName() { return groupName; }
	public void setGroupName(String groupName) { this.groupName = groupName; }
	public String getReason() { return reason; }
	public void setReason(String reason) { this.reason = reason; }
	public InviteMesageStatus getStatus() { return status; }
	public void setStatus(InviteMesageStatus status) { this.status = status; }
}
