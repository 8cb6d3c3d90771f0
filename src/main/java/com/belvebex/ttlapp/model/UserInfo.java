/*
 * Serializable holder for the logged-in user's account and profile. Only userName starts as an
 * empty string; the other text fields are null until set, and the int flags read 0.
 */
package com.belvebex.ttlapp.model;

import java.io.Serializable;

/**
 * The logged-in user (table user).
 */
public class UserInfo implements Serializable {
	/**
	 * An explicit version id keeps Java serialization from deriving one from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String userName = "";
	private String uid;
	private String token;
	private int isUsed;
	private String name;
	private String mobile;
	private String avatar;
	private String birthday;
	/**
	 * gender is an int here, as in UserOtherInfo, while age is a String.
	 */
	private int gender;
	private String age;
	/**
	 * isPrize is an int flag that reads 0 unless set; prizeStr is text that is null unless set.
	 */
	private int isPrize;
	private String prizeStr;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(int isUsed) {
		this.isUsed = isUsed;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public int getIsPrize() {
		return isPrize;
	}

	public void setIsPrize(int isPrize) {
		this.isPrize = isPrize;
	}

	public String getPrizeStr() {
		return prizeStr;
	}

	public void setPrizeStr(String prizeStr) {
		this.prizeStr = prizeStr;
	}
}
