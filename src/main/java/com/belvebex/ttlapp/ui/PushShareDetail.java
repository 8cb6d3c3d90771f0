/*
 * Shows one detail page in a pull-to-refresh WebView, driven by the WebGoPageInfo passed in the
 * intent under "goPageInfo". A pull-down reloads the detail URL, or a local no-network page when
 * offline. After each load starts, a delayed check reads urlPro, the last progress reported by
 * ProgressClient, and swaps in the no-network page if the network is gone and progress is still
 * under 80. The page can call into the app through a bridge named "Device", which is given
 * goodHandler so it can post messages back. The share button and back navigation both use the same
 * goPageInfo.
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
import com.belvebex.ttlapp.main.MainActivity;
import com.belvebex.ttlapp.model.ShareGold;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.PullToRefreshBase;
import com.belvebex.ttlapp.view.PullToRefreshWebView;
import com.belvebex.ttlapp.view.WebViewAddMethod;

public class PushShareDetail extends Activity implements View.OnClickListener {
	private ImageView top_lift_back,top_right_btn;
	private TextView top_title,shopping_number;
	private WebView ecommercr_webview;
	private ShareGold gold;
	/**
	 * Public so the JavaScript bridge built in initPage can post to it; only messages with what ==
	 * SET_share (2) are handled.
	 */
	public goodHandler handler;
	public  final int SET_SHOPPING_NUM=1;
	private final int SET_share=2;
	private PullToRefreshWebView mPullWebView;
	private WebGoPageInfo goPageInfo;//页面信息
	private Context context;//上下文对象
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecommercr_activity);
		handler =new goodHandler();
		context=this;
		// initPage reads goPageInfo.getDetailUrl() at once, so an intent without this extra fails
		// during onCreate.
		goPageInfo=(WebGoPageInfo)getIntent().getSerializableExtra("goPageInfo");
		// handler and context must be set before initPage, because the refresh listener, the
		// timeout runnable and the bridge all capture them.
		initPage();
		Utils.addActivity(this);
	}
	@SuppressLint("JavascriptInterface") 
	private void initPage() {
		top_lift_back=(ImageView)findViewById(R.id.top_lift_back);
		top_title=(TextView)findViewById(R.id.top_title);
		top_title.setText("详情");
		top_right_btn=(ImageView)findViewById(R.id.top_right_btn);
		shopping_number=(TextView)findViewById(R.id.shopping_number);
		top_right_btn.setVisibility(View.VISIBLE);
		top_right_btn.setBackgroundResource(R.drawable.share_btn_bg);
		mPullWebView=(PullToRefreshWebView)findViewById(R.id.pull_webview);
		mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				if (Utils.checkNetwork(context)) {
					ecommercr_webview.loadUrl(goPageInfo.getDetailUrl());
				} else {
					ecommercr_webview.loadUrl("file:///android_asset/nonetwork.html");
				}
				// The online branch may lose the network mid-load; after Constant.web_outTime this
				// falls back to the local page unless progress has reached 80.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!Utils.checkNetwork(context)&&urlPro<80){
							ecommercr_webview.loadUrl("file:///android_asset/nonetwork.html");
						}
					}
				}, Constant.web_outTime);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {}
		});
		mPullWebView.resetAUTO();
		ecommercr_webview=mPullWebView.getRefreshableView();
		ecommercr_webview.getSettings().setJavaScriptEnabled(true);
		// Exposes WebViewAddMethod to page scripts as window.Device; it gets this activity's
		// handler, the detail URL and the activity itself.
		ecommercr_webview.addJavascriptInterface(new WebViewAddMethod(context, ecommercr_webview, handler, goPageInfo.getDetailUrl(), this), "Device");
		ecommercr_webview.setWebChromeClient(new ProgressClient());
		top_right_btn.setOnClickListener(this);
		top_lift_back.setOnClickListener(this);
		// Same timeout rule as the pull-down path, applied once when the page is first set up.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!Utils.checkNetwork(context)&&urlPro<80){
					ecommercr_webview.loadUrl("file:///android_asset/nonetwork.html");
				}
			}
		}, Constant.web_outTime);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_lift_back:
			// Web history is unwound first; the activity only closes once the WebView has no page
			// to go back to.
			if(ecommercr_webview.canGoBack()){
				ecommercr_webview.goBack();
			}else{
				// A page opened from a push while Constant.appRun is false calls Utils.goOtherPage
				// with MainActivity instead of finish().
				if (goPageInfo.getIsPush() == 1) {
					if (Constant.appRun) {
						finish();
					} else {
						Utils.goOtherPage(context, MainActivity.class);
					}
				}else{
					finish();
				}
			}
			break;
		case R.id.top_right_btn:
			// The share link is the detail URL with "?id=" + Constant.com_id + "_" appended, e.g.
			// detail URL "d" and com_id 7 give "d?id=7_".
			String shareUrl=goPageInfo.getDetailUrl()+"?id="+Constant.com_id+"_";
			Utils.ShareApp(context, goPageInfo.getContentTitle(), goPageInfo.getShortTitle(), goPageInfo.getListPic(),shareUrl, this);
			Constant.shareId=goPageInfo.getId();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Same back rules as the top-left button, so the hardware key and the on-screen button
		// behave alike.
		if(ecommercr_webview.canGoBack()){
			ecommercr_webview.goBack();
		}else{
			if (goPageInfo.getIsPush() == 1) {
				if (Constant.appRun) {
					finish();
				} else {
					Utils.goOtherPage(context, MainActivity.class);
				}
			}else{
				finish();
			}
		}
	}
	class goodHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_share:
				// msg.obj must be a ShareGold; a toast with its score is shown only when
				// getPrize() returns 1.
				gold = (ShareGold) msg.obj;
				if(gold.getPrize()==1){
					Utils.showToast(context, "", "分享获得"+gold.getScore()+"金币", "", 0);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Starts at 0, so a timeout that fires before any progress callback treats the page as not
	 * loaded.
	 */
	int urlPro=0;
	private class ProgressClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			urlPro=newProgress;
			// At 80 or above the page counts as loaded: the WebView is shown and the pull-down
			// indicator closes; 80 is the same threshold the timeout checks use.
			if(newProgress>=80){
				ecommercr_webview.setVisibility(View.VISIBLE);
				mPullWebView.onPullDownRefreshComplete();
			}
			super.onProgressChanged(view,newProgress);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ecommercr_webview.destroyDrawingCache();
		ecommercr_webview.destroy();
		// Cleared on destroy so a later screen does not find this push's page info still set.
		Constant.push_goPageInfo=null;
	}
}
