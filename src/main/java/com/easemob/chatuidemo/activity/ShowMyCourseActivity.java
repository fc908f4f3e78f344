/*
 * Shows the signed-in user's courses in a paged list that the user can refresh by swiping down and
 * extend by pulling up. A swipe, the first create and a matching activity result all go through
 * down_course, which resets paging and replaces the list. A pull goes through pull_course, which
 * asks for the next page and appends it. Both paths reach getCourseList, whose callback updates
 * the shared paging fields and then hands the response to showCourseList. showCourseList caches
 * each response under "courselistjson" and feeds CoursejsonList, which the adapter reads.
 */
package com.easemob.chatuidemo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Toast;

import com.easemob.chatuidemo.adapter.CourseListAdapter;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.lennon.tool.net.LoadDataFromServer;
import com.easemob.lennon.tools.staticParameter;
import com.easemob.lennon.tools.testJson;
import com.easemob.lennon.util.LocalUserInfo;
import com.easemob.lennon.util.LogUtil;
import com.easemob.lennon.view.pullListview;
import com.galnotia.jnxb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowMyCourseActivity extends BaseActivity implements pullListview.loadListener, View.OnClickListener {
	private pullListview course_list;
	private List<JSONObject> CoursejsonList;
	private CourseListAdapter courseAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	
	/**
	 * Request code checked in onActivityResult; DOWN and PULL are the two modes passed from
	 * down_course and pull_course through getCourse to showCourseList.
	 */
	private static final int RETURN_SELECT_COURSE = 0;
	private static final int DOWN = 1;
	private static final int PULL = 2;


	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showmycourse);
		course_list = (pullListview) findViewById(R.id.course_list);
		// Registers this activity as the list's load listener so that pulling up calls load() and
		// fetches the next page.
		course_list.setInterfase(this);
		
		swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_layout);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				down_course();
			}
		});
		
		CoursejsonList = new ArrayList<JSONObject>();
		down_course();
	}
	
	@Override
	public void load() {
		pull_course();
	}
	
	public void refresh() {
		down_course();
	}
	
	/**
	 * Paging state shared between requests and callbacks: pageNo is the page to ask for next, and
	 * pageSize echoes the server's value; both are kept as strings because they go straight into
	 * the request map.
	 */
	String pageNo = "";
	String pageSize = "";
	String pageCount = "";

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from the first page only when the returned Intent is non-null and the request
		// code is RETURN_SELECT_COURSE; any other result is ignored.
		if (data != null) {
			switch (requestCode) {
			case RETURN_SELECT_COURSE:
				down_course();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void down_course(){
		// Clearing pageNo marks a fresh load; a DOWN request also sends no paging keys.
		pageNo = "";
		getCourse(DOWN);
	}
	
	private void pull_course(){
		getCourse(PULL);
	}
	
	
	/**
	 * Stops both the swipe spinner and the list's pull indicator; every server callback calls it
	 * first.
	 */
	private void loadSuccess() {
		swipeRefreshLayout.setRefreshing(false);
		course_list.stop();
	}
	
	// ***************************************获取课程信息********************************************
	private void getCourse(final int method) {
		// When offline, only a toast is shown and no request is sent.
		if(CommonUtils.isNetWorkConnected(ShowMyCourseActivity.this)){
			getCourseList(method);
		}else{
			Toast.makeText(ShowMyCourseActivity.this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void getCourseList(final int method) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", LocalUserInfo.getInstance(ShowMyCourseActivity.this).getUserInfo("easemobId"));
		// Only PULL adds paging keys, so a DOWN request carries just userName and is answered with
		// the first page.
		if(method == PULL){
			map.put("pageNo", pageNo);
			map.put("pageSize", pageSize);
		}
		LoadDataFromServer task = new LoadDataFromServer(ShowMyCourseActivity.this,
				"http://203.0.113.10:8080/jinengxueba/sm/smSkill/getCourseListByUserName", map);
		task.getData(new LoadDataFromServer.DataCallBack() {

			@Override
			public void onDataCallBack(JSONObject data) {
				loadSuccess();
				try {
					if (staticParameter.Debuging_net) {
						 data = testJson.URL_LENNON_GETCOURSEBYGROUP();
					} else {
						// The next page is one past the server's reply: a reply with pageNo "1"
						// makes the next pull ask for "2"; a missing or non-numeric pageNo throws,
						// which shows a toast and finishes the activity.
						int pageNoint = Integer.valueOf(data.optString("pageNo"));
						pageNoint++;
						pageNo = ""+pageNoint;
						pageSize = data.optString("pageSize");
						pageCount = data.optString("count");
					}
				} catch (Exception e) {
					LogUtil.showToast(
							ShowMyCourseActivity.this, "数据格式化错误",
							LogUtil.TOASK_DATA);
					finish();
				}

				showCourseList(data,method);
			}

			@Override
			public void onDataCallBackErroe() {
				loadSuccess();
				LogUtil.showToast(ShowMyCourseActivity.this, "获取课程失败",
						LogUtil.TOASK_HDATA);
				ShowMyCourseActivity.this.finish();
			}
		});
	}
	
	public void showCourseList(JSONObject json,int method) {
		// A null response in DOWN mode falls back to the list cached from the last response; any
		// other response overwrites that cache.
		if (json == null && method == DOWN) {
			try {
				json = new JSONObject(LocalUserInfo.getInstance(ShowMyCourseActivity.this).getUserInfo("courselistjson"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			LocalUserInfo.getInstance(ShowMyCourseActivity.this).setUserInfo("courselistjson", json.toString());
		}
		JSONArray ArrayJson = null;
		if(json != null){
			try {
				ArrayJson = json.getJSONArray("list");
			} catch (JSONException e1) {
				e1.printStackTrace();
			} 
			// A response without a "list" array finishes the activity when nothing has been shown
			// yet; otherwise it empties the visible list.
			if(ArrayJson == null){
				if(CoursejsonList.size()== 0){
					Toast.makeText(ShowMyCourseActivity.this, "没有获取到相关需求课程...", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}else{
					CoursejsonList.clear();
					courseAdapter.notifyDataSetChanged();
					return;
				}
			}
			try {

				// DOWN replaces the rows; PULL keeps them and appends the new page.
				if (method == DOWN) {
					CoursejsonList.clear();
				}
				for (int i = 0; i < ArrayJson.length(); i++) {
					JSONObject ob = (JSONObject) ArrayJson.get(i);
					CoursejsonList.add(ob);
				}
				System.out.println("list里面有记录条数：" + ArrayJson.length());
	
				// A fresh adapter is set on DOWN or the first load; later pulls only notify the
				// existing adapter of the appended rows.
				if (courseAdapter == null || method == DOWN) {
	
					courseAdapter = new CourseListAdapter(ShowMyCourseActivity.this,
							CoursejsonList);
					course_list.setAdapter(courseAdapter);
	
				} else {
					
					courseAdapter.notifyDataSetChanged();
	
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
