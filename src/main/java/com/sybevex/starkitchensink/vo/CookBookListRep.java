/*
 * Holds one response whose payload sits under attributes: a ResultData with several int counters
 * and flags, a return code, a single CookBookInfo and a list of them. Both classes are plain
 * getter and setter holders with no logic, so defaults come from Java: the ints start at 0 and the
 * object and list fields at null until set.
 */
package com.sybevex.starkitchensink.vo;

import java.util.List;

public class CookBookListRep {

	ResultData attributes;

	public ResultData getAttributes() {
		return attributes;
	}

	public void setAttributes(ResultData attributes) {
		this.attributes = attributes;
	}
	
	/**
	 * A non-static inner class, so each instance belongs to an enclosing CookBookListRep and
	 * cannot be created without one.
	 */
	public class ResultData{
		private int scCount;
		private int dzCount;
		private int ispr;
		private int plCount;
		private int isco;
		private int isat;
		CookBookInfo obj;
		int returnCode;
		List<CookBookInfo> cList;
		public int getScCount() {
			return scCount;
		}
		public void setScCount(int scCount) {
			this.scCount = scCount;
		}
		public int getDzCount() {
			return dzCount;
		}
		public void setDzCount(int dzCount) {
			this.dzCount = dzCount;
		}
		public int getIspr() {
			return ispr;
		}
		public void setIspr(int ispr) {
			this.ispr = ispr;
		}
		public int getPlCount() {
			return plCount;
		}
		public void setPlCount(int plCount) {
			this.plCount = plCount;
		}
		public int getIsco() {
			return isco;
		}
		public void setIsco(int isco) {
			this.isco = isco;
		}
		public int getIsat() {
			return isat;
		}
		public void setIsat(int isat) {
			this.isat = isat;
		}
		public CookBookInfo getObj() {
			return obj;
		}
		public void setObj(CookBookInfo obj) {
			this.obj = obj;
		}
		public int getReturnCode() {
			return returnCode;
		}
		public void setReturnCode(int returnCode) {
			this.returnCode = returnCode;
		}
		public List<CookBookInfo> getcList() {
			return cList;
		}
		public void setcList(List<CookBookInfo> cList) {
			this.cList = cList;
		}
	}

}
