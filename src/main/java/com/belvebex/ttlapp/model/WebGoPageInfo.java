/*
 * Serializable target of a page jump, holding what a caller might need to open it: ids and titles,
 * addresses, chat room details, display flags and a location. Text fields are null until set,
 * except the three chat fields, which start non-null. The int flags and the two coordinates read 0
 * until set.
 */
package com.belvebex.ttlapp.model;

import java.io.Serializable;

/**
 * Page to open: what a list item, push or shake result points to.
 */
public class WebGoPageInfo implements Serializable {
	/**
	 * An explicit version id keeps Java serialization from deriving one from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String contentTitle;
	private String shortTitle;
	private String model;
	private String detailUrl;
	/**
	 * A String here and in ShakeResult, but an int in ListenInfo.
	 */
	private String isComment;
	private String listPic;
	private String slidePic;
	private String videoUrl;
	private String pagename;
	private String roomCode;
	/**
	 * The underscore name is kept, so the accessors are getRoom_domain and setRoom_domain, and
	 * code that maps fields by name must use room_domain.
	 */
	private String room_domain;
	/**
	 * Holds a list as text with a default of [], an empty array in JSON notation, so reading it
	 * before any set gives no pictures rather than null.
	 */
	private String chatPicInfo = "[]";
	/**
	 * chatTitle and contentTitleRoom default to empty strings rather than null.
	 */
	private String chatTitle = "";
	private String contentTitleRoom = "";
	/**
	 * isPush, showCart, landscape and hideHeader are int flags, and all read 0 unless set.
	 */
	private int isPush;
	private int showCart;
	private int landscape;
	private int hideHeader;
	/**
	 * The coordinates are doubles that read 0.0 until set, so an unset location cannot be told
	 * apart from the point 0,0.
	 */
	private double latitude;
	private double longitude;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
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

	public String getSlidePic() {
		return slidePic;
	}

	public void setSlidePic(String slidePic) {
		this.slidePic = slidePic;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getPagename() {
		return pagename;
	}

	public void setPagename(String pagename) {
		this.pagename = pagename;
	}

	public String getRoomCode() {
		return roomCode;
	}

	public void setRoomCode(String roomCode) {
		this.roomCode = roomCode;
	}

	public String getRoom_domain() {
		return room_domain;
	}

	public void setRoom_domain(String room_domain) {
		this.room_domain = room_domain;
	}

	public String getChatPicInfo() {
		return chatPicInfo;
	}

	public void setChatPicInfo(String chatPicInfo) {
		this.chatPicInfo = chatPicInfo;
	}

	public String getChatTitle() {
		return chatTitle;
	}

	public void setChatTitle(String chatTitle) {
		this.chatTitle = chatTitle;
	}

	public String getContentTitleRoom() {
		return contentTitleRoom;
	}

	public void setContentTitleRoom(String contentTitleRoom) {
		this.contentTitleRoom = contentTitleRoom;
	}

	public int getIsPush() {
		return isPush;
	}

	public void setIsPush(int isPush) {
		this.isPush = isPush;
	}

	public int getShowCart() {
		return showCart;
	}

	public void setShowCart(int showCart) {
		this.showCart = showCart;
	}

	public int getLandscape() {
		return landscape;
	}

	public void setLandscape(int landscape) {
		this.landscape = landscape;
	}

	public int getHideHeader() {
		return hideHeader;
	}

	public void setHideHeader(int hideHeader) {
		this.hideHeader = hideHeader;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
