// Stand-in for the outside SMS verification SDK (cn.smssdk): no SMS can be sent here, so the code is
// "sent" to the log (tag SMSSDK), the one place a run can read it. Events go to the handlers at once,
// on the calling thread: event 2 = code sent, 3 = code submitted; result -1 = done, 0 = error.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {
	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	/**
	 * The key and secret are ignored here, whereas SMSSDK uses them to register the app with its
	 * service.
	 */
	public static void initSDK(Context context, String appkey, String appSecret) {
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.valueOf(1000 + random.nextInt(9000));
		synchronized (SMSSDK.class) {
			codes.put(country + " " + phone, code);
		}
		Log.i("SMSSDK", "验证码 +" + country + " " + phone + ": " + code);
		report(2, -1, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String kept;
		synchronized (SMSSDK.class) {
			kept = codes.get(country + " " + phone);
		}
		if (kept != null && kept.equals(code)) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			report(3, -1, data);
		} else {
			report(3, 0, new Throwable("验证码错误"));
		}
	}

	private static void report(int event, int result, Object data) {
		List<EventHandler> list;
		synchronized (SMSSDK.class) {
			list = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler h : list) {
			h.afterEvent(event, result, data);
		}
	}
}
