/*
 * Describes one field of an approval flow template as a serializable bean of five String
 * properties, each stored and returned unchanged by its accessors, with nothing checked, converted
 * or defaulted, so unset values read back as null.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** One field of an approval flow template. */
public class ProcessModule implements Serializable {

	private static final long serialVersionUID = 1L;
	private String content;
	private String id;
	private String name;
	private String position;
	private String type;

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPosition() { return position; }
	public void setPosition(String position) { this.position = position; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
}
