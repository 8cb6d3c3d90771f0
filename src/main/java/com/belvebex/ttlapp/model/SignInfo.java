/*
 * Serializable snapshot of the sign-in state. All four fields are ints that read 0 until set, so
 * an unset instance looks not signed, with zero days.
 */
package com.belvebex.ttlapp.model;

import java.io.Serializable;

/**
 * Today's sign-in state: signinToday 0 = not signed, signinDate = consecutive days so far.
 */
public class SignInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int signinToday;
	private int signinDate;
	/**
	 * Like the others, rightScore and maxScore read 0 when never set.
	 */
	private int rightScore;
	private int maxScore;

	public int getSigninToday() {
		return signinToday;
	}

	public void setSigninToday(int signinToday) {
		this.signinToday = signinToday;
	}

	public int getSigninDate() {
		return signinDate;
	}

	public void setSigninDate(int signinDate) {
		this.signinDate = signinDate;
	}

	public int getRightScore() {
		return rightScore;
	}

	public void setRightScore(int rightScore) {
		this.rightScore = rightScore;
	}

	public int getMaxScore() {
		return maxScore;
	}

	public void setMaxScore(int maxScore) {
		this.maxScore = maxScore;
	}
}
