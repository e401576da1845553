// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package com.baidu.location;

/**
 * Plain stand-in for the closed location SDK's result listener, written from the app's calls.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
