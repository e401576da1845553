package com.sybevex.starkitchensink.view;

/**
 * A SwipeListViewListener that does nothing; subclasses override the callbacks they need.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

	@Override
	public void onClickFrontView(int position) {
	}

	@Override
	public void onClickBackView(int position) {
	}

	@Override
	public void onDismiss(int[] reverseSortedPositions) {
	}

	@Override
	public void onListChanged() {
	}

	@Override
	public void onMove(int position, float x) {
	}

	@Override
	public void onOpened(int position, boolean toRight) {
	}

	@Override
	public void onClosed(int position, boolean fromRight) {
	}

	/**
	 * A negative value keeps the list's own swipe mode for this row.
	 */
	@Override
	public int onChangeSwipeMode(int position) {
		return -1;
	}

	@Override
	public void onStartClose(int position, boolean openRight) {
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}
}
