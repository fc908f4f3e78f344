// Stand-in for the outside chat SDK's contact listener (com.easemob.chat): the chat service can't be had here.
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {
	void onContactAdded(List<String> usernames);
}
