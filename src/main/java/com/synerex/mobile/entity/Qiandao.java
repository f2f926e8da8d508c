/*
 * Serializable bean for a check-in record: address text and title, time, an address id, a count,
 * an image id and a sign id. Every field, including the count and the time, is a String, so any
 * arithmetic or date handling needs parsing by the caller.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class Qiandao implements Serializable {

	private String qiandaoDetailAddress;
	private String qiandaoAddressTitle;
	private String qiandaoTime;
	private String qiandaoAddressId;
	/**
	 * Held as text rather than an int, so a missing or non-numeric count is not caught here.
	 */
	private String qiandaoCount;
	private String qiandaoImageId;
	private String signId;

	public String getSignId() {
		return signId;
	}

	public void setSignId(String signId) {
		this.signId = signId;
	}

	public String getQiandaoImageId() {
		return qiandaoImageId;
	}

	public void setQiandaoImageId(String qiandaoImageId) {
		this.qiandaoImageId = qiandaoImageId;
	}

	public String getQiandaoCount() {
		return qiandaoCount;
	}

	public void setQiandaoCount(String qiandaoCount) {
		this.qiandaoCount = qiandaoCount;
	}

	public String getQiandaoDetailAddress() {
		return qiandaoDetailAddress;
	}

	public void setQiandaoDetailAddress(String qiandaoDetailAddress) {
		this.qiandaoDetailAddress = qiandaoDetailAddress;
	}

	public String getQiandaoTime() {
		return qiandaoTime;
	}

	public void setQiandaoTime(String qiandaoTime) {
		this.qiandaoTime = qiandaoTime;
	}

	public String getQiandaoAddressTitle() {
		return qiandaoAddressTitle;
	}

	public void setQiandaoAddressTitle(String qiandaoAddressTitle) {
		this.qiandaoAddressTitle = qiandaoAddressTitle;
	}

	public String getQiandaoAddressId() {
		return qiandaoAddressId;
	}

	public void setQiandaoAddressId(String qiandaoAddressId) {
		this.qiandaoAddressId = qiandaoAddressId;
	}

	// 签到详情
	public Qiandao() {

	}

}
