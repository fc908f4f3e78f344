/*
 * Shows toasts and logcat messages depending on switches in staticParameter. A toast is shown only
 * when its level appears in staticParameter.showToask, and one Toast object is reused so that a
 * new message replaces the text of the current one. Log output is written only while show_log is
 * true.
 */
package com.easemob.lennon.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.easemob.lennon.tools.staticParameter;

public class LogUtil {
	private static Toast mToast;
	public static int  TOASK_TISHI2= 6;
	public static int  TOASK_TISHI= 5;
	public static int  TOASK_ERROR= 4;//Error 级别 
	public static int  TOASK_HTTP= 3;//网络 级别 
	public static int  TOASK_DATA= 2;//data 级别 
	public static int  TOASK_HDATA= 1;
	
	//根据检查类型等级和当前等级对比，决定是否显示
	public static void showToast(Context con,String showInfo,int level){
		// The level is shown once for every time it appears in showToask, so a duplicated level
		// shows the message more than once.
		for(int i : staticParameter.showToask){
			if(i==level){
				showToasts(showInfo, con);
			}
		}
	}
	
	public static void showToast(Context con,int showInfoId,int level){
		for(int i : staticParameter.showToask){
			if(i==level){
				showToasts(con.getResources().getString(showInfoId), con);
			}
		}
	}

 
	/**
	 * 弹出Toast消息
	 */
	private  static void showToasts(String msg,Context context) {
		if (!TextUtils.isEmpty(msg)) {
			// The first context passed in creates the shared Toast, and later calls reuse it with
			// new text.
			if (mToast == null) {
				mToast = Toast.makeText(context, msg,Toast.LENGTH_SHORT);
			} else {
				mToast.setText(msg);
				mToast.setDuration(Toast.LENGTH_SHORT);
			}
			mToast.show();
		}
	}

	
	/**
	 * 输出i日志
	 */
	public static void showLog_i(String tag,String showInfo) {
		if(staticParameter.show_log){
			Log.i(tag, showInfo);
		}
	}
	
	/**
	 * 输出e日志
	 */
	public static void showLog_e(String tag,String showInfo) {
		if(staticParameter.show_log){
			Log.e(tag, showInfo);
		}
	}
}
