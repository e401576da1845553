// Plain stand-in for a closed SDK, written from the app's calls (the class comment says more).
package com.umeng.message;

/**
 * Plain stand-in for the closed push SDK's registration callback, written from the app's calls.
 */
public interface IUmengRegisterCallback {

	void onRegistered(String registrationId);
}
