// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Plain stand-in for the closed social-share SDK's platform callback, written from the app's calls.
 */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
