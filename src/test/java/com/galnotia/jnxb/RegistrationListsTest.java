/*
 * Checks the two registration lists. A registrant sees the courses they signed up for, with each
 * owner, and an owner sees who signed up for their course. register builds the shared data on the
 * server and stores phones and ids in fields that each test reads afterwards, so it must run
 * first. firstRow waits for laid-out rows, and opens clicks a row's child and reads the started
 * intent. newRegistrationShowsAfterPull adds a registration after the screen has opened, then
 * checks the refreshed rows, including rebinding each row into the other's view.
 */
package com.galnotia.jnxb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.chatuidemo.activity.RegistrationCourseActivity;
import com.easemob.chatuidemo.activity.RegistrationUserActivity;
import com.easemob.chatuidemo.activity.ShowCourseInfoActivity;
import com.easemob.chatuidemo.activity.UserInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Jobs 20 and 21: the courses I registered for, and who registered for my courses. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationListsTest extends AppTestSupport {

	/**
	 * Set by register: pa and pb are the phone numbers used to log in, a and b the matching
	 * easemobIds, and courseId the id of b's course.
	 */
	private String pa, pb, a, b, courseId;

	/** b owns a course, a (nickname 小李) registered for it; b is 王老师. */
	private void register() throws Exception {
		pa = newPhone();
		pb = newPhone();
		a = newUser(pa, "pw").getString("easemobId");
		b = newUser(pb, "pw").getString("easemobId");
		post("/common/update", "editusername", a, "nickname", "小李");
		post("/common/update", "editusername", b, "nickname", "王老师");
		courseId = newCourse(b, "0", "钢琴").getString("id");
		post("/sm/smSkill/addUserCourse", "userId", a, "courseId", courseId, "isRegistration", "1");
	}

	/** Waits until the list has {@code n} rows; returns the first as shown. */
	private static View firstRow(Activity screen, final int n) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.user_list);
		idleUntil(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// Both counts are checked so that the adapter has n rows and the list has laid
				// them all out. getChildAt(0) would be null before layout.
				return list.getCount() == n && list.getChildCount() == n;
			}
		});
		return list.getChildAt(0);
	}

	/**
	 * A registration made after the screen opened shows after a pull; the row of {@code noNick}, who
	 * has no nickname, shows no id left from a row it reused.
	 */
	private static void newRegistrationShowsAfterPull(Activity screen, String user, String course, String noNick)
			throws Exception {
		post("/sm/smSkill/addUserCourse", "userId", user, "courseId", course, "isRegistration", "1");
		pullToRefresh(screen.findViewById(R.id.swipe_layout));
		firstRow(screen, 2);
		ListView list = (ListView) screen.findViewById(R.id.user_list);
		View v = null;
		for (int i : new int[] { 0, 1, 0 }) { // each row reused for the other, as the list does
			v = list.getAdapter().getView(i, v, list);
			// A row whose user has no nickname must clear user_id; otherwise the id from the row
			// drawn before it would remain.
			if (text(v, R.id.user_name).equals(noNick)) assertEquals("", text(v, R.id.user_id));
		}
	}

	/** A finger's tap on {@code target}, a child of {@code row}, dispatched to the row. */
	private static void tap(View row, View target) {
		long t = SystemClock.uptimeMillis();
		// The point is the centre of target in its parent's coordinates, which are the row's
		// coordinates when target is a direct child. The up event follows the down by 50 ms, so it
		// reads as a short tap.
		float x = target.getLeft() + target.getWidth() / 2f, y = target.getTop() + target.getHeight() / 2f;
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks {@code id} in the row; returns the extra {@code key} of the screen it opened. */
	private static String opens(Activity screen, View row, int id, Class<?> type, String key) {
		row.findViewById(id).performClick();
		// Takes the next started activity off the shadow's queue, so repeated calls on one row
		// read each click's intent in turn.
		Intent i = shadowOf(screen).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i.getStringExtra(key);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void myRegisteredCoursesShowTheOwner() throws Exception {
		register();
		MainActivity main = next(logIn(pa, "pw"), MainActivity.class);
		click(main, R.id.my_registrationcourse);
		RegistrationCourseActivity rc = next(main, RegistrationCourseActivity.class);
		View row = firstRow(rc, 1);
		assertEquals("王老师", text(row, R.id.user_name));
		assertEquals("钢琴", text(row, R.id.course_name));
		assertEquals(b, opens(rc, row, R.id.user, UserInfoActivity.class, "toChatUsername"));
		assertEquals(b, opens(rc, row, R.id.message, ChatActivity.class, "userId"));
		String json = opens(rc, row, R.id.course, ShowCourseInfoActivity.class, "coursejson");
		assertEquals(courseId, new JSONObject(json).getString("id"));
		// a registers for c's course after the screen has opened. c has no nickname, so its row
		// must show no user_id.
		String c = newUser(newPhone(), "pw").getString("easemobId"); // an owner with no nickname
		newRegistrationShowsAfterPull(rc, a, newCourse(c, "0", "小提琴").getString("id"), c);

		// A user with no registrations gets a toast, and the screen finishes.
		logIn(newUser(newPhone(), "pw").getString("username"), "pw"); // registered for nothing
		rc = Robolectric.buildActivity(RegistrationCourseActivity.class).setup().get();
		idleUntilToast("您没有报名课程");
		assertTrue(rc.isFinishing());
	}

	@Test
	public void registrantsOfMyCourseOpenTheirProfileChatAndMyCourse() throws Exception {
		register();
		MainActivity main = next(logIn(pb, "pw"), MainActivity.class);
		click(main, R.id.my_registrationuser);
		RegistrationUserActivity ru = next(main, RegistrationUserActivity.class);
		View row = firstRow(ru, 1);
		assertEquals("小李", text(row, R.id.user_name));
		assertEquals(a, opens(ru, row, R.id.user, UserInfoActivity.class, "toChatUsername"));
		assertEquals(a, opens(ru, row, R.id.message, ChatActivity.class, "userId"));
		// The course field is reached by a touch through the row rather than by performClick.
		tap(row, row.findViewById(R.id.course));
		ShowCourseInfoActivity course = next(ru, ShowCourseInfoActivity.class);
		ShowCourseInfoTest.waitLoaded();
		assertEquals("钢琴", ((TextView) course.findViewById(R.id.skill_name)).getText().toString());
		// As the owner, b sees no registration button on the course page.
		assertEquals(View.GONE, course.findViewById(R.id.registration).getVisibility()); // my own course
		assertEquals(2, ((ListView) course.findViewById(R.id.isRegistrationList)).getCount());
		String c = newUser(newPhone(), "pw").getString("easemobId");
		// c, who also has no nickname, registers for b's course, which gives two registrants after
		// the pull.
		newRegistrationShowsAfterPull(ru, c, courseId, c);
	}
}
