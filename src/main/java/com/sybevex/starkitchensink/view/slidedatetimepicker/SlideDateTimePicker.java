package com.sybevex.starkitchensink.view.slidedatetimepicker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.sybevex.starkitchensink.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog with a date picker and a time picker, made with Builder and shown by show(). OK hands
 * the chosen date and time to SlideDateTimeListener.onDateTimeSet and closes the dialog when the
 * listener accepts it (returns true); Cancel, Back or a tap outside call onDateTimeCancel.
 */
public class SlideDateTimePicker extends DialogFragment {

	private static final String TAG = "slideDateTimePicker";

	private FragmentManager mFragmentManager;
	private SlideDateTimeListener mListener;
	private Date mInitialDate;
	private Date mMinDate;
	private Date mMaxDate;
	private boolean mIs24HourTime;

	public void show() {
		show(mFragmentManager, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		// Kept across configuration changes, so the listener and dates survive a rotation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.slide_date_time_picker, container, false);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		Button okButton = (Button) view.findViewById(R.id.okButton);
		Button cancelButton = (Button) view.findViewById(R.id.cancelButton);

		Calendar calendar = Calendar.getInstance();
		if (mInitialDate != null) {
			calendar.setTime(mInitialDate);
		}
		if (mMaxDate != null) {
			datePicker.setMaxDate(mMaxDate.getTime());
		}
		if (mMinDate != null) {
			datePicker.setMinDate(mMinDate.getTime());
		}
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(mIs24HourTime);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePicker.clearFocus();
				timePicker.clearFocus();
				Calendar chosen = Calendar.getInstance();
				chosen.clear();
				chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute());
				if (mListener == null || mListener.onDateTimeSet(chosen.getTime())) {
					dismiss();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onDateTimeCancel();
				}
				dismiss();
			}
		});
		return view;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mListener != null) {
			mListener.onDateTimeCancel();
		}
	}

	public static class Builder {
		private final FragmentManager mFragmentManager;
		private SlideDateTimeListener mListener;
		private Date mInitialDate;
		private Date mMinDate;
		private Date mMaxDate;
		private boolean mIs24HourTime;

		public Builder(FragmentManager fm) {
			mFragmentManager = fm;
		}

		public Builder setListener(SlideDateTimeListener listener) {
			mListener = listener;
			return this;
		}

		public Builder setInitialDate(Date initialDate) {
			mInitialDate = initialDate;
			return this;
		}

		public Builder setMinDate(Date minDate) {
			mMinDate = minDate;
			return this;
		}

		public Builder setMaxDate(Date maxDate) {
			mMaxDate = maxDate;
			return this;
		}

		public Builder setIs24HourTime(boolean is24HourTime) {
			mIs24HourTime = is24HourTime;
			return this;
		}

		public SlideDateTimePicker build() {
			SlideDateTimePicker picker = new SlideDateTimePicker();
			picker.mFragmentManager = mFragmentManager;
			picker.mListener = mListener;
			picker.mInitialDate = mInitialDate;
			picker.mMinDate = mMinDate;
			picker.mMaxDate = mMaxDate;
			picker.mIs24HourTime = mIs24HourTime;
			return picker;
		}
	}
}
