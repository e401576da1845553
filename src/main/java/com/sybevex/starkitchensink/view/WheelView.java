package com.sybevex.starkitchensink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A picker of text rows. It is a Gallery, so it turns horizontally: the row in the middle is the
 * selected one, a fling or drag moves to another, and OnEndFlingListener reports where it
 * stopped.
 */
public class WheelView extends TosGallery {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		setUnselectedAlpha(0.4f);
	}
}
