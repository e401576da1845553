package com.sybevex.starkitchensink.view;

import android.content.Context;

public class Utils {

	/**
	 * Scales a size given in pixels of a baseline (160 dpi) screen, i.e. in dp, to this screen's
	 * pixels, as the wheel adapters' layout params need: 50 gives 150 on a 480 dpi screen.
	 */
	public static int pixelToDp(Context context, int px) {
		float density = context.getResources().getDisplayMetrics().density;
		return Math.round(px * density);
	}
}
