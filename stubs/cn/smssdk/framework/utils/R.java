// Stand-in for the outside SMS verification SDK's resource lookup (cn.smssdk): that SDK can't be had here.
package cn.smssdk.framework.utils;

import android.content.Context;

public class R {
	// 按名字找字符串资源，没有时为0
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
