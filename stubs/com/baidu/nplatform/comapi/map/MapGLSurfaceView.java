// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package com.baidu.nplatform.comapi.map;

import android.content.Context;
import android.view.View;

/**
 * Plain stand-in for the closed navigation SDK's GL map view, written from the app's calls: a
 * plain View that draws nothing (no map engine runs here).
 */
public class MapGLSurfaceView extends View {

	public MapGLSurfaceView(Context context) {
		super(context);
	}
}
