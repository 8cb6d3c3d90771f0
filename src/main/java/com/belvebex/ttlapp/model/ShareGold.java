package com.belvebex.ttlapp.model;

/**
 * Coins given for a share: prize 1 = given.
 */
public class ShareGold {
	private int prize;
	private int score;

	public int getPrize() {
		return prize;
	}

	public void setPrize(int prize) {
		this.prize = prize;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
