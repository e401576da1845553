/*
 * Provides a translucent, undimmed loading dialog whose message text is read from a field each
 * time it starts. It dismisses itself when its window loses focus. Callers can attach Runnables to
 * run on show, on dismiss or on time-out.
 */
package com.sybevex.starkitchensink.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.sybevex.starkitchensink.R;

public class CustomProgressDialog extends Dialog {
	protected Context mContext;
	protected String mShowMsg;
	/**
	 * Incremented in onStart, so it counts how many times the dialog has started.
	 */
	protected int mShowTimes;
	protected OnTimeOutListener mTimeOutListener;

	public CustomProgressDialog(Context context) {
		this(context, R.style.Translucent_NoTitle, null);
	}

	public CustomProgressDialog(Context context, String strMessage) {
		this(context, R.style.Translucent_NoTitle, strMessage);
	}

	public CustomProgressDialog(Context context, int theme, String strMessage) {
		super(context, theme);
		this.mShowMsg = strMessage;
		this.mContext = context;
	}

	public void setOnTimeOutListener(OnTimeOutListener timeoutlistener) {
		this.mTimeOutListener = timeoutlistener;
	}

	public void setShowMsg(String msg) {
		this.mShowMsg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_dialog);
		int gravity = Gravity.CENTER;
		// getAttributes returns the same object that lp holds below, so this gravity reaches the
		// window through the setAttributes call.
		getWindow().getAttributes().gravity = gravity;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// A dim amount of 0 with FLAG_DIM_BEHIND leaves the screen behind undimmed, while alpha
		// 0.5 makes the dialog itself half transparent.
		lp.dimAmount = 0f;
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

	}

	@Override
	protected void onStart() {
		super.onStart();
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (null != tvMsg)
			tvMsg.setText(mShowMsg);
		++mShowTimes;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus) {
			// Any loss of focus, for example to another window, closes the dialog.
			dismiss();
		}
	}

	public static interface OnTimeOutListener {
		public void onTimeOut();
	}

	public void setDismissTask(final Runnable r) {
		// A Dialog keeps one dismiss listener, so this replaces any set earlier.
		setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// The identity check makes the task run only for this dialog's own events.
				if (CustomProgressDialog.this == dialog) {
					r.run();
				}
			}
		});
	}

	public void setShowTask(final Runnable r) {
		setOnShowListener(new OnShowListener() {
			public void onShow(DialogInterface dialog) {
				if (CustomProgressDialog.this == dialog) {
					r.run();
				}
			}
		});
	}

	public void setTimeOutTask(final Runnable r) {
		// Replaces any earlier time-out listener; the Runnable runs only when onTimeOut is called
		// on that listener.
		setOnTimeOutListener(new OnTimeOutListener() {

			@Override
			public void onTimeOut() {
				r.run();
			}
		});
	}
}
