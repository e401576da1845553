package com.sybevex.starkitchensink.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Only its listener interface is used here: CookBookActivity implements it and drives
 * onLoadMore from its pull footer.
 */
public class XListView extends ListView {

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
