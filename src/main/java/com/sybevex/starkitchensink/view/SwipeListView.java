package com.sybevex.starkitchensink.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sybevex.starkitchensink.R;

/**
 * A ListView whose rows open to the left: a horizontal swipe slides a row's front view aside
 * and shows its back view (a delete button) underneath. Each row holds both views, the back one
 * first; their ids come from the swipeFrontView / swipeBackView attributes (default front and
 * back). When opened, the front view keeps offsetLeft pixels on screen.
 */
public class SwipeListView extends ListView {

	private static final int SWIPE_MODE_NONE = 0;
	private static final int SWIPE_MODE_BOTH = 1;
	private static final int SWIPE_MODE_LEFT = 3;
	private static final int SWIPE_ACTION_REVEAL = 0;

	private int mSwipeMode = SWIPE_MODE_BOTH;
	private int mSwipeActionLeft = SWIPE_ACTION_REVEAL;
	private float mOffsetLeft = 0;
	private long mAnimationTime;
	private boolean mOpenOnLongPress = true;
	private final int mFrontViewId;
	private final int mBackViewId;
	private final int mTouchSlop;
	private SwipeListViewListener mListener;

	/** Positions whose row is open. Cleared whenever the adapter's data change. */
	private final SparseBooleanArray mOpened = new SparseBooleanArray();

	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			listChanged();
		}

		@Override
		public void onInvalidated() {
			listChanged();
		}
	};

	// The gesture in progress
	private float mDownX;
	private float mDownY;
	private int mDownPosition = INVALID_POSITION;
	private View mDownFront;
	private int mGestureMode;
	private boolean mMoved;
	private boolean mSwiping;
	private boolean mLongPressed;
	private float mStartTranslation;

	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			if (!mMoved && !mSwiping && mDownFront != null && !mOpened.get(mDownPosition)) {
				mLongPressed = true;
				openAnimate(mDownPosition);
			}
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
		mFrontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, R.id.front);
		mBackViewId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, R.id.back);
		a.recycle();
		mAnimationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeMode(int swipeMode) {
		mSwipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		mSwipeActionLeft = swipeActionLeft;
	}

	public void setOffsetLeft(float offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	public void setAnimationTime(long animationTime) {
		mAnimationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		mOpenOnLongPress = swipeOpenOnLongPress;
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		mListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mOpened.clear();
		super.setAdapter(adapter);
	}

	/** Closes every open row. */
	public void closeOpenedItems() {
		for (int i = mOpened.size() - 1; i >= 0; i--) {
			if (mOpened.valueAt(i)) {
				closeAnimate(mOpened.keyAt(i));
			}
		}
	}

	/** Slides the row at this position shut, if it is open. */
	public void closeAnimate(final int position) {
		if (!mOpened.get(position)) {
			return;
		}
		mOpened.delete(position);
		if (mListener != null) {
			mListener.onStartClose(position, false);
		}
		View front = frontAt(position);
		if (front == null) {
			if (mListener != null) {
				mListener.onClosed(position, false);
			}
			return;
		}
		front.animate().translationX(0).setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mListener != null) {
					mListener.onClosed(position, false);
				}
			}
		});
	}

	/** Hands these positions to the listener to be removed. */
	public void onDismiss(int[] reverseSortedPositions) {
		if (mListener != null) {
			mListener.onDismiss(reverseSortedPositions);
		}
	}

	private void openAnimate(final int position) {
		View front = frontAt(position);
		if (front == null) {
			return;
		}
		mOpened.put(position, true);
		if (mListener != null) {
			mListener.onStartOpen(position, SWIPE_ACTION_REVEAL, false);
		}
		front.animate().translationX(openedX(front)).setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mListener != null) {
					mListener.onOpened(position, false);
				}
			}
		});
	}

	private void listChanged() {
		mOpened.clear();
		if (mListener != null) {
			mListener.onListChanged();
		}
	}

	/** Where an open front view rests: moved left until offsetLeft pixels of it remain. */
	private float openedX(View front) {
		return -Math.max(0, front.getWidth() - mOffsetLeft);
	}

	private View frontAt(int position) {
		if (position == INVALID_POSITION) {
			return null;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(mFrontViewId);
	}

	/** Recycled rows take the open or closed state of the position they now show. */
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(mFrontViewId);
			if (front != null && !(mSwiping && front == mDownFront)) {
				front.animate().cancel();
				front.setTranslationX(mOpened.get(first + i) ? openedX(front) : 0);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mMoved = false;
			mSwiping = false;
			mLongPressed = false;
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			mDownFront = frontAt(mDownPosition);
			mGestureMode = mSwipeMode;
			if (mListener != null && mDownPosition != INVALID_POSITION) {
				int mode = mListener.onChangeSwipeMode(mDownPosition);
				if (mode >= 0) {
					mGestureMode = mode;
				}
			}
			if (mOpenOnLongPress && mDownFront != null && canOpenLeft()) {
				postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			if (mSwiping) {
				moveFront(ev);
				return true;
			}
			if (mLongPressed) {
				return true;
			}
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (!mMoved && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
				mMoved = true;
				removeCallbacks(mLongPress);
				if (Math.abs(dx) > Math.abs(dy) && mDownFront != null && canSwipe(dx)) {
					startSwipe(ev);
					return true;
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			if (mSwiping) {
				endSwipe();
				return true;
			}
			if (mLongPressed) {
				cancelChildren(ev);
				return true;
			}
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mMoved && mDownPosition != INVALID_POSITION) {
				tap(ev);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean canOpenLeft() {
		return (mGestureMode == SWIPE_MODE_LEFT || mGestureMode == SWIPE_MODE_BOTH)
				&& mSwipeActionLeft == SWIPE_ACTION_REVEAL;
	}

	/** A left swipe opens a row; a right swipe only closes an open one. */
	private boolean canSwipe(float dx) {
		if (mGestureMode == SWIPE_MODE_NONE) {
			return false;
		}
		return dx < 0 ? canOpenLeft() : mOpened.get(mDownPosition);
	}

	private void startSwipe(MotionEvent ev) {
		mSwiping = true;
		// Rows and the list's own scrolling stop following this gesture.
		cancelChildren(ev);
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		for (int i = mOpened.size() - 1; i >= 0; i--) {
			int position = mOpened.keyAt(i);
			if (position != mDownPosition && mOpened.valueAt(i)) {
				closeAnimate(position);
			}
		}
		mDownFront.animate().cancel();
		mStartTranslation = mDownFront.getTranslationX();
		mDownX = ev.getX();
		if (mListener != null) {
			if (mOpened.get(mDownPosition)) {
				mListener.onStartClose(mDownPosition, false);
			} else {
				mListener.onStartOpen(mDownPosition, SWIPE_ACTION_REVEAL, false);
			}
		}
	}

	private void moveFront(MotionEvent ev) {
		float x = mStartTranslation + ev.getX() - mDownX;
		x = Math.max(openedX(mDownFront), Math.min(0, x));
		mDownFront.setTranslationX(x);
		if (mListener != null) {
			mListener.onMove(mDownPosition, x);
		}
	}

	/** The row opens when it was dragged past half the way, and closes otherwise. */
	private void endSwipe() {
		mSwiping = false;
		boolean wasOpen = mOpened.get(mDownPosition);
		float openX = openedX(mDownFront);
		if (openX < 0 && mDownFront.getTranslationX() < openX / 2) {
			if (wasOpen) {
				mDownFront.animate().translationX(openX).setDuration(mAnimationTime).setListener(null);
			} else {
				openAnimate(mDownPosition);
			}
		} else {
			if (wasOpen) {
				closeAnimate(mDownPosition);
			} else {
				final int position = mDownPosition;
				mDownFront.animate().translationX(0).setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (mListener != null) {
							mListener.onClosed(position, false);
						}
					}
				});
			}
		}
	}

	private void cancelChildren(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	/** A tap on the shown part of the front view, or on the uncovered back view. */
	private void tap(MotionEvent ev) {
		View row = getChildAt(mDownPosition - getFirstVisiblePosition());
		if (row == null || mListener == null) {
			return;
		}
		View front = row.findViewById(mFrontViewId);
		View back = row.findViewById(mBackViewId);
		if (front != null && contains(row, front, ev.getX(), ev.getY())) {
			mListener.onClickFrontView(mDownPosition);
		} else if (back != null && contains(row, back, ev.getX(), ev.getY())) {
			mListener.onClickBackView(mDownPosition);
		}
	}

	/** Whether a point in list coordinates falls on view v inside the row. */
	private static boolean contains(View row, View v, float x, float y) {
		float left = 0;
		float top = 0;
		for (View p = v; ; p = (View) p.getParent()) {
			left += p.getLeft() + p.getTranslationX();
			top += p.getTop() + p.getTranslationY();
			if (p == row) {
				break;
			}
		}
		return x >= left && x < left + v.getWidth() && y >= top && y < top + v.getHeight();
	}
}
