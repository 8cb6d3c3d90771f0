/*
 * Holds one picture-list entry as plain properties with getters and setters and no logic of its
 * own. Nothing is validated, so any field may stay null or zero until its setter is called.
 */
package com.belvebex.ttlapp.util;

/**
 * An item of the recommended (TJFX) or selected (JXFX) picture list.
 */
public class RecomendPic {
	private int id;
	private String title;
	private String listPic;
	private String slidePic;
	private String detailUrl;
	private String model;
	/**
	 * Kept as a string flag rather than a boolean; an entry whose setter is never called reads
	 * back as "0".
	 */
	private String isComment = "0";
	private String videoUrl;
	/**
	 * The three counters start at 0 and accept any int, negatives included.
	 */
	private int clickNum;
	private int ikeNum;
	private int commnetNum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getIsComment() {
		return isComment;
	}

	public void setIsComment(String isComment) {
		this.isComment = isComment;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public int getClickNum() {
		return clickNum;
	}

	public void setClickNum(int clickNum) {
		this.clickNum = clickNum;
	}

	public int getIkeNum() {
		return ikeNum;
	}

	public void setIkeNum(int ikeNum) {
		this.ikeNum = ikeNum;
	}

	public int getCommnetNum() {
		return commnetNum;
	}

	public void setCommnetNum(int commnetNum) {
		this.commnetNum = commnetNum;
	}
}
