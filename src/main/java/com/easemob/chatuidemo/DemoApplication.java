/*
 * Holds app-wide state in the Application object. That state is a static instance set in onCreate,
 * a contact map loaded lazily from UserDao, the current nick, and the login name kept in private
 * preferences. onCreate sets the image folder path in staticParameter and registers a contact
 * listener that writes each new friend to both the map and the database. logout signs out of the
 * chat server, drops the password and the cached map, and empties the stored contacts, so the next
 * getContactList call reads an empty table.
 */
package com.easemob.chatuidemo;

import android.app.Application;
import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.bean.User;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.lennon.tools.staticParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DemoApplication extends Application {

	/**
	 * Null until onCreate runs, so getInstance only works once the framework has created the
	 * Application.
	 */
	private static DemoApplication instance;
	/** 当前用户的昵称 */
	public static String currentUserNick = "";
	private Map<String, User> contactList;
	private String password;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 图片放在应用自己的目录里(/sdcard 根目录应用不可写)
		File dir = new File(getExternalFilesDir(null), "lennon");
		dir.mkdirs();
		// The path is set whether or not mkdirs created the folder, and it always ends with a
		// slash so callers can append file names.
		staticParameter.imagePath = dir.getAbsolutePath() + "/";
		// 新加的好友存入内存和db
		EMContactManager.getInstance().setContactListener(new EMContactListener() {
			@Override
			public void onContactAdded(List<String> usernames) {
				UserDao dao = new UserDao(DemoApplication.this);
				for (String name : usernames) {
					User user = new User();
					user.setUsername(name);
					// getContactList loads from the database first if the map is null, so new
					// users are added on top of the stored contacts rather than replacing them.
					getContactList().put(name, user);
					dao.saveContact(user);
				}
			}
		});
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	/**
	 * 好友列表，内存中没有时从db读取
	 */
	public Map<String, User> getContactList() {
		// Null means not loaded yet. An empty map read from an empty table stays cached and is not
		// reread.
		if (contactList == null) {
			contactList = new UserDao(this).getContactList();
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public void setUserName(String username) {
		getSharedPreferences("demo_app", Context.MODE_PRIVATE).edit().putString("username", username).commit();
	}

	public String getUserName() {
		return getSharedPreferences("demo_app", Context.MODE_PRIVATE).getString("username", "");
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 退出登录：退出聊天服务器，清空好友列表
	 */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		setPassword(null);
		contactList = null;
		// Saving an empty list deletes every row, so a later lazy load returns an empty map.
		new UserDao(this).saveContactList(new ArrayList<User>());
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
