package com.sybevex.starkitchensink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that sits inside a scroll container: it measures every row, so its height is the
 * height of all of them and the outer container does the scrolling.
 */
public class XListView extends ListView {

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	/** Pull callbacks; CookBookActivity implements it and drives onLoadMore from its pull footer. */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
