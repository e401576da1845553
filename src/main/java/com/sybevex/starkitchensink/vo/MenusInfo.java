/*
 * Decodes a record from JSON: jsonDecoder reads each KEY_ constant with optString and passes
 * present values to the setters. The step and component values arrive as JSON array text, and
 * their setters parse it into ImgInfo and FoodInfo items, rebuilding the whole list on each call.
 * String fields start as "", id as -1 and both lists as null, and a skipped key leaves the earlier
 * value in place.
 */
package com.sybevex.starkitchensink.vo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenusInfo implements Serializable {

	public static final String KEY_MENUS_CK_COVER = "ck_cover";
	public static final String KEY_MENUS_CKNICKNAME = "ckNickname";
	public static final String KEY_MENUS_CKPIC = "ckPic";
	public static final String KEY_MENUS_ID = "id";
	public static final String KEY_MENUS_CK_NAME = "ck_name";
	public static final String KEY_MENUS_CK_SUMMARY = "ck_summary";
	public static final String KEY_MENUS_CK_STEP = "ck_step";
	public static final String KEY_MENUS_CREATEDT = "createDt";
	public static final String KEY_MENUS_CREATEU = "createU";
	public static final String KEY_MENUS_CK_COMMENT = "ck_comment";
	public static final String KEY_MENUS_CK_COMPONENTS = "ck_components";

	private String ckNickname = "";
	private String ckPic = "";
	private int id = -1;
	private String ck_name = "";
	private String ck_summary = "";
	private List<ImgInfo> ck_step;
	private String createDt = "";
	private String createU = "";
	private String ck_comment = "";
	private List<FoodInfo> ck_components;
	private String ck_cover = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCk_name() {
		return ck_name;
	}

	public void setCk_name(String ck_name) {
		this.ck_name = ck_name;
	}

	public String getCk_summary() {
		return ck_summary;
	}

	public void setCk_summary(String ck_summary) {
		this.ck_summary = ck_summary;
	}

	public List<ImgInfo> getCk_step() {
		return ck_step;
	}

	/**
	 * Builds one ImgInfo per element from its no value, with img and info optional. A missing no
	 * or a non-object element throws inside the loop, which ends parsing but keeps the items
	 * already read: [{"no":"1"},{"img":"x"}] yields one item.
	 */
	public void setCk_step(String str) {
		List<ImgInfo> list = null;
		if (str != null && !str.equals("")) {
			// the array is parsed as given; if that fails, quotes are stripped and it is parsed
			// leniently
			JSONArray jArr;
			try {
				try {
					jArr = new JSONArray(str);
				} catch (JSONException e) {
					// If this retry also fails, list stays null and ck_step becomes null.
					jArr = new JSONArray(str.replaceAll("\"", ""));
				}
				list = new ArrayList<ImgInfo>();
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject obj = jArr.getJSONObject(i);
					ImgInfo icb = new ImgInfo();
					icb.setImgNo(obj.getString("no"));
					if (obj.has("img"))
						icb.setImgMd5(obj.getString("img"));
					if (obj.has("info"))
						icb.setImgcontent(obj.getString("info"));
					list.add(icb);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Assigned on every call, so null or empty input, or a failed parse, replaces any earlier
		// list with null.
		ck_step = list;
	}

	public String getCreateDt() {
		return createDt;
	}

	public void setCreateDt(String createDt) {
		this.createDt = createDt;
	}

	public String getCreateU() {
		return createU;
	}

	public void setCreateU(String createU) {
		this.createU = createU;
	}

	public String getCk_comment() {
		return ck_comment;
	}

	public void setCk_comment(String ck_comment) {
		this.ck_comment = ck_comment;
	}

	public List<FoodInfo> getCk_components() {
		return ck_components;
	}

	/**
	 * Same rules as setCk_step, without its quote-stripping retry, and both "info" and "total"
	 * are required.
	 * A missing key ends the loop and keeps the items read before it.
	 */
	public void setCk_components(String str) {
		List<FoodInfo> list = null;
		if (str != null && !str.equals("")) {
			JSONArray jArr;
			try {
				// A failed array parse leaves list null, which then overwrites any earlier
				// ck_components.
				jArr = new JSONArray(str);
				list = new ArrayList<FoodInfo>();
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject obj = jArr.getJSONObject(i);
					FoodInfo fi = new FoodInfo();
					fi.setFood(obj.getString("info"));
					fi.setDosage(obj.getString("total"));
					list.add(fi);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ck_components = list;
	}

	public String getCk_cover() {
		return ck_cover;
	}

	public void setCk_cover(String ck_cover) {
		this.ck_cover = ck_cover;
	}

	public String getCkNickname() {
		return ckNickname;
	}

	public void setCkNickname(String ckNickname) {
		this.ckNickname = ckNickname;
	}

	public String getCkPic() {
		return ckPic;
	}

	public void setCkPic(String ckPic) {
		this.ckPic = ckPic;
	}

	/**
	 * Copies each value only when present and not the text null; optString gives "" for a missing
	 * key and "null" for a JSON null, and for an array value gives its JSON text, which setCk_step
	 * and setCk_components then parse. A null json changes nothing.
	 */
	public void jsonDecoder(JSONObject json) {
		if (json == null)
			return;
		String id = json.optString(KEY_MENUS_ID);
		String ck_name = json.optString(KEY_MENUS_CK_NAME);
		String ck_summary = json.optString(KEY_MENUS_CK_SUMMARY);
		String ck_step = json.optString(KEY_MENUS_CK_STEP);
		String createDt = json.optString(KEY_MENUS_CREATEDT);
		String createU = json.optString(KEY_MENUS_CREATEU);
		String ck_comment = json.optString(KEY_MENUS_CK_COMMENT);
		String ck_components = json.optString(KEY_MENUS_CK_COMPONENTS);
		String ck_cover = json.optString(KEY_MENUS_CK_COVER);
		String ckNickname = json.optString(KEY_MENUS_CKNICKNAME);
		String ckPic = json.optString(KEY_MENUS_CKPIC);
		// isDigitsOnly rejects signs, so "-3" leaves id at its earlier value; a digit string
		// beyond int range, such as 3000000000, makes parseInt throw NumberFormatException, which
		// this method does not catch.
		if (!id.equals("") && !id.equals("null") && TextUtils.isDigitsOnly(id))
			setId(Integer.parseInt(id));
		if (!ck_name.equals("") && !ck_name.equals("null"))
			setCk_name(ck_name);
		if (!ck_summary.equals("") && !ck_summary.equals("null"))
			setCk_summary(ck_summary);
		// Unlike the other keys, this value and ck_components pass through parsing, so even a
		// value that passes this check can end as null when it is not a valid array.
		if (!ck_step.equals("") && !ck_step.equals("null"))
			setCk_step(ck_step);
		if (!createDt.equals("") && !createDt.equals("null"))
			setCreateDt(createDt);
		if (!createU.equals("") && !createU.equals("null"))
			setCreateU(createU);
		if (!ck_comment.equals("") && !ck_comment.equals("null"))
			setCk_comment(ck_comment);
		if (!ck_components.equals("") && !ck_components.equals("null"))
			setCk_components(ck_components);
		if (!ck_cover.equals("") && !ck_cover.equals("null"))
			setCk_cover(ck_cover);
		if (!ckNickname.equals("") && !ckNickname.equals("null"))
			setCkNickname(ckNickname);
		if (!ckPic.equals("") && !ckPic.equals("null"))
			setCkPic(ckPic);
	}
}
