package com.belvebex.ttlapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.ui.WebCommon;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.DataAnalysis;
import com.belvebex.ttlapp.util.UpdateGameService;
import com.belvebex.ttlapp.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面与客户端交互接口，以"Device"加入页面
 */
public class WebViewAddMethod {
	private final int SET_TITLE = 1;
	private final int LOADING_URL = 3;
	private final int GET_PHOTO = 8;

	private Context context;
	private Handler handler;
	private Activity activity;

	public WebViewAddMethod(Context context, WebView webView, Handler handler, String url, Activity activity) {
		this.context = context;
		this.handler = handler;
		this.activity = activity;
		if (url != null && url.length() > 0) {
			webView.loadUrl(url);
		}
	}

	/** 打开内容对应的客户端页面，json同推送内容 */
	@JavascriptInterface
	public void goPage(String json) {
		WebGoPageInfo goPageInfo;
		try {
			goPageInfo = DataAnalysis.json2GoPage(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		if (goPageInfo.getModel() == null || goPageInfo.getModel().length() == 0) {
			Intent intent = new Intent(context, WebCommon.class);
			intent.putExtra("goPageInfo", goPageInfo);
			activity.startActivity(intent);
		} else {
			Utils.IsPush(activity, goPageInfo);
		}
	}

	/** 重新加载页面 */
	@JavascriptInterface
	public void reload() {
		handler.sendEmptyMessage(LOADING_URL);
	}

	/** 拍照或选择照片上传，结果由页面的setPhoto接收 */
	@JavascriptInterface
	public void getPhoto(String uploadUrl, String hostUrl, String selector) {
		WebCommon.uploadUrl = uploadUrl == null ? "" : uploadUrl;
		Constant.hostUrl = hostUrl;
		Constant.photo_selector = selector;
		handler.sendEmptyMessage(GET_PHOTO);
	}

	/** 设置标题 */
	@JavascriptInterface
	public void setTitle(String title) {
		handler.obtainMessage(SET_TITLE, title).sendToTarget();
	}

	/** 游戏下载：已安装则打开，否则下载安装 */
	@JavascriptInterface
	public void downloadGame(final String gamePackage, final String url, final String fileName) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(gamePackage);
				if (intent != null) {
					activity.startActivity(intent);
				} else {
					new UpdateGameService(activity, gamePackage, url, fileName).showDownloadDialog();
				}
			}
		});
	}

	/** 分享页面内容（如游戏成绩） */
	@JavascriptInterface
	public void share(final String title, final String text, final String imageUrl, final String url) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.ShareApp(context, title, text, imageUrl, url, activity);
			}
		});
	}
}
