/*
 * Runs Robolectric tests of login with a password, SMS-verified registration, password reset and
 * QQ login against the server that AppTestSupport starts. Screens are driven by typing into views
 * and clicking, and the main looper is idled until background replies arrive. Results between
 * activities are delivered by hand with receiveResult. Outcomes are checked through toasts,
 * started intents, LocalUserInfo values, the chat manager and direct posts to the server.
 * verifyAndSetPassword is shared by the registration and forgotten-password tests.
 */
package com.galnotia.jnxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.LoginActivity;
import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.chatuidemo.activity.RegisterActivity;
import com.easemob.chatuidemo.activity.SMSVerificationActivity;
import com.easemob.chatuidemo.activity.ThiredActivity;
import com.easemob.chatuidemo.activity.UserInfoActivity;
import com.easemob.exceptions.EaseMobException;
import com.easemob.lennon.util.LocalUserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Jobs 2-5: log in, register, forgotten password, QQ login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

	/**
	 * Reads a key from the app's local user store. The tests expect an empty string for a key that
	 * was cleared or never set.
	 */
	private static String stored(Activity a, String key) {
		return LocalUserInfo.getInstance(a).getUserInfo(key);
	}

	/**
	 * A condition for idleUntil that becomes true once the activity has called finish.
	 */
	private static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	private static Intent forResult(Activity from, Class<?> type) {
		// Takes the activity's next startActivityForResult intent, which consumes it, and checks
		// that it targets the expected class.
		Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Takes the text after the last space of every SMSSDK log line that mentions the phone. A
	 * later line overwrites an earlier one, so a resend yields the newest code, and null means no
	 * such line exists.
	 */
	private static String smsCode(String phone) {
		String code = null;
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("SMSSDK"))
			if (l.msg.contains(phone)) code = l.msg.substring(l.msg.lastIndexOf(' ') + 1);
		return code;
	}

	/** From the login screen's link through SMS verification and RegisterActivity back to it. */
	private static void verifyAndSetPassword(LoginActivity login, int link, String task, String phone, String pwd,
			String toast) throws Exception {
		click(login, link);
		Intent toSms = forResult(login, SMSVerificationActivity.class);
		assertEquals(task, toSms.getStringExtra("task"));
		ActivityController<SMSVerificationActivity> c = Robolectric.buildActivity(SMSVerificationActivity.class, toSms).setup();
		SMSVerificationActivity sms = c.get();
		// With the leading digit removed the number has 10 digits and must leave the send button
		// disabled, while the full 11 digits enable it.
		type(sms, R.id.phonenumber, phone.substring(1));
		assertFalse(sms.findViewById(R.id.sendsms).isClickable());
		type(sms, R.id.phonenumber, phone);
		assertTrue(sms.findViewById(R.id.sendsms).isClickable());
		click(sms, R.id.sendsms);
		// Runs the work posted by the send click so that the log line with the code exists before
		// smsCode reads it.
		shadowOf(sms.getMainLooper()).idle();
		String code = smsCode(phone);
		// The correct code with "1" appended must be refused with an error toast.
		type(sms, R.id.sms, code + "1");
		click(sms, R.id.next);
		shadowOf(sms.getMainLooper()).idle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(sms, R.id.sms, code);
		click(sms, R.id.next);
		shadowOf(sms.getMainLooper()).idle();
		Intent toReg = forResult(sms, RegisterActivity.class);
		// Only one screen was requested for a result, which proves the wrong code earlier started
		// nothing.
		assertNull(shadowOf(sms).getNextStartedActivityForResult());
		assertEquals(phone, toReg.getStringExtra("phonestr"));
		assertEquals(task, toReg.getStringExtra("task"));
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toReg).setup().get();
		type(reg, R.id.register_password, pwd);
		type(reg, R.id.register_password2, pwd);
		click(reg, R.id.register_ok);
		idleUntil("password set", finishing(reg));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// Results travel back by hand, innermost first: the RegisterActivity result goes to the
		// SMS screen, which must then be finishing, and the SMS screen's result goes to login.
		shadowOf(sms).receiveResult(toReg, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertTrue(sms.isFinishing());
		shadowOf(login).receiveResult(toSms, shadowOf(sms).getResultCode(), shadowOf(sms).getResultIntent());
		c.destroy();
	}

	/**
	 * Clicks login with whatever the fields hold at that point, so it relies on the returned
	 * results having filled them in.
	 */
	private static void logInOn(LoginActivity login) throws Exception {
		click(login, R.id.login_btn);
		idleUntil("login", finishing(login));
		next(login, MainActivity.class);
	}

	@Test
	public void logInStoresUserAndOpensMain() throws Exception {
		String phone = newPhone();
		JSONObject user = newUser(phone, "pw1");
		LoginActivity login = logIn(phone, "pw1");
		next(login, MainActivity.class);
		assertEquals(user.getString("easemobId"), stored(login, "easemobId"));
		assertEquals(phone, stored(login, "username"));
		// A newly registered user starts with a coin value of 10.
		assertEquals("10", stored(login, "coin"));
		assertEquals("", stored(login, "password")); // not kept on the device
		// The chat session is signed in under the easemobId, not under the phone number.
		assertEquals(user.getString("easemobId"), EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void logInRefusesEmptyFieldsAndWrongPassword() throws Exception {
		String phone = newPhone();
		newUser(phone, "pw1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_password, "pw1");
		// The empty-field checks need no idling, because their toast is present right after the
		// click.
		click(login, R.id.login_btn);
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_name, phone);
		type(login, R.id.login_password, "");
		click(login, R.id.login_btn);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_password, "wrong");
		click(login, R.id.login_btn);
		idleUntilToast("用户名或者密码错误");
		assertFalse(login.isFinishing());
		// A refused login stores no easemobId.
		assertEquals("", stored(login, "easemobId"));
	}

	@Test
	public void registerThroughSmsThenLogIn() throws Exception {
		String phone = newPhone();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		verifyAndSetPassword(login, R.id.login_register, "register", phone, "pw2", "注册成功");
		logInOn(login);
		String id = stored(login, "easemobId");
		assertEquals(6, id.length());
		// Creating an account with the generated id must throw code -1015; if it succeeded,
		// registration would not have made the chat account.
		try {
			EMChatManager.getInstance().createAccountOnServer(id, "x");
			fail("no chat account made");
		} catch (EaseMobException e) {
			assertEquals(-1015, e.getErrorCode());
		}
	}

	@Test
	public void passwordScreenRefusesMismatchTakenPhoneAndUnregisteredPhone() throws Exception {
		String phone = newPhone();
		newUser(phone, "pw1");
		// One intent is used for both screens, and the second half overwrites phonestr and task on
		// it.
		Intent i = new Intent().putExtra("phonestr", phone).putExtra("task", "register");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
		type(reg, R.id.register_password, "a");
		type(reg, R.id.register_password2, "b");
		click(reg, R.id.register_ok);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_password2, "a");
		click(reg, R.id.register_ok);
		idleUntilToast("该手机号已注册");
		assertFalse(reg.isFinishing());

		// A password reset for a fresh number that nobody registered.
		i.putExtra("phonestr", newPhone()).putExtra("task", "frogetpass");
		reg = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
		type(reg, R.id.register_password, "a");
		type(reg, R.id.register_password2, "a");
		click(reg, R.id.register_ok);
		idleUntilToast("该手机号未注册");
		assertFalse(reg.isFinishing());
	}

	@Test
	public void forgottenPasswordSetsNewOne() throws Exception {
		String phone = newPhone();
		newUser(phone, "old");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_register); // a register screen left first must not answer later
		ActivityController<SMSVerificationActivity> left = Robolectric.buildActivity(SMSVerificationActivity.class,
				forResult(login, SMSVerificationActivity.class)).setup();
		type(left.get(), R.id.phonenumber, phone);
		click(left.get(), R.id.sendsms);
		// The abandoned SMS screen is backed out of and destroyed, and the flow that follows must
		// still see only its own started intents and results.
		left.get().back(null);
		left.pause().stop().destroy();
		verifyAndSetPassword(login, R.id.login_forget, "frogetpass", phone, "new1", "密码修改成功");
		// The phone is filled back into the login name field from the returned result.
		assertEquals(phone, ((TextView) login.findViewById(R.id.login_name)).getText().toString());
		logInOn(login);
		// A direct login with the old password must now answer code 104 rather than succeed.
		assertEquals("104", post("/common/login", "username", phone, "password", "old").getString("code"));
	}

	private static ThiredActivity startQqLogin() {
		// Clears the app's local_userinfo preferences so that every QQ attempt starts with no
		// stored user.
		RuntimeEnvironment.getApplication().getSharedPreferences("local_userinfo", 0).edit().clear().commit();
		ThiredActivity qq = Robolectric.buildActivity(ThiredActivity.class).setup().get();
		click(qq, R.id.qq);
		return qq;
	}

	/** Signs in with QQ as a user does; returns the easemobId it stored, the one chat signed in with. */
	private static String qqLogsIn() throws Exception {
		ThiredActivity qq = startQqLogin();
		idleUntil("qq login", finishing(qq));
		next(qq, MainActivity.class);
		String id = stored(qq, "easemobId");
		assertEquals(6, id.length());
		assertEquals("10", stored(qq, "coin"));
		// The server login takes the stored username as the password too, and it must return the
		// same easemobId.
		assertEquals(id, post("/common/login", "username", stored(qq, "username"), "password",
				stored(qq, "username")).getJSONObject("user").getString("easemobId"));
		assertEquals(id, EMChatManager.getInstance().getCurrentUser());
		return id;
	}

	@Test
	public void qqLoginRegistersThenLogsInAgainKeepingFriendsAndMessages() throws Exception {
		// friend and x are ordinary users. The QQ user adds friend as a contact, and x sends the
		// QQ user a message.
		String friend = newUser(newPhone(), "pw").getString("easemobId"), px = newPhone();
		String x = newUser(px, "pw").getString("easemobId");
		String id = qqLogsIn();
		EMContactManager.getInstance().addContact(friend, "加个好友"); // as UserInfoActivity does

		// Logs in as x and consumes the MainActivity intent without creating that screen.
		shadowOf(logIn(px, "pw")).getNextStartedActivity(); // x signs in, opens the QQ user's profile, writes
		UserInfoActivity profile = NearbyTest.profile(id);
		idleUntil("profile", NearbyTest.shows(profile, R.id.myinfo_xuehao_tv, id));
		click(profile, R.id.tochar);
		ChatActivity chat = next(profile, ChatActivity.class);
		type(chat, R.id.chat_input, "你好");
		click(chat, R.id.chat_send);

		// A second QQ login must reuse the same account, keep the contact and show x's message as
		// the first chat row, formatted as id, a full-width colon, then the text.
		assertEquals(id, qqLogsIn());
		assertTrue(DemoApplication.getInstance().getContactList().containsKey(friend));
		ListView list = (ListView) Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", x))
				.setup().get().findViewById(R.id.chat_list);
		assertEquals(x + "：你好", list.getItemAtPosition(0));

		post("/common/update", "editusername", id, "password", "changed"); // the QQ login is now refused
		ThiredActivity qq = startQqLogin();
		// The refused QQ login shows an error toast, stays open, starts nothing and stores no
		// easemobId.
		idleUntilToast("用户名或者密码错误...");
		assertFalse(qq.isFinishing());
		assertNull(shadowOf(qq).getNextStartedActivity());
		assertEquals("", stored(qq, "easemobId"));
	}
}
