/*
 * Shows an invite screen whose button opens the ShareSDK one-key share panel. invite sets the
 * title, text, image and link, taking the link and the QR image URL from Constant. A callback then
 * sets the text again for the SMS and Weibo platforms just before each share is sent.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.util.Constant;

public class UserShare extends Activity implements OnClickListener{

	private ImageView top_back_btn_US;
	private TextView top_title_US;
	private TextView top_right_btn_US;
	private TextView invite_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_share);
		initPage();
	}
	
	private void initPage() {	
		// The header views use shared ids from the layout; the fields add a suffix, and the
		// layout's right-hand button is hidden.
		top_back_btn_US = (ImageView) findViewById(R.id.top_back_btn);
		top_title_US = (TextView) findViewById(R.id.top_title);
		top_right_btn_US = (TextView) findViewById(R.id.top_right_btn);
		invite_btn =(TextView) findViewById(R.id.invite_btn);
		top_title_US.setText("分享");
		top_right_btn_US.setVisibility(View.GONE);
		
		invite_btn.setOnClickListener(this);
		top_back_btn_US.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			UserShare.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
			UserShare.this.finish();
			break;
		case R.id.invite_btn:
			invite();
			break;
		default:
			break;
		}

	}

	// 分享
	private void invite() {

		// The SDK is initialised each time invite runs, before a new OnekeyShare is built.
		ShareSDK.initSDK(this);

		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.jingshi, getString(R.string.app_name));
		// 标题范例字段
		oks.setTitle(getString(R.string.share) + ":我正在玩湖北经视“经视摇摇乐”，摇金币，换奖品！快来一起玩吧！注册就送金币。点击下载");
		// 文本范例字段
		oks.setText("用摇摇乐看经视，占便宜没够整个人都精神了！红包底价秒杀摇到手软，下载坐等大波金币。" + Constant.shaerDownloadUrl);
		// imageUrl范例字段
		oks.setImageUrl(Constant.shareErweiMaUrl);
		// url范例字段
		oks.setUrl(Constant.shaerDownloadUrl);
		// site范例字段,应用名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl范例字段
		oks.setSiteUrl("http://www.appsite.example");

		// Runs once for the platform the user picks; only SMS and Weibo get their text set here,
		// so every other platform keeps the text set above.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, ShareParams paramsToShare) {

				Log.i("", "onshare");
				
				if (platform.getName().equals(ShortMessage.NAME)) {

					paramsToShare.setText("用摇摇乐看经视，占便宜没够整个人都精神了！红包底价秒杀摇到手软，下载坐等大波金币。"
							+ Constant.shaerDownloadUrl);

				}
				if (platform.getName().equals(SinaWeibo.NAME)) {

					paramsToShare.setText("用摇摇乐看经视，占便宜没够整个人都精神了！红包底价秒杀摇到手软，下载坐等大波金币。"
							+ Constant.shaerDownloadUrl);

				}

			}
		});

		// 启动分享
		oks.show(this);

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
