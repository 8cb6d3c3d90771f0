/*
 * Serializable record of one listened item with its optional rewards. Both nested types,
 * HomePrizeInfo and ListenScoreInfo, are Serializable too, which Java serialization requires of
 * every non-transient field. Both nested fields stay null until set.
 */
package com.belvebex.ttlapp.model;

import java.io.Serializable;

/**
 * A programme or activity recognised by listening (table listenhistory).
 */
public class ListenInfo implements Serializable {
	/**
	 * An explicit version id keeps Java serialization from deriving one from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String model;
	/**
	 * The field and its accessors are spelled pulishDate, and any code that maps by name must use
	 * that spelling.
	 */
	private String pulishDate;
	private String slidePic;
	private String listPic;
	private String detailUrl;
	/**
	 * prizeType and scoreType read 0 when never set.
	 */
	private int prizeType;
	private int scoreType;
	private String time;
	private int joinNum;
	private String summary;
	private String modelName;
	/**
	 * An int here, while WebGoPageInfo and ShakeResult hold isComment as a String, so moving the
	 * value between them needs a conversion.
	 */
	private int isComment;
	private String videoUrl;
	/**
	 * Null until set, unlike the empty-string fields inside HomePrizeInfo itself.
	 */
	private HomePrizeInfo homePrizeInfo;
	/**
	 * Null until set, while ListenScoreInfo itself starts both of its strings as empty.
	 */
	private ListenScoreInfo scoreInfo;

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

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getPulishDate() {
		return pulishDate;
	}

	public void setPulishDate(String pulishDate) {
		this.pulishDate = pulishDate;
	}

	public String getSlidePic() {
		return slidePic;
	}

	public void setSlidePic(String slidePic) {
		this.slidePic = slidePic;
	}

	public String getListPic() {
		return listPic;
	}

	public void setListPic(String listPic) {
		this.listPic = listPic;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public int getPrizeType() {
		return prizeType;
	}

	public void setPrizeType(int prizeType) {
		this.prizeType = prizeType;
	}

	public int getScoreType() {
		return scoreType;
	}

	public void setScoreType(int scoreType) {
		this.scoreType = scoreType;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getJoinNum() {
		return joinNum;
	}

	public void setJoinNum(int joinNum) {
		this.joinNum = joinNum;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public int getIsComment() {
		return isComment;
	}

	public void setIsComment(int isComment) {
		this.isComment = isComment;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public HomePrizeInfo getHomePrizeInfo() {
		return homePrizeInfo;
	}

	public void setHomePrizeInfo(HomePrizeInfo homePrizeInfo) {
		this.homePrizeInfo = homePrizeInfo;
	}

	public ListenScoreInfo getScoreInfo() {
		return scoreInfo;
	}

	public void setScoreInfo(ListenScoreInfo scoreInfo) {
		this.scoreInfo = scoreInfo;
	}
}
