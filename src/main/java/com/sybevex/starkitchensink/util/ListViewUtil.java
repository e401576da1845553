package com.sybevex.starkitchensink.util;

import android.widget.ListView;

/**
 * List helpers.
 */
public class ListViewUtil {

	/**
	 * Fits a list's height to all its rows, for a list inside a scroll container. Call it after
	 * the adapter's data changes.
	 */
	public static void setListHeight(ListView listView) {
		DialogUtil.setListViewHeightBasedOnChildren(listView);
	}
}
