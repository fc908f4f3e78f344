/*
 * Downloads the full course category list from the server and stores it in the local course
 * database through CourseDBhelper. getAllCourse does nothing without a network connection.
 * Otherwise it requests the list and splits the entries into top-level ones (parentId "0") and
 * children. It passes both groups to setCourseFoeDatabase, which converts them to Course objects
 * and writes each level with its own CourseDBhelper call.
 */
package com.easemob.lennon.net.send;

import android.content.Context;

import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.lennon.menupopwindow.Course;
import com.easemob.lennon.menupopwindow.CourseDBhelper;
import com.easemob.lennon.tool.net.LoadDataFromServer;
import com.easemob.lennon.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllCourse {

	private Context context;
	private static String TAG = "获取课程分类";// 打印日志信息的TAG
	private CourseDBhelper dBhelper;// 课程数据库操作

	private GetAllCourse(Context context) {
		this.context = context;
	}

	/**
	 * Returns a new instance on every call; no instance is shared.
	 */
	public static GetAllCourse getInstance(Context context) {
		return new GetAllCourse(context);
	}

	public void getAllCourse() {
		if (CommonUtils.isNetWorkConnected(context)) {
			dBhelper = new CourseDBhelper(context);
			List<JSONObject> oneCourse = new ArrayList<JSONObject>();
			List<JSONObject> twoCourse = new ArrayList<JSONObject>();
			Map<String, String> params = new HashMap<String, String>();
			// Sends an empty parameter map; the whole category list comes back under the key
			// "list".
			LoadDataFromServer task = new LoadDataFromServer(context,
					"http://203.0.113.10:8080/jinengxueba/sm/smSkill/getAllGroups", params);
			task.getData(new LoadDataFromServer.DataCallBack() {

				@Override
				public void onDataCallBack(JSONObject data) {
					try {
						JSONArray jsonArray = data.getJSONArray("list");
						JSONObject jsonob;
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonob = jsonArray.getJSONObject(i);
							// optString yields an empty string when parentId is missing, so such
							// entries count as children.
							if (jsonob.optString("parentId").equals("0")) {
								oneCourse.add(jsonob);
							} else {
								twoCourse.add(jsonob);
							}
						}

						// Runs only if every entry parsed; a JSONException skips the database
						// write and shows a toast instead.
						setCourseFoeDatabase(oneCourse, twoCourse);

					} catch (JSONException e) {
						LogUtil.showToast(context, "数据解析错误...", LogUtil.TOASK_HDATA);
						e.printStackTrace();
					}

				}

				@Override
				public void onDataCallBackErroe() {

				}
			});
		}
	}

	private void setCourseFoeDatabase(List<JSONObject> dataone, List<JSONObject> dataTwo) {

		// Synthetic first top-level entry "所有" with code "00", stored ahead of the server's
		// entries; getSecondItem in CourseMenuView keeps this name unchanged.
		Course courseAll = new Course();
		courseAll.setName("所有");
		courseAll.setCode("00");
		List<Course> course = new ArrayList<Course>();
		course.add(courseAll);

		List<Course> twocourse = new ArrayList<Course>();
		Course c;

		if (dataone != null) {
			for (JSONObject json : dataone) {
				c = new Course();
				c.setName(json.optString("name"));
				c.setCode(json.optString("id"));
				c.setPcode(json.optString("parentId"));

				course.add(c);
			}
			// Top-level rows are written even when the server sent none, in which case only the
			// "所有" entry is passed.
			dBhelper.setCourseOne(course);
		}

		if (dataTwo != null) {
			for (JSONObject json : dataTwo) {
				c = new Course();
				c.setName(json.optString("name"));
				c.setCode(json.optString("id"));
				c.setPcode(json.optString("parentId"));
				twocourse.add(c);
			}

			// 将二级课程数据存入数据库
			dBhelper.setCourseTwo(twocourse);
			LogUtil.showLog_i(TAG, "跟新课程列表数据成功");
		}

	}
}
