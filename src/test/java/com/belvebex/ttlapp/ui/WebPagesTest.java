/*
 * Tests the app's web screens against live intents. Each screen is built from an intent and
 * checked through Robolectric's WebView shadow: which URL it loaded, and what its WebViewClient
 * and "Device" JavaScript interface do. Tests call that interface object directly, as a page's
 * script would, then read the next started activity, the latest dialog or toast, or the URL loaded
 * afterwards. Upload, registration and share rewards finish on other threads, so waitFor and share
 * poll in real time while running main-looper tasks. The no-network case is set last in a test
 * because it stays in force until the test ends.
 */
package com.belvebex.ttlapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvebex.ttlapp.StandIns;
import com.belvebex.ttlapp.main.MainActivity;
import com.belvebex.ttlapp.model.UserInfo;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.DataAnalysis;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.MyDownloadDialog;
import com.belvebex.ttlapp.view.PullToRefreshWebView;
import com.belvebex.ttlapp.view.VideoSelectDialog;
import com.belvebex.ttlapp.view.WebViewAddMethod;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.js87311111.yyl.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The web screens, the "Device" bridge, search, the QR scanner and the news tip against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebPagesTest {
	/**
	 * A URL on the app's own host; pages here load it, and the bridge answers pages from it.
	 */
	private static final String ITEM = "http://live.example/html/wap/news.html?id=7";
	/**
	 * The bundled asset page that screens load when there is no active network.
	 */
	private static final String OFFLINE = "file:///android_asset/nonetwork.html";
	private Application app;

	@Before
	public void setUp() {
		// Called before every test; this class calls it per test, not once per class.
		StandIns.start();
		app = RuntimeEnvironment.getApplication();
	}

	private static void idle() {
		// Runs the main-thread tasks that are due, without moving the clock the way idleFor does.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Fifteen seconds of real time for work on other threads to finish.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs main-thread tasks first, so results posted back from other threads are handled
			// before done is checked.
			idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Model is the field the bridge and Utils.openPage use to choose a screen; id, URL, title and
	 * picture are the same in every case.
	 */
	private static WebGoPageInfo item(String model) {
		WebGoPageInfo info = new WebGoPageInfo();
		info.setId("7");
		info.setModel(model);
		info.setDetailUrl(ITEM);
		info.setContentTitle("新闻");
		info.setListPic("http://static.example/files/pic/act1s.png");
		return info;
	}

	private static Intent with(Class<?> cls, WebGoPageInfo info) {
		// goPageInfo is the extra the web screens read their page from.
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("goPageInfo", info);
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		// The class comes from the intent's component, so an intent taken from the
		// started-activity queue can be built as a screen.
		Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()),
				intent).setup().get();
		idle();
		return a;
	}

	private static WebView web(Activity a) {
		// Pull-to-refresh screens hold their WebView inside pull_webview.
		View v = a.findViewById(R.id.pull_webview);
		if (v != null) {
			return ((PullToRefreshWebView) v).getRefreshableView();
		}
		v = a.findViewById(R.id.ecommercr_webview);
		// Two screens use plain WebViews under other ids. A screen with none of the three ids
		// gives null, and pageNamesOpenTheirScreensWithThePagesData relies on that.
		return (WebView) (v != null ? v : a.findViewById(R.id.goodsdetails_webview));
	}

	private static String loaded(Activity a) {
		// The last URL passed to loadUrl. reload() does not change it.
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	private static WebViewAddMethod bridge(Activity a) {
		// The object the screen added under the name "Device", cast to the app's bridge type.
		return (WebViewAddMethod) shadowOf(web(a)).getJavascriptInterface("Device");
	}

	/** The page reports it has loaded, then the user drags the page down. */
	private static void pullDown(Activity a) {
		WebView web = web(a);
		// Progress 100 marks the page as loaded before the drag starts.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		View pull = a.findViewById(R.id.pull_webview);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, two moves to 400, up at 400, all at x 100: a 390-pixel drag downwards.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			// Every event shares the same down and event time, t.
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		idle();
	}

	private Intent nextStarted() {
		// Fails the test if no activity was started; otherwise takes the intent off the queue.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	@Test
	public void eachPageLoadsItsUrlOrTheOfflinePageKeepsItsLinksAndPullDownReloadsIt() throws Exception {
		// Pairs of the screen's intent and the URL it must load first. Model "13" on
		// GoodsDetailActivity and model "2" on the share screens match how the bridge routes those
		// models.
		Object[][] pages = {
				{ new Intent(app, WebShoppingCart.class), Constant.cart_url },
				{ new Intent(app, WebMyCollect.class), Constant.collect_url },
				{ new Intent(app, WebMessage.class), Constant.message_url },
				{ new Intent(app, WebMyPrizeList.class), Constant.Myprize_url },
				{ new Intent(app, WebOrderList.class), "https://myshop.vendor.example/wap/tmpl/member/order_list.html" },
				{ new Intent(app, WebAddressEdit.class), "https://mall.example/wap/tmpl/member/address_list.html" },
				{ new Intent(app, WebGoldTop.class), Constant.top_url },
				{ new Intent(app, ScanWebResult.class).putExtra("resultaddress", ITEM), ITEM },
				{ with(WebAddressAdd.class, item("0")), ITEM }, { with(WebEcommerceActivity.class, item("0")), ITEM },
				{ with(WebPrizeDetail.class, item("0")), ITEM }, { with(WebPrizeExchange.class, item("0")), ITEM },
				{ with(WebScanPage.class, item("0")), ITEM }, { with(WebShoppingProduct.class, item("0")), ITEM },
				{ with(PushShareDetail.class, item("2")), ITEM }, { with(WebGoodsDetail.class, item("0")), ITEM },
				{ with(WebviewDetail.class, item("1")), ITEM }, { with(WebShareDetail.class, item("2")), ITEM },
				{ with(WebCommon.class, item("")), ITEM }, { with(GoodsDetailActivity.class, item("13")), ITEM },
				{ with(WebGameDetail.class, item("")), ITEM }, { with(WebGuaguaJiang.class, item("")), ITEM } };
		for (Object[] page : pages) {
			Activity a = start((Intent) page[0]);
			String name = a.getClass().getSimpleName();
			// The screen's name is used as the message, so a failure names the screen.
			assertEquals(name, page[1], loaded(a));
			// a link tapped in the page is loaded by the screen's own WebView, not handed to a browser
			WebViewClient client = shadowOf(web(a)).getWebViewClient();
			// False means this WebView loads the link itself; a screen with no client fails here
			// as well.
			assertFalse(name, client == null || client.shouldOverrideUrlLoading(web(a), "http://shop.example/wap/index.html"));
			// Only pull-to-refresh screens take the pull-down check.
			if (a.findViewById(R.id.pull_webview) == null) {
				continue;
			}
			// Read before the drag, so that a call to reload() shows up as one more.
			int reloads = shadowOf(web(a)).getReloadInvocations();
			// Loading a blank page first means that any later load of the page URL must have come
			// from the pull.
			web(a).loadUrl("about:blank");
			pullDown(a);
			// WebCommon refreshes by calling reload(), so its last loaded URL stays about:blank;
			// every other screen loads its page URL again.
			if (a instanceof WebCommon) {
				assertEquals(name, reloads + 1, shadowOf(web(a)).getReloadInvocations());
			} else {
				assertEquals(name, page[1], loaded(a));
			}
		}

		// No active network from here to the end of the test.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity offline = start(new Intent(app, WebMessage.class));
		// Offline, the message screen loads the bundled page instead of its URL.
		assertEquals(OFFLINE, loaded(offline));
		web(offline).loadUrl("about:blank");
		pullDown(offline);
		// Pulling down offline loads the bundled page again, not the remote one.
		assertEquals(OFFLINE, loaded(offline));
	}

	@Test
	public void bridgeCallsReachTheirScreens() throws Exception {
		// open an item's screen, routed by its model
		Activity page = start(new Intent(app, WebShoppingCart.class));
		// Model to screen: "99" is not a listed model and goes to goods detail, and an empty model
		// goes to WebCommon.
		String[][] routes = { { "1", WebviewDetail.class.getName() }, { "2", WebShareDetail.class.getName() },
				{ "13", GoodsDetailActivity.class.getName() }, { "99", WebGoodsDetail.class.getName() },
				{ "", WebCommon.class.getName() } };
		for (String[] route : routes) {
			// The page's script passes goPage one JSON string.
			bridge(page).goPage("{\"model\":\"" + route[0] + "\",\"detailUrl\":\"" + ITEM + "\",\"title\":\"结算中心\"}");
			Intent next = nextStarted();
			assertEquals(route[1], next.getComponent().getClassName());
			WebGoPageInfo info = (WebGoPageInfo) next.getSerializableExtra("goPageInfo");
			assertEquals(ITEM, info.getDetailUrl());
			// Only model "13" opens with the cart shown (showCart 1).
			assertEquals(route[0].equals("13") ? 1 : 0, info.getShowCart());
		}

		// reload (the game room answers message 3)
		Activity game = start(with(SurpriseGameActivity.class, item("")));
		web(game).loadUrl("about:blank");
		// reload() from the page reloads the screen's own page, which is ITEM, not the blank page
		// loaded just before.
		bridge(game).reload();
		idle();
		assertEquals(ITEM, loaded(game));

		// set the title
		Activity goods = start(with(WebGoodsDetail.class, item("0")));
		bridge(goods).setTitle("限时抢购");
		idle();
		assertEquals("限时抢购", ((TextView) goods.findViewById(R.id.top_title)).getText().toString());

		// a photo taken for the page is uploaded and handed to the page's setPhoto
		Activity common = start(with(WebCommon.class, item("")));
		// Upload address, the host passed back to the page, and the selector that setPhoto
		// receives.
		bridge(common).getPhoto("http://upload.example:80/FileUploadService/upload", "http://upload.example", "#pic");
		idle();
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser instanceof VideoSelectDialog);
		// The record entry of the chooser starts the camera, which is read back as a request for a
		// result.
		chooser.findViewById(R.id.dialog_select_record_layout).performClick();
		Intent camera = shadowOf(common).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 40 by 30 bitmap in the "data" extra, the form a camera returns a thumbnail in.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		shadowOf(common).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The upload runs on another thread, so the test polls until the screen calls back into
		// the page.
		waitFor(() -> loaded(common).startsWith("javascript:setPhoto("));
		// The path the server gives has two digit groups joined by an underscore, and the selector
		// '#pic' comes back unchanged.
		assertTrue(loaded(common), loaded(common).matches(
				"javascript:setPhoto\\('http://upload.example','/FileUploadService/files/\\d+_\\d+\\.jpg','#pic'\\)"));

		// a game that is not installed is downloaded with the download dialog
		bridge(page).downloadGame("com.example.game", "http://static.example/files/apk/none.apk", "game.apk");
		// The package named here is not installed, so the download dialog opens.
		idle();
		Dialog download = ShadowDialog.getLatestDialog();
		assertTrue(download instanceof MyDownloadDialog);
		// Cancel closes the dialog, so the share sheet below becomes the latest.
		download.findViewById(R.id.dialog_download_cancel).performClick();

		// share opens the share sheet with the page's link
		bridge(page).share("我的成绩", "得了100分", "http://static.example/files/pic/act1s.png", ITEM);
		idle();
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		// The share text contains the page link passed to share.
		assertTrue(shadowOf(sheet).getMessage().toString().contains(ITEM));
	}

	@Test
	public void bridgeAnswersOnlyPagesOfTheAppsOwnHosts() throws Exception {
		String other = "http://www.example.org/";
		String open = "{\"model\":\"\",\"detailUrl\":\"" + ITEM + "\"}";
		// A scanned address on another host is loaded as it is.
		Activity scanned = start(new Intent(app, ScanWebResult.class).putExtra("resultaddress", other));
		assertEquals(other, loaded(scanned));
		bridge(scanned).goPage(open);
		// Pages on other hosts get no answer from the bridge, so no screen is started.
		assertNull(shadowOf(app).getNextStartedActivity());
		// a link from the app's page to another host takes the bridge from that page, and back again
		Activity page = start(new Intent(app, ScanWebResult.class).putExtra("resultaddress", ITEM));
		WebViewClient client = shadowOf(web(page)).getWebViewClient();
		// Moving to another host removes the bridge, even though this screen was opened on ITEM.
		client.onPageStarted(web(page), other, null);
		bridge(page).goPage(open);
		assertNull(shadowOf(app).getNextStartedActivity());
		// Coming back to the app's host gives the bridge back, so goPage opens WebCommon.
		client.onPageStarted(web(page), ITEM, null);
		bridge(page).goPage(open);
		assertEquals(WebCommon.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void pagePhotoFailsPlainlyWhenItCannotBeSavedAndAnyPickedPictureIsUploaded() throws Exception {
		Activity common = start(with(WebCommon.class, item("")));
		// the picture folder cannot be made: a file has its name
		File folder = new File(Environment.getExternalStorageDirectory(), "TTLAPP");
		// A file named TTLAPP is made where the picture folder should go, so the folder cannot be
		// created.
		assertTrue(folder.createNewFile());
		bridge(common).getPhoto("http://upload.example:80/FileUploadService/upload", "http://upload.example", "#pic");
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_record_layout).performClick();
		Intent camera = shadowOf(common).getNextStartedActivityForResult().intent;
		shadowOf(common).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		// The save fails with a toast and no upload.
		assertEquals("拍照失败", ShadowToast.getTextOfLatestToast());
		// Deleted so the picked picture below can be saved into that folder.
		assertTrue(folder.delete());
		// a picture picked from a place the media store does not know
		File jpg = File.createTempFile("pick", ".jpg");
		FileOutputStream out = new FileOutputStream(jpg);
		// A real JPEG on disk, 20 by 20 at quality 90, so the picked picture can be read and
		// uploaded.
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		bridge(common).getPhoto("http://upload.example:80/FileUploadService/upload", "http://upload.example", "#pic");
		idle();
		// The native entry of the chooser starts a picker. The result is a file Uri, not a
		// media-store Uri.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_native_layout).performClick();
		Intent pick = shadowOf(common).getNextStartedActivityForResult().intent;
		shadowOf(common).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		// Only the path prefix is checked, because the name given to a picked file can differ from
		// the camera case.
		waitFor(() -> loaded(common).matches("javascript:setPhoto\\('http://upload.example','/FileUploadService/files/.+"));
	}

	@Test
	public void mallBackArrowGoesBackInThePageThenCloses() throws Exception {
		Activity mall = start(with(WebEcommerceActivity.class, item("0")));
		// While the page can go back, the back arrow steps back one page and the screen stays
		// open.
		shadowOf(web(mall)).setCanGoBack(true);
		mall.findViewById(R.id.top_lift_back).performClick();
		assertEquals(1, shadowOf(web(mall)).getGoBackInvocations());
		assertFalse(mall.isFinishing());
		shadowOf(web(mall)).setCanGoBack(false);
		mall.findViewById(R.id.top_lift_back).performClick();
		// At the first page, the same arrow finishes the screen.
		assertTrue(mall.isFinishing());
	}

	@Test
	public void pageNamesOpenTheirScreensWithThePagesData() throws Exception {
		Activity page = start(new Intent(app, WebShoppingCart.class));
		// Page names that goPage maps to screens, whatever the model says.
		Object[][] names = { { "gameDetail", WebGameDetail.class }, { "guaguaJiang", WebGuaguaJiang.class },
				{ "prizeDetail", WebPrizeDetail.class }, { "addressAdd", WebAddressAdd.class },
				{ "ecommerce", WebEcommerceActivity.class }, { "scanPage", WebScanPage.class },
				{ "shoppingProduct", WebShoppingProduct.class }, { "game", SurpriseGameActivity.class },
				{ "map", MapActivity.class }, { "rule", RuleIntroduction.class }, { "shakeResult", ShakeResult.class },
				{ "getPrize", DetailGetPrize.class } };
		for (Object[] name : names) {
			// Each call carries model "1" and a data object with id, description and score for the
			// screens that show them.
			bridge(page).goPage("{\"pagename\":\"" + name[0] + "\",\"model\":\"1\",\"detailUrl\":\"" + ITEM
					+ "\",\"data\":{\"id\":\"601\",\"description\":\"帆布袋一个\",\"score\":50}}");
			Intent next = nextStarted();
			assertEquals(((Class<?>) name[1]).getName(), next.getComponent().getClassName());
			assertEquals(ITEM, ((WebGoPageInfo) next.getSerializableExtra("goPageInfo")).getDetailUrl());
			Activity a = start(next);
			assertFalse(a.isFinishing());
			// Web screens must load the detail URL. Among the other screens, only the prize
			// screen's description is checked.
			if (web(a) != null) {
				assertEquals((String) name[0], ITEM, loaded(a));
			} else if (a instanceof DetailGetPrize) {
				assertEquals("帆布袋一个", ((TextView) a.findViewById(R.id.detail_getprize_des)).getText().toString());
			}
		}

		// a game's orientation and header follow its data
		for (int on = 0; on <= 1; on++) {
			// on is 0, then 1, and it drives landscape and hideHeader together.
			bridge(page).goPage("{\"pagename\":\"gameDetail\",\"title\":\"游戏" + on + "\",\"landscape\":" + on
					+ ",\"hideHeader\":" + on + "}");
			Activity game = start(nextStarted());
			// landscape 1 asks for landscape; 0 leaves the orientation unspecified.
			assertEquals(on == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
					game.getRequestedOrientation());
			// hideHeader 1 hides the top bar; the title is set in both cases.
			assertEquals(on == 1 ? View.GONE : View.VISIBLE, game.findViewById(R.id.top_layout).getVisibility());
			assertEquals("游戏" + on, ((TextView) game.findViewById(R.id.top_title)).getText().toString());
		}

		// an unknown name goes by the model as before; bad JSON, or a prize without its data, opens nothing
		bridge(page).goPage("{\"pagename\":\"orderDetail\",\"model\":\"1\",\"detailUrl\":\"" + ITEM + "\"}");
		// Model "1" still chooses the screen when the page name is unknown.
		assertEquals(WebviewDetail.class.getName(), nextStarted().getComponent().getClassName());
		// getPrize without its data object starts nothing.
		bridge(page).goPage("{\"pagename\":\"getPrize\"}");
		bridge(page).goPage("{\"pagename\":");
		// A single empty check covers both calls above: if either had started a screen, the queue
		// would not be empty.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void loggedInUserSeesTheCartCountAndSharesTheLeaderboard() throws Exception {
		Activity top = start(new Intent(app, WebGoldTop.class));
		top.findViewById(R.id.top_right_btn).performClick();
		idle();
		// With no user logged in, sharing the leaderboard only shows a toast.
		assertEquals("登录后才能分享", ShadowToast.getTextOfLatestToast());

		// 137 and an 8-digit random tail padded with zeros: nextInt 1234 gives 13700001234.
		String mobile = "137" + String.format("%08d", new Random().nextInt(100000000));
		// The code has to be requested before register will take it.
		DataService.pushSMSCode(app, "1", mobile);
		UserInfo user = DataAnalysis.json2UserInfo(
				DataService.register(app, "1", mobile, StandIns.smsCode(mobile), "secret1"), app);
		assertTrue(UserService.addUserInfo(app, user));
		// Adds one item to the logged-in user's cart on the server, so the badges below show 1.
		assertTrue(DataService.sendGoodsId(app, "8801"));

		Activity goods = start(with(WebGoodsDetail.class, item("0")));
		TextView badge = (TextView) goods.findViewById(R.id.shopping_number);
		// The count comes from another thread, so the test polls until the badge is shown.
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		goods.findViewById(R.id.top_right_btn).performClick();
		assertEquals(WebShoppingCart.class.getName(), nextStarted().getComponent().getClassName());

		// GoodsDetailActivity hides its cart area when showCart is not set.
		assertEquals(View.GONE, start(with(GoodsDetailActivity.class, item("13")))
				.findViewById(R.id.layout_titlebar_rl_right).getVisibility());
		// The same item with showCart 1 shows its count in the title bar.
		WebGoPageInfo showCart = item("13");
		showCart.setShowCart(1);
		Activity cartGoods = start(with(GoodsDetailActivity.class, showCart));
		TextView num = (TextView) cartGoods.findViewById(R.id.layout_titlebar_tv_num);
		waitFor(() -> num.getVisibility() == View.VISIBLE);
		assertEquals("1", num.getText().toString());

		top.findViewById(R.id.top_right_btn).performClick();
		idle();
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		// The leaderboard link names the user: top_url, then "?id=", com_id, an underscore and the
		// uid.
		assertTrue(shadowOf(sheet).getMessage().toString()
				.contains(Constant.top_url + "?id=" + Constant.com_id + "_" + user.getUid()));

		// sharing a scanned page through a platform earns the share reward once
		Activity scan = start(with(WebScanPage.class, item("2")));
		// Model "2" on the scan page.
		scan.findViewById(R.id.top_right_btn).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button shares through a platform; the reward toast comes after the server
		// answers.
		waitFor(() -> "分享获得20金币".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void sharingAnItemTellsTheRewardOnce() throws Exception {
		StandIns.loggedInUser(app);
		// Takes the score from the server, so the reward is measured and not assumed.
		int before = DataService.refreshUserScore(app);
		WebShareDetail detail = (WebShareDetail) start(with(WebShareDetail.class, item("2")));
		share(detail);
		// The reward is whatever the score rose by after the first share, and the toast must name
		// that amount.
		int earned = DataService.refreshUserScore(app) - before;
		assertTrue(earned > 0);
		assertEquals("分享获得" + earned + "金币", ShadowToast.getTextOfLatestToast());
		// Clears the toast record, so a toast from the second share would show up.
		ShadowToast.reset();
		share(detail);
		// A second share of the same item gives no toast and no more score.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(before + earned, DataService.refreshUserScore(app));
	}

	/** Shares the page by SMS and lets the screen handle the server's answer on the reward (message 2). */
	private static void share(WebPageActivity a) throws Exception {
		a.findViewById(R.id.top_right_btn).performClick();
		idle();
		// The positive button shares by SMS.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs just one queued task, the share itself, and leaves the screen's handler messages
		// queued.
		shadowOf(Looper.getMainLooper()).runOneTask();
		long end = System.currentTimeMillis() + 15000;
		// The looper is not run while waiting, so the answer stays queued as message 2 and can be
		// seen before it is handled.
		while (!a.handler.hasMessages(2)) {
			assertTrue("no answer", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// Now the screen handles the answer and shows its toast, if any.
		idle();
	}

	@Test
	public void pushClickWithAFullOrAPartlyFilledPayloadOpensItsPage() throws Exception {
		WebGoPageInfo full = item("2");
		full.setShortTitle("短标题");
		full.setIsPush(1);
		// Called with the application as context, as the push handler does.
		Utils.openPage(app, full);
		Intent next = nextStarted();
		// The screen is started from a context that is not an activity, so it needs a new task.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Activity pushed = start(next);
		assertEquals(ITEM, loaded(pushed));
		// Back goes back in the page first; at its first page a push opened with the app closed starts the app
		shadowOf(web(pushed)).setCanGoBack(true);
		// Back goes back in the page first, the same rule as the mall's back arrow.
		pushed.onBackPressed();
		assertEquals(1, shadowOf(web(pushed)).getGoBackInvocations());
		assertFalse(pushed.isFinishing());
		shadowOf(web(pushed)).setCanGoBack(false);
		// At the first page, with the app not running, Back starts MainActivity.
		Constant.appRun = false;
		pushed.onBackPressed();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Only the detail URL is set; the page must still open and load it.
		WebGoPageInfo partial = new WebGoPageInfo();
		partial.setDetailUrl(ITEM);
		Utils.openPage(app, partial);
		assertEquals(ITEM, loaded(start(nextStarted())));
	}

	@Test
	public void qrCodeSeenByTheCameraOpensTheScannedPage() throws Exception {
		// The camera is opened only when the preview surface exists, so the surface callbacks are
		// called by hand below.
		MipcaActivityCapture scanner = (MipcaActivityCapture) start(new Intent(app, MipcaActivityCapture.class));
		SurfaceHolder holder = ((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder();
		for (SurfaceHolder.Callback cb : shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		// camera is a field of the scanner, read directly here.
		Camera camera = scanner.camera;
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A preview frame in 4:2:0 layout: a full-size brightness plane plus half as many colour
		// bytes, e.g. 320 by 240 gives 76800 + 38400 = 115200 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Flat grey contains no code, so nothing must start.
		Arrays.fill(frame, (byte) 128);
		shadowOf(camera).invokePreviewCallback(frame);
		assertNull(shadowOf(app).getNextStartedActivity());

		// The QR code is drawn at preview size, so every module falls on pixels of the frame.
		BitMatrix qr = new QRCodeWriter().encode(ITEM, BarcodeFormat.QR_CODE, size.width, size.height);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Only the brightness plane is written, with 0 for a dark module and 255 for a
				// light one; the colour bytes stay at 128.
				frame[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		Intent next = nextStarted();
		assertEquals(ScanWebResult.class.getName(), next.getComponent().getClassName());
		assertEquals(ITEM, next.getStringExtra("resultaddress"));
		// After a successful scan, the scanner starts the result screen and finishes itself.
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void searchLoadsEncodedResultsAndRefusesAnEmptySearch() throws Exception {
		Activity product = start(with(WebShoppingProduct.class, item("0")));
		// The product screen's search button opens the search screen.
		product.findViewById(R.id.product_search).performClick();
		Activity search = start(nextStarted());
		assertEquals(WebSearchActivity.class, search.getClass());
		GridView hot = (GridView) search.findViewById(R.id.search_hot);
		// Hot words arrive from the server on another thread, 4 of them.
		waitFor(() -> hot.getAdapter().getCount() == 4);

		// Searching with an empty box shows a toast, and the results area stays gone.
		search.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, search.findViewById(R.id.web_linear).getVisibility());

		EditText edit = (EditText) search.findViewById(R.id.search_edit);
		edit.setText("电视");
		search.findViewById(R.id.search_btn).performClick();
		// The text is sent percent-encoded as UTF-8 after search_url.
		assertEquals(Constant.search_url + "%E7%94%B5%E8%A7%86", loaded(search));
		assertEquals(View.VISIBLE, search.findViewById(R.id.web_linear).getVisibility());
		// the results page sets its title through the bridge: the screen stays, hot words and history still work
		bridge(search).setTitle("搜索结果");
		idle();
		assertFalse(search.isFinishing());
		// Back leaves the search screen open, so a second search can be typed.
		search.onBackPressed();
		edit.setText("tv box");
		search.findViewById(R.id.search_btn).performClick();
		// The space is encoded as "+", form style.
		assertEquals(Constant.search_url + "tv+box", loaded(search));

		ListView history = (ListView) search.findViewById(R.id.search_history);
		// Both searches are kept in the history, the latest first.
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("tv box", history.getAdapter().getItem(0));
		// Tapping the second hot word searches for it at once.
		hot.performItemClick(null, 1, 1);
		assertEquals(Constant.search_url + "%E5%86%B0%E7%AE%B1", loaded(search));
	}

	@Test
	public void newsTipIsSentWithItsUploadedPhoto() throws Exception {
		// The news-tip screen, whose right top button sends the tip.
		Activity tip = start(new Intent(app, MyBaoLiao.class));
		tip.findViewById(R.id.top_right_btn).performClick();
		// Sending with no content shows a toast and sends nothing.
		assertEquals("请输入爆料内容", ShadowToast.getTextOfLatestToast());

		File jpg = File.createTempFile("tip", ".jpg");
		FileOutputStream out = new FileOutputStream(jpg);
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The second picture slot asks for a picture through a chooser.
		tip.findViewById(R.id.img_add_2).performClick();
		Intent pick = shadowOf(tip).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		shadowOf(tip).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		ImageView shown = (ImageView) tip.findViewById(R.id.img_detail_2);
		// The chosen picture is shown in its slot once it has been read on another thread.
		waitFor(() -> shown.getVisibility() == View.VISIBLE);

		((EditText) tip.findViewById(R.id.baoliao_content)).setText("路口积水");
		((EditText) tip.findViewById(R.id.baoliao_address)).setText("解放大道1号");
		((EditText) tip.findViewById(R.id.baoliao_phone)).setText("13800000000");
		tip.findViewById(R.id.top_right_btn).performClick();
		// Sending uploads the picture and then finishes the screen, so the test polls until it
		// finishes.
		waitFor(() -> tip.isFinishing());
		assertEquals("爆料成功", ShadowToast.getTextOfLatestToast());
		// The log path comes from the standin.dir property and defaults to target/standin.
		File log = new File(System.getProperty("standin.dir", "target/standin"), "baoliao.log");
		String last = new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8");
		// The last log entry holds the phone, the address, the uploaded picture path, then the
		// content, with a newline at the end.
		assertTrue(last, last.matches("(?s).*phone=13800000000 address=解放大道1号 pics=/FileUploadService/files/\\d+_\\d+\\.jpg 路口积水\n"));
	}
}
