/*
 * Shows a gift detail page in a pull-to-refresh WebView, taking its address from the serialized
 * "goPageInfo" intent extra. onCreate builds the handler, reads the extra and calls initPage.
 * initPage wires the refresh listener, the "Device" JavaScript bridge, the progress client and a
 * timed offline check, all around the shared handler and urlPro. A refresh loads getDetailUrl(),
 * or the bundled offline page when there is no network. The back button steps through WebView
 * history before finishing.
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

public class WebPrizeDetail extends Activity implements View.OnClickListener {

	private WebGoPageInfo goPageInfo;
	private Context context;
	private ImageView top_lift_back, top_right_btn;
	private TextView top_title, shopping_number;
	private WebView ecommercr_webview;
	private PullToRefreshWebView mPullWebView;
	public final int SET_SHOPPING_NUM = 1;
	/**
	 * Latest load progress from ProgressClient; below 80 the timed offline checks treat the page
	 * as not yet loaded.
	 */
	private int urlPro = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecommercr_activity);
		// Created before initPage, because setup posts runnables to it and hands it to the bridge.
		handler = new goodHandler();
		context = this;
		// Must be non-null: initPage calls getDetailUrl() on it while creating the bridge, so a
		// missing extra throws a NullPointerException there.
		goPageInfo = (WebGoPageInfo) getIntent().getSerializableExtra("goPageInfo");
		initPage();
		Utils.addActivity(this);
	}

	@SuppressLint("JavascriptInterface")
	private void initPage() {
		top_lift_back = (ImageView) findViewById(R.id.top_lift_back);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("礼品详情");
		top_right_btn = (ImageView) findViewById(R.id.top_right_btn);
		shopping_number = (TextView) findViewById(R.id.shopping_number);
		mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
		// The listener reads ecommercr_webview at call time, so that field, set below, must be
		// assigned before a refresh fires.
		mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				if (Utils.checkNetwork(context)) {
					ecommercr_webview.loadUrl(goPageInfo.getDetailUrl());
				} else {
					ecommercr_webview.loadUrl("file:///android_asset/nonetwork.html");
				}
				// After Constant.web_outTime, switches to the offline page only if the network is
				// still down and progress is under 80; a page at 80 or more stays even when
				// offline.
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
		// Gives JavaScript in the page access to WebViewAddMethod under the name "Device"; it
		// needs JavaScript, enabled on the previous line.
		ecommercr_webview.addJavascriptInterface(new WebViewAddMethod(context, ecommercr_webview, handler, goPageInfo.getDetailUrl(), this), "Device");
		ecommercr_webview.setWebChromeClient(new ProgressClient());
		// The same timed offline check, run once after setup rather than after a refresh.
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
			// Moves back in the WebView history while any exists, and finishes the activity only
			// from its first page.
			if (ecommercr_webview.canGoBack()) {
				ecommercr_webview.goBack();
			} else {
				finish();
			}
			break;
		}
	}

	protected void onResume() {

		super.onResume();

	}

	protected void onStop() {

		super.onStop();

	}

	private class ProgressClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			urlPro = newProgress;
			// 80 is the load threshold shared with the offline checks: reaching it ends the pull
			// indicator and makes the WebView visible.
			if (newProgress >= 80) {
				mPullWebView.onPullDownRefreshComplete();
				ecommercr_webview.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	/**
	 * Handles no message codes; it exists for postDelayed on the UI thread and as the handler
	 * passed to the bridge.
	 */
	class goodHandler extends Handler {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	public goodHandler handler;
}
