/*
 * Password page for two tasks chosen by the "task" extra, with the phone number taken from
 * "phonestr". submit checks that the two fields match, then calls post for the server's register
 * or update action; post also calls itself for login. For "register" the chain is register, then
 * login to get easemobId, then createChatAccount on a background thread. Any other task is a
 * single update. Every ending path dismisses pd, and success ends in done, which returns the phone
 * and password to the caller with RESULT_OK.
 */
package com.easemob.chatuidemo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.lennon.tool.net.LoadDataFromServer;
import com.galnotia.jnxb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置密码：task "register" 注册新用户（并建立聊天账号），task "frogetpass" 修改密码。
 * 成功后把手机号和密码作为结果返回
 */
public class RegisterActivity extends BaseActivity {

	/**
	 * password is set in submit and read later by the login step, createChatAccount and done, so
	 * all of them use the value from the last submit.
	 */
	private String phone, task, password;
	private EditText et_password, et_password2;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		phone = getIntent().getStringExtra("phonestr");
		task = getIntent().getStringExtra("task");
		((TextView) findViewById(R.id.register_title)).setText("register".equals(task) ? "设置密码（注册）" : "设置新密码");
		((TextView) findViewById(R.id.register_phone)).setText(phone);
		et_password = (EditText) findViewById(R.id.register_password);
		et_password2 = (EditText) findViewById(R.id.register_password2);
		findViewById(R.id.register_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		password = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!password.equals(et_password2.getText().toString().trim())) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		pd = new ProgressDialog(this);
		pd.setMessage("正在提交...");
		pd.show();
		Map<String, String> map = new HashMap<String, String>();
		// Any other task, including a missing one, is sent as a password update.
		if ("register".equals(task)) {
			map.put("loginName", phone);
			map.put("password", password);
			map.put("deviceType", "2");
			post("register", map);
		} else {
			map.put("editusername", phone);
			map.put("password", password);
			post("update", map);
		}
	}

	/**
	 * 请求 /common/{action}，按action处理返回
	 */
	private void post(final String action, Map<String, String> map) {
		new LoadDataFromServer(this, "http://203.0.113.10:8080/jinengxueba/common/" + action, map)
				.getData(new LoadDataFromServer.DataCallBack() {

			@Override
			public void onDataCallBack(JSONObject data) {
				// optString gives "" for a missing field, so an empty link means the server
				// answered and code decides the branch.
				String link = data.optString("link");
				String code = data.optString("code");
				// "01" and "02" have their own texts, and any other non-empty link gets the
				// network text.
				if (!link.equals("")) {
					pd.dismiss();
					Toast.makeText(RegisterActivity.this, link.equals("01") ? "返回数据为空..."
							: link.equals("02") ? "链接服务器超时..." : "链接网络异常，请检查网络链接...", Toast.LENGTH_SHORT).show();
				} else if (action.equals("register") && code.equals("200")) {
					// 注册不返回easemobId，登录一次取得它
					Map<String, String> map = new HashMap<String, String>();
					map.put("username", phone);
					map.put("password", password);
					post("login", map);
				} else if (action.equals("register") && code.equals("104")) {
					pd.dismiss();
					Toast.makeText(RegisterActivity.this, "该手机号已注册", Toast.LENGTH_SHORT).show();
				} else if (action.equals("login") && code.equals("200")) {
					// The account id comes from the login reply's user object and is paired with
					// the password from submit.
					createChatAccount(data.optJSONObject("user").optString("easemobId"));
				} else if (action.equals("update") && code.equals("200")) {
					pd.dismiss();
					Toast.makeText(RegisterActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
					done();
				} else if (action.equals("update") && code.equals("104")) {
					pd.dismiss();
					Toast.makeText(RegisterActivity.this, "该手机号未注册", Toast.LENGTH_SHORT).show();
				} else {
					pd.dismiss();
					Toast.makeText(RegisterActivity.this, "服务器繁忙请重试...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onDataCallBackErroe() {
			}
		});
	}

	/**
	 * 用easemobId建立聊天账号
	 */
	private void createChatAccount(final String easemobId) {
		// This runs on a plain thread, so every UI update below goes through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMChatManager.getInstance().createAccountOnServer(easemobId, password);
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
							done();
						}
					});
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							int errorCode = e.getErrorCode();
							// Four known error codes map to specific string resources. Any other
							// code gives res 0, which selects the generic failure text followed by
							// e.getMessage().
							int res = errorCode == -1001 ? R.string.network_anomalies
									: errorCode == -1015 ? R.string.User_already_exists
									: errorCode == -1021 ? R.string.registration_failed_without_permission
									: errorCode == -1025 ? R.string.illegal_user_name : 0;
							Toast.makeText(getApplicationContext(), res != 0 ? getString(res)
									: getString(R.string.Registration_failed) + e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 把手机号和密码返回给调用者
	 */
	private void done() {
		// The extra keys "username" and "password" match those LoginActivity reads in
		// onActivityResult.
		setResult(RESULT_OK, new Intent().putExtra("username", phone).putExtra("password", password));
		finish();
	}
}
