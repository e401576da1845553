// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package com.baidu.navisdk;

import android.app.Activity;

import com.baidu.nplatform.comapi.map.MapGLSurfaceView;

/**
 * Plain stand-in for the closed navigation SDK's manager, written from the app's calls. The map
 * view it creates is a plain View; there is no map engine behind it.
 */
public class BaiduNaviManager {
	private static BaiduNaviManager instance;

	private MapGLSurfaceView mapView;

	public static synchronized BaiduNaviManager getInstance() {
		if (instance == null)
			instance = new BaiduNaviManager();
		return instance;
	}

	public MapGLSurfaceView createNMapView(Activity activity) {
		mapView = new MapGLSurfaceView(activity);
		return mapView;
	}

	public void destroyNMapView() {
		mapView = null;
	}
}
