package com.sybevex.starkitchensink.view;

import android.content.Context;

public class Utils {

	/**
	 * Converts a size in pixels to density-independent pixels for this screen.
	 */
	public static int pixelToDp(Context context, int px) {
		float density = context.getResources().getDisplayMetrics().density;
		return Math.round(px / density);
	}
}
