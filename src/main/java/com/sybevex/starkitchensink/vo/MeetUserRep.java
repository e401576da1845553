/*
 * Holds one response whose attributes payload carries a result code, a list of UserInfo, a single
 * UserInfo and an int flag; attributes has a getter but no setter in this class.
 */
package com.sybevex.starkitchensink.vo;

import java.util.ArrayList;
import java.util.List;

public class MeetUserRep {

	ResultData attributes;

	public ResultData getAttributes() {
		return attributes;
	}

	public class ResultData {
		int ResultCode;
		List<UserInfo> list;
		UserInfo obj;
		int isMeet;

		public int getIsMeet() {
			return isMeet;
		}

		public void setIsMeet(int isMeet) {
			this.isMeet = isMeet;
		}

		public UserInfo getObj() {
			return obj;
		}

		public void setObj(UserInfo obj) {
			this.obj = obj;
		}

		public int getResultCode() {
			return ResultCode;
		}

		public void setResultCode(int resultCode) {
			ResultCode = resultCode;
		}

		public List<UserInfo> getList() {
			// Lazily creates an empty list, so callers never get null from this getter.
			if (list == null) {
				list = new ArrayList<UserInfo>();
			}
			return list;
		}

		public void setList(List<UserInfo> list) {
			this.list = list;
		}

	}

}
