/*
 * Holds one user's profile, mostly as string fields, and can be Java-serialized; the avatar Bitmap
 * is transient, so it is dropped on serialization. jsonDecoder fills most fields from a JSONObject
 * and turns a missing, empty or "null" value into an empty string. The counters, distance,
 * loginTime, userTag and the plain id field are set only through their setters. setBirthday also
 * derives age through PublicUtil.getAge, so age follows whichever birthday was set last. Identity
 * for equals and hashCode rests only on userId, which the decoder takes from the JSON key "id".
 */
package com.sybevex.starkitchensink.vo;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sybevex.starkitchensink.util.PublicUtil;

import java.io.Serializable;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

public class UserInfo implements Serializable {
	/**
	 * Fixed stream version: changing it makes instances serialized under the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -1304689673566023640L;

	/**
	 * Login kind codes, held as strings rather than ints.
	 */
	public static final String LOGIN_TYPE_COMM = "1";
	public static final String LOGIN_TYPE_WEIBO = "2";
	public static final String LOGIN_TYPE_QQ = "3";

	/**
	 * Key names for the profile fields. jsonDecoder spells the same names as string literals
	 * instead of using these constants, so editing a constant here does not change what it reads.
	 */
	public static final String KEY_USR_SEX = "sex";
	public static final String KEY_USR_BIRTHDAY = "birthday";
	public static final String KEY_USR_COOKING = "cooking";
	public static final String KEY_USR_AREA = "area";
	public static final String KEY_USR_FLAVOR = "flavor";
	public static final String KEY_USR_ADDRESS = "address";
	public static final String KEY_USR_NICKNAME = "nickName";
	public static final String KEY_USR_SIGNATURETEXT = "signatureText";
	public static final String KEY_USR_REALNAME = "realName";
	public static final String KEY_USR_SUPPORT = "support";
	public static final String KEY_USR_ID = "id";
	public static final String KEY_USR_BAIDUID = "baiduid";
	public static final String KEY_USR_CHANNELID = "channelid";
	public static final String KEY_USR_CLIENTID = "clientId";
	public static final String KEY_USR_PASSWORD = "password";
	public static final String KEY_USR_MOBILEPHONE = "mobilePhone";
	public static final String KEY_USR_USERKEY = "userKey";
	public static final String KEY_USR_BROWSER = "browser";
	public static final String KEY_USR_ACTIVITISYNC = "activitiSync";

	public static final String KEY_USR_USERNAME = "userName";
	public static final String KEY_USR_STATUS = "status";
	public static final String KEY_USR_SIGNATURE = "signature";
	public static final String KEY_USR_POINT = "point";
	public static final String KEY_USR_OFFICEPHONE = "officePhone";
	public static final String KEY_USR_SIGNATUREFILE = "signatureFile";
	public static final String KEY_USR_EMAIL = "email";

	/**
	 * Counter keys: jsonDecoder reads none of them, so the matching count fields change only
	 * through their setters and stay null until then.
	 */
	public static final String KEY_USR_DZCOUNT = "dzCount";
	public static final String KEY_USR_PMCOUNT = "pmCount";
	public static final String KEY_USR_FSCOUNT = "fsCount";
	public static final String KEY_USR_GZCOUNT = "gzCount";
	public static final String KEY_USR_ZPCOUNT = "zpCount";
	public static final String KEY_USR_SCCOUNT = "scCount";

	public static final String KEY_USR_ISPUSH = "isPush";
	public static final String KEY_USR_ISAP = "isap";
	public static final String KEY_USR_ISAT = "isat";
	public static final String KEY_USR_CT = "ct";
	public static final String KEY_USR_CTS = "cts";

	public static final String KEY_USR_INTEREST = "interest";
	public static final String KEY_USR_LSTAR = "lstar";

	public static final String KEY_USR_LOCATION = "location";

	/**
	 * Transient because Bitmap is not Serializable; after deserialization it is null until
	 * setAvaterBit is called again.
	 */
	private transient Bitmap avaterBit = null;

	/**
	 * Plain int tag, 0 by default; only setUserTag changes it.
	 */
	private int userTag = 0;

	private String distance;

	/**
	 * These start as empty text, so their getters return "" rather than null before jsonDecoder
	 * runs. Fields with no initializer, such as ct and cts, start as null.
	 */
	private String isat = "";
	private String isap = "";
	private String ct;
	private String cts;
	private String age = "";
	private String interest = "";
	private String lstar = "";
	private String location = "";
	private String gz = "";
	/**
	 * Integer flags that default to 0; jsonDecoder never touches them.
	 */
	private int isheblack = 0;
	private int ismyblack = 0;
	private String isPush;

	private String signatureText;// 签名文字
	private String channelid;// 百度推送的通道ID
	private String baiduid;// 百度推送的UID
	private String fsCount;
	private String gzCount;
	private String zpCount;// 作品的个数
	private String scCount;// 收藏的个数
	private String address;// 住址
	/**
	 * Separate from userId: jsonDecoder writes the JSON "id" into userId and leaves this field as
	 * it was.
	 */
	private String id;
	private String mobilePhone;
	private String area;
	private String password;
	private String userKey;
	private String browser;
	private String activitiSync;
	private String realName;
	private String userName;
	private String status;

	private String signature;

	private String point;
	private String officePhone;
	private String signatureFile;
	private String email;

	private String dzCount;
	private String pmCount;

	private String se_name;
	private String nickName;
	private String sex;
	private String birthday;
	private String support;
	private String flavor;// 口味
	private String cooking;
	private String loginTime;

	public String getIsPush() {
		return isPush;
	}

	public void setIsPush(String isPush) {
		this.isPush = isPush;
	}

	public int getIsheblack() {
		return isheblack;
	}

	public void setIsheblack(int isheblack) {
		this.isheblack = isheblack;
	}

	public int getIsmyblack() {
		return ismyblack;
	}

	public void setIsmyblack(int ismyblack) {
		this.ismyblack = ismyblack;
	}

	public String getGz() {
		return gz;
	}

	public void setGz(String gz) {
		this.gz = gz;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSe_name() {
		return se_name;
	}

	public void setSe_name(String se_name) {
		this.se_name = se_name;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getLstar() {
		return lstar;
	}

	public void setLstar(String lstar) {
		this.lstar = lstar;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getIsap() {
		return isap;
	}

	public void setIsap(String isap) {
		this.isap = isap;
	}

	public String getIsat() {
		return isat;
	}

	public void setIsat(String isat) {
		this.isat = isat;
	}

	public String getCt() {
		return ct;
	}

	public void setCt(String ct) {
		this.ct = ct;
	}

	public String getCts() {
		return cts;
	}

	public void setCts(String cts) {
		this.cts = cts;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * The only field equals and hashCode look at, filled by jsonDecoder from the JSON key "id".
	 */
	private String userId;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		// Age is computed from the new birthday before it is stored, so it matches the latest
		// setBirthday call unless setAge overwrites it afterwards. The empty string that
		// jsonDecoder passes for a missing birthday also goes through PublicUtil.getAge.
		this.age = PublicUtil.getAge(birthday);
		this.birthday = birthday;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSupport() {
		return support;
	}

	public void setSupport(String support) {
		this.support = support;
	}

	public String getFlavor() {
		return flavor;
	}

	public void setFlavor(String flavor) {
		this.flavor = flavor;
	}

	public String getCooking() {
		return cooking;
	}

	public void setCooking(String cooking) {
		this.cooking = cooking;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getSignatureText() {
		return signatureText;
	}

	public void setSignatureText(String signatureText) {
		this.signatureText = signatureText;
	}

	public String getBaiduid() {
		return baiduid;
	}

	public void setBaiduid(String baiduid) {
		this.baiduid = baiduid;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getFsCount() {
		return fsCount;
	}

	public void setFsCount(String fsCount) {
		this.fsCount = fsCount;
	}

	public String getGzCount() {
		return gzCount;
	}

	public void setGzCount(String gzCount) {
		this.gzCount = gzCount;
	}

	public String getZpCount() {
		return zpCount;
	}

	public void setZpCount(String zpCount) {
		this.zpCount = zpCount;
	}

	public String getScCount() {
		return scCount;
	}

	public void setScCount(String scCount) {
		this.scCount = scCount;
	}

	public int getUserTag() {
		return userTag;
	}

	public void setUserTag(int tag) {
		userTag = tag;
	}

	/**
	 * @return the mobilePhone
	 */
	public String getMobilePhone() {
		return mobilePhone;
	}

	/**
	 * @param mobilePhone
	 *            the mobilePhone to set
	 */
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the userKey
	 */
	public String getUserKey() {
		return userKey;
	}

	/**
	 * @param userKey
	 *            the userKey to set
	 */
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	/**
	 * @return the browser
	 */
	public String getBrowser() {
		return browser;
	}

	/**
	 * @param browser
	 *            the browser to set
	 */
	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public String getActivitiSync() {
		return activitiSync;
	}

	public void setActivitiSync(String activitiSync) {
		this.activitiSync = activitiSync;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getOfficePhone() {
		return officePhone;
	}

	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}

	public String getSignatureFile() {
		return signatureFile;
	}

	public void setSignatureFile(String signatureFile) {
		this.signatureFile = signatureFile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Null before setAvaterBit is called and again after deserialization, since the field is
	 * transient and starts null.
	 */
	public Bitmap getAvaterBit() {
		return avaterBit;
	}

	public void setAvaterBit(Bitmap avaterBit) {
		this.avaterBit = avaterBit;
	}

	public String getDzCount() {
		return dzCount;
	}

	public void setDzCount(String dzCount) {
		this.dzCount = dzCount;
	}

	public String getPmCount() {
		return pmCount;
	}

	public void setPmCount(String pmCount) {
		this.pmCount = pmCount;
	}

	/**
	 * Each key is read with optString, which yields "" for a missing key, the text "null" for a
	 * JSON null, and a number's text for a number ("point": 12 becomes "12"). The value is stored
	 * unless it is "" or "null", in which case "" is stored. Every decoded field is overwritten on
	 * each call, so a key absent from json clears any value set earlier instead of keeping it. A
	 * null json leaves the object unchanged.
	 */
	public void jsonDecoder(JSONObject json) {
		if (json != null) {
			String userid = json.optString("id");
			String mobilePhone = json.optString("mobilePhone");
			String password = json.optString("password");
			String userKey = json.optString("userKey");
			String browser = json.optString("browser");
			String activitiSync = json.optString("activitiSync");
			String realName = json.optString("realName");
			String userName = json.optString("userName");
			String status = json.optString("status");
			String signature = json.optString("signature");
			String point = json.optString("point");
			String officePhone = json.optString("officePhone");
			String signatureFile = json.optString("signatureFile");
			String email = json.optString("email");
			String nickName = json.optString("nickName");
			String sex = json.optString("sex");
			String birthday = json.optString("birthday");
			String address = json.optString("address");
			String support = json.optString("support");
			String flavor = json.optString("flavor");
			String cooking = json.optString("cooking");
			String area = json.optString("area");
			String signatureText = json.optString("signatureText");
			String baiduid = json.optString("baiduid");
			String channelid = json.optString("channelid");
			String ct = json.optString("ct");
			String cts = json.optString("cts");
			String isat = json.optString("isat");
			String isap = json.optString("isap");
			String isPush = json.optString("isPush");
			String interest = json.optString("interest");
			String lstar = json.optString("lstar");
			String location = json.optString("location");

			// For {"location": null} optString returns "null", so location becomes "". A real
			// string value "null" is cleared the same way.
			if (!location.equals("") && !location.equals("null")) {
				setLocation(location);
			} else {
				setLocation("");
			}
			if (!interest.equals("") && !interest.equals("null")) {
				setInterest(interest);
			} else {
				setInterest("");
			}
			if (!lstar.equals("") && !lstar.equals("null")) {
				setLstar(lstar);
			} else {
				setLstar("");
			}

			if (!isPush.equals("") && !isPush.equals("null")) {
				setIsPush(isPush);
			} else {
				setIsPush("");
			}

			if (!isap.equals("") && !isap.equals("null")) {
				setIsap(isap);
			} else {
				setIsap("");
			}
			if (!isat.equals("") && !isat.equals("null")) {
				setIsat(isat);
			} else {
				setIsat("");
			}
			// ct and cts start as null but hold "" after decoding when absent, so callers see null
			// for them only before jsonDecoder runs.
			if (!ct.equals("") && !ct.equals("null")) {
				setCt(ct);
			} else {
				setCt("");
			}
			if (!cts.equals("") && !cts.equals("null")) {
				setCts(cts);
			} else {
				setCts("");
			}

			// The JSON "id" goes into userId, the field equals compares. When it is absent userId
			// becomes "", and such an instance then equals nothing.
			if (!userid.equals("") && !userid.equals("null")) {
				setUserId(userid);
			} else {
				setUserId("");
			}
			if (!mobilePhone.equals("") && !mobilePhone.equals("null")) {
				setMobilePhone(mobilePhone);
			} else {
				setMobilePhone("");
			}
			if (!password.equals("") && !password.equals("null")) {
				setPassword(password);
			} else {
				setPassword("");
			}
			if (!userKey.equals("") && !userKey.equals("null")) {
				setUserKey(userKey);
			} else {
				setUserKey("");
			}
			if (!browser.equals("") && !browser.equals("null")) {
				setBrowser(browser);
			} else {
				setBrowser("");
			}
			if (!activitiSync.equals("") && !activitiSync.equals("null")) {
				setActivitiSync(activitiSync);
			} else {
				setActivitiSync("");
			}
			if (!realName.equals("") && !realName.equals("null")) {
				setRealName(realName);
			} else {
				setRealName("");
			}
			if (!userName.equals("") && !userName.equals("null")) {
				setUserName(userName);
			} else {
				setUserName("");
			}
			if (!status.equals("") && !status.equals("null")) {
				setStatus(status);
			} else {
				setStatus("");
			}
			if (!signature.equals("") && !signature.equals("null")) {
				setSignature(signature);
			} else {
				setSignature("");
			}
			if (!point.equals("") && !point.equals("null")) {
				setPoint(point);
			} else {
				setPoint("");
			}

			if (!officePhone.equals("") && !officePhone.equals("null")) {
				setOfficePhone(officePhone);
			} else {
				setOfficePhone("");
			}

			if (!signatureFile.equals("") && !signatureFile.equals("null")) {
				setSignatureFile(signatureFile);
			} else {
				setSignatureFile("");
			}
			if (!email.equals("") && !email.equals("null")) {
				setEmail(email);
			} else {
				setEmail("");
			}
			// Only nickName and signatureText pass through unescapeJava, which turns Java escape
			// sequences into characters. For example, backslash followed by u0041 becomes "A", and
			// backslash-n becomes a newline.
			if (!nickName.equals("") && !nickName.equals("null")
					&& nickName != null) {
				setNickName(StringEscapeUtils.unescapeJava(nickName));
			} else {
				setNickName("");
			}

			if (!sex.equals("") && !sex.equals("null") && sex != null) {
				setSex(sex);
			} else {
				setSex("");
			}

			// Going through setBirthday recomputes age from the decoded birthday, or from "" when
			// the key is absent.
			if (!birthday.equals("") && !birthday.equals("null")
					&& birthday != null) {
				setBirthday(birthday);
			} else {
				setBirthday("");
			}
			
			if (!address.equals("") && !address.equals("null")) {
				setAddress(address);
			} else {
				setAddress("");
			}
			if (!support.equals("") && !support.equals("null")) {
				setSupport(support);
			} else {
				setSupport("");
			}
			if (!flavor.equals("") && !flavor.equals("null")) {
				setFlavor(flavor);
			} else {
				setFlavor("");
			}
			if (!cooking.equals("") && !cooking.equals("null")) {
				setCooking(cooking);
			} else {
				setCooking("");
			}
			if (!area.equals("") && !area.equals("null") && area != null) {
				setArea(area);
			} else {
				setArea("");
			}
			// Same unescaping as nickName; every other decoded field keeps its escape sequences
			// exactly as received.
			if (!signatureText.equals("") && !signatureText.equals("null")
					&& signatureText != null) {
				setSignatureText(StringEscapeUtils.unescapeJava(signatureText));
			} else {
				setSignatureText("");
			}

			if (!baiduid.equals("") && !baiduid.equals("null")) {
				setBaiduid(baiduid);
			} else {
				setBaiduid("");
			}
			if (!channelid.equals("") && !channelid.equals("null")) {
				setChannelid(channelid);
			} else {
				setChannelid("");
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		// An instance matches only when its own userId is non-empty and equal to the other's
		// userId. With an empty userId, an instance is not equal even to itself. An argument that
		// is not a UserInfo, null included, is never equal.
		if (!(o instanceof UserInfo)) {
			return false;
		}
		UserInfo temp = (UserInfo) o;
		if (!TextUtils.isEmpty(this.userId) && !TextUtils.isEmpty(this.userId)
				&& this.userId.equals(temp.getUserId())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses only userId, the field equals compares, so instances that are equal share a hash. A
	 * null userId hashes to 0, the same as an empty one, since "".hashCode() is 0.
	 */
	@Override
	public int hashCode() {
		return userId == null ? 0 : userId.hashCode();
	}

}
