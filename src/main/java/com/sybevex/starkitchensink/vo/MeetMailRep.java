/*
 * Holds one response whose attributes payload carries a result code, a list of MeetMealInfo items,
 * a single item, a date string and an int flag, all as plain accessors with no logic.
 */
package com.sybevex.starkitchensink.vo;

import java.util.List;

public class MeetMailRep {

	ResultData attributes;

	public ResultData getAttributes() {
		return attributes;
	}

	public void setAttributes(ResultData attributes) {
		this.attributes = attributes;
	}

	public class ResultData {
		int ResultCode;
		List<MeetMealInfo> list;
		String nowDate;
		MeetMealInfo obj;
		int isheblack;

		public int getIsheblack() {
			return isheblack;
		}

		public void setIsheblack(int isheblack) {
			this.isheblack = isheblack;
		}

		public String getNowDate() {
			return nowDate;
		}

		public void setNowDate(String nowDate) {
			this.nowDate = nowDate;
		}

		public MeetMealInfo getObj() {
			return obj;
		}

		public void setObj(MeetMealInfo obj) {
			this.obj = obj;
		}

		public int getResultCode() {
			return ResultCode;
		}

		/**
		 * No this. is needed because the parameter resultCode differs in case from the field
		 * ResultCode.
		 */
		public void setResultCode(int resultCode) {
			ResultCode = resultCode;
		}

		public List<MeetMealInfo> getList() {
			return list;
		}

		public void setList(List<MeetMealInfo> list) {
			this.list = list;
		}
	}

}
