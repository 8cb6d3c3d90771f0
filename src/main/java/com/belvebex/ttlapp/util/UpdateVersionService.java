/*
 * Given a VersionInfo, shows an update notice, downloads the new APK to external storage on a
 * worker thread with a progress dialog, and opens the installer when progress reaches 100%. The
 * flow is the constructor, then showNoticeDialog, whose confirm action calls showDownloadDialog to
 * build a non-cancelable progress dialog and start a DownloadTask. The worker posts progress and
 * failure messages to MYHander, which updates the bar and text on the thread that built this
 * object. exit stops the task. uninstallAPK removes this app's own package.
 */
package com.belvebex.ttlapp.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.akp.download.DownloadListener;
import com.belvebex.ttlapp.akp.download.DownloadService;
import com.belvebex.ttlapp.model.VersionInfo;
import com.belvebex.ttlapp.view.MyVersionUpdateDialog;

import java.io.File;

public class UpdateVersionService {
	private String mDownloadUrl;
	private Dialog downloadDialog;
	private Context context;
	private ProgressBar mProgress;
	private String mFileName;
	private String mFilePath;
	private DownloadTask task;
	private String description;
	private int FileSize;
	private final int UPDATE_PROGRESS = 1;
	private final int DOWNLOAD_FINISH = 2;
	private final int CLOSE_PROGRESS_DIALOG = 3;
	/**
	 * Bound to the looper of the constructing thread; package-private rather than private.
	 */
	Handler handler = new MYHander();
	/**
	 * Passed unchanged to the notice dialog.
	 */
	private int forced;
	private TextView downloadseek;
	private Dialog noticeDialog;

	/**
	 * Leaves context, paths and URL null; methods that use them need the other constructor.
	 */
	public UpdateVersionService() {
	}

	public UpdateVersionService(Context context, VersionInfo version) {
		this.context = context;
		mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TTLAPP/download/";
		mDownloadUrl = version.getDownloadUrl();
		// The app name string resource is used as the saved file name, both for the download and
		// for the lookup in installApk.
		mFileName = context.getString(R.string.app_names);
		forced = version.getForced();
		// Builds the notice text from a fixed heading, the version code and the description, each
		// on its own line.
		description = "发现新版本：\n" + version.getCode() + "\n" + version.getDescription();
	}

	/**
	 * 显示版本信息
	 */
	public void showNoticeDialog() {
		// This listener runs only for the confirm action: it closes the notice, then opens the
		// progress dialog.
		noticeDialog = new MyVersionUpdateDialog(context, forced, description, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
				// 显示下载对话框
				showDownloadDialog();
			}
		});
		noticeDialog.show();
	}

	/**
	 * 显示下载对话框
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件版本更新中");
		// The layout must contain the ids progress and downloadseek, because the handler writes to
		// both views.
		View v = LayoutInflater.from(context).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		downloadseek = (TextView) v.findViewById(R.id.downloadseek);
		builder.setView(v);
		builder.setNegativeButton("取消更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exit();
			}
		});
		downloadDialog = builder.create();
		// Back and outside touches cannot close it, so only the negative button does, and that
		// button also stops the download.
		downloadDialog.setCancelable(false);
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.show();
		// The dialog and its views exist before the download starts, so mProgress and downloadseek
		// are set before any progress message.
		File file = new File(mFilePath);
		download(mDownloadUrl, file);
	}

	// 安装
	public void installApk() {
		// Public, so a file already downloaded can be installed again later; returns silently if
		// the file is missing.
		File apkfile = new File(mFilePath, mFileName);
		if (!apkfile.exists()) {
			return;
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW);

			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			context.startActivity(i);
		}
	}

	// 程序卸载
	public void uninstallAPK() {
		// Uses this app's own package name, so this uninstalls the running app.
		Uri packageURI = Uri.parse("package:" + context.getPackageName());
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		context.startActivity(uninstallIntent);
	}

	public void exit() {
		if (task != null)
			task.exit();
	}

	private void download(String path, File saveDir) {
		Log.e("qqqqq", "qqqqdownload");
		try {
			// Each call replaces task, so exit reaches only the latest download.
			task = new DownloadTask(path, saveDir);
			new Thread(task).start();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	private final class DownloadTask implements Runnable {

		private String path;
		private File saveDir;
		private volatile DownloadService service;
		private volatile boolean exit;

		public DownloadTask(String path, File saveDir) {
			this.path = path;
			this.saveDir = saveDir;
			Log.e("qqqqq", "qqqqDownloadTask const");
		}

		@Override
		public void run() {
			try {
				service = new DownloadService(path, saveDir, 3, context, mFileName);
				// A cancel pressed while the service was being made stops it here.
				if (exit)
					return;
				// Set before the listener is registered, so every progress message divides by the
				// real size.
				FileSize = service.fileSize;
				Log.e("aaaaa", "下载大小sss   " + FileSize);
				service.download(new DownloadListener() {
					@Override
					public void onDownload(int downloaded_size) {
						Message msg = new Message();
						msg.what = UPDATE_PROGRESS;
						msg.getData().putInt("size", downloaded_size);
						Log.e("aaaaa", "下载大小   " + downloaded_size);
						handler.sendMessage(msg);

					}
				});

			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(-1));
			}
		}

		public void exit() {
			exit = true;
			if (service != null)
				service.exit();
		}
	}

	class MYHander extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更新进度
			case UPDATE_PROGRESS:
				int size = msg.getData().getInt("size");
				// The cast gives float division; 1,000 of 4,000 bytes gives 0.25, shown as 25.
				float num = (float) size / FileSize;
				int result = (int) (num * 100);
				// Colors only the percentage by building the text as HTML.
				Spanned spanned = Html.fromHtml("正在下载 (<font color=#2ECCFA>" + (result)
						+ "%</font>)");
				downloadseek.setText(spanned);
				mProgress.setProgress(result);
				// Truncation means 4,999 of 5,000 bytes shows 99, so install starts only once the
				// reported size reaches the full size.
				if (result == 100) {
					installApk();
				}
				break;
			case -1:
				// Shows the failure toast, then stops the task.
				Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();

				exit();
				break;
			default:
				break;
			}
		}
	}
}
