/*
 * Serializable holder for user counters, wallet and editable profile. Counters are ints that read
 * 0 until set. Every text field starts non-null, so a fresh instance can be shown without null
 * checks.
 */
package com.belvebex.ttlapp.model;

import java.io.Serializable;

/**
 * User-center counters and wallet, plus the profile fields EditProfile edits.
 */
public class UserOtherInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int cartGoodsNum;
	private int orderNum;
	private int collection;
	private int activityNum;
	private int prizeNum;
	/**
	 * An unread count that reads 0 until set, like the other counters.
	 */
	private int msgUnreadNum;
	/**
	 * Kept as text with a default of "0.00", so its form is whatever the setter supplies, and
	 * nothing here reformats it.
	 */
	private String wallet = "0.00";
	private String name = "";
	/**
	 * An int that reads 0 unless set; name and birthday around it start as empty strings.
	 */
	private int gender;
	private String birthday = "";

	public int getCartGoodsNum() {
		return cartGoodsNum;
	}

	public void setCartGoodsNum(int cartGoodsNum) {
		this.cartGoodsNum = cartGoodsNum;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public int getCollection() {
		return collection;
	}

	public void setCollection(int collection) {
		this.collection = collection;
	}

	public int getActivityNum() {
		return activityNum;
	}

	public void setActivityNum(int activityNum) {
		this.activityNum = activityNum;
	}

	public int getPrizeNum() {
		return prizeNum;
	}

	public void setPrizeNum(int prizeNum) {
		this.prizeNum = prizeNum;
	}

	public int getMsgUnreadNum() {
		return msgUnreadNum;
	}

	public void setMsgUnreadNum(int msgUnreadNum) {
		this.msgUnreadNum = msgUnreadNum;
	}

	public String getWallet() {
		return wallet;
	}

	public void setWallet(String wallet) {
		this.wallet = wallet;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
