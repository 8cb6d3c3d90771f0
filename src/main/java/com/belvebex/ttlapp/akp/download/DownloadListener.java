package com.belvebex.ttlapp.akp.download;

/**
 * 下载监听
 */
public interface DownloadListener {
  /**
   * Called with the number of bytes downloaded so far.
   */
  void onDownload(int downloadedSize);
}
