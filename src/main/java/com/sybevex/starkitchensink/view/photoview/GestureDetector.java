/*
 * Declares a detector that takes touch events and reports the gestures it finds to an
 * OnGestureListener.
 */
package com.sybevex.starkitchensink.view.photoview;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
