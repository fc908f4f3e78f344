// Stand-in for the outside chat SDK's message (com.easemob.chat): the chat service can't be had here.
package com.easemob.chat;

public class EMMessage {
	private final String from, to, text;
	private final long msgTime;

	private EMMessage(String from, String to, String text, long msgTime) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.msgTime = msgTime;
	}

	public static EMMessage createTxtSendMessage(String text, String to) {
		return new EMMessage(EMChatManager.getInstance().getCurrentUser(), to, text, System.currentTimeMillis());
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
