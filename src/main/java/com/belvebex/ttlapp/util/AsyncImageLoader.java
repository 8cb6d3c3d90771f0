/*
 * Loads images off the calling thread and hands them back through a Handler, with a local file
 * cache checked before the network. Each async method follows one path. On a background Thread it
 * tries the cache, and on a miss it fetches from the URL through loadBitmapFromUrl,
 * loadImageFromUrl or CSFileUtil.downloadPICFile. It then posts the result as message 0, and
 * handleMessage passes it to an ImageCallback, ImageCallback_bitmap or ImageCallbacks on the
 * Handler's thread. loadBitmap caches .jpg files under a fixed external-storage folder using the
 * caller's name, while the loadDrawable family names cache files from MD5Util.getMD5 of the URL
 * bytes plus ".png". The only instance state is path, which loadBitmap reassigns on every call.
 */
package com.belvebex.ttlapp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncImageLoader {
	/**
	 * Shared instance created lazily by getInstance; it is public and not final, so other code can
	 * replace or clear it, and after a clear getInstance builds a new one.
	 */
	public static AsyncImageLoader asyncImageLoader;
	/**
	 * Set by loadBitmap on every call and read later by its download thread when it writes the
	 * cache file; it stays null until loadBitmap has run once.
	 */
	private String path;

	/**
	 * Returns the same object on every call while the field is non-null; a null field triggers
	 * creation.
	 */
	public static AsyncImageLoader getInstance() {
		if (asyncImageLoader == null) {
			asyncImageLoader = new AsyncImageLoader();
		}
		return asyncImageLoader;
	}

	/**
	 * On a cache hit this returns the bitmap at once and never calls imageCallback. On a miss,
	 * including a cache file that does not decode, it returns null and calls imageCallback later,
	 * with a null bitmap if the download failed.
	 */
	public Bitmap loadBitmap(final Context context, final String imageUrl,
			final String filename, final boolean isShrink,
			final ImageCallback imageCallback) {

		// The folder ends with a slash because the file name is appended directly; BitmapToFile
		// builds its file the same way, so the read here and the later write use one name.
		path = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/TTLAPP/imgs/";

		File file = new File(path + filename + ".jpg");

		Bitmap bitmap = null;
		if (file.exists()) {
			// With isShrink the file is decoded at a size-dependent sample rate through
			// getSDCardBitmap; otherwise it is decoded at full size.
			if (isShrink) {
				bitmap = getSDCardBitmap(path + filename + ".jpg");
			} else {
				bitmap = BitmapFactory.decodeFile(path + filename + ".jpg");
			}
		}
		if (bitmap != null) {
			return bitmap;
		} else {

			// Handler() binds to the calling thread's Looper, so loadBitmap must be called on a
			// thread with a Looper, usually the main thread, and imageCallback then runs there.
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
				}
			};

			new Thread() {
				public void run() {
					Bitmap downloaded = loadBitmapFromUrl(imageUrl);
					if (null != downloaded) {

						// Only a decoded bitmap is written, so a failed download leaves no cache
						// file and the next call goes to the network again.
						BitmapToFile(path, filename, downloaded);
					}

					// The message has what 0 and obj the bitmap, possibly null; handleMessage
					// casts obj back to Bitmap.
					Message message = handler.obtainMessage(0, downloaded);

					handler.sendMessage(message);
				}
			}.start();
			// null tells the caller the image was not cached; it arrives later through
			// imageCallback.
			return null;

		}
	}

	/**
	 * Reads the whole response into memory and then decodes it. Returns null for a malformed URL,
	 * a read that fails or bytes that do not decode.
	 */
	public Bitmap loadBitmapFromUrl(String urlString) {
		URL url;
		ByteArrayOutputStream outStream = null;
		InputStream is = null;
		try {
			url = new URL(urlString);
			is = (InputStream) url.getContent();
			BufferedInputStream bis = new BufferedInputStream(is, 1024);
			outStream = new ByteArrayOutputStream();
			// Copies in chunks of up to 1024 bytes until read returns -1, so the whole body is in
			// outStream before decoding; for example, a 2500-byte body can arrive as reads of
			// 1024, 1024 and 452 bytes.
			byte[] buf = new byte[1024];
			int size = 0;
			while (-1 != (size = bis.read(buf))) {

				outStream.write(buf, 0, size);

			}
			outStream.close();
			bis.close();
		} catch (MalformedURLException e) {
			// outStream is still null here because the URL is built before anything else, so the
			// method returns null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Part of a picture is not decoded, and the stream is closed.
			outStream = null;
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
				}
			}
		}
		Bitmap mBitmap = null;

		// A null outStream means the read failed; decodeByteArray also returns null when the bytes
		// are not an image.
		if (null != outStream) {
			byte[] image = outStream.toByteArray();

			mBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);

		}

		return mBitmap;
	}

	/**
	 * Unlike loadBitmapFromUrl, failures reach the caller as IOException, and the stream is
	 * decoded directly rather than buffered first; the call blocks the calling thread until the
	 * whole image is read.
	 */
	public Bitmap getBitmapFromURL(String src) throws IOException {
		URL url = new URL(src);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		InputStream inputStream = connection.getInputStream();

		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

		connection.disconnect();

		inputStream.close();

		return bitmap;
	}

	/**
	 * Wraps a stream so that skip keeps going until n bytes are skipped or the wrapped stream
	 * skips nothing; loadImageFromUrl passes every image stream through it.
	 */
	public class PatchInputStream extends FilterInputStream {

		public PatchInputStream(InputStream in) {
			super(in);
		}

		@Override
		public long skip(long n) throws IOException {
			long skipped = 0L;
			// For example, n = 100 with the wrapped skip returning 60 and then 40 gives 100; if it
			// returned 60 and then 0, the loop stops and 60 is returned.
			while (skipped < n) {
				long step = in.skip(n - skipped);
				if (step == 0L)
					break;
				skipped += step;
			}
			return skipped;
		}
	}

	/**
	 * Picks BitmapFactory's inSampleSize from the file length in bytes, so larger files decode
	 * smaller; a null or empty path gives null, and a missing file has length 0 and takes the
	 * first branch.
	 */
	public static Bitmap getSDCardBitmap(String paths) {
		if (paths == null || paths.length() < 1) {
			return null;
		}
		File f = new File(paths);
		Bitmap bms = null;
		// The limits are 20, 50, 300, 800 and 1024 KiB; for example, a 102400-byte file is at
		// least 51200 and under 307200, so inSampleSize is 4 and the decode is about a quarter of
		// the width and height.
		if (f.length() < 20480) {
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inSampleSize = 1;
			bms = BitmapFactory.decodeFile(f.getPath(), ops);
		} else if (f.length() < 51200) {
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inSampleSize = 2;
			bms = BitmapFactory.decodeFile(f.getPath(), ops);
		} else if (f.length() < 307200) {
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inSampleSize = 4;
			bms = BitmapFactory.decodeFile(f.getPath(), ops);
		} else if (f.length() < 819200) {
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inSampleSize = 6;
			bms = BitmapFactory.decodeFile(f.getPath(), ops);
		} else if (f.length() < 1048576) {
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inSampleSize = 8;
			bms = BitmapFactory.decodeFile(f.getPath(), ops);
		} else {
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inSampleSize = 10;
			bms = BitmapFactory.decodeFile(f.getPath(), ops);
		}
		return bms;
	}

	/**
	 * Writes map as JPEG at quality 100 to filepath + filename + ".jpg", so filepath must end with
	 * a separator; returns true only when flush and close both succeed, and false on null input or
	 * any I/O failure.
	 */
	public boolean BitmapToFile(String filepath, String filename, Bitmap map) {
		boolean success = false;
		if (map == null || filepath == null) {
			return success;
		}
		File dir = new File(filepath);
		if (!dir.exists()) {
			// If the folder cannot be made, createNewFile below throws and false is returned.
			dir.mkdirs();
		}

		File f = new File(filepath + filename + ".jpg");

		try {
			// An existing file is kept (createNewFile just returns false), and the
			// FileOutputStream below overwrites it.
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			return success;
		}
		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return success;
		}
		map.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return success;
		}
		try {
			fOut.close();
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * 异步的形式加载图片，加载结果通过handler发送
	 */
	public void loadDrawable(final String imageUrl, final Context mContext,
			final Handler handler) {
		// Posts to the caller's handler instead of creating one, so this overload can be called
		// from any thread; the handler receives message 0 with a Drawable or null.
		new Thread(new Runnable() {
			@Override
			public void run() {
				/**
				 * 对图片地址进行md5转化，作为本地缓存文件名
				 */
				String localFileName = MD5Util.getMD5(imageUrl.getBytes())
						+ ".png";

				Drawable drawable = null;

				Bitmap bmp = CSFileUtil.loadBitmapFromFile(mContext,
						localFileName, 0);

				if (bmp == null) {
					/**
					 * 如果本地文件夹不存在此图片，进行网络加载
					 */
					drawable = loadImageFromUrl(imageUrl);
					if (drawable != null) {
						CSFileUtil.downloadPICFile(mContext, imageUrl,
								localFileName);
					}
				} else {
					drawable = new BitmapDrawable(bmp);
				}

				handler.obtainMessage(0, drawable).sendToTarget();
			}
		}).start();

	}

	/**
	 * 异步的形式加载图片，并提供一个加载后的回调接口
	 * 
	 * @return 始终返回null，图片通过回调接口返回
	 */
	public Drawable loadDrawable(final String imageUrl,
			final Context mContext, final ImageCallbacks imageCallback) {

		// Bound to the calling thread's Looper, so imageCallback runs on that thread; the method
		// itself always returns null.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {

				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};

		new Thread() {
			public void run() {
				/**
				 * 对图片地址进行md5转化，作为本地缓存文件名
				 */
				String localFileName = MD5Util.getMD5(imageUrl.getBytes())
						+ ".png";

				Drawable drawable = null;

				Bitmap bmp = CSFileUtil.loadBitmapFromFile(mContext,
						localFileName, 0);

				if (bmp == null) {
					/**
					 * 如果本地文件夹不存在此图片，进行网络加载
					 */
					drawable = loadImageFromUrl(imageUrl);

					if (null != drawable) {
						CSFileUtil.downloadPICFile(mContext, imageUrl,
								localFileName);
					}
				} else {
					drawable = new BitmapDrawable(bmp);
				}

				handler.sendMessage(handler.obtainMessage(0, drawable));

			}
		}.start();
		return null;

	}

	/**
	 * 异步的形式加载图片，并提供一个加载后的回调接口
	 * 
	 * @return 始终返回null，图片通过回调接口返回
	 */
	public Drawable loadDrawable_ToBitmap(final String imageUrl,
			final Context mContext, final ImageCallback_bitmap imageCallback) {

		final Handler handler = new Handler() {
			public void handleMessage(Message message) {

				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};

		new Thread() {
			public void run() {
				/**
				 * 对图片地址进行md5转化，作为本地缓存文件名
				 */
				String localFileName = MD5Util.getMD5(imageUrl.getBytes())
						+ ".png";

				// Reads the cache with loadBitmapFromFile_optimizedFromQu, but after a download
				// rereads it with loadBitmapFromFile, then delivers a Bitmap that may still be
				// null.
				Bitmap bmp = CSFileUtil.loadBitmapFromFile_optimizedFromQu(
						mContext, localFileName, 0);

				if (bmp == null) {

					// The download comes first and the image is then read back from the cache
					// file, unlike the first loadDrawable overloads, which deliver the network
					// copy.
					CSFileUtil
							.downloadPICFile(mContext, imageUrl, localFileName);
					bmp = CSFileUtil.loadBitmapFromFile(mContext, localFileName,
							0);

				}

				handler.sendMessage(handler.obtainMessage(0, bmp));

			}
		}.start();
		return null;

	}

	public Drawable loadDrawable_optimizedFromQu(final String imageUrl,
			final Context mContext, final ImageCallbacks imageCallback) {

		final Handler handler = new Handler() {
			public void handleMessage(Message message) {

				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};

		new Thread() {
			public void run() {
				/**
				 * 对图片地址进行md5转化，作为本地缓存文件名
				 */
				String localFileName = MD5Util.getMD5(imageUrl.getBytes())
						+ ".png";

				Bitmap bmp = CSFileUtil.loadBitmapFromFile_optimizedFromQu(
						mContext, localFileName, 0);

				if (bmp == null) {

					CSFileUtil
							.downloadPICFile(mContext, imageUrl, localFileName);
					bmp = CSFileUtil.loadBitmapFromFile_optimizedFromQu(
							mContext, localFileName, 0);

				}

				// bmp may still be null after the reread; the drawable is built from it in either
				// case.
				Drawable drawable = new BitmapDrawable(bmp);

				handler.sendMessage(handler.obtainMessage(0, drawable));

			}
		}.start();
		return null;

	}

	/**
	 * Same flow as the ImageCallbacks overload above, but the callback receives the Bitmap itself
	 * instead of a Drawable.
	 */
	public Drawable loadDrawable_optimizedFromQu(final String imageUrl,
			final Context mContext, final ImageCallback_bitmap imageCallback) {

		final Handler handler = new Handler() {
			public void handleMessage(Message message) {

				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};

		new Thread() {
			public void run() {
				/**
				 * 对图片地址进行md5转化，作为本地缓存文件名
				 */
				String localFileName = MD5Util.getMD5(imageUrl.getBytes())
						+ ".png";

				Bitmap bmp = CSFileUtil.loadBitmapFromFile_optimizedFromQu(
						mContext, localFileName, 0);

				if (bmp == null) {

					CSFileUtil
							.downloadPICFile(mContext, imageUrl, localFileName);
					bmp = CSFileUtil.loadBitmapFromFile_optimizedFromQu(
							mContext, localFileName, 0);

				}

				handler.sendMessage(handler.obtainMessage(0, bmp));

			}
		}.start();
		return null;

	}

	/**
	 * 异步的形式加载图片，并提供一个加载后的回调接口
	 * 
	 * @return 始终返回null，图片通过回调接口返回
	 */
	public Drawable loadDrawable_optimized(final String imageUrl,
			final Context mContext, final ImageCallbacks imageCallback) {

		final Handler handler = new Handler() {
			public void handleMessage(Message message) {

				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};

		new Thread() {
			public void run() {
				/**
				 * 对图片地址进行md5转化，作为本地缓存文件名
				 */
				String localFileName = MD5Util.getMD5(imageUrl.getBytes())
						+ ".png";

				// Uses loadBitmapFromFile_optimized both for the first cache read and for the
				// reread after downloading.
				Bitmap bmp = CSFileUtil.loadBitmapFromFile_optimized(mContext,
						localFileName, 0);

				if (bmp == null) {

					CSFileUtil
							.downloadPICFile(mContext, imageUrl, localFileName);
					bmp = CSFileUtil.loadBitmapFromFile_optimized(mContext,
							localFileName, 0);

				}

				Drawable drawable = new BitmapDrawable(bmp);

				handler.sendMessage(handler.obtainMessage(0, drawable));

			}
		}.start();
		return null;

	}

	public Drawable loadDrawable_optimized(final String imageUrl,
			final Context mContext, final Handler handler) {

		// Sends through the caller's handler, so it needs no Looper on the calling thread; the
		// return value is always null.
		new Thread() {
			public void run() {
				/**
				 * 对图片地址进行md5转化，作为本地缓存文件名
				 */
				String localFileName = MD5Util.getMD5(imageUrl.getBytes())
						+ ".png";

				Bitmap bmp = CSFileUtil.loadBitmapFromFile_optimized(mContext,
						localFileName, 0);

				if (bmp == null) {

					CSFileUtil
							.downloadPICFile(mContext, imageUrl, localFileName);
					bmp = CSFileUtil.loadBitmapFromFile_optimized(mContext,
							localFileName, 0);

				}

				Drawable drawable = new BitmapDrawable(bmp);

				handler.obtainMessage(0, drawable).sendToTarget();

			}
		}.start();
		return null;

	}

	/**
	 * 异步的形式加载图片，并提供一个加载后的回调接口
	 * 
	 * @return 加载图片的线程
	 */
	public Thread loadDrawable(final String imageUrl,
			final Context mContext, final int width,
			final ImageCallback_bitmap imageCallback) {

		final Handler handler = new Handler() {
			public void handleMessage(Message message) {

				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		// The thread is returned already started, so the caller must not start it again.
		Thread th = new Thread() {
			public void run() {
				/**
				 * 对图片地址进行md5转化，作为本地缓存文件名
				 */
				String localFileName = MD5Util.getMD5(imageUrl.getBytes())
						+ ".png";

				// width and an empty string go to CSFileUtil.loadBitmapFromFile on both the first
				// read and the reread.
				Bitmap bmp = CSFileUtil.loadBitmapFromFile(mContext,
						localFileName, width, "");

				if (bmp == null) {
					/**
					 * 如果本地文件夹不存在此图片，进行网络加载
					 */
					CSFileUtil
							.downloadPICFile(mContext, imageUrl, localFileName);

					bmp = CSFileUtil.loadBitmapFromFile(mContext,
							localFileName, width, "");
				}

				handler.sendMessage(handler.obtainMessage(0, bmp));

			}
		};
		th.start();
		return th;

	}

	/**
	 * 异步的形式加载图片，并提供一个加载后的回调接口
	 * 
	 * @return 加载图片的线程
	 */
	public Thread loadDrawable(final String imageUrl,
			final Context mContext, final int width, final int height,
			final ImageCallbacks imageCallback) {

		final Handler handler = new Handler() {
			public void handleMessage(Message message) {

				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		Thread th = new Thread() {
			public void run() {
				/**
				 * 对图片地址进行md5转化，作为本地缓存文件名
				 */
				String localFileName = MD5Util.getMD5(imageUrl.getBytes())
						+ ".png";

				// width and height go to the five-argument loadBitmapFromFile on both reads.
				Bitmap bmp = CSFileUtil.loadBitmapFromFile(mContext,
						localFileName, width, height, "");

				Drawable drawable = null;

				if (bmp == null) {
					/**
					 * 如果本地文件夹不存在此图片，进行网络加载
					 */
					CSFileUtil
							.downloadPICFile(mContext, imageUrl, localFileName);

					bmp = CSFileUtil.loadBitmapFromFile(mContext,
							localFileName, width, height, "");
				}
				drawable = new BitmapDrawable(bmp);

				handler.sendMessage(handler.obtainMessage(0, drawable));

			}
		};
		th.start();
		return th;

	}

	/**
	 * 异步的形式加载图片，并提供一个加载后的回调接口
	 * 
	 * @return 加载图片的线程
	 */
	@SuppressLint("HandlerLeak")
	public Thread loadDrawable(final String imageUrl,
			final Context mContext, final int width, final String x,
			final boolean flag, final ImageCallback_bitmap imageCallback) {

		final Handler handler = new Handler() {
			public void handleMessage(Message message) {

				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		Thread th = new Thread() {
			public void run() {
				/**
				 * 对图片地址进行md5转化，作为本地缓存文件名
				 */
				String localFileName = MD5Util.getMD5(imageUrl.getBytes())
						+ ".png";

				// width and flag go to loadBitmapFromFile on both the first read and the reread.
				Bitmap bmp = CSFileUtil.loadBitmapFromFile(mContext,
						localFileName, width, "", flag);

				if (bmp == null) {

					CSFileUtil.downloadPICFile(mContext, imageUrl,
							localFileName);

					bmp = CSFileUtil.loadBitmapFromFile(mContext,
							localFileName, width, "", flag);
				}

				handler.sendMessage(handler.obtainMessage(0, bmp));

			}
		};
		th.start();
		return th;

	}

	/**
	 * 从网络上获取图片.
	 * 
	 * @param imageUrl
	 *            图片的网络路径
	 * @return 从网络上获取的图片，失败时返回null
	 */
	public Drawable loadImageFromUrl(String imageUrl) {
		Drawable drawable = null;

		// try-with-resources closes the stream on success and on failure; any exception, decoding
		// included, gives null.
		try (InputStream is = new URL(imageUrl).openStream()) {
			drawable = Drawable.createFromStream(
					new PatchInputStream(is), "src");
			return drawable;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 此接口为第一种方法的接口
	 * 
	 * 
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	/**
	 * Same signature as ImageCallback but a separate type, taken by the Bitmap-delivering
	 * loadDrawable variants; the bitmap may be null.
	 */
	public interface ImageCallback_bitmap {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	/**
	 * 此接口为第二种方法的接口
	 * 
	 * 
	 */
	public interface ImageCallbacks {
		public void imageLoaded(Drawable drawable, String imageUrl);
	}
}
