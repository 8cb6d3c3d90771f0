package com.belvebex.ttlapp.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvebex.ttlapp.model.ChatMsgEntity;

/**
 * Heard marks of voice messages, by messageTag.
 */
public class ChatDBTool {

	/**
	 * The stored voice message with this tag, or null when it was never played (or the tag is null).
	 */
	public static ChatMsgEntity queryVoiceData(String messageTag, ChatDB chatDB) {
		if (messageTag == null) {
			return null;
		}
		SQLiteDatabase db = chatDB.getReadableDatabase();
		Cursor cursor = db.rawQuery("select messageTag, roomId, senderID, content, voiceLength, messageTime from voiceread where messageTag = ?",
				new String[] { messageTag });
		ChatMsgEntity entity = null;
		if (cursor.moveToNext()) {
			entity = new ChatMsgEntity();
			entity.setMessageTag(cursor.getString(0));
			entity.setRoomId(cursor.getString(1));
			entity.setSenderID(cursor.getString(2));
			entity.setContent(cursor.getString(3));
			entity.setVoiceLenth(cursor.getString(4));
			entity.setMessageTime(cursor.getString(5));
			entity.setContentType("voice");
			entity.setIsRead(1);
		}
		cursor.close();
		return entity;
	}

	/**
	 * Marks the voice message as heard. A message without a tag cannot be found again, so it is not stored.
	 */
	public static void addData(ChatMsgEntity entity, ChatDB chatDB) {
		if (entity.getMessageTag() == null) {
			return;
		}
		SQLiteDatabase db = chatDB.getWritableDatabase();
		db.execSQL("insert or ignore into voiceread values(?,?,?,?,?,?)", new Object[] { entity.getMessageTag(), entity.getRoomId(),
				entity.getSenderID(), entity.getContent(), entity.getVoiceLenth(), entity.getMessageTime() });
	}
}
