package com.sybevex.starkitchensink.vo;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One business from the Dianping API ("businesses" item). The getters are named after the JSON
 * keys. Passed between screens as the "dianpingInfo" extra, so it is Serializable.
 */
public class DianPingInfo implements Serializable {

	/** Host of Dianping's photos; photo_url may come as a path relative to it. */
	private static final String PHOTO_HOST = "http://i2.s1.dpfile.com";

	private int business_id;
	private String name = "";
	private String address = "";
	private String telephone = "";
	private String categories = "";
	private int avg_price;
	private int distance;
	private int review_count;
	private String photo_url = "";
	private String rating_img_url = "";
	private String business_url = "";
	private String photo_list_url = "";
	private String review_list_url = "";
	private double latitude;
	private double longitude;

	/**
	 * Fills the fields from one business object. categories may be a list, which is joined with
	 * ","; a relative photo_url gets the photo host prefixed.
	 */
	public void jsonDecoder(JSONObject json) throws JSONException {
		business_id = json.optInt("business_id");
		name = json.optString("name");
		address = json.optString("address");
		telephone = json.optString("telephone");
		JSONArray cats = json.optJSONArray("categories");
		if (cats != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < cats.length(); i++) {
				if (i > 0)
					sb.append(",");
				sb.append(cats.getString(i));
			}
			categories = sb.toString();
		} else {
			categories = json.optString("categories");
		}
		avg_price = json.optInt("avg_price");
		distance = json.optInt("distance");
		review_count = json.optInt("review_count");
		photo_url = json.optString("photo_url");
		if (!photo_url.equals("") && !photo_url.contains("http"))
			photo_url = PHOTO_HOST + photo_url;
		rating_img_url = json.optString("rating_img_url");
		business_url = json.optString("business_url");
		photo_list_url = json.optString("photo_list_url");
		review_list_url = json.optString("review_list_url");
		latitude = json.optDouble("latitude", 0);
		longitude = json.optDouble("longitude", 0);
	}

	public int getBusiness_id() {
		return business_id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getCategories() {
		return categories;
	}

	public int getAvg_price() {
		return avg_price;
	}

	/** Metres from the requested position. */
	public int getDistance() {
		return distance;
	}

	public int getReview_count() {
		return review_count;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public String getRating_img_url() {
		return rating_img_url;
	}

	public String getBusiness_url() {
		return business_url;
	}

	public String getPhoto_list_url() {
		return photo_list_url;
	}

	public String getReview_list_url() {
		return review_list_url;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
