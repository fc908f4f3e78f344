/*
 * Builds fixed JSON test data for a course list and a nearby-friend list. Each builder fills one
 * JSONObject and puts that same object 150 times into a JSONArray, which is then wrapped in the
 * response shape its wrapper method returns.
 */
package com.easemob.lennon.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class testJson {
	
	/** 课程查询的测试数据 */
	public static JSONObject URL_LENNON_GETCOURSEBYGROUP(){
		JSONObject json = new JSONObject();
		  try {
					  // pageSize and count are fixed strings and are not derived from the list,
					  // which always holds 150 entries.
					  json.put("pageSize","30");
					  json.put("count","2");
					  json.put("list",getJsonArray_URL_LENNON_GETCOURSEBYGROUP());
				
				  	}catch (JSONException e) {		e.printStackTrace();  }
		return json;
		  }
	public static JSONArray getJsonArray_URL_LENNON_GETCOURSEBYGROUP(){
		
		  JSONArray jsonArr = new JSONArray();
		  // This single object is shared by all 150 array entries, so changing one entry changes
		  // every entry.
		  JSONObject json = new JSONObject();
		try {
		  String id="2b94e5bcbae74520b1481325fcffbfd9";//课程ID
		  String skillName="课程名字名字";					//技能名称
		  String courseMaster="发布人名字";					//课程老师
		  String userName="123456";						//老师ID
		  String courseProvince="上海";					//所在省份
		  String courseCity="徐家汇";						//所在城市
		  String photo="http://img0.bdstatic.com/img/image/shouye/leimu/mingxing.jpg";		//老师头像
		  String consumptionExplain="消费说明";		//消费说明
		  String courseIntro="课程介绍。。。。。。。。。。。。。啦啦啦啦啦啦看看客户端附近活动苏菲好时光";			//课程介绍                                                    
		  String courseTime="事件说明";		//课程时间说明
		  
		  json.put("id",id);
		  json.put("skillName",skillName);
		  json.put("courseMaster",courseMaster);
		  json.put("userName",userName);
		  json.put("courseProvince",courseProvince);
		  json.put("courseCity",courseCity);
		  json.put("photo",photo);
		  json.put("consumptionExplain",consumptionExplain);
		  json.put("courseIntro",courseIntro);
		  json.put("courseTime",courseTime);
		  // The same reference is put 150 times; the array holds no copies.
		  for(int i=0;i<150;i++){
			  jsonArr.put(json);   
		  }
		  return jsonArr;
		  } catch (JSONException e) {	e.printStackTrace(); }
		  // Reached only after a JSONException, returning whatever entries were added before the
		  // failure.
		  return jsonArr;
		  }
	
	
	/**
	 * 获取附近的朋友的测试数据
	 */
	public static JSONObject URL_LENNON_GETNEARBYFRIEND(){
		JSONObject json = new JSONObject();
		JSONObject  user= new JSONObject(); 
		  try {
			  		// The friend list sits two levels down, under "user" and then "nearByList",
			  		// next to a "code" of "200".
			  		user.put("nearByList",getJsonArray_URL_LENNON_GETNEARBYFRIEND());
			  		json.put("code", "200");
					json.put("user",user);  

				  	}catch (JSONException e) {		e.printStackTrace();  }
		return json;
		  }
	
	/**
	 * Builds its entries in the same way as the course builder above, repeating one shared object
	 * 150 times.
	 */
	public static JSONArray getJsonArray_URL_LENNON_GETNEARBYFRIEND(){
		  JSONArray jsonArr = new JSONArray();
		  JSONObject json = new JSONObject();
		try {
		  String photo ="http://img0.bdstatic.com/img/image/shouye/leimu/mingxing.jpg";//头像
		  String nickname="name";//昵称
		  String loginName="110";//原用户名
		  String gender="1";//性别（男1女0）
		  String age="15";//年龄
		  String distance="徐家汇";//距离
		  String timeGap="后天";//时间间隔
		  String wantSkill="想学";//想学技能
		  String provideSkill="香蕉";//想交技能
		  
		  json.put("photo",photo);
		  json.put("nickname",nickname);
		  json.put("loginName",loginName);
		  json.put("gender",gender);
		  json.put("age",age);
		  json.put("distance",distance);
		  json.put("timeGap",timeGap);
		  json.put("wantSkill",wantSkill);
		  json.put("provideSkill",provideSkill);
		  
		  for(int i=0;i<150;i++){
			  jsonArr.put(json);   
		  }
		  return jsonArr;
		  } catch (JSONException e) {	e.printStackTrace(); }
		  return jsonArr;
		  }
	
}
