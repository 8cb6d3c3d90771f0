/*
 * Exposes methods to a WebView's JavaScript that open app screens, reload, set the title, pick
 * photos, download or launch games, and share. Each exposed method first checks ownPage, which the
 * constructor sets from the starting url and which its WebViewClient resets at every page start,
 * depending on whether that page's host is in HOSTS. Title, reload and photo requests go as
 * messages to the caller's Handler. Downloads and sharing run on the activity's UI thread, while
 * goPage starts activities directly. The constructor only installs the client and loads the url;
 * adding this object to the WebView is left to its owner.
 */
package com.belvebex.ttlapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.ui.DetailGetPrize;
import com.belvebex.ttlapp.ui.MapActivity;
import com.belvebex.ttlapp.ui.RuleIntroduction;
import com.belvebex.ttlapp.ui.ShakeResult;
import com.belvebex.ttlapp.ui.SurpriseGameActivity;
import com.belvebex.ttlapp.ui.WebAddressAdd;
import com.belvebex.ttlapp.ui.WebCommon;
import com.belvebex.ttlapp.ui.WebEcommerceActivity;
import com.belvebex.ttlapp.ui.WebGameDetail;
import com.belvebex.ttlapp.ui.WebGuaguaJiang;
import com.belvebex.ttlapp.ui.WebPrizeDetail;
import com.belvebex.ttlapp.ui.WebScanPage;
import com.belvebex.ttlapp.ui.WebShoppingProduct;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.DataAnalysis;
import com.belvebex.ttlapp.util.UpdateGameService;
import com.belvebex.ttlapp.util.Utils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面与客户端交互接口，以"Device"加入页面
 */
public class WebViewAddMethod {
	/**
	 * Message codes the handler's owner must switch on; for SET_TITLE, the message's obj is the
	 * title string.
	 */
	private final int SET_TITLE = 1;
	private final int LOADING_URL = 3;
	private final int GET_PHOTO = 8;

	private Context context;
	private Handler handler;
	private Activity activity;
	/** 客户端自己的页面所在的主机：只有这些页面能用本接口 */
	private static final String[] HOSTS = { "live.example", "shop.example", "mall.example", "myshop.vendor.example",
			"app.example", "www.portal.example" };
	private volatile boolean ownPage;

	public WebViewAddMethod(Context context, WebView webView, Handler handler, String url, Activity activity) {
		this.context = context;
		this.handler = handler;
		this.activity = activity;
		// A null url gives access, because the owning screen loads its own page. An empty string
		// has no host, so it gives none until a page starts.
		ownPage = url == null || isOwnHost(url);// 无url时界面自己加载其页面；之后每页开始时按其主机定
		// This replaces any client set earlier. If the owner later calls setWebViewClient, these
		// updates stop and ownPage keeps its last value.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ownPage = isOwnHost(url);
			}
		});
		if (url != null && url.length() > 0) {
			webView.loadUrl(url);
		}
	}

	private static boolean isOwnHost(String url) {
		// An exact host match. Subdomains of a listed host, and urls with no host, do not count;
		// the port is ignored because getHost leaves it out.
		return url != null && Arrays.asList(HOSTS).contains(Uri.parse(url).getHost());
	}

	/** pagename 与其打开的页面 */
	private static final Object[][] PAGES = { { "gameDetail", WebGameDetail.class },
			{ "guaguaJiang", WebGuaguaJiang.class }, { "prizeDetail", WebPrizeDetail.class },
			{ "addressAdd", WebAddressAdd.class }, { "ecommerce", WebEcommerceActivity.class },
			{ "scanPage", WebScanPage.class }, { "shoppingProduct", WebShoppingProduct.class },
			{ "game", SurpriseGameActivity.class }, { "map", MapActivity.class }, { "rule", RuleIntroduction.class },
			{ "shakeResult", ShakeResult.class }, { "getPrize", DetailGetPrize.class } };

	/**
	 * 打开内容对应的客户端页面，json同推送内容，页面数据放在"goPageInfo"中。按 pagename 打开：
	 * "gameDetail" H5游戏 WebGameDetail（landscape=1 横屏，hideHeader=1 隐藏标题栏），"guaguaJiang" 刮刮奖
	 * WebGuaguaJiang，"prizeDetail" 礼品详情 WebPrizeDetail，"addressAdd" 添加地址 WebAddressAdd，"ecommerce"
	 * 自营商城 WebEcommerceActivity，"scanPage" WebScanPage，"shoppingProduct" 商品列表 WebShoppingProduct，
	 * "game" 游戏屋 SurpriseGameActivity，"map" 地图 MapActivity（latitude/longitude），"rule" 双色球规则
	 * RuleIntroduction，"shakeResult" 选择电视台 ShakeResult，"getPrize" 领奖 DetailGetPrize（"data" 为奖品，
	 * 有"crazily"时互动奖品也可领取）；其他 pagename 按 model 打开（空 model 为 WebCommon），json 有误时不打开。
	 */
	@JavascriptInterface
	public void goPage(String json) {
		if (!ownPage) {
			return;
		}
		WebGoPageInfo goPageInfo;
		Intent intent = new Intent();
		try {
			// Any JSON error, including a missing "data" object for "getPrize", ends the call
			// without opening anything.
			JSONObject jo = new JSONObject(json);
			goPageInfo = DataAnalysis.json2GoPage(jo);
			if ("getPrize".equals(goPageInfo.getPagename())) {
				intent.putExtra("data", DataAnalysis.json2PrizeInfo(jo.getJSONObject("data")));
				// An absent "crazily" key puts a null extra.
				intent.putExtra("crazily", jo.optString("crazily", null));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Looks up the pagename in the PAGES table, and the first matching row wins. A null
		// pagename matches no row and falls through.
		for (Object[] page : PAGES) {
			if (page[0].equals(goPageInfo.getPagename())) {
				intent.setClass(context, (Class<?>) page[1]);
				intent.putExtra("goPageInfo", goPageInfo);
				activity.startActivity(intent);
				return;
			}
		}
		// Names not in the table are opened by model: an empty or null model goes to WebCommon,
		// and anything else goes to Utils.openPage.
		if (goPageInfo.getModel() == null || goPageInfo.getModel().length() == 0) {
			intent.setClass(context, WebCommon.class);
			intent.putExtra("goPageInfo", goPageInfo);
			activity.startActivity(intent);
		} else {
			Utils.openPage(activity, goPageInfo);
		}
	}

	/** 重新加载页面 */
	@JavascriptInterface
	public void reload() {
		if (!ownPage) {
			return;
		}
		handler.sendEmptyMessage(LOADING_URL);
	}

	/** 拍照或选择照片上传，结果由页面的setPhoto接收 */
	@JavascriptInterface
	public void getPhoto(String uploadUrl, String hostUrl, String selector) {
		if (!ownPage) {
			return;
		}
		// These statics are read later, when the handler processes GET_PHOTO, so they must be set
		// before the message is sent. A null upload url is stored as "".
		WebCommon.uploadUrl = uploadUrl == null ? "" : uploadUrl;
		Constant.hostUrl = hostUrl;
		Constant.photo_selector = selector;
		handler.sendEmptyMessage(GET_PHOTO);
	}

	/** 设置标题 */
	@JavascriptInterface
	public void setTitle(String title) {
		if (!ownPage) {
			return;
		}
		handler.obtainMessage(SET_TITLE, title).sendToTarget();
	}

	/** 游戏下载：已安装则打开，否则下载安装 */
	@JavascriptInterface
	public void downloadGame(final String gamePackage, final String url, final String fileName) {
		if (!ownPage) {
			return;
		}
		// Runs on the UI thread because this method is called on the JavaScript thread and goes on
		// to show a dialog.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null launch intent means the package is not installed or has no launcher
				// activity; either way, the download dialog is shown instead.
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
		if (!ownPage) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.ShareApp(context, title, text, imageUrl, url, activity);
			}
		});
	}
}
