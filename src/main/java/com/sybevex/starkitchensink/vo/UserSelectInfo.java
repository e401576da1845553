/*
 * Holds one selectable list entry as public fields: an id, its position, its text, whether it is
 * selected, and a color.
 */
package com.sybevex.starkitchensink.vo;

import android.graphics.Color;

import java.io.Serializable;

public class UserSelectInfo implements Serializable {
	public String mId;
	public int mIndex;
	public String mText;
	public boolean mIsSelected = false;
	/**
	 * Black by default.
	 */
	public int mColor = Color.BLACK;

	/**
	 * Sets every field except mColor, which stays black unless it is assigned directly.
	 */
	public void setValue(String id, int index, String text, boolean selected) {
		mId = id;
		mIndex = index;
		mText = text;
		mIsSelected = selected;
	}

	public String getmId() {
		return mId;
	}

	public int getmIndex() {
		return mIndex;
	}

	public String getmText() {
		return mText;
	}

	public boolean ismIsSelected() {
		return mIsSelected;
	}

	public int getmColor() {
		return mColor;
	}

}
