// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package com.baidu.navisdk.comapi.mapcontrol;

/**
 * Plain stand-in for the closed navigation SDK's map controller, written from the app's calls.
 * There is no map engine to drive, so every call is a no-op.
 */
public class BNMapController {
	private static BNMapController instance;

	public static synchronized BNMapController getInstance() {
		if (instance == null)
			instance = new BNMapController();
		return instance;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void setLevel(int level) {
	}

	public void setLayerMode(int mode) {
	}

	public void locateWithAnimation(int longitudeE5, int latitudeE5) {
	}

	public void resetCompassPosition(int left, int top, int size) {
	}
}
