/*
 * One gallery picture: ChatFocusAdapter loads pic as an image address and shows desc as the
 * content description.
 */
package com.belvebex.ttlapp.model;

/**
 * A chat room's focus picture.
 */
public class ChatPicInfo {
	private String pic;
	private String desc;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
