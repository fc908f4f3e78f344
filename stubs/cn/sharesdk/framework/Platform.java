// Stand-in for the outside sign-in SDK's platform (cn.sharesdk): that service can't be had here.
// Sign-in always succeeds for this install's user; callbacks run on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;

	private final PlatformDb db;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		db = new PlatformDb(context, name);
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void authorize() {
		db.makeUserId();
		report(ACTION_AUTHORIZING, null);
	}

	/**
	 * Ignores account and returns only a nickname made from the id, whereas ShareSDK's showUser
	 * fetches the platform's profile fields.
	 */
	public void showUser(String account) {
		db.makeUserId();
		String id = db.getUserId();
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("nickname", "用户" + id.substring(0, 6));
		report(ACTION_USER_INFOR, res);
	}

	private void report(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				l.onComplete(Platform.this, action, res);
			}
		});
	}
}
