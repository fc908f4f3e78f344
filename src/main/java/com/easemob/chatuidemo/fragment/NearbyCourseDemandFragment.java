/*
 * Loads demand courses (skillType "1") page by page into a pullListview inside a
 * SwipeRefreshLayout. A swipe, refresh() or a filter result calls down_course, which restarts from
 * the first page; the list's load() callback calls pull_course, which asks for the next stored
 * page. getCourse stops early when the stored paging shows nothing is left and reads the filters
 * from LocalUserInfo. getCourseList then sends the request, and its callback updates the paging
 * fields before showCourseList fills CoursejsonList and the adapter. onActivityCreated must run
 * first, because it creates the list and finds the views.
 */
package com.easemob.chatuidemo.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.easemob.chatuidemo.adapter.CourseListAdapter;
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

/**
 * 需求课程列表的View
 */
public class NearbyCourseDemandFragment extends Fragment implements View.OnClickListener ,pullListview.loadListener{

	
	/**
	 * Request code checked in onActivityResult; a result that carries data reloads the list from
	 * the first page.
	 */
	private static final int RETURN_SELECT_COURSE = 0;
	private SwipeRefreshLayout swipeRefreshLayout;
	
	private pullListview course_list;
	private static final String skillType = "1";//被动课程
	/**
	 * DOWN reloads from the first page and replaces the list contents; PULL requests the stored
	 * next page and appends it.
	 */
	private static final int DOWN=1,PULL=2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_nearby_course, container, false);
	}

	
	@SuppressLint("InlinedApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		course_list = (pullListview) getView().findViewById(R.id.course_list);
		// Registers this fragment so that the list's load() callback fetches the next page.
		course_list.setInterfase(this);
		
		
		swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_layout);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light, 
				android.R.color.holo_red_light, 
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				down_course();
			}
		});
		
		// Must exist before the first load, because showCourseList clears this list and adds to
		// it.
		CoursejsonList = new ArrayList<JSONObject>();
		
		down_course();
	}

	@Override
	public void load() {
		pull_course();
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}
	
	
	public void refresh(){
		down_course();
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without an Intent are ignored, so the list is not reloaded.
		if (data != null) {
			switch (requestCode) {
				case RETURN_SELECT_COURSE:
					down_course();//重新下拉刷新
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
		/**
		 * Backing list shared with CourseListAdapter: it is cleared on DOWN and appended to on
		 * PULL, then the adapter is notified.
		 */
		private List<JSONObject> CoursejsonList;
		private CourseListAdapter courseAdapter;

		/**
		 * Paging state taken from the last response, held as strings: pageNo is the next page to
		 * ask for, pageSize is the server's page size and pageCount is its total count. All three
		 * stay empty until a response arrives.
		 */
		String pageNo = "";
		String pageSize = "";
		String pageCount = "";

		private void down_course() {
			// Clearing pageNo skips the end-of-data check in getCourse, so a refresh always
			// reaches the server.
			pageNo="";
			getCourse(DOWN);
		}
		
		private void pull_course() {
			getCourse(PULL);
		}
	
		
		/**
		 * Stops the swipe spinner and calls stop() on the list. It runs on success, on error and
		 * when no pages remain, so no indicator is left running.
		 */
		private void loadSuccess() {
			swipeRefreshLayout.setRefreshing(false);
			course_list.stop();
		}
		
		
		/**
		 * 用于开始加载数据  如果上次加载完成，直接加载，否则 toask 提醒
		 */
		private void getCourse(int method){
			// The end-of-data check runs only when all three paging values are set. Example: a
			// response with pageNo 2, pageSize 10 and count 20 leaves pageNo "3"; (3-1)*10 = 20 >=
			// 20, so no request is sent. With count 25, 20 < 25 and page 3 is requested.
			if(!TextUtils.isEmpty(pageCount)&&!TextUtils.isEmpty(pageSize)&&!TextUtils.isEmpty(pageNo)){		
				boolean isRelresh=false;
				try {
					isRelresh = (Integer.valueOf(pageNo)-1)*Integer.valueOf(pageSize)>=Integer.valueOf(pageCount);
				} catch (Exception e) {
					LogUtil.showToast(getActivity(), "数据格式化错误", LogUtil.TOASK_DATA);
				}
				if(isRelresh){
					loadSuccess();
					LogUtil.showToast(getActivity(), "没有更多需求内容...", LogUtil.TOASK_TISHI);
					return ;
				}
			}	
			// Filters apply only when SelectCoursesWitch is "1" and a SelectCourseId is stored. An
			// id of "00" sends no groupId. The stored courseCity and courseDistrict fill the
			// courseProvince and courseCity parameters.
			if(LocalUserInfo.getInstance(getActivity()).getUserInfo("SelectCoursesWitch").equals("1")&&!TextUtils.isEmpty(LocalUserInfo.getInstance(getActivity()).getUserInfo("SelectCourseId"))){
					//有课程容器筛选的情况下
					getCourseList(method,skillType, !(LocalUserInfo.getInstance(getActivity()).getUserInfo("SelectCourseId").equals("00"))?LocalUserInfo.getInstance(getActivity()).getUserInfo("SelectCourseId"):null,LocalUserInfo.getInstance(getActivity()).getUserInfo("courseCity"),LocalUserInfo.getInstance(getActivity()).getUserInfo("courseDistrict"));
				}else{
					//无课程容器筛选的情况下
					getCourseList(method,skillType, null,null,null);
				}
		}
		
		
		/**
		 * 获取到课程列表 method   判断是下拉刷新还是加载更多   
		 * skillType 需求类型   groupId 课程容器id
		 */
		private void getCourseList(int method, String skillType, String groupId,String courseProvince, String courseCity) {
			Map<String, String> map = new HashMap<String, String>();
			// Only PULL sends paging values; a DOWN request leaves them out and gets the server's
			// first page.
			if(method==PULL){
				map.put("pageNo", pageNo);
				map.put("pageSize", pageSize);
			}
			
			// Empty or null filter values are left out of the request.
			if (!TextUtils.isEmpty(skillType)) {
				map.put("skillType", skillType);
			}
			if (!TextUtils.isEmpty(groupId)) {
				map.put("groupId", groupId);
			}
			if (!TextUtils.isEmpty(courseProvince)) {
				map.put("courseProvince", courseProvince);
			}
			if (!TextUtils.isEmpty(courseCity)) {
				map.put("courseCity", courseCity);
			}
			
			
			LoadDataFromServer task = new LoadDataFromServer(getActivity(), "http://203.0.113.10:8080/jinengxueba/sm/smSkill/getCourseList", map);
			
			task.getData(new LoadDataFromServer.DataCallBack() {

				/**
				 * 如果获取课程信息 成功  则取出其 内部信息展示 
				 */
				@Override
				public void onDataCallBack(JSONObject data) {
					// The indicators are stopped before parsing, so they end even if parsing
					// throws.
					loadSuccess();
					try {
						// When staticParameter.Debuging_net is set, testJson data replaces the
						// response and the paging fields keep their old values.
						if(staticParameter.Debuging_net){
							data = testJson.URL_LENNON_GETCOURSEBYGROUP();
						}else{
							// Stores the next page to request: a response pageNo of 1 becomes "2".
							// A missing pageNo throws before pageSize and pageCount are set, and
							// only the toast shows.
							pageNo=String.valueOf(Integer.valueOf(data.optString("pageNo"))+1);
							pageSize=data.optString("pageSize");
							pageCount=data.optString("count");
						}
						
					} catch (Exception e) {
						Toast.makeText(getActivity(), "数据格式化错误", Toast.LENGTH_SHORT).show();
					}
					// This runs after the catch as well, so the list is shown even when the paging
					// fields could not be read.
					showCourseList(data,method);
				}

				@Override
				public void onDataCallBackErroe() {
					loadSuccess();
				}
			});

		}
		
		
		
		
		/**
		 * 展示课程列表  判断是第一页 还是第二页  进行相应的演示
		 * @param data
		 * @param method
		 */
		public void showCourseList(JSONObject data,int method){
			
			// A null response on DOWN falls back to the cached copy of the last response. Any
			// non-null response replaces that cache, including a single PULL page.
			if(data==null&&method==DOWN){
				try {
					data=new JSONObject( LocalUserInfo.getInstance(getActivity()).getUserInfo("courselistjson"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(data!=null){
				LocalUserInfo.getInstance(getActivity()).setUserInfo("courselistjson", data.toString());
			}
			if(data!=null){
				JSONArray ArrayJson=null;
				try {
					ArrayJson = data.getJSONArray("list");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// A response without a "list" array empties the shown list and returns. The
				// adapter is notified only if the list had items, since the adapter exists only
				// after such a load.
				if (ArrayJson == null) {
					if (CoursejsonList.size() != 0) {
						CoursejsonList.clear();
						courseAdapter.notifyDataSetChanged();
					}
					Toast.makeText(getActivity(), "没有获取到相关需求课程...", Toast.LENGTH_SHORT).show();
					return;
				} else {
					try {
						if(method==DOWN)CoursejsonList.clear();//如果是下拉状态 则清空数据源
						for (int i = 0; i < ArrayJson.length(); i++) {
							JSONObject ob = (JSONObject) ArrayJson.get(i);
							CoursejsonList.add(ob);
						}
						System.out.println("list里面有记录条数："+ArrayJson.length());
						// The adapter is created on the first load that has a list and wraps
						// CoursejsonList directly, so later loads only need notifyDataSetChanged.
						if (courseAdapter == null) {
							courseAdapter = new CourseListAdapter(getActivity(),CoursejsonList);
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
		
		
		
		
		
		
		

}
