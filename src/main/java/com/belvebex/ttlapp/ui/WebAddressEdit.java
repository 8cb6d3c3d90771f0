/*
 * Shows a web page inside a pull-to-refresh WebView. It loads goPageInfo's detail URL when the
 * launching Intent supplies one, and the fixed Url otherwise. The pull-down callback does the
 * loading, and ProgressClient records progress in urlPro and ends the refresh once progress
 * reaches 80. Delayed runnables check urlPro against the same threshold and switch to a bundled
 * offline page. The page reloads on every resume, and the WebView exposes a WebViewAddMethod
 * object to JavaScript as Device, built with this activity's handler.
 */
package com.belvebex.ttlapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.PullToRefreshBase;
import com.belvebex.ttlapp.view.PullToRefreshWebView;
import com.belvebex.ttlapp.view.WebViewAddMethod;

/**
 * 地址编辑
 * 
 */
public class WebAddressEdit extends Activity implements View.OnClickListener {
	private Context context;
	// 顶部返回btn
	private ImageView top_lift_back;
	private ImageView top_right_btn;
	private TextView shopping_number;
	private TextView top_title;
	// 刷新
	private PullToRefreshWebView mPullWebView;
	private WebView ecommercr_webview;
	public goodHandler handler;
	private WebGoPageInfo goPageInfo;
	public final int SET_SHOPPING_NUM = 1;

	/**
	 * Fallback address used when no goPageInfo extra was passed; both the pull-down load and the
	 * JavaScript bridge use it in that case.
	 */
	private String Url = "https://mall.example/wap/tmpl/member/address_list.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecommercr_activity);
		handler = new goodHandler();
		context = this;

		// May be null when the Intent carries no goPageInfo extra; every use below checks for that
		// before reading the detail URL.
		goPageInfo = (WebGoPageInfo) getIntent().getSerializableExtra("goPageInfo");
		initPage();
		Utils.addActivity(this);
	}

	@SuppressLint("JavascriptInterface")
	private void initPage() {
		top_lift_back = (ImageView) findViewById(R.id.top_lift_back);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("地址编辑");
		top_right_btn = (ImageView) findViewById(R.id.top_right_btn);
		shopping_number = (TextView) findViewById(R.id.shopping_number);

		mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
		// The callback reads ecommercr_webview only when it runs, so the field must be assigned
		// (below) before any pull-down fires.
		mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				if (Utils.checkNetwork(context)) {
					if(goPageInfo == null){
						ecommercr_webview.loadUrl(Url);
					}else{
						ecommercr_webview.loadUrl(goPageInfo.getDetailUrl());
					}
				} else {
					// Without a connection the bundled offline page is shown instead of the remote
					// one.
					ecommercr_webview.loadUrl("file:///android_asset/nonetwork.html");
				}
				// Second check after Constant.web_outTime: if the network is still down and
				// progress is under 80 (say 40), the offline page replaces the partial load; at 80
				// or more the page is left as is.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (!Utils.checkNetwork(context) && urlPro < 80) {
							ecommercr_webview.loadUrl("file:///android_asset/nonetwork.html");
						}
					}
				}, Constant.web_outTime);
			}

			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
			}
		});

		mPullWebView.resetAUTO();
		ecommercr_webview = mPullWebView.getRefreshableView();
		ecommercr_webview.getSettings().setJavaScriptEnabled(true);
		if(goPageInfo == null){
			// The bridge is built with the same URL the pull-down loads, chosen by the same null
			// check on goPageInfo.
			ecommercr_webview.addJavascriptInterface(new WebViewAddMethod(context, ecommercr_webview, handler,
					Url,this), "Device");
		}else{
			ecommercr_webview.addJavascriptInterface(new WebViewAddMethod(context, ecommercr_webview, handler,
					goPageInfo.getDetailUrl(),this), "Device");
		}
		ecommercr_webview.setWebChromeClient(new ProgressClient());
		// Startup timeout check, scheduled once, using the same no-network and below-80 rule as
		// the refresh path.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!Utils.checkNetwork(context) && urlPro < 80) {
					ecommercr_webview.loadUrl("file:///android_asset/nonetwork.html");
				}
			}
		}, Constant.web_outTime);

		top_lift_back.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_lift_back:
			// Steps back through the WebView's own history first and closes the activity only when
			// no history is left.
			if (ecommercr_webview.canGoBack()) { // 表示按返回键时的操作
				ecommercr_webview.goBack(); // 后退
			} else {
				finish();
			}
			break;
		default:
			break;
		}

	}

	class goodHandler extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Last progress value reported by ProgressClient; it starts at 0, so a timeout firing before
	 * any progress counts as not loaded.
	 */
	private int urlPro = 0;

	private class ProgressClient extends WebChromeClient {

		public void onProgressChanged(WebView view, int newProgress) {
			urlPro = newProgress;
			// Progress of 80 rather than 100 counts as loaded: the refresh indicator stops and the
			// WebView is shown.
			if (newProgress >= 80) {
				mPullWebView.onPullDownRefreshComplete();
				ecommercr_webview.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate, so the page is
		// fetched again whenever the activity returns to the foreground.
		ecommercr_webview.reload();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
