// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package cn.sharesdk.framework;

import android.content.Context;

/**
 * Plain stand-in for the closed social-share SDK's platform base class, written from the app's
 * calls. A platform holds its account in a {@link Db}; it is valid once a user has been authorised
 * into it, and removeAccount clears it again.
 */
public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;

	protected final Context context;
	protected PlatformActionListener listener;
	protected boolean ssoEnabled = true;
	private final Db db = new Db();

	protected Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	/** Authorises the account and reports its user info to the listener (ACTION_USER_INFOR). */
	public abstract void showUser(String account);

	public boolean isValid() {
		return db.getUserId() != null && db.getUserId().length() > 0;
	}

	public void removeAccount(boolean removeCookie) {
		db.userId = null;
		db.userName = null;
	}

	public Db getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
		ssoEnabled = !disabled;
	}

	/** Records the authorised user in the db, which makes the platform valid. */
	protected void authorise(String userId, String userName) {
		db.userId = userId;
		db.userName = userName;
	}

	/** The account of an authorised user. */
	public static class Db {
		String userId;
		String userName;

		public String getUserId() {
			return userId;
		}
	}
}
