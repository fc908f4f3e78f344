/*
 * Chat page with the one user named by the "userId" extra. send builds a text message to that user
 * through EMChatManager, clears the input and calls refresh. refresh rebuilds the whole string
 * list from the conversation's messages and scrolls to the last line. The adapter wraps the
 * messages list itself, so refresh must clear and refill that same list rather than assign a new
 * one.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.galnotia.jnxb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一个用户（extra "userId"）的聊天页面
 */
public class ChatActivity extends BaseActivity {

	private String userId;
	private ListView listView;
	private EditText et_content;
	private List<String> messages = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		userId = getIntent().getStringExtra("userId");
		((TextView) findViewById(R.id.chat_title)).setText(userId);
		listView = (ListView) findViewById(R.id.chat_list);
		et_content = (EditText) findViewById(R.id.chat_input);
		adapter = new ArrayAdapter<String>(this, R.layout.row_chat_message, messages);
		listView.setAdapter(adapter);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		refresh();
	}

	private void send() {
		String text = et_content.getText().toString();
		// Whitespace-only input is ignored, but non-empty text is sent without trimming.
		if (TextUtils.isEmpty(text.trim())) {
			return;
		}
		// The message is addressed to userId from the intent, which is also the conversation that
		// refresh reads.
		EMMessage message = EMMessage.createTxtSendMessage(text, userId);
		EMChatManager.getInstance().sendMessage(message);
		et_content.setText("");
		refresh();
	}

	/**
	 * 重新读取会话中的全部消息
	 */
	private void refresh() {
		String me = EMChatManager.getInstance().getCurrentUser();
		messages.clear();
		for (EMMessage m : EMChatManager.getInstance().getConversation(userId).getAllMessages()) {
			// Messages from the current user are labelled "我" and the others with the sender id,
			// so a message "hi" from alice becomes "alice：hi".
			messages.add((m.getFrom().equals(me) ? "我" : m.getFrom()) + "：" + m.getText());
		}
		adapter.notifyDataSetChanged();
		listView.setSelection(messages.size() - 1);
	}
}
