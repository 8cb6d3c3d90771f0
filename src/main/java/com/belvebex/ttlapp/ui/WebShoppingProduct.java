/*
 * Shows one product's detail page, whose URL comes from a WebGoPageInfo passed as the "goPageInfo"
 * intent extra, in a pull-to-refresh WebView with the same "Device" JavaScript bridge as the home
 * list. Pulling down loads that URL again, or the bundled no-network page when offline. Startup
 * and each pull arm a delayed check that swaps in the no-network page if the device is offline and
 * progress has stayed below 80. Progress of 80 or more closes the pull indicator and shows the
 * view. The top bar's back button finishes the activity and the search button opens
 * WebSearchActivity.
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

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.PullToRefreshBase;
import com.belvebex.ttlapp.view.PullToRefreshWebView;
import com.belvebex.ttlapp.view.WebViewAddMethod;

/**
 * 功能摘要：商品详情节目
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebShoppingProduct extends Activity implements View.OnClickListener {
    private Context context;
    private WebView ecommercr_webview;
    /**
     * Handed to the bridge; its handleMessage has no specific case, so messages sent to it only
     * reach the base class.
     */
    public goodHandler handler;
    private PullToRefreshWebView mPullWebView;
    private ImageView top_back, product_search;

    private WebGoPageInfo goPageInfo;
    public final int SET_SHOPPING_NUM = 1;
	/**
	 * Latest progress, 0 to 100, stored by ProgressClient and read by the offline checks.
	 */
	private int urlPro = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_activity);
        handler = new goodHandler();
        context = this;
        // Read before initPage because the refresh listener and the bridge both use its detail
        // URL.
        goPageInfo = (WebGoPageInfo) getIntent().getSerializableExtra(
                "goPageInfo");
        initPage();
        Utils.addActivity(this);
    }

    //用于开启线程从子线程发送Message通知主线程更新 UI
    class goodHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 功能摘要：界面初始化
     */
    @SuppressLint("JavascriptInterface")
    private void initPage() {
        top_back = (ImageView) findViewById(R.id.top_back_btn);
        product_search = (ImageView) findViewById(R.id.product_search);
        mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
        mPullWebView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<WebView> refreshView) {
                        // A pull loads the product's detail URL itself rather than reloading
                        // whatever page is current.
                        if (Utils.checkNetwork(context)) {
                            ecommercr_webview.loadUrl(goPageInfo.getDetailUrl());
                        } else {
                            ecommercr_webview
                                    .loadUrl("file:///android_asset/nonetwork.html");
                        }
                        // Re-armed on every pull: after Constant.web_outTime milliseconds, the
                        // no-network page replaces the view only if still offline and below 80.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!Utils.checkNetwork(context)
                                        && urlPro < 80) {
                                    ecommercr_webview
                                            .loadUrl("file:///android_asset/nonetwork.html");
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
        ecommercr_webview.getSettings().setJavaScriptEnabled(true);
        // Same bridge class as the home list, but given the product's detail URL instead of the
        // home URL.
        ecommercr_webview.addJavascriptInterface(new WebViewAddMethod(context,
                        ecommercr_webview, handler, goPageInfo.getDetailUrl(), this),
                "Device");
        ecommercr_webview.setWebChromeClient(new ProgressClient());
        top_back.setOnClickListener(this);
        product_search.setOnClickListener(this);

        // Startup counterpart of the pull check, using the same offline condition and delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!Utils.checkNetwork(context) && urlPro < 80) {
                    ecommercr_webview.loadUrl("file:///android_asset/nonetwork.html");
                }
            }
        }, Constant.web_outTime);

    }


    private class ProgressClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        	urlPro = newProgress;
            // Unlike the home list, no last-update label is stamped here, and later progress
            // values repeat these two calls.
            if (newProgress >= 80) {
                mPullWebView.onPullDownRefreshComplete();
                ecommercr_webview.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; only the two top-bar buttons registered in initPage
        // lead anywhere.
        switch (v.getId()) {
            case R.id.top_back_btn:
                finish();
                break;
            case R.id.product_search:
                // Opens search through Utils while this product page stays on the back stack.
                Utils.goOtherPage(context, WebSearchActivity.class);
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
}
