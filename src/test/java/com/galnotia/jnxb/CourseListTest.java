/*
 * Checks the main screen's course lists (supply on pager page 0, demand on page 1), the filter
 * screen and My courses against the server. Courses are created with post calls, and serverNames
 * gives the server's own order, so list rows can be compared exactly. rows reads the adapter
 * instead of the visible children, so off-screen rows count too. waitRows and waitShown poll
 * through idleUntil because pages load in the background. scrollToEnd and pullToRefresh act
 * through touch gestures, so paging and refresh take the same path a finger would.
 */
package com.galnotia.jnxb;

import static com.galnotia.jnxb.CourseMenuTest.tap;
import static com.galnotia.jnxb.CourseMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.chatuidemo.activity.SelectionCourseActivity;
import com.easemob.chatuidemo.activity.ShowCourseInfoActivity;
import com.easemob.chatuidemo.activity.ShowMyCourseActivity;
import com.easemob.lennon.menupopwindow.CourseDBhelper;
import com.easemob.lennon.tools.staticParameter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Job 7 (course lists), job 8 (filter), job 19 (my courses). */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest extends AppTestSupport {

	/**
	 * Creates a course and returns its new id. The tests put type "0" in the supply list and "1"
	 * in the demand list; group is a category id, and the last two arguments give the area the
	 * filter matches.
	 */
	private static String addCourse(String owner, String type, String name, String group, String city, String district)
			throws Exception {
		return post("/sm/smSkill/addCourse", "userName", owner, "skillType", type, "skillName", name, "groupId", group,
				"courseProvince", city, "courseCity", district).getJSONObject("smCourse").getString("id");
	}

	/** All courses of a type on the server, as the lists order them. */
	private static List<String> serverNames(String type) throws Exception {
		// A pageSize of 1000 fetches every course of the type in one page, which gives the full
		// expected order.
		JSONArray list = post("/sm/smSkill/getCourseList", "skillType", type, "pageSize", "1000").getJSONArray("list");
		List<String> s = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++)
			s.add(list.getJSONObject(i).getString("skillName"));
		return s;
	}

	/** Skill names of the rows the list holds (footer aside). */
	private static List<String> rows(ListView l) {
		List<String> s = new ArrayList<String>();
		// The last adapter item is the footer, so only count - 1 items are read, and a null
		// adapter yields an empty list. getView gets a null convertView, so each row is inflated
		// fresh and none are reused.
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount() - 1; i++)
			s.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.skillname)).getText().toString());
		return s;
	}

	private static void waitRows(final ListView l, final int size, final String first) throws Exception {
		idleUntil(size + " rows", new Callable<Boolean>() {
			public Boolean call() {
				List<String> r = rows(l);
				// A null first means only the size matters. Otherwise the first row must also
				// match, which tells a refreshed list apart from a stale list of the same size.
				return r.size() == size && (first == null || r.get(0).equals(first));
			}
		});
	}

	private static ListView list(MainActivity main, int page) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
		// finds the page's fragment even when that page is not current.
		return (ListView) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.fragment_nearby_courses + ":" + page).getView()
				.findViewById(R.id.course_list);
	}

	/** Drags the list up with a finger, slowly, until its end shows. */
	private static void scrollToEnd(ListView l) {
		// Each drag starts at h - 2, moves up 10 px every 20 ms and lifts at y 2 a second later.
		// For h 500 the moves run 488, 478 … down to 8. Drags repeat until the last item is
		// visible, at most 50 of them. Because of the n == 0 clause, at least one drag always
		// happens, even when the end already shows.
		int x = l.getWidth() / 2, h = l.getHeight();
		for (int n = 0; n < 50 && l.getLastVisiblePosition() < l.getCount() - 1 || n == 0; n++) {
			long t = SystemClock.uptimeMillis();
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h - 2, 0));
			for (int y = h - 12; y > 2; y -= 10)
				l.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, x, y, 0));
			l.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 2, 0));
		}
	}

	@Test
	public void listsPageRefreshAndOpenACourse() throws Exception {
		String owner = newUser(newPhone(), "pw").getString("easemobId");
		// Twelve supply courses are more than the 10 rows of a first load, so the rest must come
		// from paging.
		for (int i = 0; i < 12; i++)
			addCourse(owner, "0", "供" + i, "11", "广州市", "天河区");
		addCourse(owner, "1", "求", "21", "广州市", "天河区");
		final MainActivity main = openMain(newPhone());
		final ListView supply = list(main, 0), demand = list(main, 1);
		waitShown(demand, Arrays.asList("求"), "求");
		waitRows(supply, 10, null);
		assertEquals(serverNames("0").subList(0, 10), rows(supply));
		// The demand list may hold courses from other runs, so only as many server names as the
		// list shows are compared.
		assertEquals(serverNames("1").subList(0, rows(demand).size()), rows(demand));

		// After a pull to refresh, the new course must lead and the list must reset to a single
		// page of 10.
		final String id = addCourse(owner, "0", "新课", "11", "广州市", "天河区");
		pullToRefresh((View) supply.getParent());
		waitRows(supply, 10, "新课");
		List<String> all = serverNames("0");
		// Each round scrolls to the end and waits for min(n + 10, total). With 25 courses the
		// counts go 10, 20, 25. If the second scrollToEnd fired another request, an extra page
		// would break the exact size check.
		while (rows(supply).size() < all.size()) {
			int n = rows(supply).size();
			scrollToEnd(supply);
			scrollToEnd(supply); // again while the page loads: no second request
			waitRows(supply, Math.min(n + 10, all.size()), null);
		}
		assertEquals(all, rows(supply));
		// At the real end, another drag must only toast the no-more message.
		scrollToEnd(supply);
		assertEquals("没有更多供应内容...", ShadowToast.getTextOfLatestToast());

		ViewPager pager = (ViewPager) main.findViewById(R.id.fragment_nearby_courses);
		// show_xuqiu selects page 1. Setting page 0 directly stands in for a swipe, after which
		// the supply underline must be opaque black.
		click(main, R.id.show_xuqiu);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0); // a swipe
		assertEquals(0xff000000, ((ColorDrawable) main.findViewById(R.id.gongying_xiahua).getBackground()).getColor());

		supply.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Row 0 is the course added last, and its click must pass that course as JSON in the
		// coursejson extra.
		supply.getChildAt(0).performClick();
		ShowCourseInfoActivity info = next(main, ShowCourseInfoActivity.class);
		assertEquals(id, new JSONObject(info.getIntent().getStringExtra("coursejson")).getString("id"));

		// Clearing the active network makes the refresh fail before any request: it toasts, the
		// spinner stops and the rows stay as they were.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) supply.getParent();
		pullToRefresh(swipe); // offline: the toast, the spinner stops, the rows stay
		assertEquals(main.getString(R.string.network_isnot_available), ShadowToast.getTextOfLatestToast());
		assertFalse(swipe.isRefreshing());
		assertEquals(all, rows(supply));
	}

	/** Opens the filter screen from the courses tab. */
	private static SelectionCourseActivity filter(MainActivity main) {
		click(main, R.id.title_shaixuan);
		return next(main, SelectionCourseActivity.class);
	}

	/** Taps ok and hands the result back as Android does. */
	private static void ok(MainActivity main, SelectionCourseActivity sel) {
		click(sel, R.id.ok);
		assertTrue(sel.isFinishing());
		// Robolectric does not hand the result back on its own, so the finished activity's result
		// code and intent are fed to MainActivity here.
		shadowOf(main).receiveResult(sel.getIntent(), shadowOf(sel).getResultCode(),
				shadowOf(sel).getResultIntent());
	}

	/** Waits until, of {@code mine}, the list shows just {@code shown}. */
	private static void waitShown(final ListView l, final List<String> mine, final String... shown) throws Exception {
		idleUntil(Arrays.toString(shown), new Callable<Boolean>() {
			public Boolean call() {
				List<String> r = rows(l);
				// retainAll drops courses that other runs created, so the comparison covers only
				// this test's courses, in list order.
				r.retainAll(mine);
				return r.equals(Arrays.asList(shown));
			}
		});
	}

	@Test
	public void filterByCategoryAndAreaReloadsBothLists() throws Exception {
		String owner = newUser(newPhone(), "pw").getString("easemobId"), k = newPhone();
		// Each name ends with a fresh phone number, so these five courses are unique to this run.
		String a = "甲" + k, b = "乙" + k, c = "丙" + k, d = "丁" + k, e = "戊" + k;
		List<String> mine = Arrays.asList(a, b, c, d, e);
		addCourse(owner, "0", a, "11", "广州市", "天河区");
		addCourse(owner, "0", b, "12", "广州市", "天河区");
		addCourse(owner, "0", c, "11", "深圳市", "南山区");
		addCourse(owner, "1", d, "11", "广州市", "天河区");
		addCourse(owner, "1", e, "11", "深圳市", "南山区");
		final MainActivity main = openMain(newPhone());
		ListView supply = list(main, 0), demand = list(main, 1);
		// Lists show the newest first, hence c, b, a for supply.
		waitShown(supply, mine, c, b, a);
		waitShown(demand, mine, e, d);

		final SelectionCourseActivity sel = filter(main);
		click(sel, R.id.course_seitch);
		assertEquals(View.VISIBLE, sel.findViewById(R.id.group).getVisibility());
		// The first tap finds no local categories, toasts and starts a download. The test then
		// waits until CourseDBhelper holds more than one entry before tapping again.
		click(sel, R.id.group);
		assertEquals("没有获取到课程列表", ShadowToast.getTextOfLatestToast());
		idleUntil("categories", new Callable<Boolean>() {
			public Boolean call() {
				return new CourseDBhelper(sel).getOneCourse().size() > 1;
			}
		});
		click(sel, R.id.group);
		tap(R.id.listView, "语言");
		tap(R.id.listView2, "英语");
		assertEquals("英语", text(sel, R.id.tv_group));
		click(sel, R.id.postion);
		tap(R.id.listView, "广东省");
		tap(R.id.listView2, "广州市");
		tap(R.id.listView3, "天河区");
		assertEquals("广州市天河区", text(sel, R.id.tv_postion));
		ok(main, sel);
		// The category and area together leave only a in supply and d in demand.
		waitShown(supply, mine, a);
		waitShown(demand, mine, d);

		// the category "所有" keeps only the area
		SelectionCourseActivity sel2 = filter(main);
		// The filter screen reopens with the previous category.
		assertEquals("英语", text(sel2, R.id.tv_group));
		click(sel2, R.id.group);
		// Choosing the "all" entry at both levels drops the category but keeps the area. So b
		// (other category, same area) comes back, while c (other area) stays out.
		tap(R.id.listView, "所有");
		tap(R.id.listView2, "所有");
		ok(main, sel2);
		waitShown(supply, mine, b, a);

		// switched off: no filter
		SelectionCourseActivity sel3 = filter(main);
		// Switching off hides the category picker, and ok then removes every filter.
		click(sel3, R.id.course_seitch);
		assertEquals(View.GONE, sel3.findViewById(R.id.group).getVisibility());
		ok(main, sel3);
		waitShown(supply, mine, c, b, a);
		waitShown(demand, mine, e, d);
	}

	@Test
	public void myCoursesPageAndRefresh() throws Exception {
		String phone = newPhone();
		final MainActivity main = openMain(phone);
		// Fetches this user's easemob id, so courses can be added as this user.
		String me = post("/common/login", "username", phone, "password", "pw").getJSONObject("user").getString("easemobId");
		// Another user's course, which must not appear in My courses.
		addCourse(newUser(newPhone(), "pw").getString("easemobId"), "0", "别人的课", "11", "广州市", "天河区");
		List<String> mine = new ArrayList<String>();
		for (int i = 0; i < 12; i++) {
			// Types alternate between 0 and 1, so My courses must hold both supply and demand
			// courses. Each name is put at the front of mine because the list shows the newest
			// first.
			addCourse(me, String.valueOf(i % 2), "我的" + i, "11", "广州市", "天河区");
			mine.add(0, "我的" + i);
		}
		click(main, R.id.main_tab_me);
		click(main, R.id.my_course);
		ShowMyCourseActivity my = next(main, ShowMyCourseActivity.class);
		final ListView l = (ListView) my.findViewById(R.id.course_list);
		waitRows(l, 10, null);
		assertEquals(mine.subList(0, 10), rows(l));
		addCourse(me, "0", "我的新课", "11", "广州市", "天河区");
		mine.add(0, "我的新课");
		pullToRefresh(my.findViewById(R.id.swipe_layout));
		// After the refresh the newest course leads. One scroll to the end then loads the
		// remaining 3 of 13.
		waitRows(l, 10, "我的新课");
		scrollToEnd(l);
		waitRows(l, 13, null);
		assertEquals(mine, rows(l));
	}

	@Test
	public void myCoursesCloseWhenTheServerFails() throws Exception {
		MainActivity main = openMain(newPhone());
		// Port 1 on localhost makes every request fail to connect. The screen must then toast and
		// finish itself.
		staticParameter.serverHost = "127.0.0.1:1";
		click(main, R.id.my_course);
		ShowMyCourseActivity my = next(main, ShowMyCourseActivity.class);
		idleUntilToast("获取课程失败");
		assertTrue(my.isFinishing());
	}
}
