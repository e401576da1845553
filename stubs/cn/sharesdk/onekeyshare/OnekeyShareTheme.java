// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package cn.sharesdk.onekeyshare;

/**
 * Plain stand-in for the closed social-share SDK's share-editor themes, written from the app's calls.
 */
public enum OnekeyShareTheme {
	SKYBLUE, CLASSIC
}
