/*
 * Shows a web page whose address arrives in the intent extra resultaddress, inside a
 * pull-to-refresh container. Pulling down reloads that address, or loads a bundled offline page
 * when Utils.checkNetwork reports no connection, and also schedules a check after
 * Constant.web_outTime. The chrome client records load progress in urlPro, which those delayed
 * checks read, and at 80 percent it ends the refresh animation and shows the view. The handler is
 * only passed to the JavaScript bridge registered as Device; its own handleMessage does nothing
 * beyond the base class.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.PullToRefreshBase;
import com.belvebex.ttlapp.view.PullToRefreshWebView;
import com.belvebex.ttlapp.view.WebViewAddMethod;

public class ScanWebResult extends Activity implements View.OnClickListener {

	private ImageView top_lift_back;
	private ImageView top_right_btn;
	private TextView top_title;
	private PullToRefreshWebView mPullWebView;
	private WebView ecommercr_webview;
	private TextView shopping_number;
	private Context context;
	public final int SET_SHOPPING_NUM=1;
	public goodHandler handler;
	private String loadUrl="";
	
	/**
	 * Latest load progress, from 0 to 100, set by ProgressClient; the delayed checks treat 80 or
	 * more as loaded enough to keep the current page.
	 */
	private int urlPro=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecommercr_activity);
		handler = new goodHandler();
		context = this;
		loadUrl = getIntent().getStringExtra("resultaddress");
		initPage();
		Utils.addActivity(this);

	}
	
	@SuppressLint("JavascriptInterface")
	private void initPage() {
		top_lift_back = (ImageView) findViewById(R.id.top_lift_back);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("详情");
		top_right_btn = (ImageView) findViewById(R.id.top_right_btn);
		
		shopping_number = (TextView) findViewById(R.id.shopping_number);
		mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
		mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				// 下拉刷新操作
				if(Utils.checkNetwork(context)){
					ecommercr_webview.loadUrl(loadUrl);
				}else{
					ecommercr_webview.loadUrl("file:///android_asset/nonetwork.html");
				}
				// Example: with no network and urlPro at 40 when the delay expires, the offline
				// page is loaded again; at 85 the current page stays.
				handler.postDelayed(new Runnable() {
					public void run() {
						if(!Utils.checkNetwork(context)&&urlPro<80){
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
		// 获得WebView对象
		ecommercr_webview = mPullWebView.getRefreshableView();

		// 启用支持javascript
		WebSettings webSettings = ecommercr_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		ecommercr_webview.addJavascriptInterface(new WebViewAddMethod(context, ecommercr_webview, handler,loadUrl,this),
				"Device");
		ecommercr_webview.setWebChromeClient(new ProgressClient());

		// Same timeout check for the first load, so a page that stalls while offline still ends on
		// the offline page.
		handler.postDelayed(new Runnable() {
			public void run() {
				if(!Utils.checkNetwork(context)&&urlPro<80){
					ecommercr_webview.loadUrl("file:///android_asset/nonetwork.html");
				}
			}
		}, Constant.web_outTime);
		
		top_lift_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_lift_back:

			// Back steps through the web history first and only closes the activity when there is
			// no earlier page to return to.
			if (ecommercr_webview.canGoBack()) {
				ecommercr_webview.goBack();
			} else {
				finish();
			}
			break;
		}
	}
	
	private class ProgressClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			urlPro = progress;
			if (progress >= 80) {
				mPullWebView.onPullDownRefreshComplete();
				ecommercr_webview.setVisibility(WebView.VISIBLE);
			}

			super.onProgressChanged(view, progress);
		}
	}
	
	class goodHandler extends Handler {
		 
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	 
	}

}
