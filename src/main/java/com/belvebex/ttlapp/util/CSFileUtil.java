package com.belvebex.ttlapp.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The picture cache of AsyncImageLoader: files under sdcard/TTLAPP/imgs/, named by the caller.
 * A width of 0 (or less) decodes at full size.
 */
public class CSFileUtil {

	private static File getFile(String fileName) {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TTLAPP/imgs/", fileName);
	}

	/**
	 * Decodes the cached file, sampled down so that it is not much wider than width; null when
	 * it is not cached.
	 */
	private static Bitmap decode(String fileName, int width, Bitmap.Config config) {
		File file = getFile(fileName);
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = config;
		if (width > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= width) {
				sample *= 2;
			}
			opts.inSampleSize = sample;
			opts.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}

	public static Bitmap loadBitmapFromFile(Context context, String fileName, int width) {
		return decode(fileName, width, Bitmap.Config.ARGB_8888);
	}

	public static Bitmap loadBitmapFromFile(Context context, String fileName, int width, String unused) {
		return decode(fileName, width, Bitmap.Config.ARGB_8888);
	}

	public static Bitmap loadBitmapFromFile(Context context, String fileName, int width, int height, String unused) {
		Bitmap bmp = decode(fileName, width, Bitmap.Config.ARGB_8888);
		if (bmp != null && width > 0 && height > 0) {
			bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
		}
		return bmp;
	}

	/**
	 * fitWidth: scale to exactly width, keeping the ratio.
	 */
	public static Bitmap loadBitmapFromFile(Context context, String fileName, int width, String unused, boolean fitWidth) {
		Bitmap bmp = decode(fileName, width, Bitmap.Config.ARGB_8888);
		if (bmp != null && fitWidth && width > 0 && bmp.getWidth() > 0) {
			bmp = Bitmap.createScaledBitmap(bmp, width, bmp.getHeight() * width / bmp.getWidth(), true);
		}
		return bmp;
	}

	public static Bitmap loadBitmapFromFile_optimizedFromQu(Context context, String fileName, int width) {
		return decode(fileName, width, Bitmap.Config.RGB_565);
	}

	public static Bitmap loadBitmapFromFile_optimized(Context context, String fileName, int width) {
		return decode(fileName, width, Bitmap.Config.RGB_565);
	}

	/**
	 * Downloads url into the cache as fileName (synchronous); false on failure.
	 */
	public static boolean downloadPICFile(Context context, String url, String fileName) {
		File file = getFile(fileName);
		file.getParentFile().mkdirs();
		File tmp = new File(file.getPath() + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != 200) {
				conn.disconnect();
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			conn.disconnect();
			return tmp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		}
	}

	/**
	 * Saves a picture picked from the gallery (its content Uri) or taken by the camera (its
	 * thumbnail) as imgs/<time>.jpg, for upload.
	 */
	public static File savePicked(Context context, Intent data) throws IOException {
		File file = getFile(System.currentTimeMillis() + ".jpg");
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		if (data.getData() != null) {
			InputStream in = context.getContentResolver().openInputStream(data.getData());
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
		} else {// 拍照的缩略图
			((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		out.close();
		return file;
	}
}
