/*
 * Holder for a picture address and its update time; updateTime is a long that reads 0 until set.
 */
package com.belvebex.ttlapp.model;

/**
 * The start-up loading picture.
 */
public class LoadPic {
	private String pic;
	private long updateTime;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
