// Stand-in for the outside chat SDK's contact manager (com.easemob.chat): the chat service can't be had
// here, so each signed-in user's friends are kept in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();
	private final Map<String, List<String>> contacts = new HashMap<String, List<String>>();
	private final List<String> blackList = new ArrayList<String>();
	private EMContactListener listener;

	public static EMContactManager getInstance() {
		return instance;
	}

	// 没有别的客户端来同意，直接成为好友
	public void addContact(String username, String reason) throws EaseMobException {
		EMContactListener l;
		synchronized (this) {
			List<String> list = listOf(EMChatManager.getInstance().getCurrentUser());
			if (!list.contains(username)) {
				list.add(username);
			}
			l = listener;
		}
		if (l != null) {
			l.onContactAdded(Collections.singletonList(username));
		}
	}

	public synchronized List<String> getContactUserNames() throws EaseMobException {
		return new ArrayList<String>(listOf(EMChatManager.getInstance().getCurrentUser()));
	}

	/**
	 * Nothing here adds to the black list, so it is always empty; in the SDK it lists the users
	 * that the signed-in user has blocked.
	 */
	public synchronized List<String> getBlackListUsernames() {
		return new ArrayList<String>(blackList);
	}

	public synchronized void setContactListener(EMContactListener l) {
		listener = l;
	}

	private List<String> listOf(String user) {
		List<String> list = contacts.get(user);
		if (list == null) {
			list = new ArrayList<String>();
			contacts.put(user, list);
		}
		return list;
	}
}
