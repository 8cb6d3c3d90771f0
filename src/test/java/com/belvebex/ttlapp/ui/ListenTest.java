/*
 * Robolectric tests that drive the ListenHistory screen through recognition, the interaction tab,
 * score claiming, time limits and the two recommendation lists. A test calls hear() to write what
 * recognition returns, taps the Ting button with tap(), which returns the service intent the
 * activity asked for, and passes it to startService() so ListenInfoService really runs. Results
 * arrive on other threads, so checks go through waitFor(), which repeats pass() (a real sleep plus
 * the same span of main-looper time) until the condition holds. Static Constant fields and the
 * recomendPicsTmp lists outlive each test, so setUp resets them before it builds the activity, and
 * stopServices() destroys every service a test started.
 */
package com.belvebex.ttlapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.StandIns;
import com.belvebex.ttlapp.adapter.ListenAdapter;
import com.belvebex.ttlapp.model.HomePrizeInfo;
import com.belvebex.ttlapp.model.ListenInfo;
import com.belvebex.ttlapp.model.ListenScoreInfo;
import com.belvebex.ttlapp.model.UserInfo;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.ListenInfoService;
import com.belvebex.ttlapp.service.ListenService;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.service.XMPPService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.RecomendPic;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListenTest {
	// What the recognition stand-in hears: programmes of stubs/catalogue.json (one with a prize, one
	// with a video) and one the server does not know.
	private static final String PRIZE = "[{\"type\":0,\"cpid\":\"CP001\",\"md5\":\"d4e5f6\"}]";
	private static final String VIDEO = "[{\"type\":1,\"cpid\":\"CP002\"}]";
	/**
	 * Heard together with PRIZE and VIDEO, this line leaves no stored row: the first test hears
	 * three lines and expects exactly two rows.
	 */
	private static final String UNKNOWN = "[{\"type\":0,\"cpid\":\"CP009\",\"md5\":\"000000\"}]";
	// two programmes that give their listeners a score
	private static final String SCORE10 = "[{\"type\":0,\"cpid\":\"CP001\",\"md5\":\"a1b2c3\"}]";
	private static final String SCORE20 = "[{\"type\":0,\"cpid\":\"CP003\",\"md5\":\"0a1b2c\"}]";

	private Application app;
	private ListenHistory listen;
	private final List<ServiceController<ListenInfoService>> services = new ArrayList<ServiceController<ListenInfoService>>();

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		app = RuntimeEnvironment.getApplication();
		// MediaInfo(300, 0) gives every played source a 300 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// Cleared so that a test which never calls hear() reads no matches file left by an earlier
		// test.
		System.clearProperty("iaudiodna.matches");
		Constant.W = 480;
		Constant.H = 800;
		// The listening limit in ms; the timeout test expects it to return to 120000 after a
		// timed-out listen.
		Constant.time = 120000;
		// These flags are set by the code under test (the tests assert homePromptType and
		// listenServiceType become true), so each test starts them at false.
		Constant.listenServiceType = false;
		Constant.autoOpenType = false;
		Constant.homePromptType = false;
		RecommendListen.recomendPicsTmp.clear();
		ListenSelect.recomendPicsTmp.clear();
		// Built only after the statics are reset, so that its setup reads the fresh values.
		listen = Robolectric.buildActivity(ListenHistory.class).setup().get();
		// Drops services started during setup, so the next getNextStartedService() in tap()
		// returns the one the tap started.
		shadowOf(app).clearStartedServices();
	}

	@After
	public void stopServices() {
		for (ServiceController<ListenInfoService> service : services) {
			service.destroy();
		}
	}

	@Test
	public void tingStoresWhatTheServerKnowsNotifiesAndCountsIt() throws Exception {
		hear(PRIZE, UNKNOWN, VIDEO);
		// Prizes go to a logged-in user only.
		StandIns.loggedInUser(app);

		startService(tap(R.id.listen_anim_6));
		assertEquals("正在识别听到的电视节目...", text(R.id.tv));
		// Both the stored rows and the badge text change asynchronously, so the wait covers both
		// before the checks below.
		waitFor(() -> ListenService.getListenHistoryInfo(app).size() == 2 && "2".equals(text(R.id.showunms)));

		List<ListenInfo> rows = ListenService.getListenHistoryInfo(app);
		assertEquals(2, rows.size());
		assertEquals("2", text(R.id.showunms));
		assertEquals(View.VISIBLE, listen.findViewById(R.id.showunms).getVisibility());
		// The gift dot: only the prize match raises it.
		assertTrue(Constant.homePromptType);
		// Counts "hasGift" broadcasts: of the three lines heard, only PRIZE carries a prize, so
		// exactly one is expected.
		int gifts = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			gifts += "hasGift".equals(i.getAction()) ? 1 : 0;
		}
		assertEquals(1, gifts);
		// One notification (the latest replaces the first): it opens the video of the latest item.
		List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notes.size());
		Intent open = shadowOf(notes.get(0).contentIntent).getSavedIntent();
		assertEquals(MPlayerActivity.class.getName(), open.getComponent().getClassName());
		MPlayerActivity player = Robolectric.buildActivity(MPlayerActivity.class, open).setup().get();
		// VIDEO was heard last and is expected at row 0, so stored rows come newest first and the
		// notification opens that row's video.
		assertEquals(rows.get(0).getVideoUrl(), shadowOf((VideoView) player.findViewById(R.id.mplayer_videoview)).getVideoURIString());

		// The 互动 tab lists both and clears the badge; the user centre's history shows them too.
		listen.findViewById(R.id.radio_interaction).performClick();
		pass(100);
		assertEquals(View.INVISIBLE, listen.findViewById(R.id.showunms).getVisibility());
		ListView interaction = (ListView) listen.findViewById(R.id.listViewlisten);
		assertEquals(2, interaction.getChildCount());
		// Claiming the prize opens its exchange page and stores it as claimed.
		interaction.getChildAt(1).findViewById(R.id.item_gold_btn).performClick();
		idle();
		Intent exchange = shadowOf(listen).getNextStartedActivity();
		assertEquals(WebPrizeExchange.class.getName(), exchange.getComponent().getClassName());
		assertEquals(Constant.prize_exchange_url + rows.get(1).getHomePrizeInfo().getPrizeExchangeId(),
				((WebGoPageInfo) exchange.getSerializableExtra("goPageInfo")).getDetailUrl());
		// Claiming is expected to set this row's prize type to 1.
		assertEquals(1, ListenService.getListenHistoryInfo(app).get(1).getPrizeType());
		InteractiveHistorys history = Robolectric.buildActivity(InteractiveHistorys.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.interactive_history_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(rows.get(0).getTitle(), ((ListenInfo) list.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void aScoreHeardIsClaimedOnceIntoTheAccountAndTheTopBar() throws Exception {
		// the top bar's gold is the main screen's (its tab content is built apart, as in ShakeTest)
		Robolectric.buildActivity(TableActivity.class).setup();
		hear(SCORE10, SCORE20);
		UserInfo user = StandIns.loggedInUser(app);
		startService(tap(R.id.listen_anim_6));
		waitFor(() -> "2".equals(text(R.id.showunms)));
		listen.findViewById(R.id.radio_interaction).performClick();
		pass(100);
		// SCORE20 was heard second, so it is row 0 and shows "20"; SCORE10 is row 1.
		assertEquals("20", gold(0).getText().toString());
		assertEquals("10", gold(1).getText().toString());

		// logged out, the score asks for the login
		UserService.deleteUser(app, user.getMobile());
		gold(0).performClick();
		assertEquals(UserLogin.class.getName(), shadowOf(listen).getNextStartedActivity().getComponent().getClassName());

		UserService.addUserInfo(app, user);
		final int before = DataService.refreshUserScore(app);
		gold(0).performClick();
		// With a score of, say, 30 before the claim, the wait ends when the top bar reads "50".
		waitFor(() -> TableActivity.home_top_gold.getText().toString().equals(String.valueOf(before + 20)));
		assertEquals(before + 20, DataService.refreshUserScore(app));
		assertEquals("", gold(0).getText().toString());
		assertFalse(gold(0).isClickable());
		// a second tap adds nothing
		gold(0).performClick();
		// Gives any request the second tap might have sent time to finish before the score is
		// checked again.
		pass(500);
		assertEquals(before + 20, DataService.refreshUserScore(app));

		// reopened, the tab still shows it claimed and the other one to claim
		listen = Robolectric.buildActivity(ListenHistory.class).setup().get();
		listen.findViewById(R.id.radio_interaction).performClick();
		pass(100);
		assertEquals("", gold(0).getText().toString());
		assertFalse(gold(0).isClickable());
		assertEquals("10", gold(1).getText().toString());
	}

	@Test
	public void aRecycledInteractionRowDropsThePictureOfItsEarlierItem() {
		List<ListenInfo> items = new ArrayList<ListenInfo>();
		// shown, one with no file name, one not loaded yet
		for (String pic : new String[] { "p3001.png", "", "p3004.png" }) {
			ListenInfo item = new ListenInfo();
			item.setModel("1");
			item.setListPic("http://static.example/files/pic/" + pic);
			item.setHomePrizeInfo(new HomePrizeInfo());
			item.setScoreInfo(new ListenScoreInfo());
			items.add(item);
		}
		ListenAdapter adapter = new ListenAdapter(listen, items, null, null);
		// One row is built for item 0 and then reused for item 1 (empty file name) and item 2
		// (picture not loaded yet).
		View row = adapter.getView(0, null, null);
		ImageView picture = (ImageView) row.findViewById(R.id.item_img);
		for (int i = 1; i < items.size(); i++) {
			// A bitmap is put in before each reuse, so the null drawable afterwards shows that
			// getView cleared it.
			picture.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
			adapter.getView(i, row, null);
			assertNull(picture.getDrawable());
		}
	}

	/**
	 * Reads a laid-out child, so it works only after the tab has been shown and the looper has
	 * run; getChildAt gives null before that.
	 */
	private TextView gold(int row) {
		ListView list = (ListView) listen.findViewById(R.id.listViewlisten);
		return (TextView) list.getChildAt(row).findViewById(R.id.item_gold_btn);
	}

	@Test
	public void theTimeoutStopsListeningButAutoModeWaitsTenMinutes() {
		// A 3 s limit, so the 3.5 s pass below would go past it if it still held.
		Constant.time = 3000;
		startService(tap(R.id.listen_anim_6));
		// Auto on while listening: the service now waits 10 minutes, not the 3 s it started with.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, ListenInfoService.class);
		// The ActivityManager now lists ListenInfoService as running when the isopen tap checks
		// for it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		tap(R.id.isopen);
		// 600000 ms is the ten minutes auto mode waits.
		assertEquals(600000, Constant.time);
		assertEquals("自动识别:开", text(R.id.openalert));
		pass(3500);
		assertNull(shadowOf(app).getNextStoppedService());
		assertEquals("自动识别:开", text(R.id.openalert));

		// Stop, then listen again with a short limit: the timeout stops the service and says so.
		tap(R.id.listen_anim_6);
		assertEquals(ListenInfoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// A 300 ms limit, so the timeout fires soon after the service starts.
		Constant.time = 300;
		startService(tap(R.id.listen_anim_6));
		waitFor(() -> listen.findViewById(R.id.scrollTextView).getVisibility() == View.VISIBLE);
		assertEquals(ListenInfoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Either message may appear after a timeout; both are accepted.
		assertTrue(text(R.id.scrollTextView).equals("未听到相匹配的互动 ") || text(R.id.scrollTextView).equals("请将设备靠近声源，轻触Ting重试"));
		assertEquals("自动识别:关", text(R.id.openalert));
		assertEquals(120000, Constant.time);
	}

	@Test
	public void listsShowTheStandInsItemsAndOpenEachByItsModel() throws Exception {
		ListView recommend = waitForList(0, RecommendListen.recomendPicsTmp);
		reload(recommend, RecommendListen.recomendPicsTmp, () -> ((RecommendListen) listen.fragments.get(0)).getListenPicInfo());
		open(recommend, RecommendListen.recomendPicsTmp, "1", WebviewDetail.class);
		open(recommend, RecommendListen.recomendPicsTmp, "2", WebShareDetail.class);
		for (int i = 0; i < RecommendListen.recomendPicsTmp.size(); i++) {
			if (RecommendListen.recomendPicsTmp.get(i).getDetailUrl().contains("myapp://")) {
				recommend.performItemClick(null, i, i);
				Intent sent = shadowOf(app).getNextStartedService();
				assertEquals(XMPPService.class.getName(), sent.getComponent().getClassName());
				assertEquals(2014, sent.getIntExtra("type", 0));
				assertNull(shadowOf(listen).getNextStartedActivity());
			}
		}
		listen.findViewById(R.id.radio_selectlis).performClick();
		ListView select = waitForList(1, ListenSelect.recomendPicsTmp);
		// Each model opens its own screen: 13 opens GoodsDetailActivity and 3 opens
		// MPlayerActivity.
		open(select, ListenSelect.recomendPicsTmp, "13", GoodsDetailActivity.class);
		// a video item plays its video
		Intent video = open(select, ListenSelect.recomendPicsTmp, "3", MPlayerActivity.class);
		MPlayerActivity player = Robolectric.buildActivity(MPlayerActivity.class, video).setup().get();
		assertEquals("http://static.example/files/video/203.mp4",
				shadowOf((VideoView) player.findViewById(R.id.mplayer_videoview)).getVideoURIString());
		reload(select, ListenSelect.recomendPicsTmp, () -> ((ListenSelect) listen.fragments.get(1)).getListenPicInfo());
		// A row that hid likes and comments (isComment "0") shows them again for an item with them.
		assertEquals("0", ListenSelect.recomendPicsTmp.get(1).getIsComment());
		// Row 1 holds an item with isComment "0"; reusing it for item 0 must make the likes view
		// visible again.
		View row = select.getChildAt(1);
		select.getAdapter().getView(0, row, select);
		assertEquals(View.VISIBLE, row.findViewById(R.id.praisenum).getVisibility());
	}

	/**
	 * A load's answer changes the list on the main thread only, together with its view: here the
	 * list is one item short until the load's message has run.
	 */
	private void reload(ListView list, List<RecomendPic> items, Runnable load) throws InterruptedException {
		// With 5 items, for example, the list drops to 4 and the load is expected to bring it back
		// to 5.
		final int all = items.size();
		items.remove(all - 1);
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		load.run();
		// A real sleep with no looper idling: the load's answer arrives on its thread, but its
		// main-thread message has not run yet.
		Thread.sleep(1500);
		// Checks that the list's count still equals the adapter's, so the list was not changed
		// behind the ListView's back before the message ran.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		waitFor(() -> list.getChildCount() == all);
	}

	@Test
	public void pullDownReloadsTheListAndAnEarlierTimeoutNeitherBreaksItNorStopsListening() {
		// Starts listening; the service is only asked for here and is never built.
		tap(R.id.listen_anim_6);
		listen.findViewById(R.id.radio_selectlis).performClick();
		ListView select = waitForList(1, ListenSelect.recomendPicsTmp);
		// The 15 s limit of a load passes (its timer fires) while Ting is listening.
		listen.new MyTask().run();
		idle();
		assertTrue(Constant.listenServiceType);

		// Pull down at the top: the list is fetched again (the stand-in counts the reads) and the
		// new load's time limit is called off.
		final String before = readNum(select, 1);
		View scroll = listen.findViewById(R.id.myscrollview);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, move to 20, up at 200: a downward drag of 190 px from the top of the
		// scroll view.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 20, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 200, 0));
		// Row 1's read count changes once the list has been fetched again.
		waitFor(() -> !readNum(select, 1).equals(before));
		pass(600);
		// The new load's time limit is expected to be cancelled and the field cleared.
		assertNull(ListenHistory.timer);
	}

	private static String readNum(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.readnum)).getText().toString();
	}

	private ListView waitForList(final int tab, final List<RecomendPic> items) {
		// One-element array so the lambda can hand back the fragment view it found.
		final View[] view = new View[1];
		// Waits until the fragment's view exists, the list holds items and every item has a
		// laid-out row.
		waitFor(() -> (view[0] = listen.fragments.get(tab).getView()) != null && items.size() > 0
				&& ((ListView) view[0].findViewById(R.id.recomlistenlist)).getChildCount() == items.size());
		ListView list = (ListView) view[0].findViewById(R.id.recomlistenlist);
		// isComment "1": likes and comments move into the first two fields.
		assertEquals("点赞" + items.get(0).getIkeNum(), ((TextView) list.getChildAt(0).findViewById(R.id.readnum)).getText().toString());
		return list;
	}

	private Intent open(ListView list, List<RecomendPic> items, String model, Class<?> screen) {
		for (int i = 0; i < items.size(); i++) {
			if (model.equals(String.valueOf(items.get(i).getModel())) && !items.get(i).getDetailUrl().contains("myapp://")) {
				list.performItemClick(null, i, i);
				Intent started = shadowOf(listen).getNextStartedActivity();
				assertEquals(screen.getName(), started.getComponent().getClassName());
				return started;
			}
		}
		// Fails the test when the list holds no item of the model.
		throw new AssertionError("no item of model " + model);
	}

	/** What the recognition stand-in hears, a line a second. */
	private static void hear(String... lines) throws Exception {
		// Writes the lines one per line into a temporary file and points the "iaudiodna.matches"
		// property at its path.
		File matches = File.createTempFile("matches", ".txt");
		FileWriter w = new FileWriter(matches);
		w.write(String.join("\n", lines) + "\n");
		w.close();
		System.setProperty("iaudiodna.matches", matches.getPath());
	}

	private Intent tap(int id) {
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent; the tapped views act on the press itself.
		listen.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle();
		// The tap's handlers run during idle(); returns the service it started, or null if none.
		return shadowOf(app).getNextStartedService();
	}

	private void startService(Intent intent) {
		assertEquals(ListenInfoService.class.getName(), intent.getComponent().getClassName());
		// Robolectric does not run services an app starts, so the service is built from the intent
		// and gets create and a start command (flags 0, start id 1).
		services.add(Robolectric.buildService(ListenInfoService.class, intent).create().startCommand(0, 1));
	}

	private String text(int id) {
		return ((TextView) listen.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets real time pass for the threads and the timers, and as much for the main looper. */
	private static void pass(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void waitFor(Callable<Boolean> done) {
		// A 15 s wall-clock limit; each round passes 50 ms.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!done.call()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				pass(50);
			}
		} catch (Exception e) {
			// An exception from the condition, such as a row not laid out yet, fails at once and
			// is not retried.
			throw new AssertionError(e);
		}
	}
}
