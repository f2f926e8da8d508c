/*
 * Represents one entry in a selectable contact list, with a display name, phone number, sort
 * letters, a checked flag and several identifiers.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class ContactBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String displayName;
	private String phoneNum;
	private String sortLetters;
	/**
	 * checked defaults to false, so a new entry starts unselected; isChecked follows the boolean
	 * bean naming, so the property is called checked.
	 */
	private boolean checked;
	private int contactId;
	private String lookUpKey;
	/**
	 * photoId is a boxed Long and can be null, unlike the int contactId, which defaults to 0.
	 */
	private Long photoId;
	private String sortKey;

	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getPhoneNum() { return phoneNum; }
	public void setPhoneNum(String phoneNum) { this.phoneNum = phoneNum; }
	public String getSortLetters() { return sortLetters; }
	public void setSortLetters(String sortLetters) { this.sortLetters = sortLetters; }
	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
	public void setContactId(int contactId) { this.contactId = contactId; }
	public void setLookUpKey(String lookUpKey) { this.lookUpKey = lookUpKey; }
	public void setPhotoId(Long photoId) { this.photoId = photoId; }
	public void setSortKey(String sortKey) { this.sortKey = sortKey; }
}
