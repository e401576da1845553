package com.sybevex.starkitchensink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybevex.starkitchensink.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A vertical container around one scrolling child (a ScrollView or a list). Pulling the child
 * down while it is at its top shows a header and, once released far enough, calls
 * OnHeaderRefreshListener; pulling it up at its bottom does the same with a footer and
 * OnFooterRefreshListener. The header or footer stays in its loading state until
 * onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class HeaderPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(HeaderPullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(HeaderPullToRefreshView view);
	}

	private static final int IDLE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	private static final int REFRESHING_HEADER = 3;
	private static final int REFRESHING_FOOTER = 4;

	private View mHeaderView;
	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mHeaderUpdatedAt;
	private View mFooterView;
	private ImageView mFooterImage;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	private View mContent;
	private int mHeaderHeight;
	private int mFooterHeight;

	private int mState = IDLE;
	private float mDownY;
	private float mLastY;
	private final int mTouchSlop;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public HeaderPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Whether this view pulls at the top; FooterPullToRefreshView turns it off. */
	protected boolean hasHeader() {
		return true;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContent = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The header sits above the top edge, hidden by a negative margin of its own height;
		// the footer hangs below the bottom edge. Pulling moves that margin.
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdatedAt = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderHeight = measureHeight(mHeaderView);
		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		headerParams.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, headerParams);

		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterHeight = measureHeight(mFooterView);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	private static int measureHeight(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/** Ends the header's loading state and hides it. */
	public void onHeaderRefreshComplete() {
		if (mState == REFRESHING_HEADER) {
			mState = IDLE;
			mHeaderUpdatedAt.setText(getContext().getString(R.string.pull_header_updated_at,
					new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date())));
			mHeaderUpdatedAt.setVisibility(View.VISIBLE);
			resetHeader();
			setPullOffset(0);
		}
	}

	/** Ends the footer's loading state and hides it. */
	public void onFooterRefreshComplete() {
		if (mState == REFRESHING_FOOTER) {
			mState = IDLE;
			resetFooter();
			setPullOffset(0);
		}
	}

	private void resetHeader() {
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderImage.setRotation(0);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_header_pull);
	}

	private void resetFooter() {
		mFooterImage.setVisibility(View.VISIBLE);
		mFooterImage.setRotation(180);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.pull_footer_pull);
	}

	/** Positive moves the content down (header shown), negative moves it up (footer shown). */
	private void setPullOffset(int offset) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = -mHeaderHeight + offset;
		mHeaderView.setLayoutParams(params);
	}

	private int pullOffset() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin + mHeaderHeight;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mLastY = mDownY;
			break;
		case MotionEvent.ACTION_MOVE:
			return mState == IDLE && startPull(ev);
		}
		return false;
	}

	/** Starts a pull when the finger has moved down at the child's top or up at its bottom. */
	private boolean startPull(MotionEvent ev) {
		if (mContent == null) {
			return false;
		}
		float dy = ev.getY() - mDownY;
		if (dy > mTouchSlop && hasHeader() && mOnHeaderRefreshListener != null
				&& !mContent.canScrollVertically(-1)) {
			mState = PULL_DOWN;
		} else if (dy < -mTouchSlop && mOnFooterRefreshListener != null
				&& !mContent.canScrollVertically(1)) {
			mState = PULL_UP;
		} else {
			return false;
		}
		mLastY = ev.getY();
		return true;
	}

	/** Gets the pull once it has started, and every touch the child leaves unhandled. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mLastY = mDownY;
			return true;
		}
		if (mState == IDLE && ev.getAction() == MotionEvent.ACTION_MOVE) {
			startPull(ev);
			return true;
		}
		if (mState != PULL_DOWN && mState != PULL_UP) {
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			// Half the finger's travel, so the pull feels resisted.
			int offset = pullOffset() + (int) ((ev.getY() - mLastY) / 2);
			mLastY = ev.getY();
			if (mState == PULL_DOWN) {
				offset = Math.max(0, offset);
				boolean ready = offset >= mHeaderHeight;
				mHeaderText.setText(ready ? R.string.pull_header_release : R.string.pull_header_pull);
				mHeaderImage.setRotation(ready ? 180 : 0);
			} else {
				offset = Math.min(0, offset);
				boolean ready = -offset >= mFooterHeight;
				mFooterText.setText(ready ? R.string.pull_footer_release : R.string.pull_footer_pull);
				mFooterImage.setRotation(ready ? 0 : 180);
			}
			setPullOffset(offset);
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			int offset = pullOffset();
			if (mState == PULL_DOWN && offset >= mHeaderHeight) {
				mState = REFRESHING_HEADER;
				setPullOffset(mHeaderHeight);
				mHeaderImage.setVisibility(View.GONE);
				mHeaderProgress.setVisibility(View.VISIBLE);
				mHeaderText.setText(R.string.pull_header_refreshing);
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (mState == PULL_UP && -offset >= mFooterHeight) {
				mState = REFRESHING_FOOTER;
				setPullOffset(-mFooterHeight);
				mFooterImage.setVisibility(View.GONE);
				mFooterProgress.setVisibility(View.VISIBLE);
				mFooterText.setText(R.string.pull_footer_loading);
				mOnFooterRefreshListener.onFooterRefresh(this);
			} else {
				mState = IDLE;
				resetHeader();
				resetFooter();
				setPullOffset(0);
			}
			break;
		}
		}
		return true;
	}
}
