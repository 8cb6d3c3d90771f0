/*
 * Plain holder for one chat message, filled field by field through its setters. ChatDBTool stores
 * and restores the voice fields by messageTag. An entity it restores gets contentType "voice" and
 * isRead 1.
 */
package com.belvebex.ttlapp.model;

/**
 * A chat message: isComMsg 1 = from others, 0 = own; isRead 0 = voice not heard yet.
 */
public class ChatMsgEntity {
	private String messageTime;
	private String content;
	/**
	 * ChatDBTool sets "voice" on entities it restores from the heard table.
	 */
	private String contentType;
	/**
	 * 0 by default; ChatDBTool sets 1 when the message's tag is found in voiceread.
	 */
	private int isRead;
	/**
	 * Primary key of voiceread. A message without one is never stored there, so it cannot be
	 * marked as heard.
	 */
	private String messageTag;
	private int isSend;
	/**
	 * Stored in the voiceLength column, while the field and its accessors are spelled voiceLenth.
	 */
	private String voiceLenth;
	private String senderName;
	private String senderIcon;
	/**
	 * An int flag rather than a boolean; its default of 0 is what the type comment reads as an own
	 * message.
	 */
	private int isComMsg;
	private String roomId;
	private String senderID;
	private String level;

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getMessageTag() {
		return messageTag;
	}

	public void setMessageTag(String messageTag) {
		this.messageTag = messageTag;
	}

	public int getIsSend() {
		return isSend;
	}

	public void setIsSend(int isSend) {
		this.isSend = isSend;
	}

	public String getVoiceLenth() {
		return voiceLenth;
	}

	public void setVoiceLenth(String voiceLenth) {
		this.voiceLenth = voiceLenth;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderIcon() {
		return senderIcon;
	}

	public void setSenderIcon(String senderIcon) {
		this.senderIcon = senderIcon;
	}

	public int getIsComMsg() {
		return isComMsg;
	}

	public void setIsComMsg(int isComMsg) {
		this.isComMsg = isComMsg;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getSenderID() {
		return senderID;
	}

	public void setSenderID(String senderID) {
		this.senderID = senderID;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
