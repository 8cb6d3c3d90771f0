package com.belvebex.ttlapp.akp.download;

/**
 * 下载监听
 */
public interface DownloadListener {
  /**
   * Called with the current download progress.
   */
  void onDownload(int progress);
}
