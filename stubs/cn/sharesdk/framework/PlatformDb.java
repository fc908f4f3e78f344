// Stand-in for the outside sign-in SDK's account store (cn.sharesdk): that service can't be had here.
// The user id is this install's own, made at the first sign-in and kept in SharedPreferences.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PlatformDb {
	private final SharedPreferences sp;

	PlatformDb(Context context, String platform) {
		sp = context.getSharedPreferences("sharesdk_" + platform, Context.MODE_PRIVATE);
	}

	// 未授权时为空串
	public String getUserId() {
		return sp.getString("userId", "");
	}

	void makeUserId() {
		if (getUserId().length() == 0) {
			sp.edit().putString("userId", UUID.randomUUID().toString().replace("-", "").toUpperCase()).commit();
		}
	}
}
