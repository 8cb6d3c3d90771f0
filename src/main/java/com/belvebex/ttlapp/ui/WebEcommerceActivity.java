/*
 * Shows the page at goPageInfo's detail URL in a pull-to-refresh WebView, with the right header
 * button and the shopping_number text made visible. A pull-down loads that URL again, or the
 * bundled offline page when there is no connection. A delayed check replaces a slow load with the
 * offline page when progress is below 80. The handler is a plain Handler with no message handling,
 * used for delays and given to the WebViewAddMethod bridge, which is exposed to JavaScript as
 * Device.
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
 * 自营商场
 * 
 */
public class WebEcommerceActivity extends Activity {
	private Context context;
	// 顶部返回btn
	private ImageView top_lift_back;
	private ImageView top_right_btn;
	private TextView shopping_number;
	private TextView top_title;
	private PullToRefreshWebView mPullWebView;
	private WebView ecommercr_webview;
	/**
	 * Created at construction, so it is bound to the thread that builds the activity; it only runs
	 * delayed checks here and is passed to the bridge.
	 */
	public Handler handler = new Handler();
	private WebGoPageInfo goPageInfo;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecommercr_activity);
        context = this;
        // goPageInfo must be present, because initPage calls getDetailUrl on it without a null
        // check.
        goPageInfo = (WebGoPageInfo) getIntent().getSerializableExtra("goPageInfo");
        initPage();
        Utils.addActivity(this);
    }

    @SuppressLint("JavascriptInterface")
	private void initPage() {
        top_lift_back = (ImageView) findViewById(R.id.top_lift_back);
        top_title = (TextView) findViewById(R.id.top_title);
        top_right_btn = (ImageView) findViewById(R.id.top_right_btn);
        shopping_number = (TextView) findViewById(R.id.shopping_number);

        // Unlike the address and common screens, this one shows the right header button and
        // shopping_number, and it sets no title text.
        top_right_btn.setVisibility(View.VISIBLE);
        shopping_number.setVisibility(View.VISIBLE);

        // 刷新页面
        mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
        mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                if (Utils.checkNetwork(context)) {
                    // A pull-down always loads the original detail URL rather than the page
                    // currently shown, so in-page navigation is dropped on refresh.
                    ecommercr_webview.loadUrl(goPageInfo.getDetailUrl());
                } else {
                    ecommercr_webview.loadUrl("file:///android_asset/nonetwork.html");
                }
                // After Constant.web_outTime, if the network is still down and progress is below
                // 80 (for example 50), the offline page is loaded.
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
        ecommercr_webview.addJavascriptInterface(new WebViewAddMethod(context, ecommercr_webview, handler,
                goPageInfo.getDetailUrl(),this), "Device");
        ecommercr_webview.setWebChromeClient(new ProgressClient());
        // The top-left button steps back through WebView history before closing the activity; the
        // hardware back key is not overridden in this class.
        top_lift_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ecommercr_webview.canGoBack()) {
                    ecommercr_webview.goBack();
                } else {
                    finish();
                }
            }
        });
        
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!Utils.checkNetwork(context) && urlPro < 80) {
                    ecommercr_webview.loadUrl("file:///android_asset/nonetwork.html");
                }
            }
        }, Constant.web_outTime);
        
    }

    /**
     * Starts at 0 and is updated by ProgressClient, so a timeout firing before any progress treats
     * the page as not loaded.
     */
    private int urlPro = 0;

    private class ProgressClient extends WebChromeClient {

        public void onProgressChanged(WebView view, int newProgress) {
        	urlPro = newProgress;
            // At 80 or more the refresh indicator stops and the WebView is made visible.
            if (newProgress >= 80) {
                mPullWebView.onPullDownRefreshComplete();
                ecommercr_webview.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

	/**
	 * Unlike the address screen, nothing is reloaded on resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
