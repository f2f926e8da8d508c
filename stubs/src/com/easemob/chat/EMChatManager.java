// Stand-in for the chat service SDK: accounts, log in/out, conversations, unread counts and event listeners, in memory in this process.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	private final Map<String, Hashtable<String, EMConversation>> store = new ConcurrentHashMap<String, Hashtable<String, EMConversation>>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners = new ConcurrentHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private volatile String currentUser = "";

	public static EMChatManager getInstance() {
		return instance;
	}

	public void createAccountOnServer(String username, String password) throws EaseMobException {
		if (accounts.putIfAbsent(username, password) != null) {
			throw new EaseMobException("conflict: user " + username + " already exists");
		}
	}

	/** Accounts made in this process are checked; others (made earlier) are taken as they come. */
	public void login(String username, String password, EMCallBack callback) {
		// The callback runs at once on the calling thread, unlike the SDK, whose login works in
		// the background and calls back later; a name with no account here also gets in, where the
		// service would refuse it.
		String known = accounts.get(username);
		if (known != null && !known.equals(password)) {
			callback.onError(-1, "invalid password");
			return;
		}
		currentUser = username;
		callback.onSuccess();
	}

	public void logout() {
		currentUser = "";
		connectionListeners.clear();
		EMGroupManager.getInstance().local.clear();
	}

	void reset() {
		logout();
		accounts.clear();
		store.clear();
		eventListeners.clear();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public String getOfflineMessageBroadcastAction() {
		return "easemob.offlinemsg";
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		eventListeners.put(listener, Arrays.asList(events));
	}

	public void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	public void activityResumed() {
	}

	/**
	 * Empty, as conversations live only in memory; the SDK loads them here from its local
	 * database.
	 */
	public void loadAllConversations() {
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		Hashtable<String, EMConversation> c = store.get(currentUser);
		if (c == null) {
			store.putIfAbsent(currentUser, new Hashtable<String, EMConversation>());
			c = store.get(currentUser);
		}
		return c;
	}

	public EMConversation getConversation(String username) {
		return conversation(username, EMGroupManager.getInstance().getGroup(username) != null);
	}

	private synchronized EMConversation conversation(String username, boolean group) {
		Hashtable<String, EMConversation> all = getAllConversations();
		EMConversation c = all.get(username);
		if (c == null) {
			c = new EMConversation(username, group);
			all.put(username, c);
		}
		return c;
	}

	public void saveMessage(EMMessage message) {
		boolean group = message.chatType == EMMessage.ChatType.GroupChat;
		String key = group || message.direct == EMMessage.Direct.SEND ? message.to : message.from;
		conversation(key, group).addMessage(message);
	}

	/** Sending stores the message in its conversation. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		// The message counts as sent at once and the callback runs on this thread, where the SDK
		// sends over the network and calls back later.
		message.from = currentUser;
		message.status = EMMessage.Status.SUCCESS;
		saveMessage(message);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** Stand-in entry for a message the service delivers: stored, then the listeners are told (not for blocked groups). */
	public void receiveMessage(EMMessage message) {
		message.direct = EMMessage.Direct.RECEIVE;
		EMGroup g = EMGroupManager.getInstance().getGroup(message.to);
		if (message.chatType == EMMessage.ChatType.GroupChat && g != null && g.msgBlocked) {
			return;
		}
		saveMessage(message);
		EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
		for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : eventListeners.entrySet()) {
			if (e.getValue().contains(EMNotifierEvent.Event.EventNewMessage)) {
				e.getKey().onEvent(event);
			}
		}
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation c : getAllConversations().values()) {
			count += c.getUnreadMsgCount();
		}
		return count;
	}

	public void clearConversation(String username) {
		EMConversation c = getAllConversations().get(username);
		if (c != null) {
			c.clear();
		}
	}

	public void deleteConversation(String username, boolean isGroup) {
		getAllConversations().remove(username);
	}

	/** Attachments live in this process, so there is nothing to fetch again. */
	public void asyncFetchMessage(EMMessage message) {
	}
}
