/*
 * Serializable holder for one exchangeable prize. Most text fields start as null. type, score and
 * surplus are boxed Integers with defaults of 1, 0 and 0.
 */
package com.belvebex.ttlapp.model;

import java.io.Serializable;

/**
 * A prize that can be exchanged (type 1 = for coins, 2 = interactive prize).
 */
public class PrizeInfo implements Serializable {
	/**
	 * An explicit version id keeps Java serialization from computing one from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String description;
	private String receiveMode;
	private String providerInfo;
	private String serviceTel;
	private String serviceEmail;
	private String pic;
	/**
	 * Boxed, so setType(null) is allowed, and unboxing getType() into an int then throws
	 * NullPointerException. The same holds for score and surplus.
	 */
	private Integer type = 1;
	private Integer score = 0;
	private Integer surplus = 0;
	/**
	 * A plain int that reads 0 unless set, unlike the boxed counters above.
	 */
	private int exchanged;
	/**
	 * Because the field is named getTime, its getter is getGetTime, and bean-style tools that
	 * derive names from getters see the property as getTime.
	 */
	private String getTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getReceiveMode() {
		return receiveMode;
	}

	public void setReceiveMode(String receiveMode) {
		this.receiveMode = receiveMode;
	}

	public String getProviderInfo() {
		return providerInfo;
	}

	public void setProviderInfo(String providerInfo) {
		this.providerInfo = providerInfo;
	}

	public String getServiceTel() {
		return serviceTel;
	}

	public void setServiceTel(String serviceTel) {
		this.serviceTel = serviceTel;
	}

	public String getServiceEmail() {
		return serviceEmail;
	}

	public void setServiceEmail(String serviceEmail) {
		this.serviceEmail = serviceEmail;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public Integer getSurplus() {
		return surplus;
	}

	public void setSurplus(Integer surplus) {
		this.surplus = surplus;
	}

	public int getExchanged() {
		return exchanged;
	}

	public void setExchanged(int exchanged) {
		this.exchanged = exchanged;
	}

	public String getGetTime() {
		return getTime;
	}

	public void setGetTime(String getTime) {
		this.getTime = getTime;
	}
}
