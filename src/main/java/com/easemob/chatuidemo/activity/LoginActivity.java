package com.easemob.chatuidemo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.bean.User;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.lennon.tool.net.LoadDataFromServer;
import com.easemob.lennon.util.LogUtil;
import com.easemob.lennon.util.SavaSp;
import com.galnotia.jnxb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面：用户名密码登录，注册、忘记密码、QQ登录入口
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static String TAG = "LoginActivity";
	private EditText et_name, et_password;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		et_name = (EditText) findViewById(R.id.login_name);
		et_password = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_forget).setOnClickListener(this);
		findViewById(R.id.login_qq).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.login_register:
			startActivityForResult(new Intent(this, SMSVerificationActivity.class).putExtra("task", "register"), 0);
			break;
		case R.id.login_forget:
			startActivityForResult(new Intent(this, SMSVerificationActivity.class).putExtra("task", "frogetpass"), 0);
			break;
		case R.id.login_qq:
			startActivity(new Intent(this, ThiredActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 注册或修改密码后带回用户名和密码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			et_name.setText(data.getStringExtra("username"));
			if (data.getStringExtra("password") != null)
				et_password.setText(data.getStringExtra("password"));
		}
	}

	private void login() {
		String name = et_name.getText().toString().trim();
		final String password = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		pd = new ProgressDialog(this);
		pd.setMessage("正在登录...");
		pd.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", name);
		map.put("password", password);
		LoadDataFromServer task = new LoadDataFromServer(this, "http://203.0.113.10:8080/jinengxueba/common/login", map);
		task.getData(new LoadDataFromServer.DataCallBack() {

			@Override
			public void onDataCallBack(JSONObject data) {
				pd.dismiss();
				String link = data.optString("link");
				if (link.equals("01")) {
					Toast.makeText(LoginActivity.this, "返回数据为空...", Toast.LENGTH_SHORT).show();
				} else if (link.equals("02")) {
					Toast.makeText(LoginActivity.this, "链接服务器超时...", Toast.LENGTH_SHORT).show();
				} else if (link.equals("03")) {
					Toast.makeText(LoginActivity.this, "链接网络异常，请检查网络链接...", Toast.LENGTH_SHORT).show();
				} else {
					try {
						String code = data.getString("code");
						if (code.equals("200")) {
							JSONObject user = data.getJSONObject("user");
							SavaSp.saveMyInfo(LoginActivity.this, user);
							DemoApplication.currentUserNick = user.optString("nickname");
							loginChat(user.getString("easemobId"), password);
						} else if (code.equals("104")) {
							Toast.makeText(LoginActivity.this, "用户名或者密码错误", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(LoginActivity.this, "服务器繁忙请重试...", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(LoginActivity.this, "数据解析错误...", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onDataCallBackErroe() {
			}
		});
	}

	/**
	 * 用easemobId登录聊天服务器，然后进入主页面
	 */
	private void loginChat(final String easemobId, final String password) {
		EMChatManager.getInstance().login(easemobId, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				DemoApplication.getInstance().setUserName(easemobId);
				DemoApplication.getInstance().setPassword(password);
				try {
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					initializeContacts();
				} catch (Exception e) {
					e.printStackTrace();
					// 取好友失败，不让进入主页面
					runOnUiThread(new Runnable() {
						public void run() {
							DemoApplication.getInstance().logout(null);
							Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				if (!EMChatManager.getInstance().updateCurrentUserNick(DemoApplication.currentUserNick.trim())) {
					LogUtil.showLog_e(TAG, "update current user nick fail");
				}
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * 初始化联系人：三个特殊项加上聊天服务器上的好友，存入内存和db
	 */
	private void initializeContacts() throws Exception {
		Map<String, User> userlist = new HashMap<String, User>();
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		newFriends.setNick(getResources().getString(R.string.Application_and_notify));
		userlist.put("item_new_friends", newFriends);
		User groupUser = new User();
		groupUser.setUsername("item_groups");
		groupUser.setNick(getResources().getString(R.string.group_chat));
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);
		User robotUser = new User();
		robotUser.setUsername("item_robots");
		robotUser.setNick(getResources().getString(R.string.robot_chat));
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);
		for (String name : EMContactManager.getInstance().getContactUserNames()) {
			User user = new User();
			user.setUsername(name);
			userlist.put(name, user);
		}
		DemoApplication.getInstance().setContactList(userlist);
		new UserDao(this).saveContactList(new ArrayList<User>(userlist.values()));
	}
}
