/*
 * Stores and reads user strings in a private SharedPreferences file, keeping one instance per
 * process. Every key except "easemobId" is prefixed with the stored easemobId, so each user's
 * values live under separate keys.
 */
package com.easemob.lennon.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalUserInfo {
	 //保存登陆信息
	public static final String PREFERENCE_NAME = "local_userinfo"; 
	private static LocalUserInfo mPreferenceUtils;
	
	//sharedPreference集合
	private static SharedPreferences mSharedPreferences;
	
	/**
	 * Replaced by a new editor on every getInstance call, so setUserInfo writes through the editor
	 * from the latest getInstance.
	 */
	private static SharedPreferences.Editor editor;
	/**
	 * Only the first context passed to getInstance is used, because later calls reuse the existing
	 * instance.
	 */
	private LocalUserInfo(Context cxt){
		mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
	}
	/**
	 * 获取实例并准备编辑器
	 */
	public static LocalUserInfo getInstance(Context cxt){
		if(mPreferenceUtils ==null){
			mPreferenceUtils = new LocalUserInfo(cxt);
		}
		editor = mSharedPreferences.edit();
		return mPreferenceUtils;
	}
public void setUserInfo(String str_name,String str_value){
	if(!str_name.equals("easemobId")){
		// For example, with easemobId "u1", the key "photo" is stored as "u1photo".
		str_name = getUserInfo("easemobId")+str_name;
	}
	// Null or empty values are not written and leave any older value in place, but commit still
	// runs.
	if(str_value!=null&&!str_value.isEmpty()){
		editor.putString(str_name, str_value);
	}
	editor.commit();
}
/**
 * 获取用户信息
 */
public String getUserInfo(String str_name){
	if(!str_name.equals("easemobId")){
		str_name = getUserInfo("easemobId")+str_name;
	}
	return  mSharedPreferences.getString(str_name, "");
	
}
}
