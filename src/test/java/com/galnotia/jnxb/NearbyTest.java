/*
 * Exercises the nearby list, user profiles, the edit-my-info screen and the place picker against
 * the server. The helpers at the top set a GPS fix, read screen texts and build the Callables that
 * idleUntil polls. They also open screens the way the system would for startActivityForResult and
 * hand the results back. The Geo shadow makes every reverse geocode return one fixed city and
 * district, so any fix set with fix resolves to that place. Tests that need a position call fix
 * before opening the screens that read it.
 */
package com.galnotia.jnxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.*;
import com.easemob.lennon.util.LocalUserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Jobs 11 (nearby people), 12 (a profile), 13 (edit my info), 14 (choose a location). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NearbyTest.Geo.class)
public class NearbyTest extends AppTestSupport {

	/**
	 * Replaces Geocoder.getFromLocation: whatever the coordinates and max, it returns a single
	 * address with the same locality and sub-locality. The edit test expects these two joined as
	 * the saved location.
	 */
	@Implements(Geocoder.class)
	public static class Geo {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("上海市");
			a.setSubLocality("徐汇区");
			return Collections.singletonList(a);
		}
	}

	/**
	 * Stores a GPS fix as the last known location of the shadowed LocationManager, stamped with
	 * the current time. A later call replaces the earlier fix.
	 */
	static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns a condition for idleUntil that rereads the view on every poll, because server
	 * replies fill the view in later.
	 */
	static Callable<Boolean> shows(final Activity a, final int id, final String s) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text(a, id).contains(s);
			}
		};
	}

	static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/**
	 * Asks the server for the user record by its username field and returns the user object, so
	 * tests compare what was saved rather than what the screen shows.
	 */
	static JSONObject serverUser(String name) throws Exception {
		return post("/common/getUserInfo", "username", name).getJSONObject("user");
	}

	/**
	 * Opens a profile by id through the toChatUsername extra. setup runs create, start and resume,
	 * so the screen has already begun loading when it is returned.
	 */
	static UserInfoActivity profile(String id) {
		return Robolectric.buildActivity(UserInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				UserInfoActivity.class).putExtra("toChatUsername", id)).setup().get();
	}

	/**
	 * Types into the latest dialog's et_dialog field and presses bt_dialog2. Used both for text
	 * edits and for answering the save prompt.
	 */
	static void confirm(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_dialog)).setText(text);
		d.findViewById(R.id.bt_dialog2).performClick();
	}

	/**
	 * Takes the next startActivityForResult request off the shadow's queue, so each call yields a
	 * later request.
	 */
	static Intent forResult(Activity from) {
		return shadowOf(from).getNextStartedActivityForResult().intent;
	}

	/**
	 * Checks that the request targets the expected class, then builds that screen from the same
	 * intent, as the system would.
	 */
	static <T extends Activity> T open(Intent request, Class<T> type) {
		assertEquals(type.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(type, request).setup().get();
	}

	/**
	 * Delivers from's result code and data to `to` as the answer to the request, as the system
	 * does once from finishes.
	 */
	static void hand(Activity to, Intent request, Activity from) {
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/**
	 * Opens the date dialog, sets c's date and confirms with the positive button. It then idles so
	 * the screen's handler has updated the age text.
	 */
	static void pickDate(SetInfoActivity set, Calendar c) {
		click(set, R.id.setinfo_age_re);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(set.getMainLooper()).idle();
	}

	/**
	 * Android acts on the back key when its up event follows a tracked down event, so both events
	 * are sent.
	 */
	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void nearbyTabLocatesMeThenListsPeopleNearestFirst() throws Exception {
		fix(-45.1, 170.2);
		String near = newPhone(), far = newPhone();
		final String me = newPhone();
		post("/common/update", "editusername", newUser(near, "pw").getString("easemobId"), "nickname", "小红",
				"gender", "2");
		// The near user is 0.001 degrees of latitude from my fix, about 111 m since a degree of
		// latitude is about 111 km. The far user is 0.1 degrees away, about 11 km, so the near
		// user must be row 0.
		post("/common/updateCoordinate", "username", near, "latitude", "-45.101", "longitude", "170.2");
		String farId = newUser(far, "pw").getString("easemobId");
		post("/common/updateCoordinate", "username", far, "latitude", "-45.2", "longitude", "170.2");
		newUser(me, "pw");
		MainActivity main = next(logIn(me, "pw"), MainActivity.class);
		// The polled server latitude must equal my fix exactly, which proves the app uploaded the
		// fix after login.
		idleUntil("my position on the server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return serverUser(me).getString("latitude").equals("-45.1");
			}
		});
		click(main, R.id.main_tab_nearby);
		final ListView list = (ListView) main.findViewById(R.id.nearbyfriend_list);
		pullToRefresh((View) list.getParent());
		idleUntil("list", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		// Rows are built straight from the adapter rather than read from laid-out children.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小红", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("111m | 刚刚", ((TextView) row.findViewById(R.id.info)).getText().toString());
		View farRow = list.getAdapter().getView(1, null, list);
		assertEquals(farId, ((TextView) farRow.findViewById(R.id.name)).getText().toString());
		// The far user has no gender or nickname, so its gender badge is hidden and its name shows
		// its easemobId.
		assertEquals(View.GONE, farRow.findViewById(R.id.gender_back).getVisibility()); // no gender
		// Drawing row 0 into the far row's view must show the badge again, so the adapter has to
		// reset visibility on each bind.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, farRow, list).findViewById(R.id.gender_back)
				.getVisibility()); // the row reused, as the list does
		row.performClick();
		UserInfoActivity info = next(main, UserInfoActivity.class);
		// The profile opened from the near row shows the gender text for the value "2" that was
		// posted for that user.
		idleUntil("profile", shows(info, R.id.myinfo_info_tv, "女"));
	}

	@Test
	public void withoutAFixNothingIsSentAndNoPlaceIsOffered() throws Exception {
		String me = newPhone();
		MainActivity main = openMain(me);
		click(main, R.id.main_tab_nearby);
		ListView list = (ListView) main.findViewById(R.id.nearbyfriend_list);
		pullToRefresh((View) list.getParent());
		// With no fix, the pull only shows the locating toast. The sleep and idle give delayed
		// work a chance to run before checking that no list arrived and that the server latitude
		// is still empty.
		assertEquals("正在获取位置信息", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		shadowOf(main.getMainLooper()).idle();
		assertNull(list.getAdapter());
		assertEquals("", serverUser(me).getString("latitude"));
		// The place picker, opened with no extras, shows the failure text and stays open when its
		// locate button is pressed.
		SelectionPositionActivity pos = Robolectric.buildActivity(SelectionPositionActivity.class).setup().get();
		assertEquals("获取位置信息失败...", text(pos, R.id.postion_text_tv));
		click(pos, R.id.postion_dinwei_info);
		assertEquals("获取位置信息失败...", ShadowToast.getTextOfLatestToast());
		assertFalse(pos.isFinishing());
	}

	@Test
	public void profileOpensChatAndAddsFriendOnce() throws Exception {
		String other = newPhone(), me = newPhone();
		String id = newUser(other, "pw").getString("easemobId");
		post("/common/update", "editusername", id, "nickname", "小明", "bio", "爱游泳");
		newUser(me, "pw");
		logIn(me, "pw");
		// The profile is opened from a row's JSON in the user extra rather than from an id. The
		// bio only arrives from the server, so waiting for it proves a fetch.
		Intent row = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
				.putExtra("user", new JSONObject().put("easemobId", id).put("nickname", "小明").toString());
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, row).setup().get();
		idleUntil("profile", shows(info, R.id.myinfo_sign_tv, "爱游泳"));
		assertEquals(id, text(info, R.id.myinfo_xuehao_tv));
		// Another user's profile hides the edit button and shows the id in the myinfo_xuehao_tv
		// field.
		assertEquals(View.GONE, info.findViewById(R.id.setmyinfo_bt).getVisibility());
		click(info, R.id.tochar);
		assertEquals(id, next(info, ChatActivity.class).getIntent().getStringExtra("userId"));
		// Sends a friend request with the typed greeting. Afterwards the friend list holds exactly
		// one row, and reopening the profile from that row hides the add button.
		click(info, R.id.jiaweihaoyou);
		confirm("我是同学");
		idleUntilToast("发送请求成功，等待对方验证");
		FriendActivity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.friend_list);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		UserInfoActivity again = next(friends, UserInfoActivity.class);
		idleUntil("profile again", shows(again, R.id.myinfo_name_tv, "小明"));
		assertEquals(View.GONE, again.findViewById(R.id.jiaweihaoyou).getVisibility());
	}

	@Test
	public void ownUnknownAndMalformedProfiles() throws Exception {
		String me = newPhone();
		String id = newUser(me, "pw").getString("easemobId");
		logIn(me, "pw");
		// My own profile hides ziliao_temp, answers an avatar tap with a toast when no avatar is
		// set, and opens SetInfoActivity from its edit button.
		UserInfoActivity own = profile(id);
		idleUntil("own profile", shows(own, R.id.myinfo_xuehao_tv, id));
		assertEquals(View.GONE, own.findViewById(R.id.ziliao_temp).getVisibility());
		click(own, R.id.iv_avatar);
		assertEquals("用户没有设置头像，无法显示大图", ShadowToast.getTextOfLatestToast());
		click(own, R.id.setmyinfo_bt);
		next(own, SetInfoActivity.class);
		// Two failure paths. The first id reaches the server without a match and gives a toast
		// after idling. The second id is refused as the screen opens, so that screen is already
		// finishing when setup returns.
		profile("999999");
		idleUntilToast("没有这个用户的信息");
		assertTrue(profile("12345").isFinishing());
		assertEquals("获取用户学号错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editEveryFieldThenSave() throws Exception {
		// The fix is set before login so the app can reverse geocode at startup. Waiting for the
		// district saved in LocalUserInfo proves that the lookup ran through Geo.
		fix(31.19, 121.43);
		String me = newPhone(), phone2 = newPhone();
		String id = newUser(me, "pw").getString("easemobId");
		final MainActivity main = next(logIn(me, "pw"), MainActivity.class);
		idleUntil("located", new Callable<Boolean>() {
			public Boolean call() {
				return LocalUserInfo.getInstance(main).getUserInfo("district").equals("徐汇区");
			}
		});
		click(main, R.id.main_tab_me);
		click(main, R.id.re_myinfo);
		SetInfoActivity set = next(main, SetInfoActivity.class);
		// Saving before an avatar is chosen is refused with a toast.
		click(set, R.id.ok);
		assertEquals("请上传您的头像", ShadowToast.getTextOfLatestToast());
		// avatar: gallery, then crop into the given file
		click(set, R.id.setinfo_touxiang);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_content2).performClick();
		// The second dialog entry starts ACTION_PICK. Returning a content URI makes the screen ask
		// for a crop whose output extra names a file.
		Intent pick = forResult(set);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
		Intent crop = forResult(set);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// Writing a 60 by 60 PNG to the crop's output path does what the crop app would. The OK
		// result then starts an upload that ends in the success toast.
		ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png",
				new File(((Uri) crop.getParcelableExtra("output")).getPath()));
		shadowOf(set).receiveResult(crop, Activity.RESULT_OK, null);
		idleUntilToast("更新成功...");
		click(set, R.id.setinfo_nicheng_re);
		confirm("小李");
		click(set, R.id.setinfo_sex_re);
		// tv_content3 is the choice the server later stores as gender "2".
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_content3).performClick();
		// A birthday tomorrow is rejected and the age stays unfilled. Moving it back 20 years
		// gives a birthday twenty years ago tomorrow, so the age is 19, not 20.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(set, c);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("不能大于当前"));
		assertEquals("未填写", text(set, R.id.setinfo_age_tv));
		c.add(Calendar.YEAR, -20);
		pickDate(set, c);
		assertEquals("19岁", text(set, R.id.setinfo_age_tv));
		click(set, R.id.setinfo_shoujihao_re);
		Intent toSms = forResult(set);
		SMSVerificationActivity sms = open(toSms, SMSVerificationActivity.class);
		type(sms, R.id.phonenumber, phone2);
		click(sms, R.id.sendsms);
		shadowOf(sms.getMainLooper()).idle();
		// The code is read from the SMSSDK log line that mentions phone2, as the last
		// space-separated word of that message.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("SMSSDK"))
			if (l.msg.contains(phone2)) type(sms, R.id.sms, l.msg.substring(l.msg.lastIndexOf(' ') + 1));
		click(sms, R.id.next);
		// The SMS screen finishes once verified. Its result goes back to the edit screen, which
		// then saves phone2 as the username.
		idleUntil("verified", finishing(sms));
		hand(set, toSms, sms);
		click(set, R.id.setinfo_location_re);
		Intent toPos = forResult(set);
		SelectionPositionActivity pos = open(toPos, SelectionPositionActivity.class);
		// The locate button uses the fix and Geo's address, so the returned place is that city
		// plus that district.
		click(pos, R.id.postion_dinwei_info);
		hand(set, toPos, pos);
		click(set, R.id.setinfo_qianming_re);
		confirm("爱学习");
		click(set, R.id.ok);
		idleUntil("saved", finishing(set));
		assertEquals("更新用户信息成功...", ShadowToast.getTextOfLatestToast());
		JSONObject u = serverUser(id);
		// All edits reach the server in one save: nickname, gender, age, phone as username,
		// location and bio, in that order.
		assertEquals("小李 2 19 " + phone2 + " 上海市徐汇区 爱学习", u.getString("nickname") + " " + u.getString("gender")
				+ " " + u.getString("age") + " " + u.getString("username") + " " + u.getString("location") + " "
				+ u.getString("bio"));
		UserInfoActivity own = profile(id);
		idleUntil("own profile", shows(own, R.id.myinfo_name_tv, "小李"));
		click(own, R.id.iv_avatar);
		// The avatar on my profile now opens ShowBigImage with the photo URL stored on the server.
		assertEquals(u.getString("photo"), next(own, ShowBigImage.class).getIntent().getStringExtra("imagePath"));
	}

	@Test
	public void backWithChangesAsksToSave() throws Exception {
		String me = newPhone();
		String id = newUser(me, "pw").getString("easemobId");
		logIn(me, "pw");
		SetInfoActivity set = Robolectric.buildActivity(SetInfoActivity.class).setup().get();
		// Back on an unchanged screen finishes at once, without a prompt.
		back(set);
		assertTrue(set.isFinishing());
		set = Robolectric.buildActivity(SetInfoActivity.class).setup().get();
		click(set, R.id.setinfo_qianming_re);
		confirm("爱学习");
		// After a change, back asks whether to save. Answering yes runs the same save, which fails
		// on the missing avatar and keeps the screen open.
		back(set);
		assertEquals("是否保存修改信息", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText()
				.toString());
		confirm("");
		assertEquals("请上传您的头像", ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());
		back(set);
		// bt_dialog1 discards the change and finishes. The server bio stays empty, so nothing was
		// saved.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog1).performClick();
		assertTrue(set.isFinishing());
		assertEquals("", serverUser(id).getString("bio"));
	}

	@Test
	public void aPlacePickedFromTheCityMenuGoesBack() throws Exception {
		SelectionPositionActivity pos = Robolectric.buildActivity(SelectionPositionActivity.class).setup().get();
		// The city menu shows three lists. Each list is read only after the click in the list
		// before it, so a list that depends on the previous choice has already been refilled.
		// Picking the district finishes the picker with city and district in its result.
		click(pos, R.id.postion_chengshi_info);
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		int[] lists = { R.id.listView, R.id.listView2, R.id.listView3 };
		String[] names = { "广东省", "广州市", "天河区" };
		for (int k = 0; k < 3; k++) {
			ListView list = (ListView) menu.findViewById(lists[k]);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View v = list.getAdapter().getView(i, null, list);
				if (((TextView) v).getText().toString().equals(names[k])) v.performClick();
			}
		}
		assertTrue(pos.isFinishing());
		Intent data = shadowOf(pos).getResultIntent();
		assertEquals("广州市天河区", data.getStringExtra("city") + data.getStringExtra("district"));
	}
}
