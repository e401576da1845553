package com.sybevex.starkitchensink.vo;

import java.util.List;

/**
 * Gson payload of a cookbook's comment list.
 */
public class CommentRep {
	/**
	 * Stays null until set; callers must check for null before reading the list.
	 */
	ResultData attributes;

	public ResultData getAttributes() {
		return attributes;
	}

	public class ResultData {
		/** All comments of the cookbook, not only this page. */
		int count;
		/** Gson fills a List field with an ArrayList, which the caller relies on. */
		List<CommentInfo> cList;

		public int getCount() {
			return count;
		}

		public List<CommentInfo> getcList() {
			return cList;
		}
	}
}
