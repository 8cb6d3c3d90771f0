/*
 * Downloads a file from a URL into a folder on external storage on a background thread, shows
 * progress in a dialog, and opens the system package installer when the reported size equals the
 * file size. Call showDownloadDialog to start: it launches a DownloadTask thread, then opens a
 * dialog whose button cancels the download. The worker posts progress and failure messages to
 * UIHander, which runs on the thread that built this object and updates the dialog. exit stops the
 * task through its DownloadService, and uninstallAPK asks the system to remove the package given
 * to the constructor.
 */
package com.belvebex.ttlapp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.belvebex.ttlapp.akp.download.DownloadListener;
import com.belvebex.ttlapp.akp.download.DownloadService;
import com.belvebex.ttlapp.view.MyDownloadDialog;

import java.io.File;

/**
 * 更新升级程序
 */
public class UpdateGameService {
	private String mDownloadUrl;
	private MyDownloadDialog downloadDialog;
	private Context context;
	private String mFileName;
	private String mFilePath;//文件保存路径
	private DownloadTask task;
	private String description;
	/**
	 * Written by the worker thread before any progress message is sent, then read by the handler
	 * to compute percentages.
	 */
	private float FileSize;
	private final int UPDATE_PROGRESS = 1;
	private final int DOWNLOAD_FINISH = 2;
	private final int CLOSE_PROGRESS_DIALOG=3;
	/**
	 * Created with the looper of the thread that constructs this object, so that thread must have
	 * a looper for the dialog updates to run.
	 */
	private  Handler handler=new UIHander();
	private String gamePackage;
	
	public UpdateGameService(Context context, String gamePackage,
			String url, String fileName ) {
		this.context = context;
		this.gamePackage = gamePackage;
		// Ends with a slash; it is the folder only, and the file name is kept separately in
		// mFileName.
		mFilePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/TTLAPP/download/";
		mDownloadUrl = url;
		mFileName = fileName;
	}

	/**
	 * 显示下载对话框
	 */
	public void showDownloadDialog() {
		 
		File file = new File(mFilePath);
		// The thread starts before downloadDialog is assigned. When this is called on the
		// handler's thread, queued progress messages are handled only after this method returns,
		// so the dialog is set by then.
		download(mDownloadUrl, file);
		downloadDialog = new MyDownloadDialog(context,"取消下载",downloadListener);
		downloadDialog.show();
	}

	private View.OnClickListener downloadListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Closes the dialog first, then stops the running download.
			downloadDialog.dismiss();
			exit();
		}
	};
	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// Looks for the file under the same folder and name that were given to DownloadService.
		File apkfile = new File(mFilePath, mFileName);
		if (!apkfile.exists()) {
			return;
		} else {
			if(downloadDialog!=null&&downloadDialog.isShowing()){
				downloadDialog.dismiss();
			}
			Intent i = new Intent(Intent.ACTION_VIEW);			//系统自动安装
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			context.startActivity(i);
		}
	}
		// 程序卸载
	public void uninstallAPK() {
		// ACTION_DELETE with a package: URI opens the system uninstall prompt for the package
		// named in the constructor.
		Uri packageURI = Uri.parse("package:" + gamePackage);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		context.startActivity(uninstallIntent);
	}
	/**
	 * 退出下载
	 */
	public void exit() {
		// Does nothing if no download was started yet.
		if (task != null)
			task.exit();
	}

	/**
	 * 下载文件
	 * 
	 * @param path
	 *            下载路径
	 * @param saveDir
	 *            保存目录
	 */
	private void download(String path, File saveDir) {
		// Each call replaces task, so exit can stop only the most recent download.
		task = new DownloadTask(path, saveDir);
		new Thread(task).start();
	}
	private final class DownloadTask implements Runnable {
		 
		private String path;
		private File saveDir;
		private volatile DownloadService service;
		/**
		 * Volatile because exit sets it on the UI thread while run reads it on the worker thread.
		 */
		private volatile boolean exited;

		public DownloadTask(String path, File saveDir) {
			this.path = path;
			this.saveDir = saveDir;
		}

		@Override
		public void run() {
			try {
				service = new DownloadService(path, saveDir, 5, context, mFileName);
				// If exit ran while the service was still being built, service was null and could
				// not be stopped, so this flag is the only signal left.
				if (exited)
					return;
				// Taken from the service before any progress callback, so the handler's percentage
				// has a divisor.
				FileSize = service.fileSize;//获取文件大小
				service.download(new DownloadListener() {
					
					@Override
					public void onDownload(int downloaded_size) {
						// Runs on the worker thread and carries the cumulative byte count under
						// "size" to the handler.
						Message msg=new Message();
						msg.what=UPDATE_PROGRESS;
						msg.getData().putInt("size", downloaded_size);
						handler.sendMessage(msg);
						
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from building the service or downloading becomes the failure
				// message -1.
				handler.sendMessage(handler.obtainMessage(-1));
			}
		}

		public void exit() {
			exited = true;
			// service may still be null if its construction has not finished; the flag covers that
			// case.
			if (service != null)
				service.exit();
		}
	}

	private final class UIHander extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PROGRESS:
				int size = msg.getData().getInt("size");
				// For example, 2,500,000 of 5,000,000 bytes gives 0.5, shown as 50.
				float num = (float) size / FileSize;
				int result = (int) (num * 100);
				downloadDialog.refreshProgress(result);
				
				// Installs only when the reported size equals the full size exactly.
				if(size==FileSize){
					installApk();
				}
	 
				break;
			case -1:
				Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
				if(downloadDialog!=null&&downloadDialog.isShowing()){
					downloadDialog.dismiss();
				}
				exit();
				break;
			default:
				break;
			}
		}
	}
		
 
}
