/*
 * Serializable description of the newest version. code, downloadUrl and description are text that
 * is null until set, and forced is an int flag that reads 0 unless set.
 */
package com.belvebex.ttlapp.model;

import java.io.Serializable;

/**
 * Newest app version.
 */
public class VersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * code is a String, so any comparison of versions depends on how the caller reads it.
	 */
	private String code;
	private String downloadUrl;
	private String description;
	private int forced;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getForced() {
		return forced;
	}

	public void setForced(int forced) {
		this.forced = forced;
	}
}
