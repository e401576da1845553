// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plain stand-in for the closed location SDK's client, written from the app's calls. start()
 * posts one location to each registered listener on the main looper; stop() drops a location not
 * yet delivered. The location comes from system properties, with a place in Shanghai as default:
 * starkitchen.location.latitude (31.1884), .longitude (121.4365), .radius (40), .province (上海市),
 * .city (上海市), .district (徐汇区), .addr (city + district, with the province first when it differs).
 */
public class LocationClient {
	private static final String PREFIX = "starkitchen.location.";

	private final Context context;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		final BDLocation location = currentLocation();
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : listeners)
					listener.onReceiveLocation(location);
			}
		});
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}

	private static BDLocation currentLocation() {
		double latitude = Double.parseDouble(System.getProperty(PREFIX + "latitude", "31.1884"));
		double longitude = Double.parseDouble(System.getProperty(PREFIX + "longitude", "121.4365"));
		float radius = Float.parseFloat(System.getProperty(PREFIX + "radius", "40"));
		String province = System.getProperty(PREFIX + "province", "上海市");
		String city = System.getProperty(PREFIX + "city", "上海市");
		String district = System.getProperty(PREFIX + "district", "徐汇区");
		String addr = System.getProperty(PREFIX + "addr",
				province.equals(city) ? city + district : province + city + district);
		return new BDLocation(latitude, longitude, radius, province, city, district, addr);
	}
}
