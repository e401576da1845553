package com.sybevex.starkitchensink.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull container with the footer only: pulling its child up at the bottom calls
 * OnFooterRefreshListener, and onFooterRefreshComplete ends the loading state.
 */
public class FooterPullToRefreshView extends HeaderPullToRefreshView {

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(FooterPullToRefreshView view);
	}

	public FooterPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean hasHeader() {
		return false;
	}

	public void setOnFooterRefreshListener(final OnFooterRefreshListener listener) {
		super.setOnFooterRefreshListener(listener == null ? null : new HeaderPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(HeaderPullToRefreshView view) {
				listener.onFooterRefresh(FooterPullToRefreshView.this);
			}
		});
	}
}
