/*
 * Hosts a pull-to-refresh WebView that shows a remote page, with a JavaScript bridge named
 * "Device". A timer falls back to a local offline page when the device stays offline and loading
 * is still under 80%. ProgressClient writes the progress into urlPro, which those timers read, and
 * it ends the pull animation at 80%. On resume, a set Constant.isSign flag triggers a background
 * fetch of sign-in data. When that data shows today's sign-in as 0, goodHandler opens SignIn with
 * it on the main thread.
 */
package com.belvebex.ttlapp.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.SignInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.PullToRefreshBase;
import com.belvebex.ttlapp.view.PullToRefreshWebView;
import com.belvebex.ttlapp.view.WebViewAddMethod;

import org.json.JSONException;

/**
 * 主界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class HomeActivity extends BaseActivity{
	
	private PullToRefreshWebView mPullWebView;
	private WebView home_WebView;//主界面WebView
	private Context context;
	/**
	 * Message codes for goodHandler. Only LOADING_URL and SET_DATA do anything, and the sign-in
	 * result codes fall through with no action.
	 */
	public final int LOADING_URL = 0x03;//WebView加载自定义页面
	public final int SET_DATA = 0x04;//设置数据
	public final int SIGN_SUCCESS = 0x05;//holder签到成功
	public final int SIGN_DEFAULT = 0x06;//holder签到失败
	public final int REFRESH = 0x07;//刷新网页
	private String url = "https://www.portal.example/html/wap/index_2014_12_04.html";
	/**
	 * Written by the worker thread in getSignInfo and read on the main thread when SET_DATA
	 * arrives.
	 */
	private SignInfo signInfo;//首页签到数据
	/**
	 * Created in onCreate on the main thread without a Looper argument, so its messages and posted
	 * Runnables run on the UI thread.
	 */
	public goodHandler handler;
	/**
	 * The last progress reported by ProgressClient, from 0 to 100. The offline checks treat a
	 * value under 80 as not yet loaded.
	 */
	private int urlPro = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		signInfo = new SignInfo();
		
		context = this;
		handler = new goodHandler();
		initPage();
	}
	/**
	 * 初始化主页面
	 */
	@SuppressLint("JavascriptInterface")
	private void initPage(){
		mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
		
		mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
				if(Utils.checkNetwork(context)){
					home_WebView.loadUrl(url);
				}else{
					home_WebView.loadUrl("file:///android_asset/nonetwork.html");
				}
				// After Constant.web_outTime, this shows the offline page only if the device is
				// still offline and progress never reached 80.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!Utils.checkNetwork(context)){
							if(urlPro < 80){
								home_WebView.loadUrl("file:///android_asset/nonetwork.html");
							}
						}
					}
				}, Constant.web_outTime);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
				//DO NOTHING
			}
		});
		
		mPullWebView.resetAUTO();
		
		// The refresh listener above reads home_WebView only when a pull happens, which is after
		// this assignment.
		home_WebView = mPullWebView.getRefreshableView();
		
		WebSettings webSettings = home_WebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccess(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Lets the page's JavaScript call into WebViewAddMethod as "Device". It is given this
        // screen's handler, url and activity.
        home_WebView.addJavascriptInterface(
				new WebViewAddMethod(context, home_WebView,handler,url,HomeActivity.this), "Device");
        
        home_WebView.setWebChromeClient(new ProgressClient());
        
        home_WebView.setFocusable(true);
		home_WebView.setFocusableInTouchMode(true);
		home_WebView.requestFocus();
		home_WebView.requestFocusFromTouch();
		
		// The same timeout check as in the pull handler, here for the initial load.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!Utils.checkNetwork(context)){
					if(urlPro < 80){
						home_WebView.loadUrl("file:///android_asset/nonetwork.html");
					}
				}
			}
		}, Constant.web_outTime);
		
		home_WebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Returns false, so every key event passes on to the WebView's own handling.
				return false;
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reads a static view on TableActivity, so that view must already exist when this screen
		// resumes.
		TableActivity.listen_num.setVisibility(View.GONE);
		if(Constant.isSign){//如果successHolder 成功之后 显示签到
			// The flag is cleared before the fetch, so later resumes do not fetch again until
			// something sets it back to true.
			Constant.isSign = false;
			if(Utils.checkNetwork(context)){//网络
				if(UserService.getUsedUser(context) != null){
					getSignInfo();
				}
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 获取首页签到数据*/
	public void getSignInfo(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// A network call, so it runs off the UI thread. Only a non-null result with
					// getSigninToday() equal to 0 sends SET_DATA.
					signInfo = DataService.getSignInfo(context);
					if(signInfo != null){
						if(signInfo.getSigninToday()==0){
							handler.sendEmptyMessage(SET_DATA);
						}
					}
				}catch (JSONException e) {
				e.printStackTrace();
				}finally{
					// Clears the flag again whether the fetch succeeds or throws.
					Constant.isSign = false;
				}
			}
		}).start();
	}
	
	private class ProgressClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			urlPro = newProgress;

			// Reaching 80% ends the pull animation. This is the same threshold the offline timers
			// use.
			if(newProgress >= 80){
				mPullWebView.onPullDownRefreshComplete();
			}
			
			super.onProgressChanged(view, newProgress);
		}
	}
	
	class goodHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Intent intent;
			Bundle bundle;
			switch (msg.what) {
			case LOADING_URL:
				home_WebView.loadUrl(url);
				break;
			case SET_DATA://设置首页签到数据
				intent = new Intent(context, SignIn.class);
				bundle = new Bundle();
	    		// Passes the signInfo fetched last by the worker thread as a Serializable extra
	    		// under the key "signInfo".
	    		bundle.putSerializable("signInfo", signInfo);
	    		intent.putExtras(bundle);
	    		startActivity(intent);
				break;
			case SIGN_SUCCESS:
				break;
			case SIGN_DEFAULT:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
