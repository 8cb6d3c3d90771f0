/*
 * Reads one string from the application's manifest meta-data through the PackageManager for a
 * given key.
 */
package com.belvebex.ttlapp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 推送相关工具
 */
public class PushUtils {

	/** 读取 AndroidManifest 中 application 的 meta-data，取不到时返回 "" */
	public static String getMetaValue(Context context, String metaKey) {
		String value = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				value = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A missing key, a missing meta-data bundle or a failed package lookup all leave value
		// null here, so callers always get a non-null string.
		return value == null ? "" : value;
	}
}
