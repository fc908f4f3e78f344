/*
 * Drives the course detail screen under Robolectric. Each test makes users and courses through
 * helper calls, signs one user in, opens ShowCourseInfoActivity with the course row passed as
 * JSON, and then checks three things: the register button's label, the coin balance, and the
 * registrant list. The balance is checked twice, once as cached in LocalUserInfo and once as
 * /common/getUserInfo reports it. The screen loads behind a dialog, so open waits for that dialog
 * to close before any check, and every later label change is polled rather than read once. The
 * last test drives RegistraTionAdapter on its own to check a row that is reused while its photo is
 * still loading.
 */
package com.galnotia.jnxb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.ShowCourseInfoActivity;
import com.easemob.chatuidemo.adapter.RegistraTionAdapter;
import com.easemob.lennon.tool.net.BitmapCache;
import com.easemob.lennon.util.LocalUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Job 10: the course detail screen, registering and cancelling with coins. */
@RunWith(RobolectricTestRunner.class)
public class ShowCourseInfoTest extends AppTestSupport {

	/**
	 * Reads whichever dialog was shown last, so it must run right after the screen is set up,
	 * while its loading dialog is the latest one; it then idles until that dialog is no longer
	 * showing.
	 */
	static void waitLoaded() throws Exception {
		final Dialog pd = ShadowDialog.getLatestDialog();
		idleUntil("course info", new Callable<Boolean>() {
			public Boolean call() {
				return !pd.isShowing();
			}
		});
	}

	/**
	 * The intent carries the row that newCourse returned as the coursejson extra, and the method
	 * returns only once loading has finished.
	 */
	private static ShowCourseInfoActivity open(JSONObject row) throws Exception {
		ShowCourseInfoActivity s = Robolectric.buildActivity(ShowCourseInfoActivity.class, new Intent()
				.putExtra("coursejson", row.toString())).setup().get();
		waitLoaded();
		return s;
	}

	/**
	 * R.id.is_registration holds the button's label, which changes only after the request answers,
	 * so the label is polled until it equals text rather than read once.
	 */
	private static void waitButton(final Activity s, final String text) throws Exception {
		idleUntil(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) s.findViewById(R.id.is_registration)).getText().toString());
			}
		});
	}

	/**
	 * Checks both copies of the balance: the one cached on the device and the one the server
	 * returns for id, so a count changed in only one place fails.
	 */
	private static void assertCoins(Activity s, String id, String coin) throws Exception {
		assertEquals(coin, LocalUserInfo.getInstance(s).getUserInfo("coin"));
		assertEquals(coin, post("/common/getUserInfo", "username", id).getJSONObject("user").getString("coin"));
	}

	@Test
	public void registerForSupplyCourseCostsACoinAndOwnerSeesRegistrant() throws Exception {
		String pb = newPhone(), pa = newPhone();
		String b = newUser(pb, "pw").getString("easemobId"), a = newUser(pa, "pw").getString("easemobId");
		// Course type "0" is a supply course, which costs the registrant a coin; b owns the course
		// and a registers for it.
		JSONObject course = newCourse(b, "0", "吉他入门");
		logIn(pa, "pw");
		ShowCourseInfoActivity s = open(course);
		click(s, R.id.registration);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("报名课程将扣除一枚课币", ((TextView) d.findViewById(R.id.tv_content1)).getText().toString());
		// bt_dialog2 is the confirming button, and the label only switches to 取消报名 after this
		// click.
		d.findViewById(R.id.bt_dialog2).performClick();
		waitButton(s, "取消报名");
		// Both copies fall from the starting 10 to 9.
		assertCoins(s, a, "9");
		// The message button must open a chat whose userId is the course owner, b.
		click(s, R.id.message);
		assertEquals(b, next(s, ChatActivity.class).getIntent().getStringExtra("userId"));

		// The same course, now opened by its owner b.
		logIn(pb, "pw");
		s = open(course);
		// An owner gets no register button on their own course.
		assertEquals(View.GONE, s.findViewById(R.id.registration).getVisibility());
		ListView list = (ListView) s.findViewById(R.id.isRegistrationList);
		assertEquals(2, list.getCount()); // the course header and one registrant
		// getView(1) builds the registrant's row straight from the adapter, and rc_name must show
		// a's easemobId.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(a, ((TextView) row.findViewById(R.id.rc_name)).getText().toString());
	}

	/**
	 * Course type "1" is a demand course: registering skips the coin question and adds a coin, and
	 * cancelling keeps that coin.
	 */
	@Test
	public void demandCourseRegistersAtOnceGainsACoinAndCancelKeepsIt() throws Exception {
		String pa = newPhone();
		String b = newUser(newPhone(), "pw").getString("easemobId"), a = newUser(pa, "pw").getString("easemobId");
		JSONObject course = newCourse(b, "1", "找人教摄影");
		logIn(pa, "pw");
		ShowCourseInfoActivity s = open(course);
		click(s, R.id.registration);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog); // no coin question
		waitButton(s, "取消报名");
		// 10 → 11.
		assertCoins(s, a, "11");

		s = open(course); // registered, as the server's list says
		waitButton(s, "取消报名");
		// Clicking while registered cancels the registration.
		click(s, R.id.registration);
		waitButton(s, "报名课程");
		// Still 11, because cancelling gives nothing back.
		assertCoins(s, a, "11");
	}

	/**
	 * Drains a's coins, then checks that a supply course is refused while a demand course is still
	 * accepted.
	 */
	@Test
	public void withNoCoinLeftSupplyIsRefusedAndDemandStillGivesOne() throws Exception {
		String pa = newPhone();
		String b = newUser(newPhone(), "pw").getString("easemobId"), a = newUser(pa, "pw").getString("easemobId");
		// Ten supply registrations made directly on the server, without the screen, take a from 10
		// to 0.
		for (int i = 0; i < 10; i++)
			post("/sm/smSkill/addUserCourse", "userId", a, "courseId", newCourse(b, "0", "课" + i).getString("id"));
		logIn(pa, "pw");
		ShowCourseInfoActivity s = open(newCourse(b, "0", "吉他入门"));
		click(s, R.id.registration);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog2).performClick();
		idleUntilToast("您的课币不足，无法报名");
		// The label stays at 报名课程, so the refused request left the screen unregistered.
		assertEquals("报名课程", ((TextView) s.findViewById(R.id.is_registration)).getText().toString());
		assertCoins(s, a, "0");

		s = open(newCourse(b, "1", "找人教摄影"));
		click(s, R.id.registration);
		waitButton(s, "取消报名");
		// 0 → 1, because demand courses are not gated on coins.
		assertCoins(s, a, "1");
	}

	/**
	 * Checks that a reused row is not overwritten by the photo that its earlier occupant had
	 * requested.
	 */
	@Test
	public void registrantRowReusedBeforeItsPhotoArrivesKeepsTheDefaultAvatar() throws Exception {
		final String url = uploadPhoto(newUser(newPhone(), "pw").getString("easemobId"));
		JSONArray registrants = new JSONArray().put(new JSONObject().put("username", "a").put("photo", url))
				.put(new JSONObject().put("username", "c").put("photo", ""));
		RegistraTionAdapter adapter = new RegistraTionAdapter(RuntimeEnvironment.getApplication(), registrants);
		// Row 0 asks for a's photo, and that same view is then passed as the convertView for row
		// 1, so it now shows c, whose photo is empty.
		View row = adapter.getView(1, adapter.getView(0, null, null), null); // a's photo still loading
		// Waits until a's photo is in the shared BitmapCache, meaning the request made for row 0
		// has been answered.
		idleUntil("a's photo", new Callable<Boolean>() {
			public Boolean call() {
				return BitmapCache.getInstance().getBitmap(url) != null;
			}
		});
		// Setting the photo on the view may be posted after the cache fills, so the pause and the
		// main-looper idle let any such step run before the check.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView avatar = (ImageView) row.findViewById(R.id.rc_image);
		// 50 and 80 are the widths the test expects for the default avatar and for the photo that
		// uploadPhoto stores.
		assertEquals(50, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth()); // the default, not a's 80
	}
}
