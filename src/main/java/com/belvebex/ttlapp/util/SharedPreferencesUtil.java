/*
 * Saves single values into one private preferences file, and loads a fixed set of saved settings
 * into static fields of Constant. The file handle is cached in the static share field by whichever
 * method runs first with a Context, and every later call reuses it whatever Context it is given.
 * Each setter commits synchronously. getData copies each stored value, falling back to a default
 * for any key never written.
 */
package com.belvebex.ttlapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */
public class SharedPreferencesUtil {

	/**
	 * Null until the first call of any method here, then shared by all callers for the life of the
	 * process.
	 */
	public static SharedPreferences share;
	public static final String DATA_NAME = Constant.SharedPreference;

	/**
	 * Stores the string under key and commits before returning, so a getData call that follows
	 * sees it; writing the same key again replaces the old value.
	 */
	public static void setParameter(Context context, String key, String value) {
		if (share == null) {
			share = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = share.edit();
		editor.putString(key, value);
		editor.commit();
	}
	public static void setParameter(Context context, String key, long value) {
		if (share == null) {
			share = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = share.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	/**
	 * Takes a boxed Boolean, which is unboxed for putBoolean.
	 */
	public static void setParameter(Context context, String key, Boolean value) {
		if (share == null) {
			share = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	public static void setParameter(Context context, String key, int value) {
		if (share == null) {
			share = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = share.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Returns 0 when the key was never written, so an unset key reads the same as a stored 0.
	 */
	public static long getLongData(Context context ,String key){
		if(share == null){
			share = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
		}
		long data = share.getLong(key, 0);
		return data;
	}
	
	/**
	 * Keys read here must match the keys the setters were called with; most defaults are 0 or
	 * false, but isfirst, isPush and isShakeType default to true and wallet to "0.00".
	 */
	public static void getData(Context context) {
		if (share == null) {
			share = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
		}
		if(share != null){
			Constant.isFirst = share.getBoolean("isfirst", true);
			Constant.isPush = share.getBoolean("isPush", true);
			// The key spelling differs from the field name, so writers must use
			// "loading_update_time".
			Constant.loading_updateTime = share.getLong("loading_update_time", 0);
			Constant.avatar = share.getString("avatar", "");
			Constant.score = share.getInt("score", 0);
			Constant.CartGoodsNum = share.getInt("CartGoodsNum", 0);
			Constant.OrderNum = share.getInt("OrderNum", 0);
			Constant.PrizeNum = share.getInt("PrizeNum", 0);
			Constant.ActivityNum = share.getInt("ActivityNum", 0);
			Constant.Collection = share.getInt("Collection", 0);
			Constant.wallet = share.getString("wallet", "0.00");
			Constant.lastRunTime = share.getLong("lastRunTime", 0);
			Constant.lastUseTime = share.getLong("lastUseTime", 0);
			Constant.W = share.getInt("W", 0);
			Constant.H = share.getInt("H", 0);
			Constant.homePromptType = share.getBoolean("homePromptType", false);
			Constant.isShakeType = share.getBoolean("isShakeType", true);
		}
	}
}
