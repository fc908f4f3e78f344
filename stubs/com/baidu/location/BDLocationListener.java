// Stand-in for the outside location SDK's listener (com.baidu.location): that service can't be had here.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
