/*
 * Walks the three-page intro: the button advances one page, a direct page change stands in for a
 * swipe, and the button on the last page finishes the intro and starts LoginActivity.
 */
package com.galnotia.jnxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.easemob.chatuidemo.activity.LoginActivity;
import com.easemob.chatuidemo.activity.NavigarionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the intro's three pages, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest extends AppTestSupport {

	@Test
	public void clickThroughThreePagesOpensLogin() {
		// recreated first, as a rotation does: its pages come back
		NavigarionActivity intro = Robolectric.buildActivity(NavigarionActivity.class).setup().recreate().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpage);
		assertEquals(0, pager.getCurrentItem());
		click(intro, R.id.click);
		assertEquals(1, pager.getCurrentItem());
		// From page 2 the next click is on the last page, so it finishes the intro instead of
		// advancing.
		pager.setCurrentItem(2); // a swipe moves on as well
		click(intro, R.id.click);
		assertTrue(intro.isFinishing());
		next(intro, LoginActivity.class);
	}
}
