/*
 * Parent of the app's pages, giving them a back handler and a shared sign-in to the chat server.
 * login passes the credentials to EMChatManager. On success it saves the name and password in
 * DemoApplication, loads local groups and conversations, rebuilds the contact list through
 * initializeContacts, updates the push nick, then opens MainActivity and finishes itself. If
 * loading fails, it logs out and stays on the page. Server errors show a toast with the returned
 * message, posted through runOnUiThread.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.bean.User;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.lennon.util.LogUtil;
import com.galnotia.jnxb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各页面的父类，标题栏的返回按钮通过 android:onClick="back" 调用 back；
 * 登录页和QQ登录页通过 login 登录聊天服务器并进入主页面
 */
public class BaseActivity extends Activity {

	public void back(View view) {
		finish();
	}

	public void login(final String name, final String pass) {

		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(name, pass, new EMCallBack() {
		
				@Override
				public void onSuccess() {
		
					// 登陆成功，保存用户名密码
					DemoApplication.getInstance().setUserName(name);
					DemoApplication.getInstance().setPassword(pass);
		
					// If any of these three steps throws, the user is logged out again and
					// MainActivity is never opened.
					try {
						// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
						// ** manually load all local groups and
						// conversations in case we are auto login
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						// 处理好友和群组
						initializeContacts();
		
					} catch (Exception e) {
						e.printStackTrace();
						// 取好友或者群聊失败，不让进入主页面
						runOnUiThread(new Runnable() {
							public void run() {
								DemoApplication.getInstance().logout(null);
								Toast.makeText(
										getApplicationContext(),
										R.string.login_failure_failed,
										Toast.LENGTH_SHORT).show();
							}
						});
						// Skips the nick update and the navigation below.
						return;
					}
					// 更新当前用户的nickname 此方法的作用是在ios离线推送时能够显示用户nick
					boolean updatenick = EMChatManager.getInstance()
							.updateCurrentUserNick(
									DemoApplication.currentUserNick.trim());
					if (!updatenick) {
						LogUtil.showLog_e(getClass().getSimpleName(),
								"update current user nick fail");
					}
					// 进入主页面
					Intent intent = new Intent(BaseActivity.this,
							MainActivity.class);
					startActivity(intent);
					// Finishing here keeps the login page off the back stack behind MainActivity.
					finish();
				}
		
				@Override
				public void onProgress(int progress, String status) {
		
				}
		
				@Override
				public void onError(int code, final String message) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.Login_failed) + message,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
				});
	

	}




	// 初始化联系人，加入好友列表并存入db
	private void initializeContacts() throws Exception {
		// Builds the map from three fixed entries keyed "item_new_friends", "item_groups" and
		// "item_robots" with localized nicks, plus one User per contact name on the server.
		// FriendActivity hides keys starting with "item_". A server contact whose name equals a
		// fixed key would overwrite that entry, because map keys are unique.
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 添加"Robot"
		User robotUser = new User();
		String strRobot = getResources().getString(R.string.robot_chat);
		robotUser.setUsername("item_robots");
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);
		// 添加聊天服务器上的好友
		for (String name : EMContactManager.getInstance().getContactUserNames()) {
			User user = new User();
			user.setUsername(name);
			userlist.put(name, user);
		}

		// 存入内存
		DemoApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(this);
		List<User> users = new ArrayList<User>(userlist.values());
		// saveContactList deletes all rows first, so the table ends up mirroring exactly this map.
		dao.saveContactList(users);
	}
}
