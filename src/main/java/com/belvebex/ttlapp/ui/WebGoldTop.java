/*
 * Shows a ranking page from a fixed URL in a pull-to-refresh WebView and lets a logged-in user
 * share it. initPage wires the refresh listener, the JavaScript bridge and ProgressClient. A
 * pull-down reloads Url, or the bundled offline page, and ProgressClient ends the refresh
 * indicator once progress reaches 80. The share button captures the screen to a file on external
 * storage and hands that path and a user-specific link to ShareApp. sendPhoto uploads the same
 * file on a background thread and posts the returned path to goodHandler, which keeps it in file1.
 */
package com.belvebex.ttlapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.HttpUpload;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.PullToRefreshBase;
import com.belvebex.ttlapp.view.PullToRefreshBase.OnRefreshListener;
import com.belvebex.ttlapp.view.PullToRefreshWebView;
import com.belvebex.ttlapp.view.WebViewAddMethod;

import java.io.File;

/**
 * 排行榜
 * 
 */
public class WebGoldTop extends Activity implements OnClickListener {

	public final int SET_SHOPPING_NUM = 1;
	public goodHandler handler;
	private ImageView top_lift_back, top_right_btn;
	private TextView top_title;
	private Context context;

	private WebView ecommercr_webview;
	private PullToRefreshWebView mPullWebView;

	private String returnCode;
	/**
	 * Base address used both for loading and for sharing; the share link appends
	 * ?id=<com_id>_<uid> to it.
	 */
	private String Url = "https://live.example/html/wap/ranking.html";
	/**
	 * Progress percentage written by ProgressClient and read by both delayed offline checks; 80 is
	 * the cut-off used throughout.
	 */
	private int urlPro = 0;
	String file1;//用于存放上传后返回的图片路径

	// 分享
	private static final int FILE_PATH = 2;
	private String textContent = "经视福布斯榜，大家帮忙看下有我的名字吗？下载经视摇摇乐，金币放量日夜不休！";
	private static final int DEFAULT = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecommercr_activity);
		handler = new goodHandler();
		context = this;
		initPage();
		Utils.addActivity(this);
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initPage() {
		top_lift_back = (ImageView) findViewById(R.id.top_lift_back);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("排行榜");
		top_right_btn = (ImageView) findViewById(R.id.top_right_btn);
		top_right_btn.setVisibility(View.VISIBLE);
		top_right_btn.setBackgroundResource(R.drawable.share_btn_bg);
		top_right_btn.setOnClickListener(this);
		mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
		mPullWebView
				.setOnRefreshListener(new OnRefreshListener<WebView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<WebView> refreshView) {
						// A pull-down picks the target up front: the live URL when online, the
						// offline page otherwise. It then schedules the same delayed check as
						// initPage, in case the network drops while the page loads.
						if (Utils.checkNetwork(context)) {
							ecommercr_webview.loadUrl(Url);
						} else {
							ecommercr_webview
									.loadUrl("file:///android_asset/nonetwork.html");
						}
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!Utils.checkNetwork(context)) {
									if (urlPro < 80) {
										ecommercr_webview
												.loadUrl("file:///android_asset/nonetwork.html");
									}

								}
							}
						}, Constant.web_outTime);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<WebView> refreshView) {

					}
				});
		mPullWebView.resetAUTO();
		// All loading goes through this inner refreshable view, the same instance the refresh
		// listener and ProgressClient act on.
		ecommercr_webview = mPullWebView.getRefreshableView();
		WebSettings webSettings = ecommercr_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		ecommercr_webview.addJavascriptInterface(new WebViewAddMethod(context,
				ecommercr_webview, handler, Url, WebGoldTop.this), "Device");
		ecommercr_webview.setWebChromeClient(new ProgressClient());
		top_lift_back.setOnClickListener(this);
		// After Constant.web_outTime ms, if the device is offline and progress is under 80,
		// nonetwork.html is shown; online, or past 80, nothing changes.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!Utils.checkNetwork(context)) {
					if (urlPro < 80) {
						ecommercr_webview
								.loadUrl("file:///android_asset/nonetwork.html");
					}
				}
			}
		}, Constant.web_outTime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_lift_back:
			if (ecommercr_webview.canGoBack()) {
				ecommercr_webview.goBack();
			} else {
				this.finish();
			}
			break;
		case R.id.top_right_btn:
			// Sharing needs a logged-in user; without one, only a toast appears and no screenshot
			// is taken.
			if (UserService.getUsedUser(context) == null) {
				Utils.showToast(context, "", "登录后才能分享", "", 0);
			} else {
				// The screenshot goes to TTLAPP/imgs/screen.jpg on external storage, the same path
				// passed to ShareApp below and read by sendPhoto, so all three must stay in sync.
				Utils.shoot(
						WebGoldTop.this,
						new File(Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/TTLAPP/imgs/"+"screen.jpg"));
				// For example, com_id "7" and uid "42" produce Url + "?id=7_42".
				String shareUrl = Url + "?id=" + Constant.com_id + "_"
						+ UserService.getUsedUser(context).getUid();
				ShareApp(context, textContent, Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/TTLAPP/imgs/"+"screen.jpg", shareUrl);
			}
			break;
		}
	}

	/**
	 * Builds and shows the one-key share dialog. The title doubles as the body text, the local
	 * image is attached, and url is the link. The method is static and depends only on its
	 * arguments.
	 */
	public static void ShareApp(final Context context, final String title,
			final String imagePath, final String url) {
		// 在自动授权时可以禁用SSO方式
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字

		oks.setNotification(R.drawable.jingshi, context.getString(
				R.string.app_name));
		// title标题
		oks.setTitle(title);

		oks.setText(title);
		// imagePath是图片的本地路径
		oks.setImagePath(imagePath);
		oks.setUrl(url);
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.site.example");

		oks.setSilent(false);
		// For the SMS and Sina Weibo platforms, the text is replaced with "title:url" so the link
		// travels inside the message body; other platforms keep the fields set above.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, ShareParams paramsToShare) {
				Log.i("", "onshare");
				if (platform.getName().equals(ShortMessage.NAME)) {
					paramsToShare.setText(title + ":" + url);
				}
				if (platform.getName().equals(SinaWeibo.NAME)) {
					paramsToShare.setText(title + ":" + url);
				}

			}
		});
		oks.show(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	/**
	 * Uploads screen.jpg to Constant.uploadUrl under the form field "filedata" on a new thread. A
	 * null result sends no message, and any exception is only printed; either way file1 keeps its
	 * previous value.
	 */
	public void sendPhoto() {
		new Thread(new Runnable() {

			String filePath1 = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/TTLAPP/imgs/";
			String fileName = "screen.jpg";

			@Override
			public void run() {
				String uploadUrl = Constant.uploadUrl;
				String filePath = this.filePath1 + this.fileName;
				try {
					filePath = HttpUpload.uploadFile(filePath, uploadUrl,
							"filedata");
					if (filePath != null) {
						Message message = new Message();
						message.obj = filePath;
						message.what = FILE_PATH;
						// Sending through handler moves the result onto the thread the handler was
						// created on, which is the main thread, because onCreate builds it.
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private class ProgressClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			urlPro = newProgress;
			if (newProgress >= 80) {
				// Reaching 80 percent ends the pull-down indicator and reveals the WebView; lower
				// values change neither.
				mPullWebView.onPullDownRefreshComplete();
				ecommercr_webview.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	class goodHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Stores the uploaded path; a DEFAULT message is accepted with no action.
			case FILE_PATH:
				file1 = (String) msg.obj;
				break;
			case DEFAULT:
				break;
			}
			super.handleMessage(msg);
		}
	}

}
