/*
 * Drives the app's launch under Robolectric: each screen is built from the intent the previous one
 * started, then its visible texts are printed. launch and follow hand intents to open. next takes
 * those intents from the application's queue of started activities, moving the main looper's clock
 * and sleeping real time so that background work can finish. reset clears the static state in
 * Constant, Utils and SharedPreferencesUtil before every test. Each test sets up preferences, the
 * push switch or the network, then checks which screen follows or what a screen shows.
 */
package com.belvebex.ttlapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belvebex.ttlapp.StandIns;
import com.belvebex.ttlapp.main.MainActivity;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.SharedPreferencesUtil;
import com.belvebex.ttlapp.util.Utils;
import com.js87311111.yyl.R;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.ForType;

/**
 * The app's start as the launcher runs it, against the stand-in servers. Each screen reached is
 * printed with the texts it shows, so this class is also the start command:
 * mvn -B test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { StartTest.RealTabActivity.class, StartTest.RealTabHost.class, StartTest.RealTabSpec.class,
		StartTest.NoSdkSandbox.class })
public class StartTest {
	/*
	 * Robolectric fakes TabActivity's tab host, so the tab screens never start; these shadows put the
	 * framework's own code back (and skip the SDK-sandbox check that its ActivityThread cannot answer).
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowTabActivity {
		/**
		 * The TabActivity this shadow stands for, which the reflector calls below need.
		 */
		@RealObject
		private TabActivity real;

		@Implementation
		protected TabHost getTabHost() {
			// Goes through the Direct reflector so the framework's own body runs and the call does
			// not come back into this shadow method.
			return reflector(Direct.class, real).getTabHost();
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return reflector(Direct.class, real).getTabWidget();
		}

		@ForType(TabActivity.class)
		interface Direct {
			@org.robolectric.util.reflector.Direct
			TabHost getTabHost();

			@org.robolectric.util.reflector.Direct
			TabWidget getTabWidget();
		}
	}

	// An empty shadow takes the place of Robolectric's default TabHost shadow, so TabHost methods
	// run their framework code.
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Empty for the same reason as RealTabHost, so TabSpec builds real tab content.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Named by class name with isInAndroidSdk false, so it is matched only if that class exists at
	// run time.
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every intent counts as an ordinary activity intent, so activity starts never take
			// the SDK-sandbox path.
			return false;
		}
	}

	private Application app;

	// Runs once for the class, before any test builds an activity.
	@BeforeClass
	public static void servers() throws Exception {
		StandIns.start();
	}

	@Before
	public void reset() {
		// These fields are static and keep their values between tests in the same class loader, so
		// each is set back before every test.
		app = RuntimeEnvironment.getApplication();
		// Cleared so the first preferences access in this test builds the instance again.
		SharedPreferencesUtil.share = null;
		Constant.appRun = false;
		Constant.push_goPageInfo = null;
		Constant.maintainType = false;
		Constant.prizeStr = null;
		// W and H start at zero; firstRunShowsGuideThenGoHomeOpensMainScreen checks that the guide
		// sets W.
		Constant.W = 0;
		Constant.H = 0;
		Utils.activityList.clear();
		// Robolectric plays no sound file unless told its length
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/** The screen of the current tab (Robolectric leaves getParent() of a tab screen unset). */
	private static Activity tabScreen(TableActivity main) {
		// The screen of the selected tab, held by the tab activity's LocalActivityManager.
		Activity child = main.getLocalActivityManager().getCurrentActivity();
		// Without a parent, calls a tab screen makes through getParent() would find none.
		shadowOf(child).setParent(main);
		return child;
	}

	/** Starts MainActivity as the launcher does and follows each screen it opens. */
	private List<Activity> launch() throws Exception {
		// The same action and category the launcher sends, so MainActivity takes its normal start
		// path.
		return follow(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, MainActivity.class));
	}

	// Collects the screens in the order they opened; the first is the one the given intent names.
	private List<Activity> follow(Intent intent) throws Exception {
		List<Activity> screens = new ArrayList<Activity>();
		// Stops when no activity starts within the wait, or after six screens, so a chain of
		// screens that never stops cannot loop forever.
		while (intent != null && screens.size() < 6) {
			screens.add(open(intent));
			intent = next(4000);
		}
		return screens;
	}

	private Activity open(Intent intent) throws Exception {
		// setup() takes the activity through create, start, resume and visible before the test
		// looks at it.
		Activity a = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// Lets 200 ms of posted main-thread work run, such as views filled after resume.
		idle(200);
		print(a.getClass().getSimpleName(), a.getWindow().getDecorView());
		return a;
	}

	/** The next activity started, waiting for background work up to ms of real time. */
	private Intent next(long ms) throws InterruptedException {
		// The deadline is in real time because the looper clock moves only when idle moves it.
		// Each turn moves it 100 ms and sleeps 20 ms so that other threads can post their results.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			// Takes the intent off the queue, so any one started activity is returned only once.
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null) {
				return i;
			}
			idle(100);
			Thread.sleep(20);
		}
		return null;
	}

	private static void idle(long ms) {
		// Moves the paused main looper's clock by ms and runs each task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void print(String screen, View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("== " + screen + ": " + String.join(" | ", texts));
	}

	private static void collect(View v, List<String> texts) {
		// A hidden or gone view is skipped with its whole subtree, even if its children are marked
		// visible.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so blank labels add no separators to the printed line.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	private String startedClass() {
		// Null when no activity has been started since the queue was last read.
		Intent i = shadowOf(app).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	// commit() writes at once, so a launch that follows reads isfirst as false and skips the
	// guide.
	private void setFirstRunDone() {
		app.getSharedPreferences(Constant.SharedPreference, Context.MODE_PRIVATE).edit().putBoolean("isfirst", false)
				.commit();
	}

	private TableActivity mainScreen() throws Exception {
		setFirstRunDone();
		List<Activity> screens = launch();
		// The last screen the chain reached, which must be the tabbed main screen.
		Activity last = screens.get(screens.size() - 1);
		assertEquals(TableActivity.class, last.getClass());
		return (TableActivity) last;
	}

	@Test
	public void firstRunShowsGuideThenGoHomeOpensMainScreen() throws Exception {
		List<Activity> screens = launch();
		// With no first-run flag, MainActivity opens the guide and nothing starts after it, so the
		// chain stops at two screens.
		assertEquals(2, screens.size());
		Guide guide = (Guide) screens.get(1);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.home_sign_layout);
		// One dot for each guide page.
		assertEquals(4, dots.getChildCount());
		((ViewPager) guide.findViewById(R.id.guide_vPager)).setCurrentItem(2);
		// After moving to page 2, only dot 2 uses the white drawable, and dot 0 has gone back to
		// grey.
		assertEquals(R.drawable.guide_btn_white, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.guide_btn_grey, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertTrue(Constant.W > 0);

		guide.findViewById(R.id.guide_register).performClick();
		// Registering opens another screen on top and leaves the guide running.
		assertEquals(UserRegister.class.getName(), startedClass());
		assertFalse(guide.isFinishing());

		guide.findViewById(R.id.guide_goHome).performClick();
		assertTrue(guide.isFinishing());
		// Go Home has already queued TableActivity, so next returns it on its first check and the
		// 100 ms is never waited out.
		TableActivity main = (TableActivity) open(next(100));
		// Leaving the guide through Go Home stores isfirst as false.
		assertFalse(app.getSharedPreferences(Constant.SharedPreference, Context.MODE_PRIVATE).getBoolean("isfirst", true));
		// the first-run hints show, and a tap hides each
		View hint = main.findViewById(R.id.home_lucency_layout);
		// The hint is shown on the first run only; later runs find it gone, as the next test
		// checks.
		assertEquals(View.VISIBLE, hint.getVisibility());
		hint.performClick();
		assertEquals(View.GONE, hint.getVisibility());
	}

	@Test
	public void laterRunShowsSplashThenMainScreenOrMaintenance() throws Exception {
		TableActivity main = mainScreen();
		assertEquals(View.GONE, main.findViewById(R.id.home_lucency_layout).getVisibility());
		// A later run stores a positive loading_update_time.
		assertTrue(app.getSharedPreferences(Constant.SharedPreference, Context.MODE_PRIVATE)
				.getLong("loading_update_time", 0) > 0);

		// Server-side switch; the finally block turns it off again so the tests after this one see
		// normal launches.
		StandIns.admin("maintain=1");
		try {
			// Cleared so the second launch builds its preferences instance again and does not keep
			// the one from the first launch.
			SharedPreferencesUtil.share = null;
			List<Activity> screens = launch();
			// On a later run the second screen is the loading screen, not the guide.
			assertEquals(JSLoading.class, screens.get(1).getClass());
			Activity maintain = screens.get(screens.size() - 1);
			assertEquals(MaintainActivity.class, maintain.getClass());
			// Back on the maintenance screen is consumed and opens a dialog, and does not close
			// the screen.
			assertTrue(maintain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			StandIns.admin("maintain=0");
		}
	}

	@Test
	public void eachTabOpensItsScreen() throws Exception {
		TableActivity main = mainScreen();
		// Pairs of radio button id and the activity class its tab must show.
		Object[][] tabs = { { R.id.tab_btn_shake, ShakeActivity.class }, { R.id.tab_btn_listen, ListenHistory.class },
				{ R.id.tab_btn_ecshop, WebShoppingList.class }, { R.id.tab_btn_home, HomeActivity.class } };
		for (Object[] tab : tabs) {
			main.findViewById((Integer) tab[0]).performClick();
			// Tab content is started through the looper, so a short idle comes before the child is
			// read.
			idle(200);
			Activity child = tabScreen(main);
			assertEquals(tab[1], child.getClass());
			// Prints the whole main window under the tab's tag, with the tab bar and the shown
			// child screen.
			print(main.mTabHost.getCurrentTabTag(), main.getWindow().getDecorView());
		}
	}

	@Test
	public void nameExtraOpensShakeTabWithItsRadioAndTopBar() throws Exception {
		setFirstRunDone();
		// The name extra "shake" selects the shake tab at creation.
		TableActivity main = (TableActivity) open(new Intent(app, TableActivity.class).putExtra("name", "shake"));
		assertEquals(TableActivity.TAB_SHAKE, main.mTabHost.getCurrentTabTag());
		assertEquals(R.id.tab_btn_shake, ((RadioGroup) main.findViewById(R.id.main_radio)).getCheckedRadioButtonId());
		// The top bar on the shake tab shows home_surprise.
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_surprise).getVisibility());
		main.findViewById(R.id.tab_btn_home).performClick();
		assertEquals(TableActivity.TAB_HOME, main.mTabHost.getCurrentTabTag());
	}

	@Test
	public void topBarOpensPagesForLoggedOutAndLoggedInUser() throws Exception {
		TableActivity main = mainScreen();
		// Kept so the same view can be clicked again after the user logs in.
		View avatar = main.findViewById(R.id.home_personal_center);
		// With no user logged in, the avatar opens the login screen.
		avatar.performClick();
		assertEquals(UserLogin.class.getName(), startedClass());
		main.findViewById(R.id.home_top_gold).performClick();
		assertEquals(WebGoldTop.class.getName(), startedClass());
		// Switches to the shop tab first; the search and surprise clicks below are checked on that
		// tab.
		main.findViewById(R.id.tab_btn_ecshop).performClick();
		main.findViewById(R.id.home_search).performClick();
		assertEquals(WebSearchActivity.class.getName(), startedClass());
		main.findViewById(R.id.home_surprise).performClick();
		assertEquals(WebShoppingCart.class.getName(), startedClass());

		// Stores a logged-in user for the app; getUsedUser must now return that user.
		StandIns.loggedInUser(app);
		assertNotNull(UserService.getUsedUser(main));
		main.findViewById(R.id.tab_btn_home).performClick();
		// 1500 ms of looper time for the home tab to show the new user before the avatar is tapped
		// again.
		idle(1500);
		avatar.performClick();
		// The same avatar now opens the user centre.
		assertEquals(UserCenter.class.getName(), startedClass());
	}

	@Test
	public void giftDotAndRegistrationPrizeDialog() throws Exception {
		setFirstRunDone();
		// Built directly, not through launch, so the controller stays available for the pause and
		// resume below.
		ActivityController<TableActivity> controller = Robolectric.buildActivity(TableActivity.class).setup();
		TableActivity main = controller.get();
		View dot = main.findViewById(R.id.home_prompt_type);
		assertEquals(View.GONE, dot.getVisibility());
		// The red dot answers the "hasGift" broadcast.
		app.sendBroadcast(new Intent("hasGift"));
		idle(100);
		assertEquals(View.VISIBLE, dot.getVisibility());

		// A prize text that is not empty makes onResume show the prize dialog, so pause and resume
		// follow.
		Constant.prizeStr = "注册礼包100金币";
		controller.pause().resume();
		Dialog prize = ShadowDialog.getLatestDialog();
		assertTrue(prize.isShowing());
		prize.findViewById(R.id.dialog_confirm_confirm).performClick();
		assertEquals(WebMessage.class.getName(), startedClass());
		// Confirming opens the message page and clears prizeStr to an empty string, not null.
		assertEquals("", Constant.prizeStr);
	}

	@Test
	public void offlineShowsTipAndNetworkScreen() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		setFirstRunDone();
		TableActivity main = Robolectric.buildActivity(TableActivity.class).setup().get();
		// The offline tip is a custom toast whose message view is tips_msg.
		assertTrue(ShadowToast.showedCustomToast("网络未连接，请先连接网络...", R.id.tips_msg));
		assertEquals(NetWorkActivity.class.getName(), startedClass());

		// the network dropping while the app runs
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The main screen reacts to the connectivity broadcast by starting the network screen
		// again.
		idle(100);
		assertEquals(NetWorkActivity.class.getName(), startedClass());
		NetWorkActivity net = Robolectric.buildActivity(NetWorkActivity.class).setup().get();
		print("NetWorkActivity", net.getWindow().getDecorView());
		// The close button finishes the network screen.
		net.findViewById(R.id.but_close).performClick();
		assertTrue(net.isFinishing());
	}

	@Test
	public void exitFromTabSavesStateSoNextStartSkipsGuide() throws Exception {
		// a first run that leaves the guide by registering, which reaches the main screen with the
		// first run still unrecorded
		List<Activity> screens = launch();
		// No first-run flag was set, so the guide opens second.
		assertEquals(Guide.class, screens.get(1).getClass());
		// TableActivity is opened directly while isfirst is still true in the preferences.
		TableActivity main = (TableActivity) open(new Intent(app, TableActivity.class));
		Activity home = tabScreen(main);
		// Back on the home tab screen is consumed and opens the exit confirmation.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog confirm = ShadowDialog.getLatestDialog();
		SecurityManager sm = System.getSecurityManager();
		// While this manager is installed, checkExit throws, so System.exit(0) inside the confirm
		// click ends in an exception. checkPermission allows everything else the click needs.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Thrown from inside System.exit, so the JVM keeps running and the test can check
				// the preferences written before the exit.
				throw new SecurityException("exit");
			}
		});
		try {
			confirm.findViewById(R.id.dialog_confirm_confirm).performClick();
		} catch (SecurityException e) {
			// System.exit(0) is where the app ends
		} finally {
			// The previous manager comes back even if the click throws something else.
			System.setSecurityManager(sm);
			// Set back to false so the second launch below starts as it does when the app is not
			// running.
			Constant.appRun = false;
		}
		SharedPreferences prefs = app.getSharedPreferences(Constant.SharedPreference, Context.MODE_PRIVATE);
		// The exit path records the first run as done, along with the last-run time and the
		// last-use entry.
		assertFalse(prefs.getBoolean("isfirst", true));
		assertTrue(prefs.getLong("lastRunTime", 0) > 0);
		assertTrue(prefs.contains("lastUseTime"));

		// Cleared so the second launch reads the preferences the exit wrote.
		SharedPreferencesUtil.share = null;
		screens = launch();
		// The second screen is now the loading screen, which shows the guide was skipped.
		assertEquals(JSLoading.class, screens.get(1).getClass());
	}

	@Test
	public void pushSwitchHoldsAcrossSettingsAndRestart() throws Exception {
		setFirstRunDone();
		// The push agent for the application; every check below reads its enabled state.
		PushAgent agent = PushAgent.getInstance(app);
		// The start screen turns push on when the stored switch is on or not yet set.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(agent.isEnabled());
		// One click on the settings switch turns push off.
		Robolectric.buildActivity(UserSettings.class).setup().get().findViewById(R.id.PushButton).performClick();
		assertFalse(agent.isEnabled());
		// Opening settings again must not turn push back on.
		UserSettings reopened = Robolectric.buildActivity(UserSettings.class).setup().get();
		assertFalse(agent.isEnabled());
		// Cleared so the next start reads the stored switch again and does not keep the earlier
		// instance.
		SharedPreferencesUtil.share = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		// The relaunch takes its push setting from the stored switch, which is now off.
		assertFalse(Constant.isPush);
		assertFalse(agent.isEnabled());

		// Clicks the switch on the reopened settings screen, so the off state it was built with
		// turns on.
		reopened.findViewById(R.id.PushButton).performClick();
		assertTrue(agent.isEnabled());
		SharedPreferencesUtil.share = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(Constant.isPush && agent.isEnabled());
	}

	@Test
	public void pushClickOpensItsPage() throws Exception {
		// custom holds the JSON the click handler reads. This payload has every field and model
		// "2".
		UMessage full = new UMessage();
		full.custom = "{\"id\":\"7\",\"title\":\"周末音乐会\",\"model\":\"2\",\"url\":\"http://live.example/html/wap/news.html?id=7\","
				+ "\"isComment\":\"0\",\"listPic\":\"\",\"slidePic\":\"\",\"playUrl\":\"\",\"shortTitle\":\"音乐会\"}";
		UMessage partial = new UMessage();
		// Only id, title, model "0" and url, to check that a payload with missing fields still
		// opens a page.
		partial.custom = "{\"id\":\"8\",\"title\":\"好物\",\"model\":\"0\",\"url\":\"http://shop.example/wap/goods.html?id=8\"}";

		// app running: the page opens at once, from the handler's non-activity context
		Constant.appRun = true;
		// Passed the application context, not an activity.
		PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, full);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(PushShareDetail.class.getName(), i.getComponent().getClassName());
		WebGoPageInfo info = (WebGoPageInfo) i.getSerializableExtra("goPageInfo");
		assertEquals(1, info.getIsPush());
		// The page is started from a context that is not an activity, which is why
		// FLAG_ACTIVITY_NEW_TASK must be set.
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, partial);
		// Model "0" opens the goods detail screen.
		assertEquals(WebGoodsDetail.class.getName(), startedClass());

		// cold start: the app starts and the main screen opens the page
		Constant.appRun = false;
		setFirstRunDone();
		// With the app not running, the click stores the page in Constant.push_goPageInfo and
		// starts MainActivity.
		PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, full);
		assertNotNull(Constant.push_goPageInfo);
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
		// Follows the cold start the same way the launcher path does.
		List<Activity> screens = follow(start);
		// The main screen opens the stored page as the last screen, after itself.
		assertEquals(TableActivity.class, screens.get(screens.size() - 2).getClass());
		assertEquals(PushShareDetail.class, screens.get(screens.size() - 1).getClass());
		// The stored page is cleared once it has been opened.
		assertNull(Constant.push_goPageInfo);
	}
}
