/*
 * Opens the rules page from the app's assets in a WebView, with a back button that closes the
 * screen using the left slide animation. The header layout is sized to one eleventh of Constant.H,
 * e.g. 174 when H is 1920.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.GameRule;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.MyProgressDialog;

/**
 *双色球规则
 */
public class RuleIntroduction extends Activity implements View.OnClickListener {
	private ImageButton logo_top_back_introduction;//返回按钮
	private RelativeLayout logo_top_layout_introduction;//标题
	private final int SHOW_DIALOG=1;
	private final int CLOSE_DIALOG=2;
	private final int SET_DATA=3;
	private MyProgressDialog dialog;//等待的框
	private GameRule gameRule;//数据模型
	private int NUM=1;
	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule_introduction);
		initPage();
	}
    //初始化页面
	public void initPage(){
		webView = (WebView) findViewById(R.id.ruleintroduction);
	    webView.loadUrl("file:///android_asset/doubleballs.html");
	    // With a WebViewClient set, links on the page open inside this WebView rather than being
	    // handed to another app.
	    webView.setWebViewClient(new  WebViewClient());  
		logo_top_layout_introduction=(RelativeLayout)findViewById(R.id.logo_top_layout_introduction);
		logo_top_back_introduction=(ImageButton)findViewById(R.id.logo_top_back_introduction);
		logo_top_back_introduction.setOnClickListener(this);
		Utils.initView(logo_top_layout_introduction, -1, Constant.H/11, 0, 0, 0, 0);
	}
	//监听事件
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.logo_top_back_introduction:
			this.finish();
			// Called right after finish() so the closing uses these two animations instead of the
			// default.
			this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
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
