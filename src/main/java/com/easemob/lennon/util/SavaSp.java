/*
 * Copies the fields of a login JSON object into LocalUserInfo, one setUserInfo call per field.
 * optString returns an empty string for a missing key, and setUserInfo does not write empty
 * values, so a field absent from the JSON keeps its earlier stored value.
 */
package com.easemob.lennon.util;

import android.content.Context;

import org.json.JSONObject;

public class SavaSp {
	//保存登陆信息的demo(密码不保存在本机)
	public static void saveMyInfo(Context con,JSONObject myinfo){

		  String id = myinfo.optString("id"); //用户id	
		  String username = myinfo.optString("username"); //用户登陆名
		  String easemobId = myinfo.optString("easemobId");
		  String photo = myinfo.optString("photo"); //头像		
		  String nickname = myinfo.optString("nickname"); //昵称	
		  String gender = myinfo.optString("gender"); 	//性别1男、0女 
		  String age = myinfo.optString("age"); //年龄
		  String latitude = myinfo.optString("latitude"); //经纬度
		  String longitude = myinfo.optString("longitude"); 
		  String location = myinfo.optString("location");	//省份城市		
		  String bio = myinfo.optString("bio"); //个人简介	
		  String loginDate = myinfo.optString("loginDate"); //最后一次登录时间
		  String oldLoginDate = myinfo.optString("oldLoginDate"); //上一次登录时间

		  String wantSkill = myinfo.optString("wantSkill"); //想学	
		  String provideSkill = myinfo.optString("provideSkill"); //想交
		  String coin = myinfo.optString("coin"); //金币
		  
		  // easemobId must be stored first, because setUserInfo builds every other key from the
		  // stored easemobId. If it came later, those fields would be written under the previous
		  // user's prefix.
		  LocalUserInfo.getInstance(con).setUserInfo("easemobId", easemobId);
		  // Each call to getInstance creates a new editor, and setUserInfo commits after every
		  // field, so each field is written on its own.
		  LocalUserInfo.getInstance(con).setUserInfo("id", id);
		  LocalUserInfo.getInstance(con).setUserInfo("username", username);
		  LocalUserInfo.getInstance(con).setUserInfo("photo", photo);
		  LocalUserInfo.getInstance(con).setUserInfo("nickname", nickname);
		  LocalUserInfo.getInstance(con).setUserInfo("gender", gender);
		  LocalUserInfo.getInstance(con).setUserInfo("age", age);
		  LocalUserInfo.getInstance(con).setUserInfo("latitude", latitude);
		  LocalUserInfo.getInstance(con).setUserInfo("longitude",longitude);
		  LocalUserInfo.getInstance(con).setUserInfo("location", location);
		  LocalUserInfo.getInstance(con).setUserInfo("bio", bio);
		  LocalUserInfo.getInstance(con).setUserInfo("loginDate", loginDate);
		  LocalUserInfo.getInstance(con).setUserInfo("oldLoginDate",oldLoginDate);
		  LocalUserInfo.getInstance(con).setUserInfo("wantSkill",wantSkill);
		  LocalUserInfo.getInstance(con).setUserInfo("provideSkill",provideSkill);
		  LocalUserInfo.getInstance(con).setUserInfo("coin",coin);
		  
	}                    
}
