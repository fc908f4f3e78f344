/*
 * Provides the base class for the Robolectric app tests. Before each test it starts one AppServer
 * on a free port, kept for the whole JVM, and points staticParameter.serverHost at it. It also
 * clears a static field of LocalUserInfo by reflection. The helpers either drive the UI the way a
 * user would (type, click, logIn, pullToRefresh) or call the server directly over HTTP (post,
 * newUser, newCourse). App requests answer through the main looper from background threads, so
 * idleUntil polls that looper until a condition holds.
 */
package com.galnotia.jnxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.MotionEvent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;

import com.easemob.chatuidemo.activity.LoginActivity;
import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.lennon.tool.net.LoadDataFromServer;
import com.easemob.lennon.tools.staticParameter;
import com.easemob.lennon.util.LocalUserInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import server.AppServer;

/**
 * Base of the tests: the server stand-in runs in the test JVM on a free port and the app's host
 * setting points at it; the app's static user store starts empty in every test.
 */
public abstract class AppTestSupport {
	/**
	 * Static so that one server serves every test in the JVM, and port 0 lets the operating system
	 * choose a free port.
	 */
	private static AppServer server;
	/**
	 * Seeded from nanoTime modulo 100000, so separate runs start numbering at different points.
	 */
	private static int counter = (int) (System.nanoTime() % 100000);

	@Before
	public void startServerAndReset() throws Exception {
		if (server == null) {
			server = AppServer.start(0);
		}
		// Reset before every test, and LoadDataFromServer.toServer reads it on each request.
		staticParameter.serverHost = "127.0.0.1:" + server.getPort();
		// The field is static, so it is set with a null target. This depends on the field keeping
		// the name mPreferenceUtils.
		Field f = LocalUserInfo.class.getDeclaredField("mPreferenceUtils");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** A new 11-digit phone number, unique in this JVM. */
	protected static String newPhone() {
		// %08d pads to 8 digits, so a counter value of 42 gives 13900000042 with 11 digits.
		// Numbers stay unique while the counter is below 10^8.
		return "139" + String.format("%08d", ++counter);
	}

	/** Runs the main looper until the condition holds (background HTTP calls post back to it). */
	protected static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds, checking about every 20 ms. Idling first runs the callbacks
		// that finished requests have posted.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	protected static void idleUntilToast(final String text) throws Exception {
		idleUntil("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The activity that {@code from} started next, created as Android would create it. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// Consumes the intent, so a second call returns the activity started after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
	}

	/** Posts form fields straight to the server stand-in (setup of data another user made). */
	protected static JSONObject post(String path, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			// Values are URL-encoded but keys are sent as they are. For example, ("a", "x y", "b",
			// "1") gives a=x+y&b=1, and an odd number of arguments throws
			// ArrayIndexOutOfBoundsException.
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		// Goes straight to the test server's port under /jinengxueba, without passing through the
		// app's networking code.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
				+ "/jinengxueba" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) bytes.write(buf, 0, n);
		// The reply must be a single JSON object, or JSONException is thrown.
		return new JSONObject(bytes.toString("UTF-8"));
	}

	/** Registers a user on the server and returns the user as login gives it. */
	protected static JSONObject newUser(String phone, String password) throws Exception {
		// Registration must answer code 200. The login that follows supplies the user object,
		// including easemobId.
		assertEquals("200", post("/common/register", "loginName", phone, "password", password,
				"deviceType", "2").getString("code"));
		return post("/common/login", "username", phone, "password", password).getJSONObject("user");
	}

	/** A course of {@code owner} (easemobId) straight on the server; returns it as a course row. */
	protected static JSONObject newCourse(String owner, String skillType, String name) throws Exception {
		return post("/sm/smSkill/addCourse", "userName", owner, "skillType", skillType, "skillName", name)
				.getJSONObject("smCourse");
	}

	/** Logs in through the login screen, as a user does; returns the screen it left. */
	protected static LoginActivity logIn(String phone, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_name, phone);
		type(login, R.id.login_password, password);
		click(login, R.id.login_btn);
		idleUntil("login", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		return login;
	}

	/** Uploads a 7x5 photo for {@code easemobId} through the app's own upload call; returns its URL. */
	protected static String uploadPhoto(String easemobId) throws Exception {
		File png = File.createTempFile("photo", ".png");
		// A 7×5 RGB image, all black because nothing is drawn on it, written as a real PNG file.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", easemobId);
		map.put("photo", png.getPath());
		final JSONObject[] reply = new JSONObject[1];
		// Uses a hard-coded host, so toServer's rewrite to serverHost is exercised too. The photo
		// key makes the request multipart.
		new LoadDataFromServer(RuntimeEnvironment.getApplication(),
				"http://203.0.113.10:8080/jinengxueba/common/uploadPhoto", map).getData(new LoadDataFromServer.DataCallBack() {
			public void onDataCallBack(JSONObject data) {
				reply[0] = data;
			}

			// Left empty because on failure onDataCallBack has already received the link object.
			// idleUntil then ends, and getJSONObject("user") throws JSONException.
			public void onDataCallBackErroe() {
			}
		});
		idleUntil("upload", new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});
		return reply[0].getJSONObject("user").getString("photo");
	}

	/** A new user (password pw), logged in through the login screen; returns the main screen it opened. */
	protected static MainActivity openMain(String phone) throws Exception {
		newUser(phone, "pw");
		return next(logIn(phone, "pw"), MainActivity.class);
	}

	/** A pull-down drag; with no frames drawn here, the listener is called as the spinner's end would. */
	protected static void pullToRefresh(View v) throws Exception {
		// The drag starts at y=5 and moves down in 50-pixel steps to y=600, with event times 50 to
		// 600 ms after the down, then lifts at 700 ms.
		long t = SystemClock.uptimeMillis();
		int x = v.getWidth() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int y = 50; y <= 600; y += 50)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
		// Confirms the gesture itself put the layout into refreshing before the listener is
		// called.
		assertTrue(((SwipeRefreshLayout) v).isRefreshing());
		// The listener is read from SwipeRefreshLayout's private mListener field by reflection, so
		// this depends on that field name.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(v)).onRefresh();
	}
}
