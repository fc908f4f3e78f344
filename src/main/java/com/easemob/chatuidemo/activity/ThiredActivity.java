/*
 * Signs a user in through QQ and then through the app's own server and chat account. A click on
 * the QQ button triggers QZone authorization through ShareSDK. On success, the platform's user id
 * serves as both login name and password for startRegister. The server's register reply decides
 * the next step. Code 200 creates the chat account in register and then calls loginServer, and
 * code 104 goes straight to loginServer. loginServer saves the returned user and calls login with
 * its easemobId. SDK callbacks report errors through showInfo, which routes the toast text through
 * a main-thread Handler.
 */
package com.easemob.chatuidemo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.exceptions.EaseMobException;
import com.easemob.lennon.tool.net.LoadDataFromServer;
import com.easemob.lennon.util.LocalUserInfo;
import com.easemob.lennon.util.SavaSp;
import com.easemob.lennon.util.LogUtil;
import com.galnotia.jnxb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThiredActivity extends BaseActivity implements View.OnClickListener {

	private static String TAG = "ThiredActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thired);
		initView();
		
		// Initialized once on create, before any click can reach ShareSDK.getPlatform in qqDenglu.
		ShareSDK.initSDK(this);

	}

	private void initView() {
		findViewById(R.id.qq).setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qq:
			qqDenglu();

			break;

		default:
			break;
		}
	}

	/**
	 * qq登陆
	 */
	private void qqDenglu() {
		// The listener is attached before authorize and showUser, so their results arrive through
		// onError, onCancel or onComplete.
		final Platform qq = ShareSDK.getPlatform(QZone.NAME);
		
		PlatformActionListener pl = new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				showInfo("获取信息错误： " + arg2);
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				showInfo("登陆取消");
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> res) {
				// A null result map is ignored silently, with no toast.
				if(res != null){
					loginSuccess(qq,res);
				}
			}
		};
		qq.setPlatformActionListener(pl);
		qq.authorize();
		qq.showUser(null);
		qq.setPlatformActionListener(pl);
	}
	
	private void loginSuccess(final Platform qq, HashMap<String, Object> res) {
		// Reads the id from the platform's stored authorization data; an empty id stops the flow,
		// otherwise the same id becomes both login name and password.
		String userId = qq.getDb().getUserId();
		if(!TextUtils.isEmpty(userId)){
			
			startRegister(userId,userId);
			
			
		}
	}
	

	private String text = "";
	/**
	 * Created during construction on the main thread, so handleMessage always shows its toast
	 * there, whichever thread called showInfo.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(ThiredActivity.this, text, Toast.LENGTH_SHORT).show();
		};
	};
	/**
	 * Stores the text in the shared field and posts an empty message; if two calls come before the
	 * handler runs, both toasts show the later text.
	 */
	private void showInfo(String string) {
		text = string;
		Message msg = new Message();
		handler.sendMessage(msg);

		
	}
	
	/**
	 * Registers the id on the app server with deviceType "2"; the reply decides whether a chat
	 * account is created first or login is tried directly.
	 */
	private void startRegister(final String name, final String pass) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("loginName", name);
		map.put("password", pass);
		map.put("deviceType", "2");
		LoadDataFromServer registerTask = new LoadDataFromServer(this,
				"http://203.0.113.10:8080/jinengxueba/common/register", map);
		registerTask.getData(new LoadDataFromServer.DataCallBack() {

			@SuppressLint("ShowToast")
			@Override
			public void onDataCallBack(JSONObject data) {
				// optString yields an empty string when "link" is absent, so a normal reply falls
				// through to the code checks; "01", "02" and "03" each show an error toast and end
				// the flow.
				String link = data.optString("link");

				if (link.equals("01")) {
					Toast.makeText(ThiredActivity.this, "返回数据为空...",
							Toast.LENGTH_SHORT).show();
				} else if (link.equals("02")) {
					Toast.makeText(ThiredActivity.this, "链接服务器超时...",
							Toast.LENGTH_SHORT).show();
				} else if (link.equals("03")) {
					Toast.makeText(ThiredActivity.this, "链接网络异常，请检查网络链接...",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						LogUtil.showLog_i(TAG, "注册返回数据:"+data.toString());
						// getString throws when "code" is missing, which is caught below and shown
						// as a parse-error toast.
						String code = data.getString("code");
						if (code.equals("200")) {
							register(name, pass);
						}else if(code.equals("104")){
							loginServer(name, pass);
						} else {						
							Toast.makeText(ThiredActivity.this, "code = null",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(ThiredActivity.this, "数据解析错误...",
								Toast.LENGTH_SHORT).show();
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
	* 注册函数
	*/ 
	public void register(final String username, final String pwd) {
		// Empty name or password skips account creation entirely; the SDK call runs on a worker
		// thread and every UI step is sent back with runOnUiThread.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
			new Thread(new Runnable() {
				public void run() {
					try {
						// call method in SDK
						EMChatManager.getInstance().createAccountOnServer(
								username, pwd);
						runOnUiThread(new Runnable() {
							public void run() {
								// Without braces the check guards only setUserName, so loginServer
								// is called even while the activity is finishing.
								if (!ThiredActivity.this.isFinishing())
									// save current user
									DemoApplication.getInstance().setUserName(
											username);
								loginServer(username, pwd);
								
								
							}
						});
					} catch (final EaseMobException e) {
						runOnUiThread(new Runnable() {
							public void run() {
								// Known chat-server error codes map to specific string resources;
								// any other code shows the generic failure text followed by the
								// exception message.
								int errorCode = e.getErrorCode();
								if (errorCode == -1001) {
									Toast.makeText(
											getApplicationContext(),
											getResources().getString(
													R.string.network_anomalies),
											Toast.LENGTH_SHORT).show();
								} else if (errorCode == -1015) {
									Toast.makeText(
											getApplicationContext(),
											getResources().getString(
													R.string.User_already_exists),
											Toast.LENGTH_SHORT).show();
								} else if (errorCode == -1021) {
									Toast.makeText(
											getApplicationContext(),
											getResources()
													.getString(
															R.string.registration_failed_without_permission),
											Toast.LENGTH_SHORT).show();
								} else if (errorCode == -1025) {
									Toast.makeText(
											getApplicationContext(),
											getResources()
													.getString(
															R.string.illegal_user_name),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											getApplicationContext(),
											getResources().getString(
													R.string.Registration_failed)
													+ e.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Logs in to the app server with the same credentials used for registration; it is reached
	 * from startRegister's 104 branch and from register after a successful account creation.
	 */
	public void loginServer(final String name, final String pass) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", name);
		map.put("password", pass);
		LoadDataFromServer task = new LoadDataFromServer(this,
				"http://203.0.113.10:8080/jinengxueba/common/login", map);
		task.getData(new LoadDataFromServer.DataCallBack() {

			@Override
			public void onDataCallBack(JSONObject data) {
				String link = data.optString("link");
				if (link.equals("01")) {
					Toast.makeText(ThiredActivity.this, "返回数据为空...",
							Toast.LENGTH_SHORT).show();
				} else if (link.equals("02")) {
					Toast.makeText(ThiredActivity.this, "链接服务器超时...",
							Toast.LENGTH_SHORT).show();
				} else if (link.equals("03")) {
					Toast.makeText(ThiredActivity.this, "链接网络异常，请检查网络链接...",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						// 返回数据含用户密码，只记录返回码
						LogUtil.showLog_i(TAG, "登陆返回参数：" + data.optString("code"));
						String code = data.getString("code");
						if (code.equals("200")) {
							// On code 200 the "user" object is saved with SavaSp, and the chat
							// login uses its easemobId with the original password, not the login
							// name.
							JSONObject user = data.getJSONObject("user");
							SavaSp.saveMyInfo(ThiredActivity.this, user);
							login(user.getString("easemobId"), pass);
						} else if (code.equals("104")) {
							Toast.makeText(ThiredActivity.this, "用户名或者密码错误...",
									Toast.LENGTH_SHORT).show();
						} else {						
							Toast.makeText(ThiredActivity.this, "服务器繁忙请重试...",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(ThiredActivity.this, "数据解析错误...",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onDataCallBackErroe() {
				
			}
		});
	}

	@Override
	public void back(View v) {
		this.finish();
	}
	
	
	/**
	 * Copies each profile field into LocalUserInfo under the same key; optString turns missing
	 * fields into empty strings, so every key is written even when the server omits it.
	 */
	private void saveMyInfo(JSONObject json) {
		String id = json.optString("id");
		String loginName = json.optString("loginName");
		String email = json.optString("email");
		String mobile = json.optString("mobile");
		String deviceType = json.optString("deviceType");
		String name = json.optString("name");
		String photo = json.optString("photo");
		String weixinId = json.optString("weixinId");
		String nickname = json.optString("nickname");
		String gender = json.optString("gender");
		String age = json.optString("age");
		String realName = json.optString("realName");
		String idNumber = json.optString("idNumber");
		String latitude = json.optString("latitude");
		String longitude = json.optString("longitude");
		String location = json.optString("location");
		String bio = json.optString("bio");
		String loginIp = json.optString("loginIp");
		String loginDate = json.optString("loginDate");
		String oldLoginIp = json.optString("oldLoginIp");
		String oldLoginDate = json.optString("oldLoginDate");
		String follow = json.optString("follow");
		String follower = json.optString("follower");
		String grade = json.optString("grade");
		String onlineTime = json.optString("onlineTime");
		String studNo = json.optString("studNo");
		String wantSkill = json.optString("wantSkill");
		String provideSkill = json.optString("provideSkill");

		LocalUserInfo.getInstance(this).setUserInfo("id", id);
		LocalUserInfo.getInstance(this).setUserInfo("loginName", loginName);
		LocalUserInfo.getInstance(this).setUserInfo("email", email);
		LocalUserInfo.getInstance(this).setUserInfo("mobile", mobile);
		LocalUserInfo.getInstance(this).setUserInfo("deviceType", deviceType);
		LocalUserInfo.getInstance(this).setUserInfo("name", name);
		LocalUserInfo.getInstance(this).setUserInfo("photo", photo);
		LocalUserInfo.getInstance(this).setUserInfo("weixinId", weixinId);
		LocalUserInfo.getInstance(this).setUserInfo("nickname", nickname);
		LocalUserInfo.getInstance(this).setUserInfo("gender", gender);
		LocalUserInfo.getInstance(this).setUserInfo("age", age);
		LocalUserInfo.getInstance(this).setUserInfo("realName", realName);
		LocalUserInfo.getInstance(this).setUserInfo("idNumber", idNumber);
		LocalUserInfo.getInstance(this).setUserInfo("latitude", latitude);
		LocalUserInfo.getInstance(this).setUserInfo("longitude", longitude);
		LocalUserInfo.getInstance(this).setUserInfo("location", location);
		LocalUserInfo.getInstance(this).setUserInfo("bio", bio);
		LocalUserInfo.getInstance(this).setUserInfo("loginIp", loginIp);
		LocalUserInfo.getInstance(this).setUserInfo("loginDate", loginDate);
		LocalUserInfo.getInstance(this).setUserInfo("oldLoginIp", oldLoginIp);
		LocalUserInfo.getInstance(this).setUserInfo("oldLoginDate",
				oldLoginDate);
		LocalUserInfo.getInstance(this).setUserInfo("follow", follow);
		LocalUserInfo.getInstance(this).setUserInfo("follower", follower);
		LocalUserInfo.getInstance(this).setUserInfo("grade", grade);
		LocalUserInfo.getInstance(this).setUserInfo("onlineTime", onlineTime);
		LocalUserInfo.getInstance(this).setUserInfo("studNo", studNo);
		LocalUserInfo.getInstance(this).setUserInfo("wantSkill", wantSkill);
		LocalUserInfo.getInstance(this)
				.setUserInfo("provideSkill", provideSkill);
	}
}
