/*
 * Holder for one shake's outcome, filled through setters. Which fields carry data depends on the
 * kind drawn. coinNum starts at -1, so an unset coin count can be told apart from 0. Several
 * price-like text fields start as "0" rather than null.
 */
package com.belvebex.ttlapp.model;

/**
 * What a shake drew: a gift (prizeCode), an activity (slidePic), goods (coinNum -1) or coins.
 */
public class ShakeResult {
	/**
	 * Uses the same names as HomePrizeInfo; null until set here.
	 */
	private String prizeCode;
	private String prizeExchangeId;
	private String slidePic;
	private String provider;
	private String content;
	private String goodsId;
	/**
	 * A String, while ListenInfo keeps isComment as an int.
	 */
	private String isComment;
	private String listPic;
	private String url;
	/**
	 * tel, price and marketPrice default to the text "0", so reading them never yields null before
	 * a setter runs.
	 */
	private String tel = "0";
	private String goodsImg;
	private String goodsName;
	private String price = "0";
	private String marketPrice = "0";
	/**
	 * goodsLeft and total are ints and read 0 until set.
	 */
	private int goodsLeft;
	private int total;
	/**
	 * A text field named xinshiPrice that is null until set, unlike price and marketPrice.
	 */
	private String xinshiPrice;
	/**
	 * Starts at -1, the value the type comment ties to goods, so a result counts as coins only
	 * once a setter stores another value.
	 */
	private int coinNum = -1;
	/**
	 * An int flag that reads 0 unless set; it is spelled isXianShi, while the price field is
	 * xinshiPrice.
	 */
	private int isXianShi;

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

	public String getSlidePic() {
		return slidePic;
	}

	public void setSlidePic(String slidePic) {
		this.slidePic = slidePic;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getIsComment() {
		return isComment;
	}

	public void setIsComment(String isComment) {
		this.isComment = isComment;
	}

	public String getListPic() {
		return listPic;
	}

	public void setListPic(String listPic) {
		this.listPic = listPic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public int getGoodsLeft() {
		return goodsLeft;
	}

	public void setGoodsLeft(int goodsLeft) {
		this.goodsLeft = goodsLeft;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getXinshiPrice() {
		return xinshiPrice;
	}

	public void setXinshiPrice(String xinshiPrice) {
		this.xinshiPrice = xinshiPrice;
	}

	public int getCoinNum() {
		return coinNum;
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}

	public int getIsXianShi() {
		return isXianShi;
	}

	public void setIsXianShi(int isXianShi) {
		this.isXianShi = isXianShi;
	}
}
