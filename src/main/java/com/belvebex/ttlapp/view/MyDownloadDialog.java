/*
 * Shows a modal download-progress dialog with a title that shows the percentage, a progress bar,
 * and one button whose label and click listener the caller supplies. The views are built in init
 * when the dialog is first created, so refreshProgress works only after show has run onCreate.
 * refreshProgress only ever moves the bar and the title forward. A handler bound to the creating
 * thread can also set the bar from a message that carries the value as a string.
 */
package com.belvebex.ttlapp.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.js87311111.yyl.R;

public class MyDownloadDialog extends Dialog {
	private final String UPDATE_DOWNLOAD = "com.moyu.updatedownloadseekbar";
	private Context context;
	private String text;
	private TextView dialog_download_title;
	private ProgressBar dialog_download_progress;
	private Button dialog_download_cancel;
	private View.OnClickListener listener;

	public MyDownloadDialog(Context context) {

		super(context);
	}

	public MyDownloadDialog(Context context, String text,
			View.OnClickListener listener) {
		super(context, R.style.alertDialog);
		this.context = context;
		this.text = text;
		this.listener = listener;
		Log.e("qqqqq", "qqqqMyDownloadDialog   构造函数");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	};

	private void init() {
		
		Log.e("qqqqq", "======init   90()==="+context);
		this.setCanceledOnTouchOutside(false);
		// Outside taps and the back key are ignored, so closing the dialog is left to the button's
		// listener or to the caller.
		this.setCancelable(false);
		View contentView = (LayoutInflater.from(context)).inflate(
				R.layout.dialog_download_progresss, null);
		dialog_download_title = (TextView) contentView
				.findViewById(R.id.dialog_download_title);
		dialog_download_progress = (ProgressBar) contentView
				.findViewById(R.id.dialog_download_progress);
		dialog_download_cancel = (Button) contentView
				.findViewById(R.id.dialog_download_cancel);
		// 初始化
		dialog_download_title.setText("正在下载 (0%)");
		// Starting at zero means the first refreshProgress call with any positive value passes the
		// forward-only check.
		dialog_download_progress.setProgress(0);
		dialog_download_cancel.setText(text);

		setContentView(contentView);
		dialog_download_cancel.setOnClickListener(listener);
	}

	
	/**
	 * 刷新进度
	 */
	public boolean refreshProgress(int progress) {
		// Only a larger value updates the views, so repeated or smaller values are ignored. For
		// example, with the bar at 40, a call with 35 or 40 changes nothing, while a call with 41
		// sets both the bar and the title to 41. The method returns true in either case.
		if (dialog_download_progress.getProgress() < progress) {
			Log.e("qqqqq", "qqqqMyDownloadDialog   refreshProgress=====" + progress);
			// The font tag colours only the number and the percent sign, and the surrounding label
			// keeps the normal text colour.
			Spanned s1 = Html
					.fromHtml("正在下载 (<font color=#2ECCFA>" + progress
							+ "%</font>)");
			dialog_download_title.setText(s1);
			dialog_download_progress.setProgress(progress);
		}
		return true;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				Log.e("qqqqq", "=========@@@@@");
				// For what 1, msg.obj must be a decimal string. Any other string throws
				// NumberFormatException on the handler's thread.
				int size = Integer.parseInt((String) msg.obj);
				Log.e("qqqqq", "=========@@@@@"+size);
				System.out.println("========11============dialog_download_progress:"+String.valueOf(dialog_download_progress));
				// The bar is set only while it and its ancestors are visible. Unlike
				// refreshProgress, this path can move the bar backwards and leaves the title text
				// unchanged.
				if (dialog_download_progress.isShown()) {
					System.out.println("=======22============="+String.valueOf("size:"+size));
					
					dialog_download_progress.setProgress(size);
					System.out.println("=========33===========dialog_download_progress:"+String.valueOf(dialog_download_progress));
				}
				break;

			}

		}
	};
}
