package com.sybevex.starkitchensink.vo;

/**
 * One chat message or conversation, filled by Gson: the field names are the JSON keys. In the
 * conversation list id is the partner's user id; nickName and signatureFile (avatar md5) belong to
 * the user shown on the row.
 */
public class MessageInfo {

	private String id;
	private String cFrom;
	private String cTo;
	private String cContent;
	private String createDt;
	private String nickName;
	private String signatureFile;

	public String getId() {
		return id;
	}

	public String getcFrom() {
		return cFrom;
	}

	public String getcContent() {
		return cContent;
	}

	public String getCreateDt() {
		return createDt;
	}

	public String getNickName() {
		return nickName;
	}

	public String getSignatureFile() {
		return signatureFile;
	}
}
