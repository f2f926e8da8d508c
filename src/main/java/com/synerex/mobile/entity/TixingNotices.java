/*
 * Serializable reminder entry built by NoticeArray.parseData, which maps taskId to NoticeID,
 * taskName to NoticeDetail, plus remindTime and periodNum. NoticeCreateTime and NoticeDeviceStatus
 * are not set by that parse.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class TixingNotices implements Serializable {

	/**
	 * A fixed serialVersionUID stops the JVM from computing one from the class shape. Adding a
	 * field therefore does not by itself break reading instances that were serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	private String NoticeDetail;
	private String NoticeCreateTime;
	private String NoticeID;
	private String periodNum;
	private String remindTime;
	private int NoticeDeviceStatus;

	public String getPeriodNum() {
		return periodNum;
	}

	public void setPeriodNum(String periodNum) {
		this.periodNum = periodNum;
	}

	public String getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}

	public String getNoticeDetail() {
		return NoticeDetail;
	}

	public void setNoticeDetail(String noticeDetail) {
		NoticeDetail = noticeDetail;
	}

	public String getNoticeCreateTime() {
		return NoticeCreateTime;
	}

	public void setNoticeCreateTime(String noticeCreateTime) {
		NoticeCreateTime = noticeCreateTime;
	}

	public String getNoticeID() {
		return NoticeID;
	}

	public void setNoticeID(String noticeID) {
		NoticeID = noticeID;
	}

	public int getNoticeDeviceStatus() {
		return NoticeDeviceStatus;
	}

	public void setNoticeDeviceStatus(int noticeDeviceStatus) {
		NoticeDeviceStatus = noticeDeviceStatus;
	}
}
