/*
 * Holds one advertisement record as strings and fills it from a JSON object through jsonDecoder,
 * with the KEY_ constants naming the keys it reads.
 */
package com.sybevex.starkitchensink.vo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 功能：广告信息
 */
public class AdvertInfo implements Serializable {

	/**
	 * JSON key names; each one matches the field of the same name below.
	 */
	public static final String KEY_ADVERT_ID = "id";
	public static final String KEY_ADVERT_CREATEDT = "createDt";
	public static final String KEY_ADVERT_CREATEU = "createU";
	public static final String KEY_ADVERT_BATITLEA = "baTitleA";
	public static final String KEY_ADVERT_BAIMAGE = "baImage";
	public static final String KEY_ADVERT_BAURL = "baUrl";
	public static final String KEY_ADVERT_BATITLEB = "baTitleB";
	public static final String KEY_ADVERT_BAORDER = "baOrder";
	public static final String KEY_ADVERT_BASTATE = "baState";
	
	/**
	 * Every field, including baOrder and baState, is kept as a string and stays null until
	 * jsonDecoder or its setter assigns it.
	 */
	private String id;
	private String createDt;
	private String createU;
	private String baTitleA;
	private String baImage;
	private String baUrl;
	private String baTitleB;
	private String baOrder;
	private String baState;
	
	/**
	 * A null json leaves the object unchanged. optString gives an empty string for a missing key
	 * and the text "null" for a JSON null, and both are skipped, so the field keeps its earlier
	 * value. Decoding onto a reused object therefore overwrites only the fields the new JSON
	 * supplies.
	 */
	public void jsonDecoder(JSONObject json){
		if(json != null){
			
			String id = json.optString(KEY_ADVERT_ID);

			String createDt = json.optString(KEY_ADVERT_CREATEDT);
			String createU = json.optString(KEY_ADVERT_CREATEU);
			String baTitleA = json.optString(KEY_ADVERT_BATITLEA);
			String baImage = json.optString(KEY_ADVERT_BAIMAGE);
			String baUrl = json.optString(KEY_ADVERT_BAURL);
			String baTitleB = json.optString(KEY_ADVERT_BATITLEB);
			String baOrder = json.optString(KEY_ADVERT_BAORDER);
			String baState = json.optString(KEY_ADVERT_BASTATE);
			
			// Example: for {"id":"7","baUrl":null}, only id becomes "7"; baUrl reads as "null" and
			// stays as it was.
			if (!id.equals("") && !id.equals("null")) {
				this.setId(id);
			}

			if (!createDt.equals("") && !createDt.equals("null")) {
				this.setCreateDt(createDt);
			}
			if (!createU.equals("") && !createU.equals("null")) {
				this.setCreateU(createU);
			}
			if (!baTitleA.equals("") && !baTitleA.equals("null")) {
				this.setBaTitleA(baTitleA);
			}
			if (!baImage.equals("") && !baImage.equals("null")) {
				this.setBaImage(baImage);
			}
			if (!baUrl.equals("") && !baUrl.equals("null")) {
				this.setBaUrl(baUrl);
			}
			if (!baTitleB.equals("") && !baTitleB.equals("null")) {
				this.setBaTitleB(baTitleB);
			}
			if (!baOrder.equals("") && !baOrder.equals("null")) {
				this.setBaOrder(baOrder);
			}
			if (!baState.equals("") && !baState.equals("null")) {
				this.setBaState(baState);
			}
			
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getBaTitleA() {
		return baTitleA;
	}

	public void setBaTitleA(String baTitleA) {
		this.baTitleA = baTitleA;
	}

	public String getBaImage() {
		return baImage;
	}

	public void setBaImage(String baImage) {
		this.baImage = baImage;
	}

	public String getBaUrl() {
		return baUrl;
	}

	public void setBaUrl(String baUrl) {
		this.baUrl = baUrl;
	}

	public String getBaTitleB() {
		return baTitleB;
	}

	public void setBaTitleB(String baTitleB) {
		this.baTitleB = baTitleB;
	}

	public String getBaOrder() {
		return baOrder;
	}

	public void setBaOrder(String baOrder) {
		this.baOrder = baOrder;
	}

	public String getBaState() {
		return baState;
	}

	public void setBaState(String baState) {
		this.baState = baState;
	}
}
