/*
 * Serializable bean for a notice sent to a device: detail text, creation time, a device token and
 * OS type, and several numeric ids and a status. It is read and written only through plain
 * accessors.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class Notices implements Serializable {

	private String NoticeDetail;
	private String NoticeCreateTime;
	private String DeviceToken;
	/**
	 * Stored as a bare int. Its meaning per value is not defined in this class.
	 */
	private int DeviceOSType;
	private int NoticeDeviceID;
	/**
	 * NoticeID is an int here but a String in TixingNotices, so copying a value between the two
	 * needs a conversion.
	 */
	private int NoticeID;
	private int DeviceID;
	private int NoticeDeviceStatus;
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
	public String getDeviceToken() {
		return DeviceToken;
	}
	public void setDeviceToken(String deviceToken) {
		DeviceToken = deviceToken;
	}
	public int getDeviceOSType() {
		return DeviceOSType;
	}
	public void setDeviceOSType(int deviceOSType) {
		DeviceOSType = deviceOSType;
	}
	public int getNoticeDeviceID() {
		return NoticeDeviceID;
	}
	public void setNoticeDeviceID(int noticeDeviceID) {
		NoticeDeviceID = noticeDeviceID;
	}
	public int getNoticeID() {
		return NoticeID;
	}
	public void setNoticeID(int noticeID) {
		NoticeID = noticeID;
	}
	public int getDeviceID() {
		return DeviceID;
	}
	public void setDeviceID(int deviceID) {
		DeviceID = deviceID;
	}
	public int getNoticeDeviceStatus() {
		return NoticeDeviceStatus;
	}
	public void setNoticeDeviceStatus(int noticeDeviceStatus) {
		NoticeDeviceStatus = noticeDeviceStatus;
	}
}
