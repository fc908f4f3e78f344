// Stand-in for the outside location SDK's options (com.baidu.location): that service can't be had here.
// The stand-in has one way to locate (Android's last known fix), so the options are only taken.
package com.baidu.location;

public class LocationClientOption {
	public void setAddrType(String addrType) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setPriority(int priority) {
	}

	public void setProdName(String prodName) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
