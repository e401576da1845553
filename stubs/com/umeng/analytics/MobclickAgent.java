// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Plain stand-in for the closed analytics SDK, written from the app's calls. Nothing is recorded
 * or sent: every call is a no-op.
 */
public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}
}
