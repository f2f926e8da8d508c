// Stand-in for the chat service SDK: groups and members in memory (the "server" copy and the user's local ones).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();
	private static final int MAX_OWNED_GROUPS = 50;
	private final Map<String, EMGroup> server = new ConcurrentHashMap<String, EMGroup>();
	final Map<String, EMGroup> local = new ConcurrentHashMap<String, EMGroup>();
	private final List<GroupChangeListener> listeners = new CopyOnWriteArrayList<GroupChangeListener>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * Listeners are only stored: nothing in this stub calls them, while the SDK calls them on
	 * group events from the service.
	 */
	public void addGroupChangeListener(GroupChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * The description is ignored here; the SDK keeps it with the group.
	 */
	public synchronized EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvites) throws EaseMobException {
		String owner = EMChatManager.getInstance().getCurrentUser();
		if (owner.length() == 0) {
			throw new EaseMobException("not logged in");
		}
		int owned = 0;
		for (EMGroup g : server.values()) {
			if (g.owner.equals(owner)) {
				owned++;
			}
		}
		if (owned >= MAX_OWNED_GROUPS) {
			throw new EaseMobException("group limit reached: " + MAX_OWNED_GROUPS);
		}
		EMGroup g = new EMGroup(UUID.randomUUID().toString(), groupName, owner, allowInvites);
		add(g, members);
		server.put(g.groupId, g);
		local.put(g.groupId, g);
		return g;
	}

	public EMGroup getGroup(String groupId) {
		return groupId == null ? null : local.get(groupId);
	}

	public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		EMGroup g = groupId == null ? null : server.get(groupId);
		if (g == null) {
			throw new EaseMobException("group " + groupId + " not found");
		}
		return g;
	}

	public void createOrUpdateLocalGroup(EMGroup group) {
		local.put(group.groupId, group);
	}

	public List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(local.values());
	}

	public void loadAllGroups() {
		String user = EMChatManager.getInstance().getCurrentUser();
		local.clear();
		for (EMGroup g : server.values()) {
			if (g.members.contains(user)) {
				local.put(g.groupId, g);
			}
		}
	}

	public void addUsersToGroup(String groupId, String[] newmembers) throws EaseMobException {
		add(owned(groupId), newmembers);
	}

	/**
	 * The reason is ignored here; the SDK sends it with the invitation.
	 */
	public void inviteUser(String groupId, String[] newmembers, String reason) throws EaseMobException {
		EMGroup g = getGroupFromServer(groupId);
		if (!g.allowInvites && !g.owner.equals(EMChatManager.getInstance().getCurrentUser())) {
			throw new EaseMobException("members may not invite to group " + groupId);
		}
		add(g, newmembers);
	}

	public void removeUserFromGroup(String groupId, String username) throws EaseMobException {
		owned(groupId).members.remove(username);
	}

	public void exitFromGroup(String groupId) throws EaseMobException {
		EMGroup g = getGroupFromServer(groupId);
		String user = EMChatManager.getInstance().getCurrentUser();
		if (g.owner.equals(user)) {
			throw new EaseMobException("the owner cannot leave group " + groupId);
		}
		g.members.remove(user);
		local.remove(groupId);
	}

	public void exitAndDeleteGroup(String groupId) throws EaseMobException {
		owned(groupId);
		server.remove(groupId);
		local.remove(groupId);
		EMChatManager.getInstance().deleteConversation(groupId, true);
	}

	public void blockGroupMessage(String groupId) throws EaseMobException {
		getGroupFromServer(groupId).msgBlocked = true;
	}

	public void unblockGroupMessage(String groupId) throws EaseMobException {
		getGroupFromServer(groupId).msgBlocked = false;
	}

	public void changeGroupName(String groupId, String groupName) throws EaseMobException {
		owned(groupId).groupName = groupName;
	}

	private EMGroup owned(String groupId) throws EaseMobException {
		EMGroup g = getGroupFromServer(groupId);
		if (!g.owner.equals(EMChatManager.getInstance().getCurrentUser())) {
			throw new EaseMobException("only the owner may change group " + groupId);
		}
		return g;
	}

	private static void add(EMGroup g, String[] newmembers) {
		for (String m : Arrays.asList(newmembers)) {
			if (!g.members.contains(m)) {
				g.members.add(m);
			}
		}
	}
}
