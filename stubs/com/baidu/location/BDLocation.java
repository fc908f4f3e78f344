// Stand-in for the outside location SDK's result (com.baidu.location): that service can't be had here.
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final String addrStr, city, district;

	BDLocation(double latitude, double longitude, String addrStr, String city, String district) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.city = city;
		this.district = district;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
