/*
 * Keeps a per-user listening history in the local listenhistory table. Each ListenInfo is stored
 * as one flat 26-column row, and ListenInfo objects are rebuilt from those rows. Rows are tagged
 * with the uid of the user UserService reports as in use, or "0" when none is. Reads return that
 * user's rows together with the uid 0 rows. Every method opens its own handle through
 * DBHelper.getDB and closes it before returning, so no connection or cursor outlives a call.
 * Updates and deletes pick rows by the id and time pair rather than by the vid key.
 */
package com.belvebex.ttlapp.service;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belvebex.ttlapp.model.HomePrizeInfo;
import com.belvebex.ttlapp.model.ListenInfo;
import com.belvebex.ttlapp.model.ListenScoreInfo;
import com.belvebex.ttlapp.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ListenService {

	/**
	 * Returns max(vid) + 1 as the next key, e.g. 7 when the highest vid is 6. An aggregate without
	 * GROUP BY returns one row even on an empty table, so there the result comes from how getInt
	 * reads that row's NULL. The else branch returns 1 only if no row comes back at all.
	 */
	public static int getIDtoAdd(Context context){
		SQLiteDatabase db = DBHelper.getDB(context);
		Cursor cursor = db.rawQuery("select max(vid) from listenhistory", null);
		if (cursor.moveToNext()) {
			int maxId = cursor.getInt(0);
			cursor.close();
			db.close();
			return maxId + 1;
		} else {
			cursor.close();
			db.close();
			return 1;
		}
	}

	/*
	 * 添加收听历史记录
	 */
	public static boolean addHistory(Context context, ListenInfo listen) {
		// A null listen stores nothing and returns false.
		if (listen != null) {
			UserInfo userInfo = UserService.getUsedUser(context);
			String uid = "0";
			if (userInfo != null) {// 已注册
				uid = userInfo.getUid();
			}
			SQLiteDatabase db = DBHelper.getDB(context);
			try {
				// Exactly one of three row shapes is written: plain, with a prize, or with a
				// score. When both a prize and a score are set, the prize branch wins and the
				// score is not stored. Values go in by position and must match the column indexes
				// the readers below use: 0 vid, 1 to 7 listen fields, 8 prize type, 9 to 14 prize
				// fields, 15 score type, 16 and 17 score fields, 18 time, 19 join count, 20
				// summary, 21 model name, 22 comment flag, 23 uid, 24 video url, 25 prize exchange
				// id.
				if (listen.getHomePrizeInfo() == null && listen.getScoreInfo() == null) {
					db.execSQL("insert into listenhistory values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] {
									getIDtoAdd(context),
									listen.getId(),
									listen.getTitle(),
									listen.getModel(),
									listen.getPulishDate(),
									listen.getSlidePic(),
									listen.getListPic(),
									listen.getDetailUrl(),
									0,
									"",
									"",
									"",
									"",
									"",
									"",
									0,
									"",
									"",
									listen.getTime(),
									listen.getJoinNum(),
									listen.getSummary(),
									listen.getModelName(),
									listen.getIsComment(),
									uid,
									listen.getVideoUrl(),
									""});
				} else if (listen.getHomePrizeInfo() != null) {
					// Prize rows fill columns 9 to 14 and 25 from the HomePrizeInfo, while the
					// prize and score type columns are still written as 0.
					HomePrizeInfo prize = listen.getHomePrizeInfo();
					db.execSQL("insert into listenhistory values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] {
									getIDtoAdd(context),
									listen.getId(),
									listen.getTitle(),
									listen.getModel(),
									listen.getPulishDate(),
									listen.getSlidePic(),
									listen.getListPic(),
									listen.getDetailUrl(),
									0,
									prize.getId(),
									prize.getName(),
									prize.getPrice(),
									prize.getProvider(),
									prize.getPic(),
									prize.getPrizeCode(),
									0,
									"",
									"1",
									listen.getTime(),
									listen.getJoinNum(),
									listen.getSummary(),
									listen.getModelName(),
									listen.getIsComment(),
									uid,
									listen.getVideoUrl(),
									prize.getPrizeExchangeId()});
				} else {
					// Score rows leave the prize columns empty and put the score and its code in
					// columns 16 and 17.
					ListenScoreInfo scoreInfo = listen.getScoreInfo();
					db.execSQL("insert into listenhistory values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] {
									getIDtoAdd(context),
									listen.getId(),
									listen.getTitle(),
									listen.getModel(),
									listen.getPulishDate(),
									listen.getSlidePic(),
									listen.getListPic(),
									listen.getDetailUrl(),
									0,
									"",
									"",
									"",
									"",
									"",
									"",
									0,
									scoreInfo.getScore(),
									scoreInfo.getScoreCode(),
									listen.getTime(),
									listen.getJoinNum(),
									listen.getSummary(),
									listen.getModelName(),
									listen.getIsComment(),
									uid,
									listen.getVideoUrl(),
									""});
				}
			} catch (SQLException e) {
				// A failed insert returns false after the finally block closes the handle, so true
				// means the insert ran.
				e.printStackTrace();
				return false;
			} finally {
				db.close();
			}
			return true;
		} else {
			return false;
		}
	}

	/*
	 * 获取收听历史记录
	 */
	public static List<ListenInfo> getListenHistoryInfo(Context context) {
		SQLiteDatabase db = DBHelper.getDB(context);
		ListenInfo listen;
		List<ListenInfo> his_info = new ArrayList<ListenInfo>();
		UserInfo userInfo = UserService.getUsedUser(context);
		String uid = "0";
		if (userInfo != null) {// 已注册
			uid = userInfo.getUid();
		}
		// Rows for the current uid and rows stored with uid 0 are both returned, so history saved
		// while no user was in use shows for every user. There is no ORDER BY, so the order is
		// whatever the cursor yields.
		Cursor cursor = db.rawQuery("select * from listenhistory where uid= ? or uid=0 ", new String[] { uid });
		// moveToNext only tests that there is at least one row; the cursor then jumps to the last
		// row so the list is built in reverse cursor order, e.g. rows A, B, C give the list C, B,
		// A.
		if (cursor.moveToNext()) {
			cursor.moveToLast();
			listen = new ListenInfo();
			String id = cursor.getString(1);
			String title = cursor.getString(2);
			String model = cursor.getString(3);
			String pulishDate = cursor.getString(4);
			String slidePic = cursor.getString(5);
			String listPic = cursor.getString(6);
			String detailUrl = cursor.getString(7);
			int prizeType = cursor.getInt(8);
			// Prize and score objects are attached to every entry, even for plain rows whose
			// columns hold empty strings, so a null test does not tell plain rows apart.
			HomePrizeInfo prize = new HomePrizeInfo();
			prize.setId(cursor.getString(9));
			prize.setName(cursor.getString(10));
			prize.setPrice(cursor.getString(11));
			prize.setProvider(cursor.getString(12));
			prize.setPic(cursor.getString(13));
			prize.setPrizeCode(cursor.getString(14));
			// The exchange id sits in the last column, 25, apart from the other prize fields in 9
			// to 14.
			prize.setPrizeExchangeId(cursor.getString(25));
			int scoreType = cursor.getInt(15);
			ListenScoreInfo scoreInfo = new ListenScoreInfo();
			scoreInfo.setScore(cursor.getString(16));
			scoreInfo.setScoreCode(cursor.getString(17));
			String time = cursor.getString(18);
			int joinCount = cursor.getInt(19);
			String summary = cursor.getString(20);
			String modelName = cursor.getString(21);
			int isComment = cursor.getInt(22);
			// Column 23, the uid, is not read; column 24 holds the video url.
			String videoUrl = cursor.getString(24);
			listen.setId(id);
			listen.setTitle(title);
			listen.setModel(model);
			listen.setPulishDate(pulishDate);
			listen.setSlidePic(slidePic);
			listen.setListPic(listPic);
			listen.setDetailUrl(detailUrl);
			listen.setPrizeType(prizeType);
			listen.setHomePrizeInfo(prize);
			listen.setScoreType(scoreType);
			listen.setScoreInfo(scoreInfo);
			listen.setTime(time);
			listen.setJoinNum(joinCount);
			listen.setSummary(summary);
			listen.setModelName(modelName);
			listen.setIsComment(isComment);
			his_info.add(listen);
			// The video url is set after the object is added, which still takes effect because the
			// list holds the same reference.
			listen.setVideoUrl(videoUrl);
			// Walks backward to the first row with the same column mapping; any change to the row
			// layout has to be made in this copy, the one above and getListenHistoryInfoLast.
			while (cursor.moveToPrevious()) {
				listen = new ListenInfo();
				id = cursor.getString(1);
				title = cursor.getString(2);
				model = cursor.getString(3);
				pulishDate = cursor.getString(4);
				slidePic = cursor.getString(5);
				listPic = cursor.getString(6);
				detailUrl = cursor.getString(7);
				prizeType = cursor.getInt(8);
				prize = new HomePrizeInfo();
				prize.setId(cursor.getString(9));
				prize.setName(cursor.getString(10));
				prize.setPrice(cursor.getString(11));
				prize.setProvider(cursor.getString(12));
				prize.setPic(cursor.getString(13));
				prize.setPrizeCode(cursor.getString(14));
				prize.setPrizeExchangeId(cursor.getString(25));
				scoreType = cursor.getInt(15);
				scoreInfo = new ListenScoreInfo();
				scoreInfo.setScore(cursor.getString(16));
				scoreInfo.setScoreCode(cursor.getString(17));
				time = cursor.getString(18);
				joinCount = cursor.getInt(19);
				summary = cursor.getString(20);
				modelName = cursor.getString(21);
				isComment = cursor.getInt(22);
				videoUrl = cursor.getString(24);
				listen.setId(id);
				listen.setTitle(title);
				listen.setModel(model);
				listen.setPulishDate(pulishDate);
				listen.setSlidePic(slidePic);
				listen.setListPic(listPic);
				listen.setDetailUrl(detailUrl);
				listen.setPrizeType(prizeType);
				listen.setHomePrizeInfo(prize);
				listen.setScoreType(scoreType);
				listen.setScoreInfo(scoreInfo);
				listen.setTime(time);
				listen.setJoinNum(joinCount);
				listen.setSummary(summary);
				listen.setModelName(modelName);
				listen.setIsComment(isComment);
				his_info.add(listen);
				listen.setVideoUrl(videoUrl);
			}
		}
		cursor.close();
		db.close();
		return his_info;
	}

	/*
	 * 获取最后一条收听历史记录
	 */
	public static ListenInfo getListenHistoryInfoLast(Context context) {
		// Stays null when neither the current user nor uid 0 has any rows, and that null is
		// returned.
		ListenInfo listen = null;
		SQLiteDatabase db = DBHelper.getDB(context);
		UserInfo userInfo = UserService.getUsedUser(context);
		String uid = "0";
		if (userInfo != null) {// 已注册
			uid = userInfo.getUid();
		}
		Cursor cursor = db.rawQuery("select * from listenhistory where uid= ? or uid=0 ", new String[] { uid });
		if (cursor.moveToNext()) {
			// Reads only the last row of the same filtered query, which is the entry
			// getListenHistoryInfo puts first, so both agree on the latest entry.
			cursor.moveToLast();
			listen = new ListenInfo();
			String id = cursor.getString(1);
			String title = cursor.getString(2);
			String model = cursor.getString(3);
			String pulishDate = cursor.getString(4);
			String slidePic = cursor.getString(5);
			String listPic = cursor.getString(6);
			String detailUrl = cursor.getString(7);
			int prizeType = cursor.getInt(8);
			HomePrizeInfo prize = new HomePrizeInfo();
			prize.setId(cursor.getString(9));
			prize.setName(cursor.getString(10));
			prize.setPrice(cursor.getString(11));
			prize.setProvider(cursor.getString(12));
			prize.setPic(cursor.getString(13));
			prize.setPrizeCode(cursor.getString(14));
			prize.setPrizeExchangeId(cursor.getString(25));
			int scoreType = cursor.getInt(15);
			ListenScoreInfo scoreInfo = new ListenScoreInfo();
			scoreInfo.setScore(cursor.getString(16));
			scoreInfo.setScoreCode(cursor.getString(17));
			String time = cursor.getString(18);
			int joinCount = cursor.getInt(19);
			String summary = cursor.getString(20);
			String modelName = cursor.getString(21);
			int isComment = cursor.getInt(22);
			String videoUrl = cursor.getString(24);
			listen.setId(id);
			listen.setTitle(title);
			listen.setModel(model);
			listen.setPulishDate(pulishDate);
			listen.setSlidePic(slidePic);
			listen.setListPic(listPic);
			listen.setDetailUrl(detailUrl);
			listen.setPrizeType(prizeType);
			listen.setHomePrizeInfo(prize);
			listen.setScoreType(scoreType);
			listen.setScoreInfo(scoreInfo);
			listen.setTime(time);
			listen.setJoinNum(joinCount);
			listen.setSummary(summary);
			listen.setModelName(modelName);
			listen.setIsComment(isComment);
			listen.setVideoUrl(videoUrl);
		}
		cursor.close();
		db.close();
		return listen;
	}

	/*
	 * 更新奖品领取标志
	 */
	public static void updatePrize(Context context, String id, int getPrize, String time) {
		SQLiteDatabase db = DBHelper.getDB(context);
		// Every row matching both id and time gets the flag, whatever its uid; if none match,
		// nothing changes and no error is raised.
		db.execSQL("update listenhistory set getPrize = ? where id = ? and time=?",
				new Object[] { getPrize, id, time });
		db.close();
	}

	/*
	 * 更新积分领取标志
	 */
	public static void updateScore(Context context, String id, int getScore, String time) {
		SQLiteDatabase db = DBHelper.getDB(context);
		// Same id and time matching as updatePrize, applied to the score flag.
		db.execSQL("update listenhistory set getScore = ? where id = ? and time=?",
				new Object[] { getScore, id, time });
		db.close();
	}

	/*
	 * 更新参与人数
	 */
	public static void updateJoinCount(Context context, String id, int joinCount, String time) {
		SQLiteDatabase db = DBHelper.getDB(context);
		// Overwrites the stored count with the given value rather than adding to it, on every row
		// with this id and time.
		db.execSQL("update listenhistory set joinCount = ? where id = ? and time=?",
				new Object[] { joinCount, id, time });
		db.close();
	}

	/*
	 * 删除收听历史记录
	 */
	public static void deleteHistory(Context context, String id, String time) {
		SQLiteDatabase db = DBHelper.getDB(context);
		// Removes all rows with this id and time, regardless of uid.
		db.execSQL("delete from listenhistory where id = ?and time=?", new Object[] { id, time });
		db.close();
	}

}
