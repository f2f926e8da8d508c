/*
 * Public-field holder for one video: id, title, duration, size and file path.
 */
package com.synerex.mobile.entity;

public class VideoEntity {

	public int ID;
	public String title;
	public int duration;
	public int size;
	public String filePath;
}
