/*
 * Robolectric tests of the shake screen's popups and their buttons, and of the prize exchange, the
 * picture cache and the map page reached from a web page's "Device" bridge. The looper runs in
 * paused mode, so nothing posted to the main thread runs until a test idles it; waitFor does that
 * in 50 ms steps with short real sleeps so background threads also progress. shake() uses
 * StandIns.admin to pick the item of the next draw, sends one accelerometer reading and waits for
 * the popup's view; shown() searches every window, since popups live in windows of their own.
 * started() drains the queue of started activities and keeps the last one, so tests also call it
 * to clear the queue before a click.
 */
package com.belvebex.ttlapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.belvebex.ttlapp.StandIns;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.util.AsyncImageLoader;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.DataAnalysis;
import com.belvebex.ttlapp.view.CircleArcView;
import com.belvebex.ttlapp.view.CircularImage;
import com.belvebex.ttlapp.view.PullToRefreshWebView;
import com.belvebex.ttlapp.view.WebViewAddMethod;
import com.js87311111.yyl.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShakeTest {
	private Application app;
	private Sensor accelerometer;

	@BeforeClass
	public static void servers() {
		StandIns.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the shake sound (raw/shakes) plays as a 0.1 s clip
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// the start screens have opened the database before the main screen's threads use it
		UserService.getUsedUser(app);
		// An accelerometer is registered so ShakeActivity finds one when it listens for shakes.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
	}

	private void login() throws Exception {
		// Pads a random number to eight digits, so 4521 gives "13900004521"; each login registers
		// a fresh number.
		String mobile = "139" + String.format("%08d", new Random().nextInt(100000000));
		// Asks for an SMS code, registers with the code StandIns.smsCode returns, then stores the
		// user from the answer.
		DataService.pushSMSCode(app, "1", mobile);
		UserService.addUserInfo(app, DataAnalysis.json2UserInfo(
				DataService.register(app, "1", mobile, StandIns.smsCode(mobile), "123456"), app));
	}

	private void waitFor(BooleanSupplier done) throws InterruptedException {
		boolean ok = done.getAsBoolean();
		// Up to 300 rounds of 50 ms looper time, 15 s in all, with a 10 ms real sleep each round
		// for the other threads.
		for (int i = 0; i < 300 && !ok; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
			ok = done.getAsBoolean();
		}
		assertTrue(ok);
	}

	private Intent startedWithin() throws InterruptedException {
		Intent[] next = new Intent[1];
		// The start may come from a background answer, so it is polled until an activity is
		// recorded.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The view with this id in a window on screen (the popups are windows of their own), or null. */
	private static View shown(int id) {
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			View v = root.findViewById(id);
			// isShown() needs the view and all its ancestors visible, so views in hidden layouts
			// are skipped.
			if (v != null && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	private static String text(int id) {
		return ((TextView) shown(id)).getText().toString();
	}

	/** Shakes the phone through the accelerometer with the stand-in set to draw this item, and waits for its popup. */
	private void shake(String item, final int popup) throws Exception {
		StandIns.admin("shakeNext=" + item);
		shakePhone();
		waitFor(() -> shown(popup) != null);
	}

	private void shakePhone() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// One reading of 25, 20 and 9.8 on the three axes, timestamped now.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 25f, 20f, 9.8f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	private Intent started() {
		Intent last = null;
		// Takes every recorded start in turn; returns null when none was made since the last call.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	/** The "Device" bridge of a web page on screen. */
	private static WebViewAddMethod bridge() {
		// Builds a WebCommon with an empty page info and takes the object its web view registered
		// under "Device".
		WebCommon page = Robolectric.buildActivity(WebCommon.class, new Intent().putExtra("goPageInfo", new WebGoPageInfo()))
				.setup().get();
		WebView web = ((PullToRefreshWebView) page.findViewById(R.id.pull_webview)).getRefreshableView();
		return (WebViewAddMethod) shadowOf(web).getJavascriptInterface("Device");
	}

	private static WebGoPageInfo page(Intent intent) {
		return (WebGoPageInfo) intent.getSerializableExtra("goPageInfo");
	}

	@Test
	public void shakesGiveEachPopupAndTheirActions() throws Exception {
		// the main screen holds the badges; its tab content is built here directly (Robolectric runs no
		// LocalActivityManager children)
		Robolectric.buildActivity(TableActivity.class).setup();
		ActivityController<ShakeActivity> tab = Robolectric.buildActivity(ShakeActivity.class).setup();
		// logged out, coins ask for the login
		shake("coin10", R.id.merchant_relative);
		// Clears starts so far, so the next started() returns the one the click makes.
		started();
		shown(R.id.merch_glods_bottom_opean_btn).performClick();
		assertEquals(UserLogin.class.getName(), started().getComponent().getClassName());
		// back from logging in, the tab checks today's sign-in
		login();
		// With isSign set, pausing and resuming the tab after login is expected to open SignIn.
		Constant.isSign = true;
		tab.pause().resume();
		assertEquals(SignIn.class.getName(), startedWithin().getComponent().getClassName());

		shake("gift1", R.id.shake_gift);
		assertTrue(text(R.id.shake_gift_describe).contains("定制雨伞"));
		assertEquals(View.VISIBLE, TableActivity.home_prompt_type.getVisibility());
		started();
		shown(R.id.shake_gift_get_btn).performClick();
		Intent exchange = started();
		assertEquals(WebCommon.class.getName(), exchange.getComponent().getClassName());
		assertTrue(page(exchange).getDetailUrl().endsWith("peId=501"));

		shake("act1", R.id.shake_activity_bigimg);
		assertEquals("【示例电台】", text(R.id.shake_activity_title));
		shown(R.id.shake_activity_bigimg).performClick();
		Intent detail = started();
		assertEquals(WebviewDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("http://live.example/html/wap/news.html?id=act1", page(detail).getDetailUrl());

		shake("goods1", R.id.shake_panic_buy_img);
		assertEquals("99.00元", text(R.id.yy_price_panic));
		assertEquals("5.0折", text(R.id.discount_panic));
		int cart = TableActivity.carNumber;
		shown(R.id.shake_join_cart).performClick();
		waitFor(() -> shown(R.id.shake_panic_buy_img) == null);
		// Adding to the cart raises carNumber by one and shows the new count on the visible badge.
		assertEquals(cart + 1, TableActivity.carNumber);
		assertEquals(String.valueOf(cart + 1), TableActivity.listen_num.getText().toString());
		assertEquals(View.VISIBLE, TableActivity.listen_num.getVisibility());

		shake("flash1", R.id.price_spike);
		CircleArcView left = (CircleArcView) ((LinearLayout) shown(R.id.residue_numbers)).getChildAt(0);
		assertTrue(left.getContentDescription().toString().startsWith("剩余"));
		shown(R.id.lijiqianggou).performClick();
		assertEquals(WebGoodsDetail.class.getName(), started().getComponent().getClassName());
		// the stock is bought up elsewhere: the next draw is sold out and cannot be bought
		while (DataService.sendGoodsId(app, "8802")) {
		}
		shake("flash1", R.id.price_spike);
		assertEquals(View.VISIBLE, shown(R.id.sack_layout).getVisibility());
		assertEquals("已抢光", ((LinearLayout) shown(R.id.residue_numbers)).getChildAt(0).getContentDescription());
		shown(R.id.lijiqianggou).performClick();
		// A sold-out item starts no screen when tapped.
		assertNull(started());

		shake("coin10", R.id.merchant_relative);
		shown(R.id.merch_glods_bottom_opean_btn).performClick();
		assertEquals("+10", text(R.id.merchant_join_glods_number));
		assertTrue(shown(R.id.merch_glods_bottom_opean_logo_avatar) instanceof CircularImage);
		// coins with a sponsor's text lead to the sponsor's page
		shake("coin5", R.id.merchant_relative);
		shown(R.id.merch_glods_bottom_opean_btn).performClick();
		assertEquals("http://live.example/html/wap/news.html?id=coin5", page(started()).getDetailUrl());
		// The toast's text keeps its two leading spaces.
		assertEquals("  5金币", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.share_gold_text))
				.getText().toString());
	}

	@Test
	public void closingAPopupGivesTheScreenBack() throws Exception {
		Robolectric.buildActivity(TableActivity.class).setup();
		ShakeActivity tab = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		String[] items = { "goods1", "act1", "flash1", "gift1", "coin10" };
		// Pairs each item with its popup view and the view that closes it; for coins the open
		// button closes the popup.
		int[][] popupAndClose = { { R.id.shake_panic_buy_img, R.id.shake_close_btn_img },
				{ R.id.shake_activity_bigimg, R.id.shake_close_btn_img }, { R.id.price_spike, R.id.close_btn },
				{ R.id.shake_gift, R.id.shake_gift_close_btn }, { R.id.merchant_relative, R.id.merch_glods_bottom_opean_btn } };
		for (int i = 0; i < items.length; i++) {
			shake(items[i], popupAndClose[i][0]);
			// The tab window is dimmed to alpha 0.5 while a popup is open and must return exactly
			// to 1 after closing.
			assertEquals(0.5f, tab.getWindow().getAttributes().alpha, 0f);
			shown(popupAndClose[i][1]).performClick();
			assertEquals(items[i], 1f, tab.getWindow().getAttributes().alpha, 0f);
		}
	}

	@Test
	public void answerThatDoesNotParseEndsTheShake() throws Exception {
		Robolectric.buildActivity(ShakeActivity.class).setup();
		// Set so the shake result does not parse; the finally block clears it even when the wait
		// fails.
		StandIns.admin("cut=getShakeResult");
		try {
			shakePhone();
			// The shake's dialog has been shown and then dismissed.
			waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			StandIns.admin("cut=");
		}
		// detection runs again
		shake("goods1", R.id.shake_panic_buy_img);
	}

	@Test
	public void cachedPictureThatDoesNotDecodeIsLoadedAgain() throws Exception {
		// With invalid image data refused, the three bytes written below fail to decode.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File file = new File(Environment.getExternalStorageDirectory(), "TTLAPP/imgs/goods1.jpg");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		Bitmap[] got = new Bitmap[1];
		// The cached file does not decode, so loadBitmap returns null and the callback later gets
		// a bitmap loaded again from the URL.
		assertNull(AsyncImageLoader.getInstance().loadBitmap(app, "http://static.example/files/pic/goods1.png", "goods1",
				false, (bitmap, url) -> got[0] = bitmap));
		waitFor(() -> got[0] != null);
	}

	@Test
	public void prizeIsExchangedAfterConfirmingAndRefusedWithoutNameOrPhone() throws Exception {
		login();
		// A prize of 50 coins; after the add button the quantity is 2, so the total reads 100.
		bridge().goPage("{\"pagename\":\"getPrize\",\"data\":{\"id\":\"601\",\"name\":\"帆布袋\",\"score\":50,\"surplus\":10}}");
		DetailGetPrize detail = Robolectric.buildActivity(DetailGetPrize.class, started()).setup().get();
		detail.findViewById(R.id.detail_getprize_submit).performClick();
		ExchangePrize exchange = Robolectric.buildActivity(ExchangePrize.class, started()).setup().get();
		exchange.findViewById(R.id.redeem_num_add).performClick();
		assertTrue(((TextView) exchange.findViewById(R.id.redeem_total_score)).getText().toString().contains("100金币"));
		View submit = exchange.findViewById(R.id.redeem_submit);
		submit.performClick();
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast().toString());
		((EditText) exchange.findViewById(R.id.redeem_input_name)).setText("张三");
		submit.performClick();
		assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast().toString());
		// Missing name or phone shows a toast and no confirm dialog.
		assertNull(ShadowDialog.getLatestDialog());
		((EditText) exchange.findViewById(R.id.redeem_input_phone)).setText("13900000000");
		((EditText) exchange.findViewById(R.id.redeem_input_idcard)).setText("南京市某路1号");
		submit.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) confirm.findViewById(R.id.dialog_confirm_exchange_name)).getText().toString()
				.contains("张三"));
		confirm.findViewById(R.id.dialog_confirm_exchange_confirm).performClick();
		waitFor(() -> exchange.isFinishing());
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast().toString());
		assertEquals(0, DataService.refreshUserScore(app));
	}

	@Test
	public void mapOpensOnEachItemWithItsMarkerAndCard() throws Exception {
		for (double[] at : new double[][] { { 32.06, 118.79 }, { 39.91, 116.40 } }) {
			// Each pass opens a new map for one point, so every item shows its own marker and
			// card.
			bridge().goPage("{\"pagename\":\"map\",\"latitude\":" + at[0] + ",\"longitude\":" + at[1]
					+ ",\"contentTitle\":\"商家" + at[0] + "\"}");
			MapActivity map = Robolectric.buildActivity(MapActivity.class, started()).setup().get();
			BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
			assertEquals(at[0], baiduMap.getMapStatus().target.latitude, 1e-9);
			assertEquals(at[1], baiduMap.getMapStatus().target.longitude, 1e-9);
			// The map is centred on the point at zoom 18.
			assertEquals(18f, baiduMap.getMapStatus().zoom, 0f);
			assertEquals(1, baiduMap.getOverlays().size());
			assertEquals(at[0], ((Marker) baiduMap.getOverlays().get(0)).getPosition().latitude, 1e-9);
			assertEquals(at[1], ((Marker) baiduMap.getOverlays().get(0)).getPosition().longitude, 1e-9);
			assertEquals("商家" + at[0], ((TextView) map.findViewById(R.id.map_text)).getText().toString());
			View card = map.findViewById(R.id.map_detail_layout);
			card.performClick();
			// Tapping the card hides it.
			assertEquals(View.GONE, card.getVisibility());
		}
	}
}
