/*
 * Hosts an HTML5 game in a plain WebView configured from the WebGoPageInfo passed in the launching
 * intent under "goPageInfo". onCreate reads that object and may force landscape, then initPage
 * wires the header, the JavaScript bridge and ProgressClient. ProgressClient records load progress
 * in urlPro, and a delayed check reads it to decide whether to swap in the bundled offline page.
 * The back button steps through WebView history before closing the activity.
 */
package com.belvebex.ttlapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.WebViewAddMethod;

/**
 * h5游戏页
 * 
 */
public class WebGameDetail extends Activity implements OnClickListener {

	public final int SET_SHOPPING_NUM = 1;
	public goodHandler handler;
	private RelativeLayout top_layout;
	private ImageView top_lift_back, top_right_btn;
	private TextView top_title;
	private TextView shopping_number;
	private Context context;
	private WebView ecommercr_webview;
	private WebGoPageInfo goPageInfo;
	/**
	 * Last progress percentage (0 to 100) reported by ProgressClient; it stays 0 until the first
	 * callback, so the delayed check treats a page that never started as unfinished.
	 */
	private int urlPro = 0;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_webview);
		handler = new goodHandler();
		context = this;
		// The extra must be present: if it is missing, this returns null and the getLandscape call
		// below throws a NullPointerException.
		goPageInfo = (WebGoPageInfo) getIntent().getSerializableExtra(
				"goPageInfo");
		// Only a value of exactly 1 forces landscape; any other value leaves orientation to the
		// manifest and the device.
		if (goPageInfo.getLandscape() == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		initPage();
		Utils.addActivity(this);
	}

	@SuppressLint("JavascriptInterface")
	private void initPage() {
		top_layout = (RelativeLayout) findViewById(R.id.top_layout);
		// A hideHeader of 1 uses GONE rather than INVISIBLE, so the title bar takes no layout
		// space.
		if (goPageInfo.getHideHeader() == 1) {
			top_layout.setVisibility(View.GONE);
		}
		top_lift_back = (ImageView) findViewById(R.id.top_lift_back);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(goPageInfo.getTitle());
		top_right_btn = (ImageView) findViewById(R.id.top_right_btn);
		shopping_number = (TextView) findViewById(R.id.shopping_number);

		ecommercr_webview = (WebView) findViewById(R.id.ecommercr_webview);

		WebSettings webSettings = ecommercr_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Page JavaScript reaches the WebViewAddMethod object under the name Device; it is
		// registered after JavaScript is enabled and before this code loads any page.
		ecommercr_webview.addJavascriptInterface(new WebViewAddMethod(context,
				ecommercr_webview, handler, goPageInfo.getDetailUrl(),WebGameDetail.this),
				"Device");

		ecommercr_webview.setWebChromeClient(new ProgressClient());
		// After Constant.web_outTime milliseconds, this falls back to nonetwork.html only if the
		// device reports no network and progress is still under 80. For example, offline with
		// urlPro 45 swaps the page, while offline with urlPro 90 keeps the partly loaded one.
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
		top_lift_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_lift_back:
			// Back pops WebView history first, so the activity finishes only when there is no
			// earlier page.
			if (ecommercr_webview.canGoBack()) {
				ecommercr_webview.goBack();
			} else {
				this.finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	class goodHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
			super.handleMessage(msg);
		}
	}

	private class ProgressClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			urlPro = newProgress;
			// 80 is the same threshold the delayed check uses: from here on the WebView is made
			// visible and the offline fallback no longer fires.
			if (newProgress >= 80) {
				ecommercr_webview.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

}
