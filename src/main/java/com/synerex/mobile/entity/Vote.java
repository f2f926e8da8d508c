/*
 * Serializable holder for one vote option: its order number, description, item id and chosen
 * count. All four are strings, filled by VotePage.parseData from each voteList entry.
 */
package com.synerex.mobile.entity;

import java.io.Serializable;

public class Vote implements Serializable {

	/**
	 * Fixed so that serialized Vote objects stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = -2855555349284157971L;
	private String levels; // 序号
	private String describe; // 描述
	private String voteItemId;// 投票项id
	private String num; // 选择人数

	public String getLevels() {
		return levels;
	}

	public void setLevels(String levels) {
		this.levels = levels;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getVoteItemId() {
		return voteItemId;
	}

	public void setVoteItemId(String voteItemId) {
		this.voteItemId = voteItemId;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
