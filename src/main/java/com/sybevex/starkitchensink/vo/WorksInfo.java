/*
 * Holds one work's data as string fields, filled either by setters or by three parsers that read
 * an org.json object. jsonDecoder reads the snake_case keys of a list entry, jsonWroksMessage
 * reads the camelCase keys of a detail entry, and jsonAuthor reads only the author's fields. All
 * three write into the same fields and change a field only when the incoming value is present, so
 * calling several of them on one object merges their data. Image paths arrive as one
 * comma-separated string and are stored as a list.
 */
package com.sybevex.starkitchensink.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

/**
 * Every field is a String or a list of String, so counts and yes/no flags are kept as text and are
 * not parsed into numbers or booleans.
 */
public class WorksInfo implements Serializable {
	
	/**
	 * 作品列表详情
	 */
	public static final String	KEY_WORKS_PRO_NAME			= "pro_name";
	public static final String	KEY_WORKS_PROSTATE			= "pro_state";					//状态
	public static final String	KEY_WORKS_PRO_IMG				= "pro_img";					 //图片
	public static final String	KEY_WORKS_SECID					= "sec_id";
	/**
	 * 作品信息
	 */
	public static final String	KEY_WORKS_NICKNAME			= "nickName";					//用户昵称
	public static final String	KEY_WORKS_ISPR					= "ispr";								//是否赞过
	public static final String	KEY_WORKS_ISCO					= "isco";								//是否收藏
	/**
	 * The creation time has two spellings: jsonWroksMessage reads createDt and jsonDecoder reads
	 * create_dt, and both store it in the create_dt field.
	 */
	public static final String	KEY_WORKS_CREATEDT			= "createDt";					//作品创建时间
	public static final String	KEY_WORKS_PROREMARK			= "proRemark";				//作品备注
	public static final String	KEY_WORKS_ISAT					= "isat";
	public static final String	KEY_WORKS_PROTYPE				= "pro_type";	//作品类型
	/**
	 * Shares the value "id" with KEY_WORKS_ID; jsonAuthor reads that key but stores the value in
	 * userid, not id.
	 */
	public static final String KEY_WORKS_USERID = "id";
	public static final String	KEY_WORKS_SIGNATUREFILE	= "signatureFile";				//签名文件路径
	public static final String	KEY_WORKS_PRONAME				= "proName";					//作品名称
	public static final String	KEY_WORKS_CT						= "ct";									//用户创作时间
	public static final String	KEY_WORKS_DZCOUNT				= "dzCount";					//作品赞数
	public static final String	KEY_WORKS_PLCOUNT				= "plCount";					//作品评论数
	public static final String	KEY_WORKS_SCOUNT				= "scCount";					//作品分享数
	public static final String	KEY_WORKS_REALNAME			= "realname";					//用户真实姓名
	public static final String	KEY_WORKS_ID						= "id";								//每条作品id
	public static final String	KEY_WORKS_SECNAME				= "sec_name";					//副栏目名称
	public static final String	KEY_WORKS_CREATE_DT			= "create_dt";				//添加时间
	public static final String	KEY_WORKS_CREATEU				= "create_u";
	/**
	 * proImg is the detail spelling and pro_img the list spelling; both end up in the pro_img
	 * list.
	 */
	public static final String	KEY_WORKS_PROIMG				= "proImg";						//作品图片url
	/**
	 * pro_remark is the list spelling of the remark; proRemark is the detail spelling of the same
	 * field.
	 */
	public static final String	KEY_WORKS_PRO_REMARK		= "pro_remark";
	
	private String							id;
	private String							pro_name;
	private String							pro_remark;
	private String							sec_id;
	private String							sec_name;
	private String							create_dt;
	private String							create_u;
	private String							pro_type;
	private String							pro_state;
	/**
	 * Filled only by setPro_img, which splits one comma-separated string; null until that setter
	 * runs.
	 */
	private List<String>				pro_img;
	/**
	 * Written only by jsonAuthor from the key id, and kept apart from id so that parsing an author
	 * does not replace the work's id.
	 */
	private String							userid;
	
	private String							signatureFile;
	private String							ct;
	private String							realname;
	private String							nickName;
	private String							ispr;
	private String							isco;
	/**
	 * No parser here fills the counters or the ispr, isco and isat flags, so they hold values only
	 * after their setters are called.
	 */
	private String							dzCount;
	private String							plCount;
	private String							scCount;
	private String							isat;
	private String createUName;
	


	
	
	public String getCreateUName() {
		return createUName;
	}

	public void setCreateUName(String createUName) {
		this.createUName = createUName;
	}

	public String getSignatureFile() {
		return signatureFile;
	}

	public void setSignatureFile(String signatureFile) {
		this.signatureFile = signatureFile;
	}

	public String getCt() {
		return ct;
	}

	public void setCt(String ct) {
		this.ct = ct;
	}

	public String getIsco() {
		return isco;
	}

	public void setIsco(String isco) {
		this.isco = isco;
	}

	public String getIspr() {
		return ispr;
	}

	public void setIspr(String ispr) {
		this.ispr = ispr;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDzCount() {
		return dzCount;
	}

	public void setDzCount(String dzCount) {
		this.dzCount = dzCount;
	}

	public String getPlCount() {
		return plCount;
	}

	public void setPlCount(String plCount) {
		this.plCount = plCount;
	}

	public String getScCount() {
		return scCount;
	}

	public void setScCount(String scCount) {
		this.scCount = scCount;
	}

	public String getIsat() {
		return isat;
	}

	public void setIsat(String isat) {
		this.isat = isat;
	}



	public String getPro_name() {
		return pro_name;
	}

	public void setPro_name(String pro_name) {
		this.pro_name = pro_name;
	}

	public String getPro_remark() {
		return pro_remark;
	}

	public void setPro_remark(String pro_remark) {
		this.pro_remark = pro_remark;
	}

	public String getSec_id() {
		return sec_id;
	}

	public void setSec_id(String sec_id) {
		this.sec_id = sec_id;
	}

	public String getSec_name() {
		return sec_name;
	}

	public void setSec_name(String sec_name) {
		this.sec_name = sec_name;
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

	public String getPro_type() {
		return pro_type;
	}

	public void setPro_type(String pro_type) {
		this.pro_type = pro_type;
	}

	public String getPro_state() {
		return pro_state;
	}

	public void setPro_state(String pro_state) {
		this.pro_state = pro_state;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it change this object.
	 */
	public List<String> getPro_img() {
		return pro_img;
	}

	/**
	 * Splits on commas without trimming: "a.jpg,b.jpg" gives [a.jpg, b.jpg], "a.jpg," gives
	 * [a.jpg] because split drops trailing empty parts, and ",a.jpg" keeps a leading empty entry.
	 * A null argument throws NullPointerException; the parsers call it only with non-empty text.
	 */
	public void setPro_img(String pro_img) {
		String[] imgarray = pro_img.split(",");
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < imgarray.length; i++) {
			list.add(imgarray[i]);
		}
		// Replaces the whole list, so images from an earlier call are not kept.
		this.pro_img = list;
	}

	/**
	 * 解析作品列表详情
	 * @param json
	 */
	public void jsonDecoder(JSONObject json) {
		// A null object leaves the instance unchanged.
		if (json != null) {
			// optString returns an empty string for a missing key, so each value below is non-null
			// and can be compared with equals directly.
			String id = json.optString(WorksInfo.KEY_WORKS_ID);
			String pro_name = json.optString(WorksInfo.KEY_WORKS_PRO_NAME);
			String pro_remark = json.optString(WorksInfo.KEY_WORKS_PRO_REMARK);
			String sec_id = json.optString(WorksInfo.KEY_WORKS_SECID);
			String sec_name = json.optString(WorksInfo.KEY_WORKS_SECNAME);
			String create_dt = json.optString(WorksInfo.KEY_WORKS_CREATE_DT);
			String create_u = json.optString(WorksInfo.KEY_WORKS_CREATEU);
			String pro_type = json.optString(WorksInfo.KEY_WORKS_PROTYPE);
			String pro_state = json.optString(WorksInfo.KEY_WORKS_PROSTATE);
			String pro_img = json.optString(WorksInfo.KEY_WORKS_PRO_IMG);
			String realname = json.optString(WorksInfo.KEY_WORKS_REALNAME);
			String ct = json.optString(WorksInfo.KEY_WORKS_CT);
			String nickName = json.optString(WorksInfo.KEY_WORKS_NICKNAME);
			String signatureFile = json.optString(WorksInfo.KEY_WORKS_SIGNATUREFILE);
			// Each field is set only when its value is neither empty nor the literal text null, so
			// an absent key keeps whatever the field held before.
			if (!signatureFile.equals("") && !signatureFile.equals("null")) {
				this.setSignatureFile(signatureFile);
			}
			if (!nickName.equals("") && !nickName.equals("null")) {
				this.setNickName(StringEscapeUtils.unescapeJava(nickName));
			}
			if (!ct.equals("") && !ct.equals("null")) {
				this.setCt(ct);
			}
			if (!realname.equals("") && !realname.equals("null")) {
				this.setRealname(StringEscapeUtils.unescapeJava(realname));
			}
			if (!id.equals("") && !id.equals("null")) {
				this.setId(id);
			}
			if (!pro_name.equals("") && !pro_name.equals("null")) {
				this.setPro_name(StringEscapeUtils.unescapeJava(pro_name));
			}
			if (!pro_remark.equals("") && !pro_remark.equals("null")) {
				this.setPro_remark(StringEscapeUtils.unescapeJava(pro_remark));
			}
			if (!sec_id.equals("") && !sec_id.equals("null")) {
				this.setSec_id(sec_id);
			}
			if (!sec_name.equals("") && !sec_name.equals("null")) {
				this.setSec_name(StringEscapeUtils.unescapeJava(sec_name));
			}
			if (!create_dt.equals("") && !create_dt.equals("null")) {
				this.setCreate_dt(create_dt);
			}
			if (!create_u.equals("") && !create_u.equals("null")) {
				this.setCreate_u(create_u);
			}
			if (!pro_type.equals("") && !pro_type.equals("null")) {
				this.setPro_type(pro_type);
			}
			if (!pro_state.equals("") && !pro_state.equals("null")) {
				this.setPro_state(pro_state);
			}
			// The image text goes through setPro_img, so it is stored split into a list.
			if (!pro_img.equals("") && !pro_img.equals("null")) {
				this.setPro_img(pro_img);
			}
		}
	}
	
	/**
	 * 解析作品信息
	 * @param json
	 */
	public void jsonWroksMessage(JSONObject json){
		// Follows the same rules as jsonDecoder but reads name, remark, creation time and images
		// from proName, proRemark, createDt and proImg, using literal keys instead of the
		// constants.
		if (json != null) {
			String id = json.optString("id");
			String pro_name = json.optString("proName");
			String pro_remark = json.optString("proRemark");
			String sec_id = json.optString("sec_id");
			String sec_name = json.optString("sec_name");
			String create_dt = json.optString("createDt");
			String create_u = json.optString("create_u");
			String pro_type = json.optString("pro_type");
			String pro_state = json.optString("pro_state");
			String pro_img = json.optString("proImg");
			String realname = json.optString("realname");
			String ct = json.optString("ct");
			String nickName = json.optString("nickName");
			String signatureFile = json.optString("signatureFile");
			
			if (!signatureFile.equals("") && !signatureFile.equals("null")) {
				this.setSignatureFile(signatureFile);
			}
			if (!nickName.equals("") && !nickName.equals("null")) {
				this.setNickName(StringEscapeUtils.unescapeJava(nickName));
			}
			if (!ct.equals("") && !ct.equals("null")) {
				this.setCt(ct);
			}
			if (!realname.equals("") && !realname.equals("null")) {
				this.setRealname(StringEscapeUtils.unescapeJava(realname));
			}
			if (!id.equals("") && !id.equals("null")) {
				this.setId(id);
			}
			if (!pro_name.equals("") && !pro_name.equals("null")) {
				this.setPro_name(StringEscapeUtils.unescapeJava(pro_name));
			}
			if (!pro_remark.equals("") && !pro_remark.equals("null")) {
				this.setPro_remark(StringEscapeUtils.unescapeJava(pro_remark));
			}
			if (!sec_id.equals("") && !sec_id.equals("null")) {
				this.setSec_id(sec_id);
			}
			if (!sec_name.equals("") && !sec_name.equals("null")) {
				this.setSec_name(StringEscapeUtils.unescapeJava(sec_name));
			}
			if (!create_dt.equals("") && !create_dt.equals("null")) {
				this.setCreate_dt(create_dt);
			}
			if (!create_u.equals("") && !create_u.equals("null")) {
				this.setCreate_u(create_u);
			}
			if (!pro_type.equals("") && !pro_type.equals("null")) {
				this.setPro_type(pro_type);
			}
			if (!pro_state.equals("") && !pro_state.equals("null")) {
				this.setPro_state(pro_state);
			}
			if (!pro_img.equals("") && !pro_img.equals("null")) {
				this.setPro_img(pro_img);
			}
		}
	}
	
	/**
	 * 解析用户（作者）的信息
	 * @param json
	 */
	public void jsonAuthor(JSONObject json){
		// Reads only id, nickName and signatureFile; every other field keeps its current value.
		if (json != null) {
			// The author's id goes to userid, not id, so running this after jsonDecoder on the
			// same object keeps the work's id.
			String userid =json.optString("id");
			String nickName = json.optString("nickName");
			String signatureFile = json.optString("signatureFile");
			if (!signatureFile.equals("") && !signatureFile.equals("null")) {
				this.setSignatureFile(signatureFile);
			}
			if (!nickName.equals("") && !nickName.equals("null")) {
				this.setNickName(StringEscapeUtils.unescapeJava(nickName));
			}
			
			if (!userid.equals("") && !userid.equals("null")) {
				this.setUserid(userid);
			}
		}
	}
	
}
