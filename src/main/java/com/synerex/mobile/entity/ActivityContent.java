/*
 * Holds one activity entry's content and creation time, both as strings, with read access only.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class ActivityContent implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;
	private String createTime;

	public String getContent() { return content; }
	public String getCreateTime() { return createTime; }
}
