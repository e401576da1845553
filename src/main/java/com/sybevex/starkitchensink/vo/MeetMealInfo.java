/*
 * Holds one record's fields as plain getters and setters, mostly strings with an int id and cost.
 * The only logic is equals, which compares records by id alone, so list lookups such as contains
 * or indexOf match on id regardless of every other field.
 */
package com.sybevex.starkitchensink.vo;

public class MeetMealInfo {
	private int id;
	private String me_title;
	private String me_date;
	private String me_address;
	private int me_cost;
	private String me_pscount;
	private String me_overdt;
	private String create_dt;
	private String create_u;
	private String signatureFile;
	private String nickName;
	private String sex;
	private String me_state;

	/**
	 * store_url, used by the accessors below, is declared after them; Java allows a field
	 * declaration anywhere in the class body.
	 */
	private String store_id;

	public String getStore_url() {
		return store_url;
	}

	public void setStore_url(String store_url) {
		this.store_url = store_url;
	}

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	private String store_url;

	public String getMe_state() {
		return me_state;
	}

	public void setMe_state(String me_state) {
		this.me_state = me_state;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMe_title() {
		return me_title;
	}

	public void setMe_title(String me_title) {
		this.me_title = me_title;
	}

	public String getMe_date() {
		return me_date;
	}

	public void setMe_date(String me_date) {
		this.me_date = me_date;
	}

	public String getMe_address() {
		return me_address;
	}

	public void setMe_address(String me_address) {
		this.me_address = me_address;
	}

	public int getMe_cost() {
		return me_cost;
	}

	public void setMe_cost(int me_cost) {
		this.me_cost = me_cost;
	}

	public String getMe_pscount() {
		return me_pscount;
	}

	public void setMe_pscount(String me_pscount) {
		this.me_pscount = me_pscount;
	}

	public String getMe_overdt() {
		return me_overdt;
	}

	public void setMe_overdt(String me_overdt) {
		this.me_overdt = me_overdt;
	}

	public String getCreate_dt() {
		return create_dt;
	}

	public void setCreate_dt(String create_dt) {
		this.create_dt = create_dt;
	}

	public String getCreate_u() {
		return create_u;
	}

	public void setCreate_u(String create_u) {
		this.create_u = create_u;
	}

	public String getSignatureFile() {
		return signatureFile;
	}

	public void setSignatureFile(String signatureFile) {
		this.signatureFile = signatureFile;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Equal only when this id is not -1 and matches the other record's id: ids 5 and 5 are equal,
	 * while -1 and -1 are not. Because id is an int left at 0 until set, two records that were
	 * never given an id compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		MeetMealInfo temp = (MeetMealInfo) o;
		if (id != -1 && id == temp.getId()) {
			return true;
		}
		return false;
	}
}
