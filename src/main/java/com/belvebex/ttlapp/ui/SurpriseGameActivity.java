/*
 * Hosts a game web page inside a pull-to-refresh container, with its address taken from the
 * WebGoPageInfo intent extra. The web view starts hidden; ProgressClient stores progress in
 * urlPro, and at 80 percent it shows the view, ends the refresh animation and stamps the
 * last-update label. Pulling down reloads the address, or loads the bundled offline page when
 * Utils.checkNetwork reports no connection. A delayed check after Constant.web_outTime shows the
 * offline page if the network is still down and progress is under 80. The handler is also given to
 * the Device JavaScript bridge, and it reloads the address on a LOADING_URL message.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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

import java.text.SimpleDateFormat;
import java.util.Date;

public class SurpriseGameActivity extends Activity implements View.OnClickListener {
	private Context context;
	private ImageView top_lift_back;
	private TextView top_title;
	private PullToRefreshWebView mPullWebView;
	private WebView game_webview;
	public final int LOADING_URL = 3;
	/**
	 * Month, day and 24-hour time for the pull-to-refresh last-update label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Built with the activity on the main thread, so its messages and delayed runnables run there.
	 */
	public goodHandler handler = new goodHandler();
	private WebGoPageInfo goPageInfo;
	private String url;
	private int urlPro=0; //加载页面的进度
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surprise_game_activity);
		context = this;
		goPageInfo = (WebGoPageInfo)getIntent().getSerializableExtra("goPageInfo");
		initPage();
		Utils.addActivity(this);
		Utils.getPageName(this, "game");

	}

	private void initPage() {
		top_lift_back = (ImageView) findViewById(R.id.top_lift_back);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("游戏屋");

		url=goPageInfo.getDetailUrl();
		mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
		mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				// 下拉刷新操作
				if(Utils.checkNetwork(context)){
					game_webview.loadUrl(url);
				}else{
					game_webview.loadUrl("file:///android_asset/nonetwork.html");
				}
				handler.postDelayed(new Runnable() {
					public void run() {
						if(!Utils.checkNetwork(context)&&urlPro<80){
							game_webview.loadUrl("file:///android_asset/nonetwork.html");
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
		game_webview = mPullWebView.getRefreshableView();

		// 打开页面时， 自适应屏幕：
		// 启用支持javascript
		WebSettings webSettings = game_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");  
	    webSettings.setAllowFileAccess(true);  
	    // Overview mode together with a wide viewport scales the page to fit the screen width.
	    webSettings.setLoadWithOverviewMode(true);  
	    webSettings.setUseWideViewPort(true);
		game_webview.addJavascriptInterface(new WebViewAddMethod(context, game_webview, handler,url,this),
				"Device");
		game_webview.setWebChromeClient(new ProgressClient());
		game_webview.setFocusable(true);
		game_webview.setFocusableInTouchMode(true);   
		game_webview.requestFocus();
		game_webview.requestFocusFromTouch();
		// Kept hidden until ProgressClient sees at least 80 percent progress.
		game_webview.setVisibility(View.GONE);

		// Example: offline with urlPro at 30 when the delay ends, the offline page replaces the
		// stalled load; at 90 nothing changes.
		handler.postDelayed(new Runnable() {
			public void run() {
				if(!Utils.checkNetwork(context)&&urlPro<80){
					game_webview.loadUrl("file:///android_asset/nonetwork.html");
				}
			}
		}, Constant.web_outTime);
		
		game_webview.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false leaves every key event to the web view's default handling.
				return false;
			}
		});
		
		top_lift_back.setOnClickListener(this);

	}
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullWebView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label instead of a formatted date.
		return 0 == time ? "" : mDateFormat.format(new Date(time));
	}


	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_lift_back:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers a new bridge under the same Device name on every resume, then resumes the web
		// view, paired with the pause in onPause below.
		game_webview.addJavascriptInterface(new WebViewAddMethod(context, game_webview, handler,url,this),
				"Device");
		game_webview.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		game_webview.onPause();
	}
	
	class goodHandler extends Handler {
		 
		@Override
		public void handleMessage(Message msg) {
			// LOADING_URL reloads the address from the intent; other message codes are ignored.
			switch (msg.what){
			case LOADING_URL:
				game_webview.loadUrl(url);
				break;
			}
			super.handleMessage(msg);
		}
	 
	}
	
	private class ProgressClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			urlPro = progress;
			if (progress >= 80) {
				game_webview.setVisibility(WebView.VISIBLE);
				mPullWebView.onPullDownRefreshComplete();
				setLastUpdateTime();
			}

			super.onProgressChanged(view, progress);
		}
	}


}
