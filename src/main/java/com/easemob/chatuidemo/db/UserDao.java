/*
 * Stores contacts in a SQLite table "users" keyed by username, with nick and header columns. Each
 * method opens the database through DbHelper and closes it before returning. saveContactList
 * deletes every row and writes the given users, replacing the whole set. saveContact inserts or
 * overwrites one row, and getContactList reads all rows into a map keyed by username.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chatuidemo.bean.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友列表的本地存储
 */
public class UserDao {
	private static final String TABLE = "users";
	private DbHelper helper;

	public UserDao(Context context) {
		helper = new DbHelper(context);
	}

	/**
	 * 用这个列表替换存储的全部好友（传空列表即清空）
	 */
	public void saveContactList(List<User> users) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLE, null, null);
		for (User user : users) {
			// Because username is the primary key, duplicate usernames in the list collapse into
			// one row and the last one wins.
			db.replace(TABLE, null, values(user));
		}
		db.close();
	}

	public void saveContact(User user) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.replace(TABLE, null, values(user));
		db.close();
	}

	public Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// The column order here must match the indexes 0 to 2 read below.
		Cursor c = db.query(TABLE, new String[] { "username", "nick", "header" }, null, null, null, null, null);
		while (c.moveToNext()) {
			User user = new User();
			user.setUsername(c.getString(0));
			user.setNick(c.getString(1));
			user.setHeader(c.getString(2));
			users.put(user.getUsername(), user);
		}
		c.close();
		db.close();
		return users;
	}

	private ContentValues values(User user) {
		ContentValues v = new ContentValues();
		v.put("username", user.getUsername());
		v.put("nick", user.getNick());
		v.put("header", user.getHeader());
		return v;
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, "users.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The username primary key is what lets replace overwrite an existing row instead of
			// adding a second one.
			db.execSQL("CREATE TABLE users (username TEXT PRIMARY KEY, nick TEXT, header TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
