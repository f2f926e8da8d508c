// Stand-in for the chat service SDK: a chat group with owner and members, in memory.
package com.easemob.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroup extends EMContact {
	final String groupId;
	String groupName;
	final String owner;
	final boolean allowInvites;
	boolean msgBlocked;
	final List<String> members = new CopyOnWriteArrayList<String>();

	EMGroup(String groupId, String groupName, String owner, boolean allowInvites) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.owner = owner;
		this.allowInvites = allowInvites;
		members.add(owner);
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getOwner() {
		return owner;
	}

	public List<String> getMembers() {
		return members;
	}

	public boolean getMsgBlocked() {
		return msgBlocked;
	}

	public boolean isAllowInvites() {
		return allowInvites;
	}
}
