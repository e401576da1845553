// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package com.baidu.navisdk.util.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain stand-in for the closed navigation SDK's settings store, written from the app's calls:
 * values go to the app's "navi_sdk" shared preferences.
 */
public class PreferenceHelper {
	private static PreferenceHelper instance;

	private SharedPreferences preferences;

	public static synchronized PreferenceHelper getInstance(Context context) {
		if (instance == null)
			instance = new PreferenceHelper();
		// Bound to the caller's application each time, so a new application gets its own store.
		instance.preferences = context.getApplicationContext().getSharedPreferences("navi_sdk", Context.MODE_PRIVATE);
		return instance;
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}
}
