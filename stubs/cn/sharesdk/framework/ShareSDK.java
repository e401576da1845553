// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package cn.sharesdk.framework;

import android.content.Context;

/**
 * Plain stand-in for the closed social-share SDK's entry point, written from the app's calls.
 * Nothing is set up or torn down, so every call is a no-op and repeat-safe.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void setConnTimeout(int timeout) {
	}

	public static void setReadTimeout(int timeout) {
	}

	public static void stopSDK(Context context) {
	}
}
