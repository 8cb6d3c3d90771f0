/*
 * Robolectric tests of the app's update flow. Each test sets the version, size, delay and forced
 * values through StandIns.admin query strings, opens TableActivity or UserSettings, and then waits
 * in real time and on the main looper until the version notice (a MyVersionUpdateDialog) or a
 * toast appears. Pressing update on the notice opens the progress dialog; the tests then poll its
 * bar and check the install intent and the saved file. setUp clears Constant.versionInfo and the
 * dialog shadows, and tearDown writes back the server values, because both carry over from one
 * test to the next.
 */
package com.belvebex.ttlapp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvebex.ttlapp.StandIns;
import com.belvebex.ttlapp.ui.TableActivity;
import com.belvebex.ttlapp.ui.UserSettings;
import com.belvebex.ttlapp.view.MyDownloadDialog;
import com.belvebex.ttlapp.view.MyVersionUpdateDialog;
import com.belvebex.ttlapp.view.WebViewAddMethod;
import com.js87311111.yyl.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * The version check, the notice and the download with its install, against the data stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The server version for every test that needs the notice to appear; those tests rely on it
	 * comparing as newer than Constant.VERSION_CODE.
	 */
	private static final String NEWER = "4.0.5.201512010000";
	private String version;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		// admin with an empty query returns JSON that holds the current version, which is saved so
		// tearDown can write it back.
		version = new JSONObject(StandIns.admin("")).getString("version");
		// Without this, settings() would return at once with the previous test's info instead of
		// waiting for a fresh query.
		Constant.versionInfo = null;
		// Keeps getLatestAlertDialog from returning a dialog left over from an earlier test.
		ShadowAlertDialog.reset();
	}

	@After
	public void tearDown() throws Exception {
		// apkSize, fileDelay and forced are also set back, since admin values persist between
		// calls; forcedNoticeHasNoLaterButton shows that a later call changing only forced keeps
		// the version.
		StandIns.admin("version=" + version + "&apkSize=-1&fileDelay=0&forced=0");
	}

	private static void idle(long ms) throws InterruptedException {
		// The sleep lets the download and query threads run in real time, and idleFor then runs
		// the main-looper tasks they posted in that span; idle(0) only runs tasks that are already
		// due.
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** UserSettings as the user opens it, once its version query has come back. */
	private UserSettings settings() throws Exception {
		UserSettings s = Robolectric.buildActivity(UserSettings.class).setup().get();
		// Polls for at most 100 × 50 ms, about 5 s, until the version query has filled
		// Constant.versionInfo.
		for (int i = 0; i < 100 && Constant.versionInfo == null; i++) {
			idle(50);
		}
		return s;
	}

	/** The version notice shown, or null. */
	private static Dialog notice() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a showing MyVersionUpdateDialog counts, so a dismissed notice or a different latest
		// dialog gives null.
		return d instanceof MyVersionUpdateDialog && d.isShowing() ? d : null;
	}

	/** The notice of the check by hand in UserSettings. */
	private static Dialog notice(UserSettings s) {
		s.findViewById(R.id.update_version).performClick();
		return notice();
	}

	/** 立即更新 pressed on the notice: the progress dialog. */
	private static AlertDialog startDownload(Dialog notice) throws Exception {
		notice.findViewById(R.id.dialog_version_update_confirm).performClick();
		// Runs the posted main-thread work so that the notice is dismissed and the progress dialog
		// is shown before the checks.
		idle(0);
		assertFalse(notice.isShowing());
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// The title check confirms that the latest alert dialog is the progress dialog.
		assertEquals("软件版本更新中", shadowOf(progress).getTitle().toString());
		return progress;
	}

	private static int progress(AlertDialog d) {
		return ((ProgressBar) d.findViewById(R.id.progress)).getProgress();
	}

	/**
	 * Fetches the served file directly, so the saved copy can be compared byte for byte.
	 */
	private static byte[] served(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		byte[] b = in.readAllBytes();
		in.close();
		return b;
	}

	private static File apk(Activity a) {
		return download(a.getString(R.string.app_names));
	}

	private static File download(String name) {
		return new File(Environment.getExternalStorageDirectory(), "TTLAPP/download/" + name);
	}

	@Test
	public void newerVersionAtStartShowsNoticeAndDownloadInstallsServedFile() throws Exception {
		StandIns.admin("version=" + NEWER);
		TableActivity main = Robolectric.buildActivity(TableActivity.class).setup().get();
		Dialog notice = null;
		for (int i = 0; i < 100 && notice == null; i++) {
			idle(50);
			notice = notice();
		}
		assertTrue(((TextView) notice.findViewById(R.id.dialog_version_update_description)).getText().toString()
				.startsWith("发现新版本：\n" + NEWER + "\n"));

		// Only log lines written after logStart are counted, so requests from earlier tests are
		// ignored.
		File log = new File(System.getProperty("standin.dir", "target/standin"), "standin.log");
		long logStart = log.length();
		AlertDialog dialog = startDownload(notice);
		for (int i = 0; i < 100 && progress(dialog) < 100; i++) {
			idle(50);
		}
		assertEquals(100, progress(dialog));
		assertEquals("正在下载 (100%)", ((TextView) dialog.findViewById(R.id.downloadseek)).getText().toString());
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk(main).getAbsolutePath(), install.getData().getPath());
		assertArrayEquals(served(Constant.versionInfo.getDownloadUrl()), Files.readAllBytes(apk(main).toPath()));
		// the three parts came on their own ranged requests
		byte[] b = Files.readAllBytes(log.toPath());
		String lines = new String(b, (int) logStart, b.length - (int) logStart, StandardCharsets.UTF_8);
		// With a limit of -1, split keeps trailing empty pieces, so the piece count minus one
		// equals the number of matches; three ranged requests give four pieces.
		assertEquals(3, lines.split("apk ttlapp-" + NEWER + ".apk Range bytes=", -1).length - 1);
	}

	@Test
	public void equalVersionSaysLatest() throws Exception {
		// An equal version gives no notice, only the "latest version" toast.
		StandIns.admin("version=" + Constant.VERSION_CODE);
		assertNull(notice(settings()));
		assertEquals("当前为最新版本，不需更新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerVersionIsOfferedWhateverItsLength() throws Exception {
		// 4.1 is newer than 4.0.2.201505141720, though 41 is less than 402201505141720
		StandIns.admin("version=4.1");
		Robolectric.buildActivity(TableActivity.class).setup();
		Dialog notice = null;
		for (int i = 0; i < 100 && notice == null; i++) {
			idle(50);
			notice = notice();
		}
		assertNotNull(notice);
		notice.dismiss();
		// A version with a text suffix must still be offered; versionInfo is cleared so settings()
		// waits for this new answer.
		StandIns.admin("version=4.1.0-beta");
		Constant.versionInfo = null;
		assertNotNull(notice(settings()));
	}

	@Test
	public void forcedNoticeHasNoLaterButton() throws Exception {
		// forced=1 must hide the later button and leave the update button clickable.
		StandIns.admin("version=" + NEWER + "&forced=1");
		Dialog forced = notice(settings());
		assertFalse(forced.findViewById(R.id.dialog_version_update_cancel).isShown());
		View update = forced.findViewById(R.id.dialog_version_update_submit);
		assertTrue(update.isShown() && update.hasOnClickListeners());

		StandIns.admin("forced=0");
		Constant.versionInfo = null;
		Dialog optional = notice(settings());
		Button later = optional.findViewById(R.id.dialog_version_update_cancel);
		assertTrue(later.isShown());
		assertEquals("稍后更新", later.getText().toString());
		later.performClick();
		assertFalse(optional.isShowing());
	}

	@Test
	public void cancelledDownloadStopsWithoutInstall() throws Exception {
		// at this pace each of the three parts takes over 3 s
		StandIns.admin("version=" + NEWER + "&fileDelay=150");
		UserSettings s = settings();
		AlertDialog dialog = startDownload(notice(s));
		// Waits until the first progress arrives, so that the cancel lands in the middle of the
		// download.
		for (int i = 0; i < 100 && progress(dialog) == 0; i++) {
			idle(50);
		}
		assertTrue(progress(dialog) > 0 && progress(dialog) < 100);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		// After the cancel, four more seconds of idling must leave the bar where it stopped.
		int at = progress(dialog);
		idle(4000);
		assertEquals(at, progress(dialog));
		assertNull(shadowOf(s).getNextStartedActivity());
		// The saved file must differ from the served one, which shows the download did not finish.
		assertFalse(Arrays.equals(served(Constant.versionInfo.getDownloadUrl()), Files.readAllBytes(apk(s).toPath())));
	}

	@Test
	public void missingFileFails() throws Exception {
		// With apkSize=0 the download is expected to fail with the 下载失败 toast, leaving the bar at
		// 0 and starting no install.
		StandIns.admin("version=" + NEWER + "&apkSize=0");
		UserSettings s = settings();
		AlertDialog dialog = startDownload(notice(s));
		for (int i = 0; i < 100 && !"下载失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle(50);
		}
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, progress(dialog));
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void gameDownloadFromBridgeInstallsUnderItsName() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		String url = "http://static.example/files/apk/ttlapp-game.apk";
		// The last argument gives the file name under TTLAPP/download, which the install intent
		// and the byte comparison below then use.
		new WebViewAddMethod(a, new WebView(a), new Handler(), null, a).downloadGame("com.example.game", url, "game.apk");
		idle(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyDownloadDialog);
		// MyDownloadDialog closes itself once the download ends, so the loop waits for it to
		// close.
		for (int i = 0; i < 100 && dialog.isShowing(); i++) {
			idle(50);
		}
		assertFalse(dialog.isShowing());
		assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.dialog_download_progress)).getProgress());
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(download("game.apk").getAbsolutePath(), install.getData().getPath());
		assertArrayEquals(served(url), Files.readAllBytes(download("game.apk").toPath()));
	}
}
