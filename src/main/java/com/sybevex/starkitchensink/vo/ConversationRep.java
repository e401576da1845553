package com.sybevex.starkitchensink.vo;

import java.util.List;

/**
 * Gson payload of the message and conversation lists.
 */
public class ConversationRep {
	/**
	 * Stays null until set; callers must check for null before reading the list.
	 */
	ResultData attributes;

	public ResultData getAttributes() {
		return attributes;
	}

	public class ResultData {
		/** 1 when the partner has blacklisted the user, so replying is blocked. */
		int isheblack;
		List<MessageInfo> list;

		public int getIsheblack() {
			return isheblack;
		}

		public List<MessageInfo> getList() {
			return list;
		}
	}
}
