package com.belvebex.ttlapp.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: table user (UserService) and table listenhistory (ListenService). Both
 * are read and written by column position, so the column order below is fixed.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "ttlapp.db";
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Every call opens its own connection: callers close theirs while another one is open. Calls
	 * are serialised so that two first opens at once do not both create the tables.
	 */
	public static synchronized SQLiteDatabase getDB(Context context) {
		return new DBHelper(context).getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table user(_id integer, userName text, uid text, token text, isUsed integer, name text, "
				+ "mobile text, avatar text, birthday text, gender integer, age text)");
		db.execSQL("create table listenhistory(vid integer, id text, title text, model text, pulishDate text, "
				+ "slidePic text, listPic text, detailUrl text, getPrize integer, prizeId text, prizeName text, "
				+ "price text, provider text, prizePic text, prizeCode text, getScore integer, score text, "
				+ "scoreCode text, time text, joinCount integer, summary text, modelName text, isComment integer, "
				+ "uid text, videoUrl text, prizeExchangeId text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
