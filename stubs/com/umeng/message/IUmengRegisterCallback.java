package com.umeng.message;

/**
 * Plain stand-in for the closed push SDK's registration callback, written from the app's calls.
 */
public interface IUmengRegisterCallback {

	void onRegistered(String registrationId);
}
