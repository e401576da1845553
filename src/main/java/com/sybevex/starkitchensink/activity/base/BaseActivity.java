package com.sybevex.starkitchensink.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;

/**
 * Base for all screens. Each one is registered with ActivityCollector and MyApplication in
 * onCreate and removed in onDestroy, so overrides must call super or those lists go stale.
 */
public abstract class BaseActivity extends Activity{
	private static final String ACT_TAG = "LIFECYCLE";
	public boolean morePressFlag = false;

	/*
	 * Called when the activity is first created Initialize Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Log.d(ACT_TAG, getClass().getSimpleName()
				+ " onCreate(), savedInstanceState: " + savedInstanceState);
		//Add activity to collector
		ActivityCollector.addActivity(this);
		MyApplication.addActivity(this);
	}
	/*
	 * Called when the activity has become visible 
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(ACT_TAG, getClass().getSimpleName() + " onStart()");
	}
	/*
	 * Called when the activity is ready to interact with the user.
	 * 
	 * onResume() -> onPause()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// This runs on every resume, not only at creation, so a subclass's nav bar setup is
		// applied again whenever the screen returns to the front.
		initNaviTop();
		Log.d(ACT_TAG, getClass().getSimpleName() + " onResume()");
	}
	/*
	 * Called when the activity is entering background
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(ACT_TAG, getClass().getSimpleName() + " onPause()");
		
	}
	/*
	 * Called when the activity is no longer visible 
	 * onStop() -> onRestart()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(ACT_TAG, getClass().getSimpleName() + " onStop()");
	}
	/*
	 * Called when the activity is destroyed
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//remove activity from collector
		ActivityCollector.removeActivity(this);
		MyApplication.removeActivity(this);
		Log.d(ACT_TAG, getClass().getSimpleName() + " onDestroy()");
	}
	/*
	 * Called after onStop() but before onStart() and the activity is restarted
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(ACT_TAG, getClass().getSimpleName() + " onRestart()");
	}
	/*
	 * Called when the activity is re-launched with a new intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(ACT_TAG, getClass().getSimpleName()
				+ " onNewIntent(), intent: " + intent);
	}

	private void initNaviTop() {
		customizeNaviTop();
	}
	/**
	 * Empty by default; subclasses override it to react to logout.
	 */
	protected void onLogoutSucess() {
	
	}

	/**
	 * Empty by default; override it to set up the top navigation bar.
	 */
	protected void customizeNaviTop() {

	}
	
	public void showShare(boolean silent, String platform) {
		
	}

	/**
	 * The waiting dialog, as the screens carry it; screens with their own copy override these.
	 * */
	protected CustomProgressDialog mProgressDialog;
	private boolean isStop = false;

	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}
	protected void createAlasProgress(boolean canBack) {
		// Cannot be dismissed by touching outside.
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	protected void showProgress(int resId) {
		showProgress(1, resId, false);
	}
	protected void showAlasProgress(int resId) {
		showProgress(2, resId, false);
	}

	protected void showProgress(int type,int resId, boolean canBack){
		// Dismissed first so only one dialog shows at a time.
		dismissProgress();
		if (mProgressDialog == null) {
			if(type == 1){
				createProgress(canBack);
			}else{
				createAlasProgress(canBack);
			}
		}
		String toShow = getResources().getString(resId);
		if(!ValidateHelper.isEmpty(toShow)){
			mProgressDialog.setShowMsg(toShow);
			if(!isStop)
			mProgressDialog.show();
		}
	}

	protected void dismissProgress(){
		if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public boolean isshow(){
		return (mProgressDialog != null) && mProgressDialog.isShowing();
	}
	
	
}
