package com.sybevex.starkitchensink.activity.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every live screen (BaseActivity adds itself in onCreate and removes itself in onDestroy)
 * so the exit dialogs can close them all at once.
 */
public class ActivityCollector {
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every collected activity. A copy is walked because finishing may call back into
	 * removeActivity.
	 */
	public static void finishAll() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
