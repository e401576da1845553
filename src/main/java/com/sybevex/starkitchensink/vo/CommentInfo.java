/*
 * Holds one comment record and fills it from a JSON object in jsonDecoder, reading the keys named
 * by the KEY_COMMENT_ constants. Unlike the string fields, id is assigned on every decode.
 * nickName is Java-unescaped before it is stored.
 */
package com.sybevex.starkitchensink.vo;

import java.io.Serializable;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

/**
 * 功能：评论信息
 */
public class CommentInfo implements Serializable {

	/**
	 * JSON key names; each matches the field it fills, snake case for most and camel case for
	 * signatureFile and nickName.
	 */
	public static final String KEY_COMMENT_ID = "id";
	public static final String KEY_COMMENT_COCONTENT = "co_content";
	public static final String KEY_COMMENT_COTERMINAL = "co_terminal";
	public static final String KEY_COMMENT_EVID = "ev_id";
	public static final String KEY_COMMENT_CREATEDT = "create_dt";
	public static final String KEY_COMMENT_CREATEU = "create_u";
	public static final String KEY_COMMENT_EVSTATE = "ev_state";
	public static final String KEY_COMMENT_COTYPE = "co_type";
	public static final String KEY_COMMENT_SIGNATUREFILE = "signatureFile";
	public static final String KEY_COMMENT_NICKNAME = "nickName";
	
	/**
	 * Numeric id; it defaults to 0 and is the only field without an empty-or-"null" guard.
	 */
	private int id;
	private String co_content;
	private String co_terminal;
	private String ev_id;
	private String create_dt;
	private String create_u;
	private String ev_state;
	private String co_type;
	private String signatureFile;
	private String nickName;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCo_content() {
		return co_content;
	}
	public void setCo_content(String co_content) {
		this.co_content = co_content;
	}
	
	public String getCo_terminal() {
		return co_terminal;
	}
	public void setCo_terminal(String co_terminal) {
		this.co_terminal = co_terminal;
	}
	public String getEv_id() {
		return ev_id;
	}
	public void setEv_id(String ev_id) {
		this.ev_id = ev_id;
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
	public String getEv_state() {
		return ev_state;
	}
	public void setEv_state(String ev_state) {
		this.ev_state = ev_state;
	}
	public String getCo_type() {
		return co_type;
	}
	public void setCo_type(String co_type) {
		this.co_type = co_type;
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
	 * A null json leaves every field untouched; otherwise all values are read first and then
	 * assigned field by field.
	 */
	public void jsonDecoder(JSONObject json){
		if(json != null){
			// optInt returns 0 for a missing or non-numeric id and coerces a numeric string such
			// as "12" to 12. setId below runs unconditionally, so a decode without an id resets it
			// to 0.
			int id = json.optInt(KEY_COMMENT_ID);
			String co_content = json.optString(KEY_COMMENT_COCONTENT);
			String co_terminal = json.optString(KEY_COMMENT_COTERMINAL);
			String ev_id = json.optString(KEY_COMMENT_EVID);
			
			String create_dt = json.optString(KEY_COMMENT_CREATEDT);
			String create_u = json.optString(KEY_COMMENT_CREATEU);
			String ev_state = json.optString(KEY_COMMENT_EVSTATE);
			String co_type = json.optString(KEY_COMMENT_COTYPE);
			String signatureFile = json.optString(KEY_COMMENT_SIGNATUREFILE);
			String nickName = json.optString(KEY_COMMENT_NICKNAME);
			this.setId(id);
			// Empty strings and the literal "null" that optString gives for a JSON null are
			// skipped, so those fields keep any earlier value.
			if (!co_content.equals("") && !co_content.equals("null")) {
				this.setCo_content(co_content);
			}
			if (!co_terminal.equals("") && !co_terminal.equals("null")) {
				this.setCo_terminal(co_terminal);
			}
			if (!ev_id.equals("") && !ev_id.equals("null")) {
				this.setEv_id(ev_id);
			}
			if (!create_dt.equals("") && !create_dt.equals("null")) {
				this.setCreate_dt(create_dt);
			}
			if (!create_u.equals("") && !create_u.equals("null")) {
				this.setCreate_u(create_u);
			}
			if (!ev_state.equals("") && !ev_state.equals("null")) {
				this.setEv_state(ev_state);
			}
			if (!co_type.equals("") && !co_type.equals("null")) {
				this.setCo_type(co_type);
			}
			if (!signatureFile.equals("") && !signatureFile.equals("null")) {
				this.setSignatureFile(signatureFile);
			}
			if (!nickName.equals("") && !nickName.equals("null")) {
				// Turns Java escape sequences in the name into the characters they stand for, so a
				// backslash followed by n becomes a line break; the other fields are stored as
				// received.
				this.setNickName(StringEscapeUtils.unescapeJava(nickName));
			}
		}
	}
	
}
