/*
 * Downloads one URL into a file with several threads. The constructor makes a plain request only
 * to learn the length and rejects a non-200 reply or a size of zero or less. download sizes the
 * file, splits it into byte ranges, starts one DownloadThread per range and polls them every half
 * second. The threads share the file, the volatile exit and error fields, and a byte counter that
 * is updated under the lock of append.
 */
package com.belvebex.ttlapp.akp.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程下载：文件按线程数分段，每段一个线程用 HTTP Range 取回，写入 saveDir 下的 fileName
 */
public class DownloadService {
	public int fileSize;//文件大小
	private String downloadUrl;
	private File saveFile;
	private int threadNum;
	private volatile int downloadSize;//已下载的字节数
	private volatile boolean exit;
	private volatile IOException error;

	public DownloadService(String downloadUrl, File saveDir, int threadNum, Context context,
			String fileName) throws IOException {
		this.downloadUrl = downloadUrl;
		this.threadNum = threadNum;
		this.saveFile = new File(saveDir, fileName);
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(5000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("server response " + conn.getResponseCode());
			fileSize = conn.getContentLength();
		} finally {
			conn.disconnect();
		}
		if (fileSize <= 0)
			throw new IOException("unknown file size");
	}

	/**
	 * 开始下载，下载结束、出错或退出时返回
	 * 
	 * @param listener
	 *            收到已下载的总字节数
	 */
	public void download(DownloadListener listener) throws Exception {
		saveFile.getParentFile().mkdirs();
		RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
		// Setting the full length first lets each thread seek to its own offset and write there.
		raf.setLength(fileSize);
		raf.close();
		// Ceiling division: 10 bytes over 3 threads gives blocks of 4, so the ranges are 0-3, 4-7
		// and 8-9.
		int block = (fileSize + threadNum - 1) / threadNum;
		Thread[] threads = new Thread[threadNum];
		// Stops early when blocks run past the end. With 5 bytes over 4 threads, block is 2, so
		// only three threads start and threads[3] stays null, which the polling loop skips.
		for (int i = 0; i < threadNum && i * block < fileSize; i++) {
			threads[i] = new DownloadThread(i * block, Math.min(fileSize, (i + 1) * block) - 1);
			threads[i].start();
		}
		boolean notFinish = true;
		while (notFinish && !exit) {
			Thread.sleep(500);
			notFinish = false;
			for (Thread t : threads) {
				if (t != null && t.isAlive())
					notFinish = true;
			}
			// A failure in any thread is rethrown here on the caller's thread.
			if (error != null)
				throw error;
			if (!exit && listener != null)
				listener.onDownload(downloadSize);
		}
		Log.e("DownloadService", "download end " + downloadSize + "/" + fileSize);
	}

	/**
	 * 退出下载
	 */
	public void exit() {
		exit = true;
	}

	/**
	 * Synchronized because += on a volatile is a read followed by a write, so concurrent threads
	 * would lose bytes.
	 */
	private synchronized void append(int size) {
		downloadSize += size;
	}

	private final class DownloadThread extends Thread {
		private int start;
		private int end;

		DownloadThread(int start, int end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			try {
				conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				// A server that ignores Range answers 200 with the whole file; only 206 Partial
				// Content is accepted.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
					throw new IOException("server response " + conn.getResponseCode());
				InputStream in = conn.getInputStream();
				raf = new RandomAccessFile(saveFile, "rw");
				raf.seek(start);
				byte[] buffer = new byte[8192];
				int len;
				while (!exit && (len = in.read(buffer)) != -1) {
					raf.write(buffer, 0, len);
					append(len);
				}
			} catch (IOException e) {
				e.printStackTrace();
				error = e;
			} finally {
				try {
					if (raf != null)
						raf.close();
				} catch (IOException e) {
				}
				if (conn != null)
					conn.disconnect();
			}
		}
	}
}
