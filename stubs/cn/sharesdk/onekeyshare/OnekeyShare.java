// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;

/**
 * Plain stand-in for the closed social-share SDK's one-key share editor, written from the app's
 * calls. The setters store their values under the setter's name ("title", "imageUrl", ...);
 * show() shows nothing and only records this share as the last one shown, for tests.
 */
public class OnekeyShare {
	private static OnekeyShare lastShown;

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private Context shownIn;

	/** The last share passed to show(), or null. */
	public static OnekeyShare getLastShown() {
		return lastShown;
	}

	/** A stored value by the setter's name without "set", e.g. get("titleUrl"). */
	public Object get(String key) {
		return params.get(key);
	}

	/** The context show() was called with. */
	public Context getShownIn() {
		return shownIn;
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setFilePath(String filePath) {
		params.put("filePath", filePath);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName) {
		params.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		params.put("venueDescription", venueDescription);
	}

	public void setLatitude(float latitude) {
		params.put("latitude", latitude);
	}

	public void setLongitude(float longitude) {
		params.put("longitude", longitude);
	}

	public void setSilent(boolean silent) {
		params.put("silent", silent);
	}

	public void setShareFromQQAuthSupport(boolean shareFromQQLogin) {
		params.put("shareFromQQAuthSupport", shareFromQQLogin);
	}

	public void setTheme(OnekeyShareTheme theme) {
		params.put("theme", theme);
	}

	public void setPlatform(String platform) {
		params.put("platform", platform);
	}

	public void setDialogMode() {
		params.put("dialogMode", true);
	}

	public void disableSSOWhenAuthorize() {
		params.put("disableSSOWhenAuthorize", true);
	}

	public void show(Context context) {
		shownIn = context;
		lastShown = this;
	}
}
