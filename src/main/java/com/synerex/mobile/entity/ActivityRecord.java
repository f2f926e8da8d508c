/*
 * Holds an activity record's content and creation time as strings. RecordListAdapter displays
 * these two fields.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class ActivityRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;
	private String createTime;

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
}
