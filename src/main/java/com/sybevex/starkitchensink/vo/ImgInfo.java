/*
 * Describes one image, combining fields read from a JSON object with local file and Uri fields and
 * a display position. jsonDecoder fills only the four fields named by the KEY_ constants; the Uri,
 * path, content, index and page fields change only through their setters. String fields other than
 * the two paths and imgcontent start as empty strings, so readers see "" rather than null until
 * they are set.
 */
package com.sybevex.starkitchensink.vo;

import android.net.Uri;

import java.io.Serializable;

import org.json.JSONObject;

public class ImgInfo implements Serializable {

	/**
	 * JSON keys read by jsonDecoder; the user_img value is stored into imgMd5, not into a field of
	 * its own name.
	 */
	public static final String KEY_IMG_ID = "id";
	public static final String KEY_IMG_USER_ID = "user_id";
	public static final String KEY_IMG_USER_IMG = "user_img";
	public static final String KEY_IMG_DIS_ORDER = "dis_order";

	private String imgMd5 = "";
	private String imgNo = "";
	private String imgUserid = "";
	private String imgcontent;
	private String dis_order = "";

	private Uri origUri;
	private String origPath;
	private Uri cropUri;
	private String cropPath;
	private int imgIndex = 0;
	private String pageUrl = "";

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public int getImgIndex() {
		return imgIndex;
	}

	public void setImgIndex(int imgIndex) {
		this.imgIndex = imgIndex;
	}

	public String getDis_order() {
		return dis_order;
	}

	public void setDis_order(String dis_order) {
		this.dis_order = dis_order;
	}

	public String getImgUserid() {
		return imgUserid;
	}

	public void setImgUserid(String imgUserid) {
		this.imgUserid = imgUserid;
	}

	public String getImgNo() {
		return imgNo;
	}

	public void setImgNo(String imgNo) {
		this.imgNo = imgNo;
	}

	public String getImgMd5() {
		return imgMd5;
	}

	public void setImgMd5(String imgMd5) {
		this.imgMd5 = imgMd5;
	}

	public String getImgcontent() {
		return imgcontent;
	}

	public void setImgcontent(String imgcontent) {
		this.imgcontent = imgcontent;
	}

	public Uri getOrigUri() {
		return origUri;
	}

	public void setOrigUri(Uri origUri) {
		this.origUri = origUri;
	}

	public String getOrigPath() {
		return origPath;
	}

	public void setOrigPath(String origPath) {
		this.origPath = origPath;
	}

	public Uri getCropUri() {
		return cropUri;
	}

	public void setCropUri(Uri cropUri) {
		this.cropUri = cropUri;
	}

	public String getCropPath() {
		return cropPath;
	}

	public void setCropPath(String cropPath) {
		this.cropPath = cropPath;
	}

	/**
	 * Copies a value only when it is present and not the text null; optString gives "" for a
	 * missing key and "null" for a JSON null, so both leave the field's earlier value in place. A
	 * null json changes nothing.
	 */
	public void jsonDecoder(JSONObject json) {
		if (json == null)
			return;
		String id = json.optString(KEY_IMG_ID);
		String user_id = json.optString(KEY_IMG_USER_ID);
		String user_img = json.optString(KEY_IMG_USER_IMG);
		String dis_order = json.optString(KEY_IMG_DIS_ORDER);
		if (!id.equals("") && !id.equals("null"))
			setImgNo(id);
		if (!user_id.equals("") && !user_id.equals("null"))
			setImgUserid(user_id);
		if (!user_img.equals("") && !user_img.equals("null"))
			setImgMd5(user_img);
		if (!dis_order.equals("") && !dis_order.equals("null"))
			setDis_order(dis_order);
	}
}
