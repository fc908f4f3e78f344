// Stand-in for the outside location SDK's client (com.baidu.location): that service can't be had here,
// so it hands on to Android's LocationManager (last known fix) and Geocoder (address, city, district).
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Only sets a flag: nothing is located or reported until requestLocation is called, whereas
	 * Baidu's client starts locating on start.
	 */
	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	// 取最新的已知位置，在主线程交给监听者；没有位置时不回调
	public void requestLocation() {
		if (!started) {
			return;
		}
		final BDLocation loc = locate();
		if (loc == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(loc);
				}
			}
		});
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String p : lm.getAllProviders()) {
			Location l;
			try {
				l = lm.getLastKnownLocation(p);
			} catch (SecurityException e) {
				l = null;
			}
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		if (best == null) {
			return null;
		}
		String addr = null, city = null, district = null;
		try {
			List<Address> list = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				Address a = list.get(0);
				city = a.getLocality();
				district = a.getSubLocality();
				if (a.getMaxAddressLineIndex() >= 0) {
					addr = a.getAddressLine(0);
				} else {
					addr = join(a.getAdminArea(), city, district, a.getThoroughfare());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), addr, city, district);
	}

	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String s : parts) {
			if (s != null) {
				sb.append(s);
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}
}
