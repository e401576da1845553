/*
 * Holds one auto-login flag as a Boolean that stays null until set.
 */
package com.sybevex.starkitchensink.vo;

public class AppSettings {
	
	private Boolean isAutoLogin;
	
	
	public Boolean isAutoLogin() {
		return isAutoLogin;
	}

	public void setAutoLogin(Boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

}
