/*
 * Checks three system-facing behaviours under Robolectric. MainActivity's nearby-course and
 * nearby-friend fragments show their offline banners when a connectivity broadcast reports no
 * network, and hide them again when it returns. The com.galnotia.jnxb.SCREEN action resolves to
 * ScreenActivity, which closes from its 返回 view or from the back key. CheckUpdate reports the
 * manifest's version name. setNetwork fakes the network by rewriting ShadowConnectivityManager's
 * state and then broadcasting, and withText finds views by their text.
 */
package com.galnotia.jnxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.chatuidemo.activity.ScreenActivity;
import com.easemob.chatuidemo.fragment.NearbyCourseFragment;
import com.easemob.chatuidemo.fragment.NearbyFriendFragment;
import com.easemob.lennon.tools.CheckUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 28 (offline banner), 29 (screen from its intent), 30 (version). */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest extends AppTestSupport {

	/**
	 * Wifi carries the requested state while mobile is always down, so "up" means wifi is
	 * connected.
	 */
	private static void setNetwork(MainActivity main, boolean up) {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		// With no connection the active network is null, which is how ConnectivityManager reports
		// being offline.
		cm.setActiveNetworkInfo(up ? wifi : null);
		// Receivers run on the main looper, so idling it here lets them update the banners before
		// the caller checks them.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectivityChangeShowsAndHidesBanners() throws Exception {
		MainActivity main = openMain(newPhone());
		View course = null, friend = null;
		// The fragments are told apart by type, since each one has its own R.id.network banner
		// inside its view.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof NearbyCourseFragment) course = f.getView().findViewById(R.id.network);
			if (f instanceof NearbyFriendFragment) friend = f.getView().findViewById(R.id.network);
		}
		// The app starts online, so both banners are hidden.
		assertEquals(View.GONE, course.getVisibility());
		assertEquals(View.GONE, friend.getVisibility());
		setNetwork(main, false);
		assertEquals(View.VISIBLE, course.getVisibility());
		assertEquals(View.VISIBLE, friend.getVisibility());
		setNetwork(main, true);
		assertEquals(View.GONE, course.getVisibility());
		assertEquals(View.GONE, friend.getVisibility());
	}

	/**
	 * Depth-first search from v for the first TextView, Button included, whose text equals text;
	 * it returns null when none is found.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void screenOpensFromItsActionAndBackCloses() {
		Intent intent = new Intent("com.galnotia.jnxb.SCREEN");
		// Resolving through the package manager checks the manifest's intent filter, not just that
		// the class exists.
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo;
		assertEquals(ScreenActivity.class.getName(), info.name);
		// The intent is made explicit with the resolved class so that the built activity receives
		// it unchanged.
		intent.setClassName(info.packageName, info.name);
		ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class, intent).setup().get();
		View back = withText(screen.getWindow().getDecorView(), "返回");
		assertNotNull(back);
		back.performClick();
		assertTrue(screen.isFinishing());
		// A second, fresh screen is needed because the first one is already finishing; this one
		// checks the back-key path on its own.
		screen = Robolectric.buildActivity(ScreenActivity.class, intent).setup().get();
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void versionIsTheManifestsVersionName() {
		// "1.0" is the versionName the test expects the manifest to declare.
		assertEquals("1.0", new CheckUpdate(RuntimeEnvironment.getApplication()).getVersion());
	}
}
