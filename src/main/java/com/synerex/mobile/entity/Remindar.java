package com.synerex.mobile.entity;

import java.io.Serializable;

/** A reminder to write into the calendar. */
public class Remindar implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * With no setters, these fields are set only by deserialization or reflection.
	 */
	private String tile;
	private String time;

	public String getTile() { return tile; }
	public String getTime() { return time; }
}
