/*
 * Base screen for pages that show one web page in a pull-to-refresh WebView. Subclasses supply the
 * title and URL and may change the layout. Pulling down loads the URL, or the bundled no-network
 * page when offline. The progress callback ends the refresh once loading reaches 80. Back steps
 * through web history before the screen finishes.
 */
package com.belvebex.ttlapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
 * 只显示一个网页的页面（购物车、收藏、消息、奖品、内容详情）
 */
public abstract class WebPageActivity extends Activity implements View.OnClickListener {
	protected Context context;
	protected WebGoPageInfo goPageInfo;
	protected ImageView top_lift_back, top_right_btn;
	protected TextView top_title, shopping_number;
	protected PullToRefreshWebView mPullWebView;
	protected WebView ecommercr_webview;
	public Handler handler = new Handler();
	/**
	 * Last load progress the WebView reported (0-100); the delayed offline check reads it to tell
	 * whether a page has mostly loaded.
	 */
	private int urlPro = 0;

	protected abstract String getPageTitle();

	protected abstract String getPageUrl();

	protected int getLayout() {
		return R.layout.ecommercr_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		context = this;
		// Read before initPage because subclasses such as WebviewDetail build their URL from
		// goPageInfo there.
		goPageInfo = (WebGoPageInfo) getIntent().getSerializableExtra("goPageInfo");
		initPage();
		Utils.addActivity(this);
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initPage() {
		top_lift_back = (ImageView) findViewById(R.id.top_lift_back);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(getPageTitle());
		top_right_btn = (ImageView) findViewById(R.id.top_right_btn);
		shopping_number = (TextView) findViewById(R.id.shopping_number);
		mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
		mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				if (Utils.checkNetwork(context)) {
					ecommercr_webview.loadUrl(getPageUrl());
				} else {
					ecommercr_webview.loadUrl("file:///android_asset/nonetwork.html");
				}
				// After Constant.web_outTime the check runs again: if the network is still down
				// and progress is below 80, for example stuck at 40, nonetwork.html is loaded
				// again.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (!Utils.checkNetwork(context) && urlPro < 80) {
							ecommercr_webview.loadUrl("file:///android_asset/nonetwork.html");
						}
					}
				}, Constant.web_outTime);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
			}
		});
		mPullWebView.resetAUTO();
		ecommercr_webview = mPullWebView.getRefreshableView();
		ecommercr_webview.getSettings().setJavaScriptEnabled(true);
		// The bridge receives this handler and the page URL here, so a subclass that swaps the
		// handler must do it before onCreate reaches this point.
		ecommercr_webview.addJavascriptInterface(new WebViewAddMethod(context, ecommercr_webview, handler,
				getPageUrl(), this), "Device");
		ecommercr_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				urlPro = newProgress;
				// 80 counts as loaded: the spinner stops and the WebView becomes visible without
				// waiting for 100.
				if (newProgress >= 80) {
					mPullWebView.onPullDownRefreshComplete();
					ecommercr_webview.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		top_lift_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_lift_back) {
			onBackPressed();
		}
	}

	/**
	 * Both the hardware back key and the top back image end up here. The WebView goes back through
	 * its history first, and the screen finishes only when there is none.
	 */
	@Override
	public void onBackPressed() {
		if (ecommercr_webview.canGoBack()) {
			ecommercr_webview.goBack();
		} else {
			finish();
		}
	}
}
