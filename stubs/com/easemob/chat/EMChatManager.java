// Stand-in for the outside chat SDK's manager (com.easemob.chat): the chat service can't be had here,
// so accounts, sign-in and messages are kept in memory, in this process.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, String> nicks = new HashMap<String, String>();
	// 用户 -> (对方 -> 会话)
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized void createAccountOnServer(String username, String pwd) throws EaseMobException {
		if (accounts.containsKey(username)) {
			throw new EaseMobException(-1015, "user already exists");
		}
		accounts.put(username, pwd);
	}

	// 密码由应用自己的服务器校验，这里直接登录
	public void login(String username, String pwd, EMCallBack cb) {
		synchronized (this) {
			currentUser = username;
		}
		cb.onSuccess();
	}

	public synchronized void logout() {
		currentUser = null;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized boolean updateCurrentUserNick(String nick) {
		nicks.put(currentUser, nick);
		return true;
	}

	// 都在内存里，无需加载
	public void loadAllConversations() {
	}

	public synchronized EMConversation getConversation(String username) {
		return conversationOf(currentUser, username);
	}

	/**
	 * Delivery is only this copy into the receiver's in-memory conversation, which that user sees
	 * after signing in within this process; the SDK sends messages through its chat server.
	 */
	public synchronized void sendMessage(EMMessage msg) {
		conversationOf(currentUser, msg.getTo()).add(msg);
		conversationOf(msg.getTo(), msg.getFrom()).add(msg);
	}

	private EMConversation conversationOf(String owner, String other) {
		Map<String, EMConversation> map = conversations.get(owner);
		if (map == null) {
			map = new HashMap<String, EMConversation>();
			conversations.put(owner, map);
		}
		EMConversation c = map.get(other);
		if (c == null) {
			c = new EMConversation(other);
			map.put(other, c);
		}
		return c;
	}
}
