package com.belvebex.ttlapp.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat database: table voiceread holds one row for each voice message the user has played,
 * keyed by its messageTag (the heard mark).
 */
public class ChatDB extends SQLiteOpenHelper {
	private static final String DB_NAME = "chat.db";
	private static final int DB_VERSION = 1;

	public ChatDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table voiceread(messageTag text primary key, roomId text, senderID text, content text, "
				+ "voiceLength text, messageTime text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
