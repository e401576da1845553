// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plain stand-in for the closed SMS verification SDK, written from the app's calls.
 * getVerificationCode issues a random 4-digit code for the number, logs the text the SMS would
 * carry, and reports event 2 (code requested) with result -1 to every registered handler.
 * submitVerificationCode accepts only the last code issued for that number (event 3, result -1);
 * any other code is reported as event 3 with result 0 and a Throwable whose message is the JSON
 * error the app parses.
 */
public class SMSSDK {
	private static final String TAG = "SMSSDK";
	private static final int EVENT_GET_VERIFICATION_CODE = 2;
	private static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	private static final int RESULT_COMPLETE = -1;
	private static final int RESULT_ERROR = 0;

	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	/** Last code issued per "country phone". */
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler handler) {
		if (handler != null && !handlers.contains(handler))
			handlers.add(handler);
	}

	public static void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (codes) {
			codes.put(key(country, phone), code);
		}
		Log.i(TAG, "SMS to +" + country + " " + phone + ": 【示例公司】您的验证码是" + code + "，请勿泄露。");
		fire(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		boolean ok;
		synchronized (codes) {
			String issued = codes.get(key(country, phone));
			ok = issued != null && issued.equals(code);
			if (ok)
				codes.remove(key(country, phone));	// a code is good for one submission
		}
		if (ok)
			fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		else
			fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("{\"detail\":\"验证码错误\"}"));
	}

	/** For tests: the last code issued for the number and not yet accepted, or null. */
	public static String getLastCode(String country, String phone) {
		synchronized (codes) {
			return codes.get(key(country, phone));
		}
	}

	private static String key(String country, String phone) {
		return country + " " + phone;
	}

	private static void fire(int event, int result, Object data) {
		for (EventHandler handler : handlers)
			handler.afterEvent(event, result, data);
	}
}
