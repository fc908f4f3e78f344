/*
 * Lists the user's friends from DemoApplication's contact map, skipping the special "item_"
 * entries. The list is refilled in every onResume, so friends added on another page appear on
 * return. Each row shows the nick, or the username when the nick is empty. Tapping the row opens
 * UserInfoActivity with "toChatUsername", and the row's chat view opens ChatActivity with
 * "userId".
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.bean.User;
import com.galnotia.jnxb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的学友：好友列表（不含"item_"开头的特殊项），点击查看资料，"聊天"进入聊天
 */
public class FriendActivity extends BaseActivity {

	/**
	 * The adapter is built on this list, so onResume changes it in place rather than replacing it.
	 */
	private List<User> friends = new ArrayList<User>();
	private ArrayAdapter<User> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		ListView listView = (ListView) findViewById(R.id.friend_list);
		listView.setEmptyView(findViewById(R.id.friend_empty));
		adapter = new ArrayAdapter<User>(this, R.layout.row_friend, friends) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, and both listeners are set again on every call so they always
				// refer to the user at the current position.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.row_friend, parent, false);
				}
				final User user = friends.get(position);
				((TextView) convertView.findViewById(R.id.row_friend_name))
						.setText(TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick());
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(FriendActivity.this, UserInfoActivity.class)
								.putExtra("toChatUsername", user.getUsername()));
					}
				});
				convertView.findViewById(R.id.row_friend_chat).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(FriendActivity.this, ChatActivity.class)
								.putExtra("userId", user.getUsername()));
					}
				});
				return convertView;
			}
		};
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到页面时重新读取（可能在资料页加了好友）
		friends.clear();
		for (User user : DemoApplication.getInstance().getContactList().values()) {
			// No sorting is done, so the order follows the map's iteration order.
			if (!user.getUsername().startsWith("item_")) {
				friends.add(user);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
