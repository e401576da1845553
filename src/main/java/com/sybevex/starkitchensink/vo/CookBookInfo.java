/*
 * Holds a recipe record that can arrive in two naming styles, camel case such as ckName and snake
 * case such as ck_name, with a separate field for each. The camel-case fields have only setters.
 * Each snake-case getter returns its own field unless it is null or empty, and then falls back to
 * the camel-case twin. Steps and ingredients are stored as JSON text and parsed with the
 * application's Gson instance each time their getters run.
 */
package com.sybevex.starkitchensink.vo;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.sybevex.starkitchensink.MyApplication;

import java.util.List;

/**
 * 功能：食谱信息
 */
public class CookBookInfo {
	/**
	 * Camel-case fields are written only through their setters and read only as fallbacks by the
	 * snake-case getters.
	 */
	private String ckCover; // 菜谱封面图地址
	private String ckComponents; // 食材配料表
	private String ckSummary; // 食谱文字说明
	private String createDt; // 创建时间
	private String createU; // 创建用户
	private String ckStep; // 做菜步骤
	private String ckName; // 菜品或商品名字
	private String ckComment; // 食谱评论内容
	private String ckSource; // 食谱来源
	private String ckPic; // 用户真实头像
	private String ckNickname; // 用户昵称
	/**
	 * Snake-case fields take precedence whenever non-empty; id, signatureFile and nickName have no
	 * twin, so their getters do no fallback.
	 */
	private String create_dt; // 创建时间 create_dt
	private String create_u; // 创建用户 create_u
	private String ck_comment; // 评论
	private String ck_components; // 食材配料表
	private String ck_cover; // 菜谱封面图地址 ck_cover
	private String ck_name; // 菜品或商品名字 ck_name
	private int id;
	private String ck_step; // 做菜步骤 ck_step
	private String ck_summary; // 食谱文字说明
	private String ck_nickname; // 用户昵称
	private String ck_pic; // 用户真实头像
	private String ck_source; // 食谱来源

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

	private String signatureFile;

	private String nickName;

	public void setCreateDt(String createDt) {
		this.createDt = createDt;
	}

	public void setCreateU(String createU) {
		this.createU = createU;
	}

	public void setCkSource(String ckSource) {
		this.ckSource = ckSource;
	}

	public void setCkComponents(String ckComponents) {
		this.ckComponents = ckComponents;
	}

	public void setCkNickname(String ckNickname) {
		this.ckNickname = ckNickname;
	}

	public void setCkPic(String ckPic) {
		this.ckPic = ckPic;
	}

	public void setCkName(String ckName) {
		this.ckName = ckName;
	}

	public void setCkSummary(String ckSummary) {
		this.ckSummary = ckSummary;
	}

	public void setCkCover(String ckCover) {
		this.ckCover = ckCover;
	}

	public void setCkStep(String ckStep) {
		this.ckStep = ckStep;
	}

	public void setCkComment(String ckComment) {
		this.ckComment = ckComment;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCk_name() {
		// Example: with ck_name "" and ckName "Soup" this returns "Soup"; with ck_name "Stew" it
		// returns "Stew" whatever ckName holds. If ck_name is empty it returns ckName, which may
		// be null.
		return TextUtils.isEmpty(ck_name) ? ckName : ck_name;
	}

	public void setCk_name(String ck_name) {
		this.ck_name = ck_name;
	}

	public String getCk_summary() {
		return TextUtils.isEmpty(ck_summary) ? ckSummary : ck_summary;
	}

	public void setCk_summary(String ck_summary) {
		this.ck_summary = ck_summary;
	}

	public String getCk_cover() {
		return TextUtils.isEmpty(ck_cover) ? ckCover : ck_cover;
	}

	public void setCk_cover(String ck_cover) {
		this.ck_cover = ck_cover;
	}

	public String getCreate_dt() {
		return TextUtils.isEmpty(create_dt) ? createDt : create_dt;
	}

	public void setCreate_dt(String create_dt) {
		this.create_dt = create_dt;
	}

	public String getCreate_u() {
		return TextUtils.isEmpty(create_u) ? createU : create_u;
	}

	public void setCreate_u(String create_u) {
		this.create_u = create_u;
	}

	public String getCk_comment() {
		return TextUtils.isEmpty(ck_comment) ? ckComment : ck_comment;
	}

	public void setCk_comment(String ck_comment) {
		this.ck_comment = ck_comment;
	}

	public List<CookBookSteps> getCk_step() {
		// Parses on every call, so each call returns a new list. Null text gives a null list from
		// Gson, and malformed text makes Gson throw JsonSyntaxException.
		String step = TextUtils.isEmpty(ck_step) ? ckStep : ck_step;
		List<CookBookSteps> list = MyApplication.instance().gson()
				.fromJson(step, new TypeToken<List<CookBookSteps>>(){}.getType());
		return list;
	}

	public void setCk_step(String ck_step) {
		this.ck_step = ck_step;
	}

	public List<CookBookComponents> getCk_components() {
		// Same fallback and parsing rules as getCk_step, producing CookBookComponents entries.
		String com = TextUtils.isEmpty(ck_components) ? ckComponents
				: ck_components;
		List<CookBookComponents> list = MyApplication.instance().gson()
				.fromJson(com,new TypeToken<List<CookBookComponents>>(){}.getType());
		return list;
	}

	public void setCk_components(String ck_components) {
		this.ck_components = ck_components;
	}

	public String getCk_source() {
		return TextUtils.isEmpty(ck_source) ? ckSource : ck_source;
	}

	public void setCk_source(String ck_source) {
		this.ck_source = ck_source;
	}

	public String getCk_nickname() {
		return TextUtils.isEmpty(ck_nickname) ? ckNickname : ck_nickname;
	}

	public void setCk_nickname(String ck_nickname) {
		this.ck_nickname = ck_nickname;
	}

	public String getCk_pic() {
		return TextUtils.isEmpty(ck_pic) ? ckPic : ck_pic;
	}

	public void setCk_pic(String ck_pic) {
		this.ck_pic = ck_pic;
	}

	/**
	 * Element type of the parsed step list, holding no, img and info. Being a non-static inner
	 * class, it is tied to an enclosing CookBookInfo.
	 */
	public class CookBookSteps {
		int no;
		String img;
		String info;

		public int getNo() {
			return no;
		}

		public void setNo(int no) {
			this.no = no;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}

	}

	/**
	 * Element type of the parsed ingredient list, with total and info both kept as strings.
	 */
	public class CookBookComponents {
		String total;
		String info;

		public String getTotal() {
			return total;
		}

		public void setTotal(String total) {
			this.total = total;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}

	}

}
