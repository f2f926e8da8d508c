/*
 * Describes one application entry: its id, its name, an icon resource id and the class name of the
 * activity to open.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

/** 应用入口: id, 名称, 图标, 目标Activity类名 */
public class ApplicationEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/**
	 * Boxed from the constructor's int, so getIcon never returns null for an object built here.
	 */
	private Integer icon;
	private String activity;
	/**
	 * Every new entry starts in state "1", and only setFlag changes it.
	 */
	private String flag = "1"; // 1未添加 2已添加

	public ApplicationEntity(String id, String name, int icon, String activity) {
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.activity = activity;
	}

	public String getId() { return id; }
	public String getName() { return name; }
	public Integer getIcon() { return icon; }
	public String getActivity() { return activity; }
	public String getFlag() { return flag; }
	public void setFlag(String flag) { this.flag = flag; }
}
