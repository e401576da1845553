package com.sybevex.starkitchensink.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * A Gallery that reports when the user's fling or drag has settled on an item (and when the
 * selection is moved by setSelection), through OnEndFlingListener.
 */
public class TosGallery extends Gallery {

	public interface OnEndFlingListener {
		public void onEndFling(TosGallery v);
	}

	private OnEndFlingListener mOnEndFlingListener;

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The Gallery holds selection callbacks back until a fling or drag has come to rest, so
		// each callback marks the end of a movement.
		setCallbackDuringFling(false);
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (mOnEndFlingListener != null) {
					mOnEndFlingListener.onEndFling(TosGallery.this);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Gallery runs each fling or settling step by posting the next one. The steps are put on
	 * animation frames, so the clock moves on between them; with a plain post, a looper whose
	 * clock only moves when it runs out of due messages (Robolectric's) would repeat the same
	 * step for ever.
	 */
	@Override
	public boolean post(Runnable action) {
		if (Build.VERSION.SDK_INT >= 16) {
			postOnAnimation(action);
			return true;
		}
		return super.post(action);
	}

	public void setOnEndFlingListener(OnEndFlingListener listener) {
		mOnEndFlingListener = listener;
	}

	public static class LayoutParams extends Gallery.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
