/*
 * Login page. It checks the two fields, posts the name and password to the app server with
 * LoadDataFromServer, and on a success code stores the returned user object with SavaSp and sets
 * DemoApplication.currentUserNick. It then calls BaseActivity.login with the returned easemobId
 * and the same password to sign in to the chat server. Register and forgot-password open
 * SMSVerificationActivity for a result with a "task" extra. The returned username, and the
 * password if present, are filled into the fields. The last button opens ThiredActivity.
 */
package com.easemob.chatuidemo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.lennon.tool.net.LoadDataFromServer;
import com.easemob.lennon.util.SavaSp;
import com.galnotia.jnxb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面：用户名密码登录，注册、忘记密码、QQ登录入口
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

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
			// Both tasks use request code 0; onActivityResult does not check the code because both
			// return the same extras.
			startActivityForResult(new Intent(this, SMSVerificationActivity.class).putExtra("task", "register"), 0);
			break;
		case R.id.login_forget:
			// RegisterActivity, which also reads a "task" extra, treats every value except
			// "register" as a password change.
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
			// The password extra is optional. Without it, the password field keeps its current
			// text.
			if (data.getStringExtra("password") != null)
				et_password.setText(data.getStringExtra("password"));
		}
	}

	private void login() {
		String name = et_name.getText().toString().trim();
		// Both fields are trimmed, and the trimmed password is what goes to both the app server
		// and the chat server.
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
				// Dismissed before any branch, so every reply closes the dialog.
				pd.dismiss();
				// optString gives "" when "link" is absent; that case falls to the else branch and
				// is read as a server reply. Only the values "01", "02" and "03" show
				// connection-problem toasts.
				String link = data.optString("link");
				if (link.equals("01")) {
					Toast.makeText(LoginActivity.this, "返回数据为空...", Toast.LENGTH_SHORT).show();
				} else if (link.equals("02")) {
					Toast.makeText(LoginActivity.this, "链接服务器超时...", Toast.LENGTH_SHORT).show();
				} else if (link.equals("03")) {
					Toast.makeText(LoginActivity.this, "链接网络异常，请检查网络链接...", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// getString throws when "code" is missing, which is caught below and shown
						// as a parse error.
						String code = data.getString("code");
						if (code.equals("200")) {
							JSONObject user = data.getJSONObject("user");
							SavaSp.saveMyInfo(LoginActivity.this, user);
							DemoApplication.currentUserNick = user.optString("nickname");
							// The chat server id is easemobId from the reply, not the typed name;
							// the password is the same one typed here.
							login(user.getString("easemobId"), password);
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
}
