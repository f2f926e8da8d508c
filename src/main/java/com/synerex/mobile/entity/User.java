package com.synerex.mobile.entity;

import java.io.Serializable;

/** A chat user: id, name, nick and the index header letter (or head picture id). */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;
	private String eid;
	/**
	 * header serves either as the index letter or as a head picture id; both uses share this one
	 * field.
	 */
	private String header;
	private String nick;
	private String username;

	public String getEid() { return eid; }
	public void setEid(String eid) { this.eid = eid; }
	public String getHeader() { return header; }
	public void setHeader(String header) { this.header = header; }
	public String getNick() { return nick; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
}
