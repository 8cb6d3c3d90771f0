package com.belvebex.ttlapp.model;

/**
 * Notices: message (null when none) and the shake page's notice.
 */
public class HomeMessages {
	private String message;
	private String yyNotice = "";

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getYyNotice() {
		return yyNotice;
	}

	public void setYyNotice(String yyNotice) {
		this.yyNotice = yyNotice;
	}
}
