// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package com.baidu.navisdk.ui.widget;

import android.app.Activity;

/**
 * Plain stand-in for the closed navigation SDK's route-plan UI observer, written from the app's
 * calls. It only holds the activity it was made for; the stand-in planner shows no UI.
 */
public class RoutePlanObserver {
	private final Activity activity;

	public RoutePlanObserver(Activity activity, Object listener) {
		this.activity = activity;
	}
}
