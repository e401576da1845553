// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package com.umeng.message;

import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Plain stand-in for the closed push SDK's agent, written from the app's calls. One agent per
 * process; no push channel is opened. The registration id is the system property
 * "starkitchen.push.id" or, by default, a hex digest of the app's package name, so it is the same
 * on every run.
 */
public class PushAgent {
	private static PushAgent instance;

	private final String registrationId;
	private boolean enabled;

	private PushAgent(Context context) {
		registrationId = System.getProperty("starkitchen.push.id", digest(context.getPackageName()));
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null)
			instance = new PushAgent(context);
		return instance;
	}

	public void onAppStart() {
	}

	public void enable(IUmengRegisterCallback callback) {
		enabled = true;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	private static String digest(String text) {
		try {
			byte[] sha = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%040x", new BigInteger(1, sha));
		} catch (NoSuchAlgorithmException e) {
			return text;
		}
	}
}
