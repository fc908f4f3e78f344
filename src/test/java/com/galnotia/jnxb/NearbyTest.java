package com.galnotia.jnxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.FriendActivity;
import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.chatuidemo.activity.SelectionPositionActivity;
import com.easemob.chatuidemo.activity.SetInfoActivity;
import com.easemob.chatuidemo.activity.UserInfoActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Jobs 11 and 12: nearby people and a profile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NearbyTest.Geo.class)
public class NearbyTest extends AppTestSupport {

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

	/** The device's last known fix. */
	static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** What the pull-down gesture reports (its end is seen only when the spinner is drawn). */
	static void pullToRefresh(View swipe) throws Exception {
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String serverUser(String name, String key) throws Exception {
		return post("/common/getUserInfo", "username", name).getJSONObject("user").getString(key);
	}

	@Test
	public void nearbyTabLocatesMeThenListsPeopleNearestFirst() throws Exception {
		fix(-45.1, 170.2);
		String near = newPhone(), far = newPhone();
		final String me = newPhone();
		post("/common/update", "editusername", newUser(near, "pw").getString("easemobId"), "nickname", "小红",
				"gender", "2", "age", "20");
		post("/common/updateCoordinate", "username", near, "latitude", "-45.101", "longitude", "170.2");
		String farId = newUser(far, "pw").getString("easemobId");
		post("/common/updateCoordinate", "username", far, "latitude", "-45.2", "longitude", "170.2");
		newUser(me, "pw");
		MainActivity main = next(logIn(me, "pw"), MainActivity.class);
		idleUntil("my position on the server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return serverUser(me, "latitude").equals("-45.1");
			}
		});
		assertEquals("170.2", LocalUserInfo.getInstance(main).getUserInfo("longitude"));
		click(main, R.id.main_tab_nearby);
		final ListView list = (ListView) main.findViewById(R.id.nearbyfriend_list);
		pullToRefresh((View) list.getParent());
		idleUntil("list", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小红", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("111m | 刚刚", ((TextView) row.findViewById(R.id.info)).getText().toString());
		assertEquals(farId, ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name))
				.getText().toString());
		row.performClick();
		final UserInfoActivity info = next(main, UserInfoActivity.class);
		idleUntil("profile", new Callable<Boolean>() {
			public Boolean call() {
				return text(info, R.id.myinfo_info_tv).contains("女");
			}
		});
	}

	@Test
	public void withoutAFixNothingIsSentAndNoPlaceIsOffered() throws Exception {
		final String me = newPhone();
		newUser(me, "pw");
		MainActivity main = next(logIn(me, "pw"), MainActivity.class);
		click(main, R.id.main_tab_nearby);
		ListView list = (ListView) main.findViewById(R.id.nearbyfriend_list);
		pullToRefresh((View) list.getParent());
		assertEquals("正在获取位置信息", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(list.getAdapter());
		assertEquals("", serverUser(me, "latitude"));
		SelectionPositionActivity pos = Robolectric.buildActivity(SelectionPositionActivity.class).setup().get();
		assertEquals("获取位置信息失败...", text(pos, R.id.postion_text_tv));
		click(pos, R.id.postion_dinwei_info);
		assertEquals("获取位置信息失败...", ShadowToast.getTextOfLatestToast());
		assertTrue(!pos.isFinishing());
	}

	@Test
	public void profileOpensChatAndAddsFriendOnce() throws Exception {
		String other = newPhone(), me = newPhone();
		final String id = newUser(other, "pw").getString("easemobId");
		post("/common/update", "editusername", id, "nickname", "小明", "bio", "爱游泳");
		newUser(me, "pw");
		logIn(me, "pw");
		Intent row = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
				.putExtra("user", new JSONObject().put("easemobId", id).put("nickname", "小明").toString());
		final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, row).setup().get();
		idleUntil("profile", new Callable<Boolean>() {
			public Boolean call() {
				return text(info, R.id.myinfo_sign_tv).equals("爱游泳");
			}
		});
		assertEquals(id, text(info, R.id.myinfo_xuehao_tv));
		assertEquals(View.GONE, info.findViewById(R.id.setmyinfo_bt).getVisibility());
		click(info, R.id.tochar);
		assertEquals(id, next(info, ChatActivity.class).getIntent().getStringExtra("userId"));
		click(info, R.id.jiaweihaoyou);
		Dialog d = ShadowDialog.getLatestDialog();
		EditText et = (EditText) d.findViewById(R.id.et_dialog);
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(et.isFocused());
		et.setText("我是同学");
		d.findViewById(R.id.bt_dialog2).performClick();
		idleUntilToast("发送请求成功，等待对方验证");
		FriendActivity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.friend_list);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		final UserInfoActivity again = next(friends, UserInfoActivity.class);
		idleUntil("profile again", new Callable<Boolean>() {
			public Boolean call() {
				return text(again, R.id.myinfo_name_tv).equals("小明");
			}
		});
		assertEquals(View.GONE, again.findViewById(R.id.jiaweihaoyou).getVisibility());
	}

	@Test
	public void ownUnknownAndMalformedProfiles() throws Exception {
		String me = newPhone();
		final String id = newUser(me, "pw").getString("easemobId");
		logIn(me, "pw");
		final UserInfoActivity own = open(id);
		idleUntil("own profile", new Callable<Boolean>() {
			public Boolean call() {
				return text(own, R.id.myinfo_xuehao_tv).equals(id);
			}
		});
		assertEquals(View.GONE, own.findViewById(R.id.ziliao_temp).getVisibility());
		click(own, R.id.iv_avatar);
		assertEquals("用户没有设置头像，无法显示大图", ShadowToast.getTextOfLatestToast());
		click(own, R.id.setmyinfo_bt);
		next(own, SetInfoActivity.class);
		open("999999");
		idleUntilToast("没有这个用户的信息");
		UserInfoActivity bad = open("12345");
		assertEquals("获取用户学号错误", ShadowToast.getTextOfLatestToast());
		assertTrue(bad.isFinishing());
	}

	static UserInfoActivity open(String id) {
		return Robolectric.buildActivity(UserInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				UserInfoActivity.class).putExtra("toChatUsername", id)).setup().get();
	}
}
