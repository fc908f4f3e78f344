/*
 * Drives the main screen under Robolectric. tabsShowTheirFragments clicks each tab and checks that
 * only the matching fragment's view is shown. settingsShowsVersionAndLogsOut goes from the me tab
 * to settings, checks the version label and logs out. Both tests start from openMain, which idles
 * the main looper so that work posted during startup has run before any view is checked.
 */
package com.galnotia.jnxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.LoginActivity;
import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.chatuidemo.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6 (the main screen's tabs) and job 24 (settings: version, log out). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

	/**
	 * Runs parallel to CONTENT: clicking TABS[i] should make CONTENT[i] the only shown view.
	 */
	private static final int[] TABS = { R.id.main_tab_course, R.id.main_tab_nearby, R.id.main_tab_circle,
			R.id.main_tab_me };
	// a view of each tab's fragment
	private static final int[] CONTENT = { R.id.fragment_nearby_courses, R.id.nearbyfriend_list, R.id.ken,
			R.id.re_setting };

	private static MainActivity openMain() throws Exception {
		MainActivity main = openMain(newPhone());
		shadowOf(main.getMainLooper()).idle();
		return main;
	}

	/**
	 * For tab 2, views 0, 1 and 3 must report isShown false and view 2 true. isShown also needs
	 * every ancestor to be visible, so a hidden fragment container counts as not shown.
	 */
	private static void assertShown(MainActivity main, int tab) {
		for (int i = 0; i < TABS.length; i++)
			assertEquals("tab " + tab + ", view of " + i, i == tab, main.findViewById(CONTENT[i]).isShown());
	}

	@Test
	public void tabsShowTheirFragments() throws Exception {
		MainActivity main = openMain();
		assertShown(main, 0);
		// Visits every other tab and ends back on tab 0, so returning to the first tab from
		// another one is also checked.
		for (int tab : new int[] { 1, 2, 3, 0 }) {
			click(main, TABS[tab]);
			shadowOf(main.getMainLooper()).idle();
			assertShown(main, tab);
		}
	}

	@Test
	public void settingsShowsVersionAndLogsOut() throws Exception {
		MainActivity main = openMain();
		// Contacts exist before logging out, so an empty list afterwards proves that logout
		// cleared it.
		assertEquals(3, DemoApplication.getInstance().getContactList().size());
		click(main, R.id.main_tab_me);
		shadowOf(main.getMainLooper()).idle();
		click(main, R.id.re_setting);
		SettingsActivity settings = next(main, SettingsActivity.class);
		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		// Only the suffix is compared, so the label may carry text before the versionName read
		// from the package.
		assertTrue(((TextView) settings.findViewById(R.id.settings_version)).getText().toString().endsWith(version));
		click(settings, R.id.settings_logout);
		assertTrue(settings.isFinishing());
		next(settings, LoginActivity.class);
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertTrue(DemoApplication.getInstance().getContactList().isEmpty());
	}
}
