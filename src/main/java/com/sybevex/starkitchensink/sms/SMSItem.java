package com.sybevex.starkitchensink.sms;

/**
 * One row of the SMS provider, as SMSObserver forwards it.
 */
public class SMSItem {

	private int id;
	/** 1 inbox, 2 sent, 3 draft. */
	private int type;
	private String phone;
	private String body;
	/** 0 SMS, 1 MMS. */
	private int protocol;

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}
}
