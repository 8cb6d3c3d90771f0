/*
 * Serializable holder for a prize, nested in ListenInfo. Every field starts as an empty string, so
 * a getter returns null only after its setter was given null.
 */
package com.belvebex.ttlapp.model;

import java.io.Serializable;

/**
 * A prize won by listening.
 */
public class HomePrizeInfo implements Serializable {
	/**
	 * An explicit version id keeps Java serialization from computing one that would change with
	 * the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String name = "";
	private String price = "";
	private String provider = "";
	private String pic = "";
	/**
	 * prizeCode and prizeExchangeId also appear on ShakeResult under the same names.
	 */
	private String prizeCode = "";
	private String prizeExchangeId = "";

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPrizeCode() {
		return prizeCode;
	}

	public void setPrizeCode(String prizeCode) {
		this.prizeCode = prizeCode;
	}

	public String getPrizeExchangeId() {
		return prizeExchangeId;
	}

	public void setPrizeExchangeId(String prizeExchangeId) {
		this.prizeExchangeId = prizeExchangeId;
	}
}
