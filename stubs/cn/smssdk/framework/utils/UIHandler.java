// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package cn.smssdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Plain stand-in for the closed SDK's UI-thread helper, written from the app's calls: each message
 * is handed to its Callback on the main looper.
 */
public class UIHandler {

	public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
		Message msg = new Message();
		msg.what = what;
		return sendMessage(msg, callback);
	}

	public static boolean sendMessage(Message msg, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}
}
