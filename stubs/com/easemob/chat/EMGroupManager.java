// Stand-in for the outside chat SDK's group manager (com.easemob.chat): the chat service can't be had here.
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	// 没有群组，无需加载
	public void loadAllGroups() {
	}
}
