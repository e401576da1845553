/*
 * Shows a centred, dimmed dialog with a title and a number picker over a caller-supplied array of
 * labels, and reports the chosen label to a listener. The constructor builds the whole window, so
 * the button labels and the listener can be set on the instance at any time before the user
 * clicks. OK closes the dialog and then passes counts[picker index] to the listener; Cancel only
 * closes it.
 */
package com.sybevex.starkitchensink.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sybevex.starkitchensink.R;

public class AddEatCountDialog extends Dialog {
	NumberPicker mNumberPicker;
	private OnDeleteClickListener mOnOprationItemClickListener;
	private Button mBtnOk;
	private Button mBtnCancel;

	public AddEatCountDialog(Context context, String title,
			final String[] counts) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.ui_dialog_opration_addeat);

		// The layout's default title text is kept when title is null or empty.
		TextView tv_title = (TextView) findViewById(R.id.textview_message);
		if (!TextUtils.isEmpty(title))
			tv_title.setText(title);

		mNumberPicker = (NumberPicker) findViewById(R.id.np_count_view);

		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnOk = (Button) findViewById(R.id.btn_ok);

		setCanceledOnTouchOutside(true);

		Window window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.alpha = 1.0f;
		wl.dimAmount = 0.7f;
		window.setGravity(Gravity.CENTER);
		// WRAP_CONTENT lets the dialog size to its layout instead of filling the screen.
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setAttributes(wl);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		mNumberPicker.setDisplayedValues(counts);
		mNumberPicker.setMinValue(0);
		// The picker value is an index into counts, so a 5-entry array gives the range 0..4;
		// counts must not be empty, because a max of -1 is rejected by NumberPicker.
		mNumberPicker.setMaxValue(counts.length - 1);
		// Starts on the third entry (index 2) whatever labels are passed.
		mNumberPicker.setValue(2);
		mNumberPicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		mBtnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker value is still read after dismiss, so the listener gets the index
				// shown at the moment of the click.
				dismiss();
				if (mOnOprationItemClickListener != null) {
					mOnOprationItemClickListener.onClick(counts[mNumberPicker
							.getValue()]);
				}
			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public OnDeleteClickListener getMessageItemClickListener() {
		return mOnOprationItemClickListener;
	}

	public void setOnDeleteClickListener(
			OnDeleteClickListener onMessageItemClickListener) {
		mOnOprationItemClickListener = onMessageItemClickListener;
	}

	/**
	 * Sets the label of the positive button.
	 */
	public void setPositiveName(String positiveName) {
		mBtnOk.setText(positiveName);

	}

	public void setNegativeName(String cancelName) {
		mBtnCancel.setText(cancelName);
	}

	/**
	 * Receives the value chosen in the picker when the positive button is clicked.
	 */

	public static abstract class OnDeleteClickListener {
		/**
		 * Receives counts[index], the label text, not the index itself.
		 */
		public abstract void onClick(String item);
	}
}
