/*
 * Base screen for SMS verification. On creation it registers a callback with SMSSDK and a content
 * observer on SMSConstant.CONTENT_URI, and on destruction it unregisters both. SDK callbacks are
 * copied into a Message and handled by mSMSSDKHandler. That handler closes the waiting dialog and
 * then calls afterCodeRequested or afterSubmit, or shows an error toast. Incoming SMS bodies are
 * scanned for a four-digit code, which is passed to onRecvSMSCaptcha, and a button countdown and
 * waiting-dialog helpers are also provided.
 */
package com.sybevex.starkitchensink.activity.base;

import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.sms.SMSConstant;
import com.sybevex.starkitchensink.sms.SMSItem;
import com.sybevex.starkitchensink.sms.SMSObserver;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.CustomProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SMSCheckActivity extends BaseActivity {
	private EventHandler mEventHandler;
	private SMSObserver mObserver;
	private boolean isSDKRunning = false;
	/**
	 * Shadows BaseActivity's field of the same name; every progress method of the base is
	 * overridden below, so all of them work on this copy.
	 */
	protected CustomProgressDialog mProgressDialog;
	/**
	 * Built while the activity is constructed, so it runs on that thread's looper; every SDK
	 * result passes through it before any subclass hook or UI call.
	 */
	Handler mSMSSDKHandler = new Handler() {

		public void handleMessage(Message msg) {
			dismissProgress();
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			// A result of -1 is success; any other result is treated as failure with a Throwable
			// in obj.
			if (result == -1) {
				// Request verification code successfully
				if (event == 2) {
					afterCodeRequested();
					// Submit verification code successfully
				} else if (event == 3) {
					afterSubmit(data);
				}
			} else {
				// error
				((Throwable) data).printStackTrace();
				Throwable throwable = (Throwable) data;
				try {
					// The error message is expected to be JSON with a detail field; a message that
					// is not valid JSON lands in the catch and shows the generic error.
					JSONObject object = new JSONObject(
							throwable.getMessage());
					String des = object.optString("detail");// error description
					if (!TextUtils.isEmpty(des)) {
						// Non-greedily strips each bracketed part, in ASCII or full-width
						// brackets, so "Wrong code (520)" becomes "Wrong code ".
						des = des.replaceAll("[\\(\\[\\{（【].*?[\\)\\]\\}）】]", "");
						DialogUtil.showToast(SMSCheckActivity.this, des);
					} else {

						DialogUtil.showToast(SMSCheckActivity.this,
								SMSCheckActivity.this
										.getString(R.string.err_unknown));
					}
				} catch (JSONException e) {
					e.printStackTrace();

					DialogUtil.showToast(SMSCheckActivity.this,
							SMSCheckActivity.this
									.getString(R.string.err_unknown));
				}
			}
		}
	};

	protected abstract void afterCodeRequested();

	protected abstract void afterSubmit(Object data);

	protected abstract void onRecvSMSCaptcha(String captcha);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initSMSSDK();
		addSMSObserver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregisters only when initSMSSDK got as far as registering the handler.
		if (isSDKRunning) {
			SMSSDK.unregisterEventHandler(mEventHandler);
		}

		getContentResolver().unregisterContentObserver(mObserver);
	}

	private void initSMSSDK() {
		SMSSDK.initSDK(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
		mEventHandler = new EventHandler() {
			// Only packs event, result and data into a Message, so all handling, including UI
			// calls, happens on mSMSSDKHandler's thread whatever thread the SDK calls from.
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				mSMSSDKHandler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(mEventHandler);
		isSDKRunning = true;
	}

	/**
	 * Counts down by reposting itself once per second, keeping the button disabled throughout.
	 * With countDown 3 the button reads 3, then 2, 1 and 0, and one second after 0 it is
	 * re-enabled with the re-request text.
	 */
	protected void startCaptchaTimer(final int countDown, final Button captchaBtn) {
		captchaBtn.setEnabled(false);
		captchaBtn.setText(countDown + getString(R.string.register_sms_countdown));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				int remain = countDown - 1;
				if (countDown > 0) {
					captchaBtn.setText(remain + getString(R.string.register_sms_countdown));
					startCaptchaTimer(remain, captchaBtn);
				} else {
					captchaBtn.setEnabled(true);
					captchaBtn.setText(R.string.register_sms_regetcode);
				}
			}
		}, 1000);
	}

	private void addSMSObserver() {
		ContentResolver resolver = getContentResolver();
		mObserver = new SMSObserver(resolver, new Handler() {
			public void handleMessage(Message msg) {
				SMSItem item = (SMSItem) msg.obj;
				// Takes the first run of exactly four digits not touching other digits: "code
				// 1234, valid 10 min" gives 1234, while 12345 never matches. Messages without such
				// a run are ignored.
				Pattern p = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");
				Matcher m = p.matcher(item.getBody());
				if (m.find()) {
					onRecvSMSCaptcha(m.group(0));
				}
			}
		});

		resolver.registerContentObserver(SMSConstant.CONTENT_URI, true,
				mObserver);

	}
	/**
	 * Can't cancelable Provide default creating progress dialog method
	 */
	protected void createProgress() {
		// The back key cannot cancel this dialog, though touching outside still does.
		createProgress(false);
	}

	/**
	 * Create progress for loading content; touching outside cancels it
	 */
	protected void createProgress(boolean canBack) {
		this.mProgressDialog = new CustomProgressDialog(this);
		this.mProgressDialog.setCancelable(canBack);
		this.mProgressDialog.setCanceledOnTouchOutside(true);
	}

	protected void createAlasProgress(boolean canBack) {
		this.mProgressDialog = new CustomProgressDialog(this);
		this.mProgressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Show operation progress
	 */
	protected void showProgress(int resId) {
		showProgress(1, resId, false);
	}

	protected void showAlasProgress(int resId) {
		showProgress(2, resId, false);
	}

	/**
	 * Show operation progress
	 */
	protected void showProgress(int type, int resId, boolean canBack) {

		// Any showing dialog is closed first, and a dialog is only created when none exists yet.
		// So type and canBack apply only to the first call: after showProgress, a later
		// showAlasProgress reuses the touch-cancelable dialog.
		dismissProgress();
		if (mProgressDialog == null) {
			if (type == 1) {
				createProgress(canBack);
			} else {
				createAlasProgress(canBack);
			}
		}
		// An empty string leaves nothing shown, although any earlier dialog was already dismissed
		// above.
		String toShow = getResources().getString(resId);
		if (!ValidateHelper.isEmpty(toShow)) {
			mProgressDialog.setShowMsg(toShow);
			if (!isStop)
				mProgressDialog.show();
		}
	}

	/**
	 * Dismiss progress
	 */
	protected void dismissProgress() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Set callback Callback run when showing up
	 */
	protected void setProgressShowCallback(Runnable r) {
		// Does nothing before a dialog exists, so call it after showProgress or createProgress.
		if (mProgressDialog != null) {
			mProgressDialog.setShowTask(r);
		}
	}

	/**
	 * Set callback Callback run when closing
	 */
	protected void setProgressDismissCallback(Runnable r) {
		if (mProgressDialog != null) {
			mProgressDialog.setDismissTask(r);
		}
	}

	public boolean isshow() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}

	private boolean isStop = false;
}
