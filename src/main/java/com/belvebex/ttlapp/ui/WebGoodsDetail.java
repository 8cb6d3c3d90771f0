/*
 * Shows a product detail page, whose URL comes from the WebGoPageInfo extra, in a pull-to-refresh
 * WebView, with a cart button that carries an item-count badge. getCartNum fetches the count on a
 * worker thread, stores it in number and signals goodHandler, which updates the badge on the main
 * thread; it runs at setup and again in each onResume. Back navigation, from the header button or
 * the device key, steps through WebView history first. When the app is not marked as running, it
 * opens TableActivity before finishing. goodHandler can also retitle the header when it receives a
 * SET_TITLE message.
 */
package com.belvebex.ttlapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.PullToRefreshBase;
import com.belvebex.ttlapp.view.PullToRefreshBase.OnRefreshListener;
import com.belvebex.ttlapp.view.PullToRefreshWebView;
import com.belvebex.ttlapp.view.WebViewAddMethod;

import org.json.JSONException;

/**
 * 商品详情
 * 
 */
public class WebGoodsDetail extends Activity implements OnClickListener {

	public final int SET_TITLE = 1;
	public final int SET_SHOPPING_NUM = 2;
	public goodHandler handler;
	private ImageView top_lift_back, top_right_btn;
	private TextView top_title;
	private TextView shopping_number;
	private Context context;
	private WebView ecommercr_webview;
	private PullToRefreshWebView mPullWebView;
	private WebGoPageInfo goPageInfo;
	/**
	 * Latest cart count: the worker thread in getCartNum writes it, and the main thread reads it
	 * when SET_SHOPPING_NUM arrives.
	 */
	private int number;
	private int urlPro = 0;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecommercr_activity);
		handler = new goodHandler();
		context = this;
		goPageInfo = (WebGoPageInfo) getIntent().getSerializableExtra(
				"goPageInfo");
		initPage();
		Utils.addActivity(this);
	}

	@SuppressLint("JavascriptInterface")
	private void initPage() {
		top_lift_back = (ImageView) findViewById(R.id.top_lift_back);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("商品详情");
		top_right_btn = (ImageView) findViewById(R.id.top_right_btn);
		shopping_number = (TextView) findViewById(R.id.shopping_number);
		top_right_btn.setVisibility(View.VISIBLE);
		top_right_btn.setBackgroundResource(R.drawable.shopping_cart_btn);
		mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
		mPullWebView
				.setOnRefreshListener(new OnRefreshListener<WebView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<WebView> refreshView) {
						// A pull-down reloads the detail URL when online, or the offline page
						// otherwise, then schedules the delayed fallback check.
						if (Utils.checkNetwork(context)) {
							ecommercr_webview.loadUrl(goPageInfo
									.getDetailUrl());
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
		ecommercr_webview = mPullWebView.getRefreshableView();
		WebSettings webSettings = ecommercr_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		ecommercr_webview.addJavascriptInterface(new WebViewAddMethod(context,
				ecommercr_webview, handler, goPageInfo.getDetailUrl(),WebGoodsDetail.this),
				"Device");

		ecommercr_webview.setWebChromeClient(new ProgressClient());
		top_right_btn.setOnClickListener(this);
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
		// Fetches the badge count during setup; onResume fetches it again, so on first start the
		// count is requested twice.
		getCartNum();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_lift_back:
			if (ecommercr_webview.canGoBack()) {
				ecommercr_webview.goBack();
			} else {
				// When Constant.appRun is false, TableActivity is opened before this activity
				// finishes; when it is true, the activity only finishes.
				if (!Constant.appRun) {

					Utils.goOtherPage(context, TableActivity.class);
				}
				this.finish();
			}
			break;
		case R.id.top_right_btn:
			// The cart needs a logged-in user; without one, the button opens UserLogin instead.
			if (UserService.getUsedUser(context) != null) {
				Utils.goOtherPage(context, WebShoppingCart.class);
			} else {
				Utils.goOtherPage(context, UserLogin.class);
			}
			break;
		}
	}

	/**
	 * Handles only the back key, with the same logic as the header button, and returns true for it
	 * so the key counts as consumed. Other keys return false without calling super, so they are
	 * reported as unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			consumed = true;
			if (ecommercr_webview.canGoBack()) {
				ecommercr_webview.goBack();
			} else {
				if (!Constant.appRun) {

					Utils.goOtherPage(context, TableActivity.class);
				}
				this.finish();
			}
			break;
		default:
			break;
		}
		return consumed;
	}

	private void getCartNum() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only a JSONException is caught; in that case no message is sent and the
					// badge keeps its previous state.
					number = DataService.getCartNum(context);
					handler.sendEmptyMessage(SET_SHOPPING_NUM);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getCartNum();
		// The WebView's onResume and onPause are paired with the activity lifecycle, so the page's
		// extra processing pauses while the activity is not in the foreground.
		ecommercr_webview.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		ecommercr_webview.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Constant.pageNameDetail = "";
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	class goodHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_TITLE:
				// SET_TITLE needs a non-null msg.obj; its toString becomes the header title.
				top_title.setText(msg.obj.toString());
				break;
			case SET_SHOPPING_NUM:
				// A count of zero or less hides the badge. For example, number 3 shows "3", and
				// number 0 hides the badge.
				if (number > 0) {
					shopping_number.setVisibility(View.VISIBLE);
					shopping_number.setText(number + "");
				} else {
					shopping_number.setVisibility(View.GONE);
				}

				break;
			}
			super.handleMessage(msg);
		}
	}

	private class ProgressClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			urlPro = newProgress;
			// At 80 percent, the pull indicator stops and the WebView is shown; this is the same
			// threshold that disables the offline fallback.
			if (newProgress >= 80) {
				mPullWebView.onPullDownRefreshComplete();
				ecommercr_webview.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

}
