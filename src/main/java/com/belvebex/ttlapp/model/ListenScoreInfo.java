/*
 * Serializable pair of coin amount and code, nested in ListenInfo. Both start empty, so unset
 * values read as "" rather than null.
 */
package com.belvebex.ttlapp.model;

import java.io.Serializable;

/**
 * Coins won by listening.
 */
public class ListenScoreInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String score = "";
	private String scoreCode = "";

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getScoreCode() {
		return scoreCode;
	}

	public void setScoreCode(String scoreCode) {
		this.scoreCode = scoreCode;
	}
}
