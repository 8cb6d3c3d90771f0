/*
 * Robolectric tests that drive DataService, DataAnalysis, HttpUpload and AsyncImageLoader against
 * the servers StandIns starts. Each test instance uses a fresh mobile number. register() is the
 * shared setup: it requests an SMS code, reads the code back from the server's log and stores the
 * new user, so later DataService calls carry its token. The tests check refused registrations and
 * logins, token expiry after a second login, score and daily sign-in arithmetic, cart counting
 * after a shake, a server-set version, upload round trips and image caching on external storage.
 */
package com.belvebex.ttlapp.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.belvebex.ttlapp.StandIns;
import com.belvebex.ttlapp.model.ShakeResult;
import com.belvebex.ttlapp.model.SignInfo;
import com.belvebex.ttlapp.model.UserInfo;
import com.belvebex.ttlapp.util.AsyncImageLoader;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.DataAnalysis;
import com.belvebex.ttlapp.util.HttpUpload;
import com.belvebex.ttlapp.util.MD5Util;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

/**
 * DataService and its helpers against the running stand-in servers, as a new user meets them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataServiceTest {
	private Context context;
	/**
	 * JUnit builds a new instance for each test method, so each test registers its own random 139
	 * number.
	 */
	private final String mobile = "139" + String.format("%08d", new Random().nextInt(100000000));

	@Before
	public void setUp() {
		// StandIns.start returns early when the servers already run, so calling it before every
		// test costs nothing.
		StandIns.start();
		context = RuntimeEnvironment.getApplication();
	}

	/** Registers mobile with the SMS code from the stand-in's log and stores the user, as UserRegister does. */
	private UserInfo register() throws Exception {
		// checkIsSuccess yields "100" when the server accepted the request.
		assertEquals("100", DataAnalysis.checkIsSuccess(context, DataService.pushSMSCode(context, "1", mobile)));
		UserInfo user = DataAnalysis.json2UserInfo(
				DataService.register(context, "1", mobile, StandIns.smsCode(mobile), "secret1"), context);
		// Makes this the used user whose token the following DataService calls send.
		assertTrue(UserService.addUserInfo(context, user));
		return user;
	}

	private static byte[] download(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		byte[] data = in.readAllBytes();
		in.close();
		return data;
	}

	@Test
	public void newUserRegistersLogsInAndIsTheStoredUser() throws Exception {
		DataService.pushSMSCode(context, "1", mobile);
		// Picks a code that is certain to differ from the real one, so the refusal is guaranteed.
		String wrong = StandIns.smsCode(mobile).equals("000000") ? "111111" : "000000";
		JSONArray refused = DataService.register(context, "1", mobile, wrong, "secret1");
		assertNull(DataAnalysis.json2UserInfo(refused, context));
		assertEquals("验证码错误", DataAnalysis.json2getErrorTip(refused));

		UserInfo registered = register();
		UserInfo stored = UserService.getUsedUser(context);
		assertEquals(registered.getUid(), stored.getUid());
		assertEquals(mobile, stored.getMobile());
		assertEquals("", stored.getUserName());
		assertEquals(1, registered.getIsPrize());

		assertNull(DataService.login(context, mobile, "wrong-password"));
		assertEquals("密码错误", Constant.error_prompt);
		UserInfo loggedIn = DataService.login(context, mobile, "secret1");
		assertEquals(registered.getUid(), loggedIn.getUid());
		// Every login issues a new token, which is what makes the stored one expire below.
		assertNotEquals(registered.getToken(), loggedIn.getToken());

		// the stored token was replaced by the new login: the login has expired
		assertNull(DataService.getUserOtherInfo(context));
		// An error code from 301 to 309 is how the expired login shows up.
		assertTrue(Constant.error_code > 300 && Constant.error_code < 310);
		// Swaps the stored user for the one holding the new token, after which the call succeeds.
		UserService.deleteUser(context, stored.getMobile());
		UserService.addUserInfo(context, loggedIn);
		assertEquals(0, DataService.getUserOtherInfo(context).getCartGoodsNum());

		JSONArray changed = DataService.userResetPassword(context, "wrong-password", "secret2");
		assertEquals("原密码错误", DataAnalysis.checkIsSuccess(context, changed));
		// The change is refused with the wrong old password and accepted with the right one; the
		// login that follows proves the new password works.
		assertEquals("100", DataAnalysis.checkIsSuccess(context, DataService.userResetPassword(context, "secret1", "secret2")));
		assertNotNull(DataService.login(context, mobile, "secret2"));
	}

	@Test
	public void scoreSignInCartAndVersionComeBack() throws Exception {
		String uid = register().getUid();
		int score = DataService.refreshUserScore(context);
		// A new account starts with 100 coins.
		assertEquals(100, score);

		SignInfo sign = DataService.getSignInfo(context);
		assertEquals(0, sign.getSigninToday());
		// getIsSign succeeds only on the first sign-in of a day. Afterwards the score is 100 +
		// rightScore and signinToday becomes 1, so a second call is refused.
		assertTrue(DataService.getIsSign(context, Integer.parseInt(uid)));
		assertEquals(score + sign.getRightScore(), DataService.refreshUserScore(context));
		assertEquals(1, DataService.getSignInfo(context).getSigninToday());
		assertFalse(DataService.getIsSign(context, Integer.parseInt(uid)));

		assertEquals(0, DataService.getCartNum(context));
		// Makes the next shake return goods, which carry no prize code and a coin count of -1.
		// Sending the goods id adds one item to the cart.
		StandIns.admin("shakeNext=goods1");
		ShakeResult goods = DataService.getShakeResult(context, Constant.cpid);
		assertNull(goods.getPrizeCode());
		assertEquals(-1, goods.getCoinNum());
		assertTrue(DataService.sendGoodsId(context, goods.getGoodsId()));
		assertEquals(1, DataService.getCartNum(context));

		StandIns.admin("version=4.0.9.201601010000");
		assertEquals("4.0.9.201601010000", DataService.getVersion(context).getCode());
	}

	@Test
	public void uploadedFileDownloadsWithTheSameBytes() throws Exception {
		// Called before the uploads, which read their targets from Constant.uploadUrl and
		// Constant.UploadVoiceUrl.
		DataService.getUploadUrl(context);
		byte[] bytes = new byte[5000];
		new Random().nextBytes(bytes);
		File file = File.createTempFile("voice", ".amr");
		Files.write(file.toPath(), bytes);

		// uploadFile returns a path relative to Constant.hostUrl, while uploadFile1 returns a full
		// url. Both must serve back the same 5000 random bytes.
		String path = HttpUpload.uploadFile(file.getPath(), Constant.uploadUrl, "filedata");
		assertArrayEquals(bytes, download(Constant.hostUrl + path));
		String url = HttpUpload.uploadFile1(file.getPath(), Constant.UploadVoiceUrl, "filedata");
		assertArrayEquals(bytes, download(url));
		// A wrong form field name yields "" instead of a url.
		assertEquals("", HttpUpload.uploadFile1(file.getPath(), Constant.UploadVoiceUrl, "other"));
	}

	@Test
	public void imageLoaderCachesAPictureTheStandInServes() throws Exception {
		// The per-test mobile number makes the url unique, so the image comes from the server and
		// not from an earlier cache entry.
		String url = "http://static.example/files/pic/test" + mobile + ".png";
		final Bitmap[] loaded = new Bitmap[1];
		AsyncImageLoader.getInstance().loadDrawable_ToBitmap(url, context, new AsyncImageLoader.ImageCallback_bitmap() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				loaded[0] = bitmap;
			}
		});
		// Waits up to 200 × 50 ms = 10 s, idling the main looper so that the loader's callback,
		// posted there, can run.
		for (int i = 0; i < 200 && loaded[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(64, loaded[0].getWidth());
		// The cache file is named after the MD5 of the url's bytes, with ".png" appended.
		File cached = new File(Environment.getExternalStorageDirectory(), "TTLAPP/imgs/" + MD5Util.getMD5(url.getBytes()) + ".png");
		assertTrue(cached.length() > 0);
	}
}
