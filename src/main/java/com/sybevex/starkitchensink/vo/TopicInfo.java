/*
 * Holds a record's title, content, image, type, creator and author fields, all strings that start
 * as "", and fills them from an org.json object in jsonDecoder. Unlike PartyInfo and StarInfo, a
 * missing, empty or "null" value resets the field to "" instead of leaving it alone. Each decode
 * therefore replaces every field, and getters return "" rather than null unless a setter is given
 * null.
 */
package com.sybevex.starkitchensink.vo;

import java.io.Serializable;

import org.json.JSONObject;

public class TopicInfo implements Serializable {

    /**
     * Each field starts as "", so getters return "" before any decode, and each key constant sits
     * beside the field it fills.
     */
    private String id = "";
    public static final String KEY_TOPIC_ID = "id";
    private String t_title = "";
    public static final String KEY_TOPIC_T_TITLE = "t_title";
    private String t_content = "";
    public static final String KEY_TOPIC_T_CONTENT = "t_content";
    private String t_img = "";
    public static final String KEY_TOPIC_T_IMG = "t_img";
    private String create_u = "";
    public static final String KEY_TOPIC_CREATE_U = "create_u";
    private String create_dt = "";
    public static final String KEY_TOPIC_CREATE_DT = "create_dt";
    private String t_type = "";
    public static final String KEY_TOPIC_T_TYPE = "t_type";
    private String signatureFile = "";
    public static final String KEY_TOPIC_SIGNATUREFILE = "signatureFile";
    private String nickName = "";
    public static final String KEY_TOPIC_NICKNAME = "nickName";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getT_title() {
        return t_title;
    }

    public void setT_title(String t_title) {
        this.t_title = t_title;
    }

    public String getT_content() {
        return t_content;
    }

    public void setT_content(String t_content) {
        this.t_content = t_content;
    }

    public String getT_img() {
        return t_img;
    }

    public void setT_img(String t_img) {
        this.t_img = t_img;
    }

    public String getCreate_u() {
        return create_u;
    }

    public void setCreate_u(String create_u) {
        this.create_u = create_u;
    }

    public String getCreate_dt() {
        return create_dt;
    }

    public void setCreate_dt(String create_dt) {
        this.create_dt = create_dt;
    }

    public String getT_type() {
        return t_type;
    }

    public void setT_type(String t_type) {
        this.t_type = t_type;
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
     * A null json leaves all fields unchanged. All nine keys are read with optString, so a missing
     * key gives "". For example, {"id":"7","t_title":"null"} sets id to "7", t_title to "" and
     * every other field to "". No unescaping is done, so escape sequences in t_title or t_content
     * stay as text.
     */
    public void jsonDecoder(final JSONObject json) {
        if (null != json) {
            String id = json.optString(KEY_TOPIC_ID);
            String t_title = json.optString(KEY_TOPIC_T_TITLE);
            String t_content = json.optString(KEY_TOPIC_T_CONTENT);
            String t_img = json.optString(KEY_TOPIC_T_IMG);
            String create_u = json.optString(KEY_TOPIC_CREATE_U);
            String create_dt = json.optString(KEY_TOPIC_CREATE_DT);
            String t_type = json.optString(KEY_TOPIC_T_TYPE);
            String signatureFile = json.optString(KEY_TOPIC_SIGNATUREFILE);
            String nickName = json.optString(KEY_TOPIC_NICKNAME);

            // The else branch clears the field so that reusing one object for a second record
            // cannot keep a value left over from the first.
            if (!id.equals("") && !id.equals("null")) {
                setId(id);
            } else {
                setId("");
            }

            if (!t_title.equals("") && !t_title.equals("null")) {
                setT_title(t_title);
            } else {
                setT_title("");
            }

            if (!t_content.equals("") && !t_content.equals("null")) {
                setT_content(t_content);
            } else {
                setT_content("");
            }

            if (!t_img.equals("") && !t_img.equals("null")) {
                setT_img(t_img);
            } else {
                setT_img("");
            }

            if (!create_u.equals("") && !create_u.equals("null")) {
                setCreate_u(create_u);
            } else {
                setCreate_u("");
            }

            if (!create_dt.equals("") && !create_dt.equals("null")) {
                setCreate_dt(create_dt);
            } else {
                setCreate_dt("");
            }

            if (!t_type.equals("") && !t_type.equals("null")) {
                setT_type(t_type);
            } else {
                setT_type("");
            }

            // signatureFile and nickName use the same key texts as PartyInfo's author keys, but
            // here they are stored as read, without unescaping.
            if (!signatureFile.equals("") && !signatureFile.equals("null")) {
                setSignatureFile(signatureFile);
            } else {
                setSignatureFile("");
            }

            if (!nickName.equals("") && !nickName.equals("null")) {
                setNickName(nickName);
            } else {
                setNickName("");
            }
        }
    }
}
