/*
 * Checks My page's user fields and the two-level course menu that sets the wanted and offered
 * skill. The static helpers text, menu, shown and tap read the popup Robolectric showed last, and
 * CourseListTest reuses them for the filter screen's pickers. Categories are downloaded into
 * CourseDBhelper on the first menu tap, so the test waits for them before opening the menu again.
 * It then checks each choice on screen, on the server and in a freshly built MainActivity.
 */
package com.galnotia.jnxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.activity.LoginActivity;
import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.lennon.menupopwindow.CourseDBhelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Job 15 (my page), job 27 (course categories), issue 4 items 3 and 4 (course menu). */
@RunWith(RobolectricTestRunner.class)
public class CourseMenuTest extends AppTestSupport {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A list of the popup menu on screen. */
	static ListView menu(int listId) {
		// Drains the main looper so that a popup opened by the last click is attached. The latest
		// popup must be showing, or the test fails here.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return (ListView) p.getContentView().findViewById(listId);
	}

	/** The texts a menu list shows. */
	static List<String> shown(int listId) {
		ListView l = menu(listId);
		List<String> s = new ArrayList<String>();
		// Only attached children are read, so entries scrolled out of view are not included.
		for (int i = 0; i < l.getChildCount(); i++)
			s.add(((TextView) l.getChildAt(i)).getText().toString());
		return s;
	}

	static void tap(int listId, String text) {
		ListView l = menu(listId);
		// Finds the entry's index among the visible children and clicks that child; a missing
		// entry fails with the list it saw.
		int i = shown(listId).indexOf(text);
		if (i < 0) fail(text + " not in " + shown(listId));
		l.getChildAt(i).performClick();
	}

	@Test
	public void myPageShowsUserAndSavesSkillsThroughCourseMenu() throws Exception {
		String phone = newPhone();
		String id = newUser(phone, "pw").getString("easemobId");
		// Gender 2 is set on the server before login; My page must then show the female icon.
		post("/common/update", "editusername", id, "nickname", "小红", "gender", "2");
		LoginActivity login = logIn(phone, "pw");
		// One contact is added before MainActivity opens, so the friends count must read "1".
		EMContactManager.getInstance().addContact(newUser(newPhone(), "pw").getString("easemobId"), "");
		final MainActivity main = next(login, MainActivity.class);
		click(main, R.id.main_tab_me);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("小红", text(main, R.id.tv_name));
		assertEquals(id, text(main, R.id.tv_id));
		assertEquals("10", text(main, R.id.gold_number));
		assertEquals(R.drawable.ic_sex_female,
				shadowOf(((ImageView) main.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());
		assertEquals("1", text(main, R.id.xueyou_number));
		// With no wanted skill saved, the label shows the "all" entry.
		assertEquals("所有", text(main, R.id.wantSkill));

		// fresh install: no categories yet, the first tap starts the download
		click(main, R.id.re_my_wantSkill);
		assertEquals("没有获取到课程列表", ShadowToast.getTextOfLatestToast());
		idleUntil("categories", new Callable<Boolean>() {
			public Boolean call() {
				return new CourseDBhelper(main).getOneCourse().size() > 1;
			}
		});
		JSONArray groups = post("/sm/smSkill/getAllGroups").getJSONArray("list");
		List<String> first = new ArrayList<String>();
		first.add("所有");
		List<String> music = new ArrayList<String>();
		music.add("所有的音乐");
		String musicId = null, pianoId = null;
		// Builds the expected menus from the server's groups. The first level is the "all" entry
		// plus every group whose parentId is "0". The music submenu is its "all" entry plus
		// music's children. This works only if the music group comes before its children in the
		// list, since musicId is null until then.
		for (int i = 0; i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			if (g.getString("parentId").equals("0")) first.add(g.getString("name"));
			if (g.getString("name").equals("音乐")) musicId = g.getString("id");
			if (g.getString("parentId").equals(musicId)) music.add(g.getString("name"));
			if (g.getString("name").equals("钢琴")) pianoId = g.getString("id");
		}
		click(main, R.id.re_my_wantSkill);
		assertEquals(first, shown(R.id.listView));
		tap(R.id.listView, "音乐");
		assertEquals(music, shown(R.id.listView2));
		tap(R.id.listView2, "钢琴");
		// Picking a second-level item closes the popup and updates the label at once. The server
		// then stores the picked group's id as wantSkill.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals("钢琴", text(main, R.id.wantSkill));
		idleUntilToast("更新想学课程成功");
		assertEquals(pianoId, post("/common/getUserInfo", "username", id).getJSONObject("user").getString("wantSkill"));

		click(main, R.id.re_my_provideSkill);
		tap(R.id.listView, "音乐");
		// Picking the submenu's "all" entry saves the parent group's id, as the provideSkill check
		// shows.
		tap(R.id.listView2, "所有的音乐");
		idleUntilToast("更新想教课程成功");
		assertEquals(musicId, post("/common/getUserInfo", "username", id).getJSONObject("user").getString("provideSkill"));

		// saved: the page shows both when opened again
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("钢琴", text(again, R.id.wantSkill));
		assertEquals("所有的音乐", text(again, R.id.provideSkill));
	}
}
