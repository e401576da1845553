/*
 * Holds a record's string fields, five extension slots, three flag strings and a few extra
 * counters, filled from an org.json object by jsonDecoder. The decoder accepts both snake_case
 * keys (se_name, create_dt) and camelCase keys (seName, createDt) for the same fields. It writes
 * only values that are neither empty nor the text "null", so missing keys keep earlier values.
 * vote, atCount, deviceid and teamEstablished are never filled by the decoder and change only
 * through their setters or direct field access.
 */
package com.sybevex.starkitchensink.vo;

import java.io.Serializable;

import org.json.JSONObject;

public class StarInfo implements Serializable {
    /**
     * jsonDecoder does not fill vote or atCount; they hold whatever setVote and setAtCount last
     * stored, or null.
     */
    private String vote;

    public String getVote() {
        return vote;
    }

    public void setVote(String vote) {
        this.vote = vote;
    }

    private String atCount;

    public String getAtCount() {
        return atCount;
    }

    public void setAtCount(String atCount) {
        this.atCount = atCount;
    }

    public int getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(int deviceid) {
        this.deviceid = deviceid;
    }

    /**
     * Primitive int, so it reads 0 until setDeviceid is called.
     */
    private int deviceid;
    public static final String KEY_STAR_ISAT = "isat";
    public static final String KEY_STAR_ISVO = "isvo";
    public static final String KEY_STAR_ID = "id";
    public static final String KEY_STAR_SENAME = "se_name";
    public static final String KEY_STAR_SEREMARK = "se_remark";
    public static final String KEY_STAR_SETYPE = "se_type";
    public static final String KEY_STAR_SESTATE = "se_state";
    public static final String KEY_STAR_SEISVOTE = "se_isvote";
    /**
     * Snake_case keys, applied after the camelCase ones below, so a value under these keys wins
     * when both spellings are present.
     */
    public static final String KEY_STAR_CREATEDT = "create_dt";
    public static final String KEY_STAR_CREATEU = "create_u";
    public static final String KEY_STAR_IMAGE = "image";
    public static final String KEY_STAR_CT = "ct";
    public static final String KEY_STAR_ATCOUNT = "atCount";
    public static final String KEY_STAR_VOTE = "vote";
    public static final String KEY_STAR_EXT1 = "ext1";
    public static final String KEY_STAR_EXT2 = "ext2";
    public static final String KEY_STAR_EXT3 = "ext3";
    public static final String KEY_STAR_EXT4 = "ext4";
    public static final String KEY_STAR_EXT5 = "ext5";

    /**
     * camelCase alternatives for se_name, se_remark, se_type, se_state, se_isvote, create_dt and
     * create_u, written into the same fields as their snake_case twins.
     */
    public static final String KEY_STAR_SENAME1 = "seName";
    public static final String KEY_STAR_SEREMARK1 = "seRemark";
    public static final String KEY_STAR_SETYPE1 = "seType";
    public static final String KEY_STAR_SESTATE1 = "seState";
    public static final String KEY_STAR_SEISVOTE1 = "seIsvote";
    public static final String KEY_STAR_CREATEDT1 = "createDt";
    public static final String KEY_STAR_CREATEU1 = "createU";
    public static final String KEY_STAR_CREATEUNAME1 = "createUName";
    /**
     * Public and non-final, so callers may change it directly; it starts at 30 and jsonDecoder
     * never touches it.
     */
    public int teamEstablished = 30;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public String getExt4() {
        return ext4;
    }

    public void setExt4(String ext4) {
        this.ext4 = ext4;
    }

    public String getExt5() {
        return ext5;
    }

    public void setExt5(String ext5) {
        this.ext5 = ext5;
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

    public String getIsvo() {
        return isvo;
    }

    public void setIsvo(String isvo) {
        this.isvo = isvo;
    }

    /**
     * All string fields start as null, unlike TopicInfo's "" defaults, so getters return null for
     * anything the decoder or a setter has not filled.
     */
    private String image;
    private String ext1;
    private String ext2;
    private String ext3;
    private String ext4;
    private String ext5;
    /**
     * Starts as null, unlike PartyInfo where ct defaults to "0".
     */
    private String ct;
    private String isat;
    private String isvo;

    private String id;
    private String se_name;
    private String se_remark;
    private String se_type;
    private String se_state;
    private String se_isvote;
    private String create_dt;
    private String create_u;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSe_name() {
        return se_name;
    }

    public void setSe_name(String se_name) {
        this.se_name = se_name;
    }

    public String getSe_remark() {
        return se_remark;
    }

    public void setSe_remark(String se_remark) {
        this.se_remark = se_remark;
    }

    public String getSe_type() {
        return se_type;
    }

    public void setSe_type(String se_type) {
        this.se_type = se_type;
    }

    public String getSe_state() {
        return se_state;
    }

    public void setSe_state(String se_state) {
        this.se_state = se_state;
    }

    public String getSe_isvote() {
        return se_isvote;
    }

    public void setSe_isvote(String se_isvote) {
        this.se_isvote = se_isvote;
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

    /**
     * A null json leaves the object unchanged. All values are read first, then each usable one is
     * passed to its setter. Empty or "null" values are skipped, so calling this again with a
     * partial object only overwrites the keys that object carries.
     */
    public void jsonDecoder(final JSONObject json) {
        if (null != json) {
            String id = json.optString(KEY_STAR_ID);
            String se_name = json.optString(KEY_STAR_SENAME);
            String se_remark = json.optString(KEY_STAR_SEREMARK);
            String se_type = json.optString(KEY_STAR_SETYPE);
            String se_state = json.optString(KEY_STAR_SESTATE);
            String se_isvote = json.optString(KEY_STAR_SEISVOTE);
            String create_dt = json.optString(KEY_STAR_CREATEDT);
            String create_u = json.optString(KEY_STAR_CREATEU);
            String image = json.optString(KEY_STAR_IMAGE);
            String ext1 = json.optString(KEY_STAR_EXT1);
            String ext2 = json.optString(KEY_STAR_EXT2);
            String ext3 = json.optString(KEY_STAR_EXT3);
            String ext4 = json.optString(KEY_STAR_EXT4);
            String ext5 = json.optString(KEY_STAR_EXT5);
            String ct = json.optString(KEY_STAR_CT);
            String isat = json.optString(KEY_STAR_ISAT);
            String isvo = json.optString(KEY_STAR_ISVO);

            // camelCase values, applied in the first block of setters below.
            String seName = json.optString(KEY_STAR_SENAME1);
            String seRemark = json.optString(KEY_STAR_SEREMARK1);
            String seType = json.optString(KEY_STAR_SETYPE1);
            String seState = json.optString(KEY_STAR_SESTATE1);
            String seIsvote = json.optString(KEY_STAR_SEISVOTE1);
            String createDt = json.optString(KEY_STAR_CREATEDT1);
            String createU = json.optString(KEY_STAR_CREATEU1);
            json.optString(KEY_STAR_CREATEUNAME1);

            // The camelCase block runs before the snake_case block. With seName "Alpha" and
            // se_name "Beta", se_name ends as "Beta". With only seName present, se_name reads as
            // "" and is skipped, so "Alpha" stays.
            if (!seName.equals("") && !seName.equals("null")) {
                setSe_name(seName);
            }

            if (!seRemark.equals("") && !seRemark.equals("null")) {
                setSe_remark(seRemark);
            }

            if (!seType.equals("") && !seType.equals("null")) {
                setSe_type(seType);
            }

            if (!seState.equals("") && !seState.equals("null")) {
                setSe_state(seState);
            }

            if (!seIsvote.equals("") && !seIsvote.equals("null")) {
                setSe_isvote(seIsvote);
            }

            if (!createDt.equals("") && !createDt.equals("null")) {
                setCreate_dt(createDt);
            }

            if (!createU.equals("") && !createU.equals("null")) {
                setCreate_u(createU);
            }

            // id has a single key spelling and no camelCase twin.
            if (!id.equals("") && !id.equals("null")) {
                setId(id);
            }

            if (!se_name.equals("") && !se_name.equals("null")) {
                setSe_name(se_name);
            }

            if (!se_remark.equals("") && !se_remark.equals("null")) {
                setSe_remark(se_remark);
            }

            if (!se_type.equals("") && !se_type.equals("null")) {
                setSe_type(se_type);
            }

            if (!se_state.equals("") && !se_state.equals("null")) {
                setSe_state(se_state);
            }

            if (!se_isvote.equals("") && !se_isvote.equals("null")) {
                setSe_isvote(se_isvote);
            }

            if (!create_dt.equals("") && !create_dt.equals("null")) {
                setCreate_dt(create_dt);
            }

            if (!create_u.equals("") && !create_u.equals("null")) {
                setCreate_u(create_u);
            }

            // image and ext1 to ext5 are copied as read, with no unescaping or splitting.
            if (!image.equals("") && !image.equals("null")) {
                setImage(image);
            }

            if (!ext1.equals("") && !ext1.equals("null")) {
                setExt1(ext1);
            }

            if (!ext2.equals("") && !ext2.equals("null")) {
                setExt2(ext2);
            }

            if (!ext3.equals("") && !ext3.equals("null")) {
                setExt3(ext3);
            }

            if (!ext4.equals("") && !ext4.equals("null")) {
                setExt4(ext4);
            }

            if (!ext5.equals("") && !ext5.equals("null")) {
                setExt5(ext5);
            }

            if (!ct.equals("") && !ct.equals("null")) {
                setCt(ct);
            }

            // isat and isvo are kept as strings, exactly as sent, with no conversion to boolean.
            if (!isat.equals("") && !isat.equals("null")) {
                setIsat(isat);
            }

            if (!isvo.equals("") && !isvo.equals("null")) {
                setIsvo(isvo);
            }
        }
    }
}
