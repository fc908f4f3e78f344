/*
 * Gets the device position with the Baidu location SDK. Once a usable fix arrives, it stops
 * locating, sends the coordinates with the stored username to the server, and saves city,
 * district, latitude and longitude in LocalUserInfo. The constructor configures the LocationClient
 * and its listener. startBaiduMap must then be called to begin fixes, which repeat every
 * UPDATE_TIME milliseconds until one passes judgmentPosition and carries a non-empty address. The
 * listener writes the coordinate fields that setGpsInfoForUser later reads.
 */
package com.easemob.lennon.net.send;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.lennon.tool.net.LoadDataFromServer;
import com.easemob.lennon.util.LocalUserInfo;
import com.easemob.lennon.util.LogUtil;
import com.galnotia.jnxb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class getBaiduMapInfo {
	private static getBaiduMapInfo bmp;
	private String TAG = "getBaiduMapInfo";// 打印日志时的TAG
	private LocationClient locationClient = null; // 定位SDK
	private String longitude; // 定位时获得经度
	private String latitude; // 定位时获得纬度
	private String addstr; // 定位时获得的地址字符串（具体地址）
	private String city; // 定位时获得的城市
	private String district;// 定位时获得的地区

	/**
	 * Milliseconds between repeated fixes, passed to setScanSpan.
	 */
	private static final int UPDATE_TIME = 5000;// 更新位置时间间隔

	private Context con;

	private getBaiduMapInfo(Context context) {
		this.con = context;
		initBaiduMap();
	}

	public static getBaiduMapInfo getInstance(Context context) {

		return bmp == null ? new getBaiduMapInfo(context) : bmp;
	}

	// 初始化百度地图
	private void initBaiduMap() {

		// 初始化百度地图
		locationClient = new LocationClient(con);// 地图定位实例

		LocationClientOption option = new LocationClientOption();// 地图定位设置信息

		option.setAddrType("all"); // 返回的定位结果包含地址信息
		option.setOpenGps(true); // 设置打开GPS
		// bd09ll is Baidu's latitude/longitude system, so the stored and uploaded coordinates are
		// in that system.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(2); // 设置定位优先级
		option.setProdName("LocationDemo"); // 设置产品线名称。
		option.setScanSpan(UPDATE_TIME); // 定时定位时间间隔

		locationClient.setLocOption(option);

		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceivePoi(BDLocation location) {

			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					longitude = String.valueOf(location.getLongitude()); // 获得定位时获取的经度
					latitude = String.valueOf(location.getLatitude()); // 获得定位时获取的纬度
					addstr = location.getAddrStr(); // 获得定位时获取的地址
					city = location.getCity(); // 获得定位时获取的城市
					district = location.getDistrict(); // 获得定位时获取的地区
					LogUtil.showLog_i(TAG, "定位信息：logitude = " + longitude + "latitude = " + latitude + "位置 = " + addstr
							+ "城市" + city + "地区" + district);
					// A fix is accepted only if at least one coordinate is non-zero and the
					// address is present. Otherwise the client keeps locating and the next fix is
					// checked.
					if (judgmentPosition(latitude, longitude) && !TextUtils.isEmpty(addstr)) {// 判断位置是否可靠
						// Stopping first means no further fixes come in once a position has been
						// accepted.
						stopBaiduMap(); // 停止定位
						setGpsInfoForUser();// 将用户信息放置在服务器
						LocalUserInfo.getInstance(con).setUserInfo("city", city);
						LocalUserInfo.getInstance(con).setUserInfo("district", district);
						LocalUserInfo.getInstance(con).setUserInfo("latitude", latitude);
						LocalUserInfo.getInstance(con).setUserInfo("longitude", longitude);
					}

				}
			}
		});

	}

	/**
	 * Toggles the client: a running client is stopped, and a stopped one is started and asked for
	 * a fix at once. A second call therefore turns locating off.
	 */
	public void startBaiduMap() {
		if (locationClient != null) {
			if (locationClient.isStarted()) {
				locationClient.stop();
			} else {
				locationClient.start();
				locationClient.requestLocation();
			}
		}
	}

	// 停止百度地图定位
	private void stopBaiduMap() {
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
	}

	// 将用户的位置坐标发送到服务器
	private void setGpsInfoForUser() {
		// Without a network only a toast is shown and nothing is sent; the listener still saves
		// the position locally after this returns.
		if (!CommonUtils.isNetWorkConnected(con)) {

			Toast.makeText(con, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			// The username comes from LocalUserInfo; latitude and longitude are the strings the
			// listener set just before this call.
			String userid = LocalUserInfo.getInstance(con).getUserInfo("username");
			params.put("username", userid);
			params.put("latitude", latitude);
			params.put("longitude", longitude);

			LoadDataFromServer task = new LoadDataFromServer(con,
					"http://203.0.113.10:8080/jinengxueba/common/updateCoordinate", params);
			task.getData(new LoadDataFromServer.DataCallBack() {

				@Override
				public void onDataCallBack(JSONObject data) {
					try {
						data.getString("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onDataCallBackErroe() {
				}
			});

		}

	}

	// 判断位置是否可靠

	private boolean judgmentPosition(String lat, String lon) {

		// Both strings must be non-empty and parse as doubles, and the point 0,0 is rejected as no
		// fix. For example, lat "30.5" with lon "0" gives true, "0" with "0.0" gives false, and
		// text that does not parse gives false through the catch.
		boolean position = false;
		if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
			try {
				double latitude = Double.parseDouble(lat);
				double longitude = Double.parseDouble(lon);
				if (latitude != 0 || longitude != 0) {
					position = true;
				}
			} catch (Exception e) {
				position = false;
			}
		}
		return position;
	}

}
