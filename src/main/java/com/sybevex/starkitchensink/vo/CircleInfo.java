/*
 * Plain holder of six values with getters and setters and no parsing of its own. p_type and id are
 * ints that default to 0, and id is declared after its accessors.
 */
package com.sybevex.starkitchensink.vo;

public class CircleInfo {

	private String nickName;
	private String signatureFile;
	private String create_u;
	private int p_type;
	private String create_dt;
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getSignatureFile() {
		return signatureFile;
	}
	public void setSignatureFile(String signatureFile) {
		this.signatureFile = signatureFile;
	}
	public String getCreate_u() {
		return create_u;
	}
	public void setCreate_u(String create_u) {
		this.create_u = create_u;
	}
	public int getP_type() {
		return p_type;
	}
	public void setP_type(int p_type) {
		this.p_type = p_type;
	}
	public String getCreate_dt() {
		return create_dt;
	}
	public void setCreate_dt(String create_dt) {
		this.create_dt = create_dt;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	private int id;
	
}
