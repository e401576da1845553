/*
 * Holds the string fields of a record and of its author, plus a refresh flag, and fills them from
 * org.json objects through three decoders. jsonDecoder and jsonPartyMessage fill the same record
 * fields from two key spellings, and jsonAuthor fills only the author fields. Every decoder reads
 * with optString and stores a value only when it is neither empty nor the text "null", so keys the
 * JSON lacks keep whatever the object already held. Because of this, calling several decoders in
 * turn on one instance merges their data. The comma-separated ev_title_b text is stored as a list
 * of strings.
 */
package com.sybevex.starkitchensink.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

public class PartyInfo implements Serializable {
    /*** 用户 */
    public static final String KEY_PARTY_USERID = "id";
    public static final String KEY_PARTY_NICKNAME = "nickName";
    /*** 头像 */
    public static final String KEY_PARTY_SIGNATUREFILE = "signatureFile";
    public static final String KEY_PARTY_CT = "ct";
    public static final String KEY_PARTY_PLCOUNT = "plCount";
    public static final String KEY_PARTY_ISAT = "isat";

    /**
     * Same key text as KEY_PARTY_USERID. jsonDecoder and jsonPartyMessage store this value in id,
     * while jsonAuthor stores it in userid, so which field receives "id" depends on the decoder
     * that is called.
     */
    public static final String KEY_PARTY_ID = "id";
    /*** 标题 */
    public static final String KEY_PARTY_EVTITLEA = "evTitleA";
    public static final String KEY_PARTY_EVTITLEB = "evTitleB";
    public static final String KEY_PARTY_EVCONTENT = "evContent";
    /**
     * These keys are read by both jsonDecoder and jsonPartyMessage, so both decoders fill ev_type,
     * ev_state, create_u, update_dt, update_u, se_id and nickName the same way.
     */
    public static final String KEY_PARTY_EVTYPE = "ev_type";
    public static final String KEY_PARTY_EVSTATE = "ev_state";
    /*** 创建日期 */
    public static final String KEY_PARTY_CREATEDT = "createDt";
    /*** 创建人 */
    public static final String KEY_PARTY_CREATEU = "create_u";
    /*** 修改日期 */
    public static final String KEY_PARTY_UPDATEDT = "update_dt";
    /*** 修改人 */
    public static final String KEY_PARTY_UPDATEU = "update_u";
    public static final String KEY_PARTY_SEID = "se_id";

    /**
     * Read only by jsonDecoder; jsonPartyMessage reads KEY_PARTY_CREATEDT instead, and both end up
     * in create_dt.
     */
    public static final String KEY_PARTY_CREATE_DT = "create_dt";

    /**
     * Snake_case twins of KEY_PARTY_EVTITLEA, KEY_PARTY_EVTITLEB and KEY_PARTY_EVCONTENT, used by
     * jsonDecoder only.
     */
    public static final String KEY_PARTY_EV_TITLEA = "ev_title_a";

    public static final String KEY_PARTY_EV_TITLEB = "ev_title_b";

    public static final String KEY_PARTY_EV_CONTENT = "ev_content";
    /**
     * Kept only through isRefresh and setRefresh; no decoder changes it, so it stays false until a
     * caller sets it.
     */
    private boolean refresh = false;
    /*** 用户 */
    private String userid;
    /**
     * Starts as "0" and changes only when jsonDecoder finds a usable ct value; jsonPartyMessage
     * and jsonAuthor never touch it.
     */
    private String ct = "0";
    /**
     * isat and plCount are filled only through their setters; none of the decoders here assigns
     * them.
     */
    private String isat;
    private String nickName;
    /*** 头像 */
    private String signatureFile;
    /*** 参与人数 */
    private String plCount;

    private String id;
    /*** 标题 */
    private String ev_title_a;
    /**
     * Stays null until one of the two setEv_title_b overloads runs, so callers of getEv_title_b
     * must handle null on an object that was never given a title B.
     */
    private List<String> ev_title_b;
    private String ev_content;
    private String ev_type;
    private String ev_state;
    /*** 创建日期 */
    private String create_dt;
    /*** 创建人 */
    private String create_u;
    /*** 修改日期 */
    private String update_dt;
    /*** 修改人 */
    private String update_u;
    private String se_id;

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public String getIsat() {
        return isat;
    }

    public void setIsat(String isat) {
        this.isat = isat;
    }

    public String getPlCount() {
        return plCount;
    }

    public void setPlCount(String plCount) {
        this.plCount = plCount;
    }

    public String getSignatureFile() {
        return signatureFile;
    }

    public void setSignatureFile(String signatureFile) {
        this.signatureFile = signatureFile;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list are visible through
     * getEv_title_b.
     */
    public void setEv_title_b(List<String> ev_title_b) {
        this.ev_title_b = ev_title_b;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEv_title_a() {
        return ev_title_a;
    }

    public void setEv_title_a(String ev_title_a) {
        this.ev_title_a = ev_title_a;
    }

    /**
     * Returns the stored list itself, not a copy; adding to or removing from it changes this
     * object.
     */
    public List<String> getEv_title_b() {
        return ev_title_b;
    }

    /*** 以逗号分隔的字符串拆成列表 */
    public void setEv_title_b(String ev_title_b) {
        // String.split drops trailing empty pieces but keeps inner ones, so "a.jpg,b.jpg," gives
        // [a.jpg, b.jpg], "a,,b" gives [a, "", b], and text without a comma gives a one-element
        // list. A null argument throws NullPointerException; the decoders only pass non-empty
        // text.
        String[] img = ev_title_b.split(",");
        List<String> lists = new ArrayList<String>();
        for (int i = 0; i < img.length; i++) {
            lists.add(img[i]);
        }
        // Replaces any earlier list rather than appending to it.
        this.ev_title_b = lists;
    }

    public String getEv_content() {
        return ev_content;
    }

    public void setEv_content(String ev_content) {
        this.ev_content = ev_content;
    }

    public String getEv_type() {
        return ev_type;
    }

    public void setEv_type(String ev_type) {
        this.ev_type = ev_type;
    }

    public String getEv_state() {
        return ev_state;
    }

    public void setEv_state(String ev_state) {
        this.ev_state = ev_state;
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

    public String getUpdate_dt() {
        return update_dt;
    }

    public void setUpdate_dt(String update_dt) {
        this.update_dt = update_dt;
    }

    public String getUpdate_u() {
        return update_u;
    }

    public void setUpdate_u(String update_u) {
        this.update_u = update_u;
    }

    public String getSe_id() {
        return se_id;
    }

    public void setSe_id(String se_id) {
        this.se_id = se_id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Reads the snake_case spellings ev_title_a, ev_title_b, ev_content and create_dt, and it is
     * the only decoder that reads ct. A null json does nothing. Fields whose key is absent, empty
     * or "null" keep their previous value; it never reads signatureFile or userid.
     */
    public void jsonDecoder(final JSONObject json) {
        if (null != json) {
            String id = json.optString(KEY_PARTY_ID);
            String ev_title_a = json.optString(KEY_PARTY_EV_TITLEA);
            String ev_title_b = json.optString(KEY_PARTY_EV_TITLEB);
            String ev_content = json.optString(KEY_PARTY_EV_CONTENT);
            String ev_type = json.optString(KEY_PARTY_EVTYPE);
            String ev_state = json.optString(KEY_PARTY_EVSTATE);
            String create_dt = json.optString(KEY_PARTY_CREATE_DT);
            String create_u = json.optString(KEY_PARTY_CREATEU);
            String update_dt = json.optString(KEY_PARTY_UPDATEDT);
            String update_u = json.optString(KEY_PARTY_UPDATEU);
            String se_id = json.optString(KEY_PARTY_SEID);
            String nickName = json.optString(KEY_PARTY_NICKNAME);

            String ct = json.optString(KEY_PARTY_CT);

            // optString returns "" for a missing key. Checking for the text "null" as well makes a
            // JSON value written as null count as absent instead of being stored as the word.
            if (!id.equals("") && !id.equals("null")) {
                setId(id);
            }

            if (!ct.equals("") && !ct.equals("null")) {
                setCt(ct);
            }

            if (!ev_title_a.equals("") && !ev_title_a.equals("null")) {
                setEv_title_a(StringEscapeUtils.unescapeJava(ev_title_a));
            }

            if (!ev_title_b.equals("") && !ev_title_b.equals("null")) {
                // Goes through the String overload, so this text is split on commas into the list.
                setEv_title_b(ev_title_b);
            }

            if (!ev_content.equals("") && !ev_content.equals("null")) {
                setEv_content(StringEscapeUtils.unescapeJava(ev_content));
            }

            if (!ev_type.equals("") && !ev_type.equals("null")) {
                setEv_type(ev_type);
            }

            if (!ev_state.equals("") && !ev_state.equals("null")) {
                setEv_state(ev_state);
            }

            if (!create_dt.equals("") && !create_dt.equals("null")) {
                setCreate_dt(create_dt);
            }

            if (!create_u.equals("") && !create_u.equals("null")) {
                setCreate_u(create_u);
            }

            if (!update_dt.equals("") && !update_dt.equals("null")) {
                setUpdate_dt(update_dt);
            }

            if (!update_u.equals("") && !update_u.equals("null")) {
                setUpdate_u(update_u);
            }

            if (!se_id.equals("") && !se_id.equals("null")) {
                setSe_id(se_id);
            }

            if (!nickName.equals("") && !nickName.equals("null")) {
                setNickName(nickName);
            }
        }
    }

    /**
     * Applies the same skip-if-empty-or-"null" rule as jsonDecoder, but reads the camelCase keys
     * evTitleA, evTitleB, evContent and createDt. It does not read ct, so ct keeps its current
     * value.
     */
    public void jsonPartyMessage(final JSONObject json) {
        if (null != json) {
            String id = json.optString(KEY_PARTY_ID);
            String ev_title_a = json.optString(KEY_PARTY_EVTITLEA);
            String ev_title_b = json.optString(KEY_PARTY_EVTITLEB);
            String ev_content = json.optString(KEY_PARTY_EVCONTENT);
            String ev_type = json.optString(KEY_PARTY_EVTYPE);
            String ev_state = json.optString(KEY_PARTY_EVSTATE);
            // createDt here, versus create_dt in jsonDecoder; both write the same field.
            String create_dt = json.optString(KEY_PARTY_CREATEDT);
            String create_u = json.optString(KEY_PARTY_CREATEU);
            String update_dt = json.optString(KEY_PARTY_UPDATEDT);
            String update_u = json.optString(KEY_PARTY_UPDATEU);
            String se_id = json.optString(KEY_PARTY_SEID);
            String nickName = json.optString(KEY_PARTY_NICKNAME);

            if (!id.equals("") && !id.equals("null")) {
                setId(id);
            }

            if (!ev_title_a.equals("") && !ev_title_a.equals("null")) {
                setEv_title_a(StringEscapeUtils.unescapeJava(ev_title_a));
            }

            if (!ev_title_b.equals("") && !ev_title_b.equals("null")) {
                setEv_title_b(ev_title_b);
            }

            if (!ev_content.equals("") && !ev_content.equals("null")) {
                setEv_content(StringEscapeUtils.unescapeJava(ev_content));
            }

            if (!ev_type.equals("") && !ev_type.equals("null")) {
                setEv_type(ev_type);
            }

            if (!ev_state.equals("") && !ev_state.equals("null")) {
                setEv_state(ev_state);
            }

            if (!create_dt.equals("") && !create_dt.equals("null")) {
                setCreate_dt(create_dt);
            }

            if (!create_u.equals("") && !create_u.equals("null")) {
                setCreate_u(create_u);
            }

            if (!update_dt.equals("") && !update_dt.equals("null")) {
                setUpdate_dt(update_dt);
            }

            if (!update_u.equals("") && !update_u.equals("null")) {
                setUpdate_u(update_u);
            }

            if (!se_id.equals("") && !se_id.equals("null")) {
                setSe_id(se_id);
            }

            if (!nickName.equals("") && !nickName.equals("null")) {
                setNickName(nickName);
            }
        }
    }

    /**
     * Fills only userid, nickName and signatureFile, reading "id" into userid rather than id.
     * Every other field is left as it was, so calling this after another decoder on the same
     * object adds the author details.
     */
    public void jsonAuthor(final JSONObject json) {
        if (null != json) {
            String userid = json.optString(KEY_PARTY_USERID);
            String nickname = json.optString(KEY_PARTY_NICKNAME);
            String signatureFile = json.optString(KEY_PARTY_SIGNATUREFILE);
            if (!signatureFile.equals("") && !signatureFile.equals("null")) {
                setSignatureFile(signatureFile);
            }
            if (!nickname.equals("") && !nickname.equals("null")) {
                // This is the only decoder that unescapes the nickname; the other two store
                // nickName exactly as read.
                setNickName(StringEscapeUtils.unescapeJava(nickname));
            }
            if (!userid.equals("") && !userid.equals("null")) {
                setUserid(userid);
            }
        }
    }
}
