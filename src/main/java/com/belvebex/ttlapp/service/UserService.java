/*
 * Stores user accounts in the local user table and tracks the account in use through an isUsed
 * column set to 1, which getUsedUser reads and ListenService uses to tag history. Accounts are
 * matched by mobile: adds skip a mobile already present, and updates and deletes select by mobile.
 * Each method opens its own handle through DBHelper.getDB and closes it before returning.
 */
package com.belvebex.ttlapp.service;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belvebex.ttlapp.model.UserInfo;

/**
 * 用户信息获取
 */
public class UserService {

	/**
	 * 获取一个id用来插入
	 */
	public static int getIDtoAdd(Context context) {
		SQLiteDatabase db = DBHelper.getDB(context);
		// Same max plus one scheme as the history table, applied to the _id column.
		Cursor cursor = db.rawQuery("select max(_id) from user", null);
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

	public static boolean isExist(Context context, String mobile) {
		SQLiteDatabase db = DBHelper.getDB(context);
		// String.valueOf turns a null mobile into the text "null", so the query then looks for
		// that literal.
		Cursor cursor = db.rawQuery("select token from user where mobile = ?", new String[] { String.valueOf(mobile) });
		if (cursor.moveToNext()) {// 有值表示已存在
			cursor.close();
			db.close();
			return true;
		} else {// 无值表示等待插入
			cursor.close();
			db.close();
			return false;
		}

	}

	/**
	 * 添加
	 */
	public static boolean addUserInfo(Context context, UserInfo info) {
		if (info != null) {
			SQLiteDatabase db = DBHelper.getDB(context);
			// A mobile already stored returns false and leaves the stored row as it was, so a new
			// token or avatar for that mobile is not saved here.
			if (isExist(context, info.getMobile())) {
				db.close();
			} else {
				try {
					// Values follow the table's 11 columns in order, the same order getUsedUser
					// reads back: _id, user name, uid, token, isUsed, name, mobile, avatar,
					// birthday, gender, age.
					db.execSQL(
							"insert into user values(?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { getIDtoAdd(context),
									info.getUserName(), info.getUid(),
									info.getToken(), info.getIsUsed(),
									info.getName(), info.getMobile(),
									info.getAvatar(), info.getBirthday(),
									info.getGender(), info.getAge() });
				} catch (SQLException e) {
					e.printStackTrace();
					return false;
				} finally {
					db.close();
				}
				return true;
			}
		}
		return false;
	}

	/*
	 * 删除
	 */
	public static void deleteUser(Context context, String mobile) {
		SQLiteDatabase db = DBHelper.getDB(context);
		db.execSQL("delete from user where mobile = ?", new Object[] { mobile });
		db.close();
	}

	/*
	 * 删除全部
	 */
	public static void deleteAll(Context context) {
		SQLiteDatabase db = DBHelper.getDB(context);
		// The where clause "1" is true for every row, so the whole table is emptied.
		db.delete("user", "1", null);
		db.close();
	}

	/*
	 * 更新是否在使用标志
	 */
	public static boolean updateIsUsed(Context context, String mobile, int isUsed) {
		// A null or empty mobile is rejected before the database is opened. Only rows with the
		// given mobile change, so marking one user as used leaves every other user's flag as it
		// was.
		if (mobile == null || mobile.equals("")) {
			return false;
		}
		SQLiteDatabase db = DBHelper.getDB(context);
		try {
			db.execSQL("update user set isUsed = ? where mobile = ?", new Object[] { isUsed, mobile });
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			db.close();
		}
		return true;
	}

	/**
	 * 更新头像图片路径
	 */
	public static boolean updateImagePath(Context context, String mobile, String mImgPath) {
		if (mobile == null || mobile.equals("")) {
			return false;
		}
		SQLiteDatabase db = DBHelper.getDB(context);
		try {
			db.execSQL("update user set avatar = ? where mobile = ?", new Object[] { mImgPath, mobile });
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			db.close();
		}
		return true;
	}

	/*
	 * 返回标记为在使用的用户
	 */
	public static UserInfo getUsedUser(Context context) {
		SQLiteDatabase db = DBHelper.getDB(context);
		Cursor cursor = db.rawQuery("select * from user where isUsed = ?", new String[] { "1" });// 表示标志为在使用的用户
		UserInfo userInfo = null;
		// If several rows are flagged, only the first in cursor order is returned; with none
		// flagged, the result is null.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			userInfo = new UserInfo();
			String userName = cursor.getString(1);
			String uid = cursor.getString(2);
			String token = cursor.getString(3);
			int isUsed = cursor.getInt(4);
			String name = cursor.getString(5);
			String mobile = cursor.getString(6);
			String avatar = cursor.getString(7);
			String birthday = cursor.getString(8);
			int gender = cursor.getInt(9);
			String age = cursor.getString(10);
			userInfo.setUserName(userName);
			userInfo.setUid(uid);
			userInfo.setToken(token);
			userInfo.setIsUsed(isUsed);
			userInfo.setName(name);
			userInfo.setMobile(mobile);
			userInfo.setAvatar(avatar);
			userInfo.setBirthday(birthday);
			userInfo.setGender(gender);
			userInfo.setAge(age);
			cursor.close();
			db.close();
		} else {
			cursor.close();
			db.close();
		}
		return userInfo;
	}
}
