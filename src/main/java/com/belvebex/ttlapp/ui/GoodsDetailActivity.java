/*
 * Shows a goods detail page in a WebView, with a cart button that can show the item count.
 * onCreate reads WebGoPageInfo from the "goPageInfo" extra and enables JavaScript. It registers
 * WebViewAddMethod under the name "Device", passing it the WebView, this handler and the page URL.
 * When getShowCart() is 1, the cart button is shown. Each onResume with a logged-in user then
 * fetches the count on a worker thread into number and posts SET_SHOPPING_NUM so the main thread
 * can display it.
 */
package com.belvebex.ttlapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.WebViewAddMethod;

import org.json.JSONException;

/**
 * 商品详情（可显示购物车数量）
 */
public class GoodsDetailActivity extends Activity implements View.OnClickListener {
	private final int SET_SHOPPING_NUM = 2;
	private Context context;
	private WebGoPageInfo goPageInfo;
	private WebView goodsdetails_webview;
	private View layout_titlebar_rl_right;
	private TextView layout_titlebar_tv_num;
	/**
	 * Written by the worker thread in onResume and read by the handler when SET_SHOPPING_NUM
	 * arrives.
	 */
	private int number;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SET_SHOPPING_NUM) {
				// A count of zero or less hides the badge; any positive count is shown as its
				// number.
				layout_titlebar_tv_num.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
				layout_titlebar_tv_num.setText(number + "");
			}
		}
	};

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsdetails);
		context = this;
		goPageInfo = (WebGoPageInfo) getIntent().getSerializableExtra("goPageInfo");
		findViewById(R.id.layout_titlebar_iv_left).setOnClickListener(this);
		layout_titlebar_rl_right = findViewById(R.id.layout_titlebar_rl_right);
		layout_titlebar_rl_right.setOnClickListener(this);
		layout_titlebar_tv_num = (TextView) findViewById(R.id.layout_titlebar_tv_num);
		goodsdetails_webview = (WebView) findViewById(R.id.goodsdetails_webview);
		goodsdetails_webview.getSettings().setJavaScriptEnabled(true);
		// The network is checked once, at creation: online uses the detail URL, offline uses the
		// bundled no-network page, and the choice is not made again later.
		goodsdetails_webview.addJavascriptInterface(new WebViewAddMethod(context, goodsdetails_webview, handler,
				Utils.checkNetwork(context) ? goPageInfo.getDetailUrl() : "file:///android_asset/nonetwork.html",
				this), "Device");
		// Any other showCart value leaves the cart button with the visibility set in the layout.
		if (goPageInfo.getShowCart() == 1) {
			layout_titlebar_rl_right.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The count is fetched only when the cart is shown and a user is logged in. A
		// JSONException is printed, and the badge keeps its previous value.
		if (goPageInfo.getShowCart() == 1 && UserService.getUsedUser(context) != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						number = DataService.getCartNum(context);
						handler.sendEmptyMessage(SET_SHOPPING_NUM);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_titlebar_iv_left:
			onBackPressed();
			break;
		case R.id.layout_titlebar_rl_right:
			// Without a logged-in user, the login page opens instead of the cart.
			if (UserService.getUsedUser(context) != null) {
				Utils.goOtherPage(context, WebShoppingCart.class);
			} else {
				Utils.goOtherPage(context, UserLogin.class);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first walks through the WebView's history and finishes only when there is no page
		// to go back to; the title-bar back button uses this same path.
		if (goodsdetails_webview.canGoBack()) {
			goodsdetails_webview.goBack();
		} else {
			finish();
		}
	}
}
