// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * Plain stand-in for the closed social-share SDK's Weibo platform, written from the app's calls.
 * showUser authorises the test account at once (no web page, no network) and reports its user info
 * to the listener. The account comes from the system properties "starkitchen.weibo.uid" and
 * "starkitchen.weibo.name", so the same id is returned on every run.
 */
public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void showUser(String account) {
		String uid = System.getProperty("starkitchen.weibo.uid", "1839204756");
		String name = System.getProperty("starkitchen.weibo.name", "weibo_" + uid);
		authorise(uid, name);
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", uid);
		res.put("idstr", uid);
		res.put("screen_name", name);
		if (listener != null)
			listener.onComplete(this, ACTION_USER_INFOR, res);
	}
}
