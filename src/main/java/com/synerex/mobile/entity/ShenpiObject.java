/*
 * Represents an approval flow or flow template as a serializable bean of String properties that
 * accessors store and return unchanged; five of them have getters and setters, while the creator
 * id, head id and number can only be set.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** An approval (shenpi) flow or flow template. */
public class ShenpiObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String createName;
	private String createTime;
	private String flowTemplateName;
	private String id;
	private String status;
	private String createId;
	private String headId;
	private String num;

	public String getCreateName() { return createName; }
	public void setCreateName(String createName) { this.createName = createName; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getFlowTemplateName() { return flowTemplateName; }
	public void setFlowTemplateName(String flowTemplateName) { this.flowTemplateName = flowTemplateName; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	/**
	 * Status is free text here, and this class enforces no set of allowed values.
	 */
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public void setCreateId(String createId) { this.createId = createId; }
	public void setHeadId(String headId) { this.headId = headId; }
	public void setNum(String num) { this.num = num; }
}
