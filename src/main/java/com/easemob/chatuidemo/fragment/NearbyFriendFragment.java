/*
 * Shows a pull-to-refresh list of nearby users, first from the JSON cached in LocalUserInfo and
 * then from the server. onActivityCreated wires the views, refresh() draws the cache, and
 * getNearbyFriend() posts the stored username, latitude and longitude. A successful reply goes
 * through showNearbyFriend, which caches it again and rebuilds the adapter. Swipe refresh, the
 * list's load callback and every request outcome end in downSuccess, which stops both loading
 * indicators. The static network view is shared with the nested receiver re, which hides or shows
 * it as connectivity changes.
 */
package com.easemob.chatuidemo.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chatuidemo.adapter.NearbyFriendAdapter;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.lennon.net.send.getBaiduMapInfo;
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

public class NearbyFriendFragment extends Fragment implements View.OnClickListener,pullListview.loadListener{
	private SwipeRefreshLayout swipeRefreshLayout;
	private pullListview nearbyfriend_list;//显示列表
	public  final static int RETURN_SELECT_COURSE=0;
	/**
	 * Static so the nested receiver re can reach it; it stays null until onActivityCreated assigns
	 * it, and the receiver checks for that.
	 */
	private static TextView network;//没有网络的图标
	private static String TAG="NearbyFriendFragment";
	private NearbyFriendAdapter nearbyAdapter;//附近的人的适配器
	List<JSONObject> NearbyjsonList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_nearby_friend, container, false);
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        network=(TextView) getView().findViewById(R.id.network);
        network.setOnClickListener(this);
		nearbyfriend_list = (pullListview) getView().findViewById(R.id.nearbyfriend_list);
		nearbyfriend_list.setInterfase(this);
		swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_layout);
		// Sets the starting state of the offline notice; after this only re changes it.
		if(CommonUtils.isNetWorkConnected(getActivity())){
			network.setVisibility(View.GONE);
		}else{
			network.setVisibility(View.VISIBLE);
		}
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
	                android.R.color.holo_green_light);
	        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	            @Override
	            public void onRefresh() {
	                down_nearby();
	            }
	        });
		// The cache is drawn first so the list is not empty while the network request runs.
		refresh();
		getNearbyFriend();
	}


	@Override
	public void load() {
		// 没有更多内容
		LogUtil.showToast(getActivity(), "没有更多内容", LogUtil.TOASK_TISHI);
		downSuccess();
	}
	@Override
	public void onClick(View v) {
		// 点击跳转到系统设置
		switch(v.getId()){
		case R.id.network:
			Intent intent= new Intent(android.provider.Settings.ACTION_SETTINGS);       
			startActivity(intent); 
			break;
		}
	}
	
	/**
	 * 刷新附近的人
	 */
	private void down_nearby() {
		getNearbyFriend();
	}
	
	/**
	 * 刷新结束
	 */
	private void downSuccess(){
		swipeRefreshLayout.setRefreshing(false);
		nearbyfriend_list.stop();
	}
	
	/**
	 * 初始化数据
	 */
	public void refresh() {
		showNearbyFriend(null);
		if (nearbyAdapter!=null) {
			nearbyAdapter.notifyDataSetChanged();
		}
	} 
	
	/**
	 * 获取附近的人
	 */
	private void getNearbyFriend(){
		String username = LocalUserInfo.getInstance(getActivity()).getUserInfo("username");// 获取用户名
		String latitude= LocalUserInfo.getInstance(getActivity()).getUserInfo("latitude");
		String longitude= LocalUserInfo.getInstance(getActivity()).getUserInfo("longitude");
	
		// judgmentPosition rejects missing, unparsable or 0,0 coordinates; then a location fix is
		// started and this refresh ends without a request.
		if (!judgmentPosition(latitude,longitude)) {//位置无效,说明没有获取到位置信息
			getBaiduMapInfo.getInstance(getActivity()).startBaiduMap();
			LogUtil.showLog_i(TAG, "正在获取位置信息");
			LogUtil.showToast(getActivity(), "正在获取位置信息", LogUtil.TOASK_TISHI);
			downSuccess();
		}else{
		Map<String,String> map= new HashMap<String,String>();
		map.put("username", username);
		map.put("latitude", latitude);
		map.put("longitude", longitude);
		LoadDataFromServer task = new LoadDataFromServer(getActivity(), "http://203.0.113.10:8080/jinengxueba/common/getNearByList",map);
		task.getData(new LoadDataFromServer.DataCallBack() {
			@Override
			public void onDataCallBack(JSONObject data) {
				// Stops the indicators before the reply is checked, so they also stop when the
				// reply is rejected.
				downSuccess();
				if (staticParameter.Debuging_net) {
					testJson.URL_LENNON_GETNEARBYFRIEND();
				}else{
					// Only a code of "200" updates the list and the cache; any other reply leaves
					// the shown list as it was.
					if (data.optString("code").equals("200")) {
						showNearbyFriend(data);//刷新附近的人
					}else{
						LogUtil.showToast(getActivity(), "获取数据失败", LogUtil.TOASK_HDATA);
					}
				}
			}
			@Override
			public void onDataCallBackErroe() {
				downSuccess();
			}
		});
	}
	}
	

	/**
	 * 刷新附近的人的数据
	 * 更新到本地
	 * @param json
	 */
	public void showNearbyFriend(JSONObject json){
		// With null, the cached string is read back; otherwise the given reply becomes the new
		// cache before it is shown. The reply must hold user.nearByList, each element becomes one
		// row, and every call makes a new adapter that replaces the old one.
		if (json==null) {
			try {
				json=new JSONObject(LocalUserInfo.getInstance(getActivity()).getUserInfo("nearbyfriendjson"));
			} catch (JSONException e) {
				// If the cache does not parse, json stays null and the lookup below throws into
				// the broad catch, which shows the toast.
				e.printStackTrace();
			}
		}else{
			LocalUserInfo.getInstance(getActivity()).setUserInfo("nearbyfriendjson",json.toString());
		}
		NearbyjsonList= new ArrayList<JSONObject>();
		//得到附近的人列表
		JSONArray ArrayJson;
		try {
			ArrayJson = json.getJSONObject("user").getJSONArray("nearByList");
			if (ArrayJson==null) {
				return;
			}
		} catch (Exception e1) {
			// Any missing key, wrong type or null json ends here, so the adapter already set on
			// the list stays in place.
			LogUtil.showToast(getActivity(), "没有获取到最新的附近人", LogUtil.TOASK_HDATA);
			return;
		}
		try {
			for (int i = 0; i < ArrayJson.length(); i++) {
				JSONObject ob = (JSONObject) ArrayJson.get(i);
				NearbyjsonList.add(ob);
			}
			nearbyAdapter = new NearbyFriendAdapter(getActivity(),NearbyjsonList);
			nearbyfriend_list.setAdapter(nearbyAdapter);
			LogUtil.showToast(getActivity(), "获取成功", LogUtil.TOASK_TISHI);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 判定位置是否正确,如果经度和纬度都为0,则位置不正确
	 * @param str_latitude
	 * @param str_longitude
	 * @return
	 */
	private boolean judgmentPosition(String str_latitude,String str_longitude){
		// Returns true only when both strings are non-empty, parse as doubles and are not both
		// zero: "31.2","0" gives true, while "0","0" and "abc","1" give false, the last through
		// NumberFormatException.
		double latitude = 0;
		double longitude = 0;
		if (!TextUtils.isEmpty(str_latitude)&&!TextUtils.isEmpty(str_longitude)) {
			try {
				latitude = Double.parseDouble(str_latitude);
				longitude = Double.parseDouble(str_longitude);
				if (latitude==0&&longitude==0) {//判断出所处的位置经度和纬度都为零则返回,不获取数据
					return false;
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}else{
			return false;
		}
	}
	
	
	/**
	 * 获取网络的广播,如果断开显示断开网络的打开监听,线上打开显示网络连接
	 *
	 */
	public static class re extends BroadcastReceiver {

		/**
		 * If any network is in the CONNECTED state, the notice is hidden and the method returns;
		 * otherwise the notice is shown. A null ConnectivityManager leaves the notice as it was.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo[] info = cm.getAllNetworkInfo();
				for (int i = 0; i < info.length; i++) {
					NetworkInfo.State state = info[i].getState();
					if (NetworkInfo.State.CONNECTED == state) {//网络连接成功
						if (network!=null) {
							network.setVisibility(View.GONE);
						}
						return;
					}
				}
				if (network!=null) {
					network.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
