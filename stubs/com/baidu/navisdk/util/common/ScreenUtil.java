// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package com.baidu.navisdk.util.common;

import android.content.Context;

/**
 * Plain stand-in for the closed navigation SDK's screen helper, written from the app's calls.
 */
public class ScreenUtil {

	public static int dip2px(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
