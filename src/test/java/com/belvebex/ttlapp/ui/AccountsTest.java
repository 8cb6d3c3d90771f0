/*
 * Robolectric tests that run the account screens against the servers StandIns starts once per
 * class. Worker threads answer over HTTP, so the helpers poll: until() sleeps and idles the main
 * looper until a condition holds, and clickForToast and next() build on it to read the toast or
 * started Intent that a click leads to. newUser() registers a fresh random number through the real
 * registration screen, leaving it as the stored user. Activities a screen starts are checked only
 * as Intents; any screen a test then uses is built again with Robolectric.buildActivity.
 */
package com.belvebex.ttlapp.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvebex.ttlapp.StandIns;
import com.belvebex.ttlapp.model.SignInfo;
import com.belvebex.ttlapp.model.UserInfo;
import com.belvebex.ttlapp.model.UserOtherInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.SharedPreferencesUtil;
import com.belvebex.ttlapp.util.SlipButton;
import com.belvebex.ttlapp.view.MyConfirmDialog;
import com.belvebex.ttlapp.view.MyPromptDialog;
import com.belvebex.ttlapp.view.MyVersionUpdateDialog;
import com.js87311111.yyl.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Accounts as a new user meets them, against the data stand-in: register, log in, find and change
 * the password, log out, the user center, the profile, settings, sharing and the daily sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@BeforeClass
	public static void servers() {
		StandIns.start();
	}

	private static String newPhone() {
		// Random so that each call usually yields a number not yet registered; the server refuses
		// taken numbers.
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the worker threads answer), up to 10 s. */
	private static void until(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 × 20 ms = 10 s. The final assert fails the test if the condition never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static String clickForToast(View v) throws InterruptedException {
		// Reset first so that a toast from an earlier step cannot end the wait. String.valueOf
		// turns a missing text into "null" rather than throwing.
		ShadowToast.reset();
		v.performClick();
		until(() -> ShadowToast.getLatestToast() != null);
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private static Intent next(Activity a) throws InterruptedException {
		// peek leaves the Intent queued and getNext removes it, so each call consumes one started
		// activity, in start order.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertStarts(Activity a, Class<?> cls) throws InterruptedException {
		assertEquals(cls.getName(), next(a).getComponent().getClassName());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** An SMS-DELIVER PDU from the number, with a UCS-2 body. */
	private static byte[] pdu(String from, String body) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// The third byte is the sender's digit count; the other bytes are fixed.
		o.write(new byte[] { 0, 0x04, (byte) from.length(), (byte) 0x81 });
		// Digits are written in swapped pairs, with F padding an odd count. For example,
		// "1069012345" becomes the bytes 0x01, 0x96, 0x10, 0x32, 0x54.
		String d = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < d.length(); i += 2) {
			o.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
		}
		o.write(new byte[] { 0, 0x08, 0x51, 0x21, 0x61, 0x21, 0x00, 0x00, 0x23 });
		byte[] ud = body.getBytes("UTF-16BE");
		// The length byte counts UTF-16BE bytes, two per character. write keeps only the low 8
		// bits, so a body must stay within 127 characters.
		o.write(ud.length);
		o.write(ud);
		return o.toByteArray();
	}

	private static void receiveSms(Activity a, String body) throws IOException {
		// Delivered as the broadcast an incoming SMS produces, with the "pdus" extra; idle() then
		// lets the screen's receiver run.
		a.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
				new Object[] { pdu("1069012345", body) }));
		idle();
	}

	/** Registers a new number through UserRegister; the user is then the stored one. */
	private static String newUser(String password) throws Exception {
		String phone = newPhone();
		// setup() takes the activity through create, start and resume.
		UserRegister reg = Robolectric.buildActivity(UserRegister.class).setup().get();
		type(reg, R.id.user_phone, phone);
		// The code must be requested first, because the server only writes it to the log that
		// StandIns.smsCode reads.
		assertEquals("信息发送成功", clickForToast(reg.findViewById(R.id.send_user_verification_code)));
		type(reg, R.id.user_verification_code, StandIns.smsCode(phone));
		type(reg, R.id.user_password, password);
		((CheckBox) reg.findViewById(R.id.user_agreement)).setChecked(true);
		reg.findViewById(R.id.login).performClick();
		// A successful registration shows itself by starting TableActivity.
		assertStarts(reg, TableActivity.class);
		return phone;
	}

	@Test
	public void registerWithTheCodeFromTheSms() throws Exception {
		UserRegister reg = Robolectric.buildActivity(UserRegister.class).setup().get();
		TextView send = reg.findViewById(R.id.send_user_verification_code);
		// These format checks fail before any request: first an empty number, then a wrong format.
		assertEquals("手机号码不能为空", clickForToast(send));
		type(reg, R.id.user_phone, "1234567");
		assertEquals("手机格式不正确", clickForToast(send));

		String phone = newPhone();
		type(reg, R.id.user_phone, phone);
		assertEquals("信息发送成功", clickForToast(send));
		// After a successful send, the button shows a 90 s countdown and cannot be clicked.
		assertEquals("90秒", send.getText().toString());
		assertFalse(send.isClickable());
		String code = StandIns.smsCode(phone);
		receiveSms(reg, "您的验证码是" + code);// not from the app's sender name
		assertEquals("", text(reg, R.id.user_verification_code));
		// Only a message carrying the bracketed sender name fills in the code; the message above
		// left the field empty.
		receiveSms(reg, "【示例公司】您的注册验证码是" + code + "，请在90秒内填写。");
		assertEquals(code, text(reg, R.id.user_verification_code));

		View register = reg.findViewById(R.id.login);
		type(reg, R.id.user_password, "secret1");
		assertEquals("请先同意阅读的用户协议", clickForToast(register));
		((CheckBox) reg.findViewById(R.id.user_agreement)).setChecked(true);
		type(reg, R.id.user_password, "12345");
		assertEquals("密码不能少于6位", clickForToast(register));
		type(reg, R.id.user_password, "secret1");
		// A code certain to differ from the real one, so the server refuses it.
		type(reg, R.id.user_verification_code, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", clickForToast(register));
		type(reg, R.id.user_verification_code, code);
		// Cleared so that the check below proves registration itself set the gift text.
		Constant.prizeStr = null;
		register.performClick();
		assertStarts(reg, TableActivity.class);
		assertEquals(phone, UserService.getUsedUser(reg).getMobile());
		assertEquals("注册礼包100金币", Constant.prizeStr);

		// the number is taken now: a second request for it is refused, another number is served
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		assertEquals("重新验证", send.getText().toString());
		assertTrue(send.isClickable());
		assertEquals("该手机号已注册", clickForToast(send));
		type(reg, R.id.user_phone, newPhone());
		assertEquals("信息发送成功", clickForToast(send));

		reg.findViewById(R.id.user_agreements).performClick();
		assertStarts(reg, UserAgreement.class);
	}

	@Test
	public void logInAfterFindingThePassword() throws Exception {
		String phone = newUser("secret1");
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		// Opening the login screen leaves no stored user, although newUser stored one.
		assertNull(UserService.getUsedUser(login));
		View submit = login.findViewById(R.id.login);
		type(login, R.id.user_phone, phone);
		type(login, R.id.user_password, "12345");
		assertEquals("密码不能少于6位", clickForToast(submit));
		type(login, R.id.user_password, "secret9");
		// Once the format passes, the server's answers show: a wrong password, and then a number
		// that was never registered.
		assertEquals("密码错误", clickForToast(submit));
		type(login, R.id.user_phone, newPhone());
		assertEquals("该手机号未注册", clickForToast(submit));

		TextView show = login.findViewById(R.id.show_password);
		// Each click toggles both the label and whether the field shows its text.
		show.performClick();
		assertEquals("隐藏密码", show.getText().toString());
		assertTrue(((EditText) login.findViewById(R.id.user_password)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
		show.performClick();
		assertEquals("显示密码", show.getText().toString());
		login.findViewById(R.id.top_right_btn).performClick();
		assertStarts(login, UserRegister.class);
		login.findViewById(R.id.find_pwd).performClick();
		assertStarts(login, ForgetPassword.class);

		// Clicking only queued an Intent, so the screen is built here to be used.
		ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
		type(forget, R.id.phone_numbers, phone);
		assertEquals("信息发送成功", clickForToast(forget.findViewById(R.id.user_verification_code_forget_btn)));
		type(forget, R.id.user_verification_code_forget, StandIns.smsCode(phone));
		type(forget, R.id.new_pwd_forget, "secret2");
		// A successful reset shows this toast and closes the screen.
		assertEquals("密码重置成功，请登录", clickForToast(forget.findViewById(R.id.top_right_btn)));
		assertTrue(forget.isFinishing());

		type(login, R.id.user_phone, phone);
		type(login, R.id.user_password, "secret2");
		assertEquals("登录成功", clickForToast(submit));
		assertTrue(login.isFinishing());
		UserInfo user = UserService.getUsedUser(login);
		assertEquals(phone, user.getMobile());
		// After login, the avatar is saved in the background under the user's uid, so the test
		// waits until the file has content.
		File avatar = new File(Environment.getExternalStorageDirectory(), "TTLAPP/imgs/" + user.getUid() + "_logo.jpg");
		until(() -> avatar.length() > 0);
	}

	@Test
	public void changePasswordRules() throws Exception {
		newUser("secret1");
		ChangePassword cp = Robolectric.buildActivity(ChangePassword.class).setup().get();
		View send = cp.findViewById(R.id.top_right_btn);
		// Each row holds the old password, the new one, the confirmation and the expected toast.
		// The third row shows that a trailing space still counts as the old password.
		String[][] cases = { { "12345", "secret2", "secret2", "旧密码不能少于6位" },
				{ "secret1", "12345", "12345", "新密码不能少于6位" }, { "secret1", "secret1 ", "secret1", "新密码不能与旧密码相同" },
				{ "secret1", "secret2", "", "确认密码不能少于6位" }, { "secret1", "secret2", "secret3", "新密码两次输入不一致" } };
		for (String[] c : cases) {
			type(cp, R.id.old_pwd, c[0]);
			type(cp, R.id.new_pwd, c[1]);
			type(cp, R.id.enter_new_pwd, c[2]);
			assertEquals(c[3], clickForToast(send));
		}
		type(cp, R.id.old_pwd, "secret0");
		type(cp, R.id.new_pwd, "secret2");
		type(cp, R.id.enter_new_pwd, "secret2");
		// A wrong old password gives a general failure toast and also shows the server's own
		// message.
		assertEquals("提交失败", clickForToast(send));
		assertTrue(ShadowToast.showedToast("原密码错误"));
		type(cp, R.id.old_pwd, "secret1");
		send.performClick();
		// Success shows a prompt dialog, and confirming it closes the screen.
		until(() -> ShadowDialog.getLatestDialog() instanceof MyPromptDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_submit).performClick();
		assertTrue(cp.isFinishing());
		assertNotNull(DataService.login(cp, UserService.getUsedUser(cp).getMobile(), "secret2"));
	}

	@Test
	public void logOutThenLogIn() throws Exception {
		String phone = newUser("secret1");
		UserSettings settings = Robolectric.buildActivity(UserSettings.class).setup().get();
		View out = settings.findViewById(R.id.log_out_and_log_in);
		out.performClick();
		MyConfirmDialog confirm = (MyConfirmDialog) ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dialog_confirm_confirm).performClick();
		// Confirming the log out removes the stored user, returns to TableActivity and closes the
		// settings screen.
		assertNull(UserService.getUsedUser(settings));
		assertStarts(settings, TableActivity.class);
		assertTrue(settings.isFinishing());
		// With nobody logged in, log out only toasts, and the change-password row sends the user
		// to the login screen.
		assertEquals("当前没有登录任何账号", clickForToast(out));
		settings.findViewById(R.id.change_pwd).performClick();
		assertStarts(settings, UserLogin.class);

		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		type(login, R.id.user_phone, phone);
		type(login, R.id.user_password, "secret1");
		assertEquals("登录成功", clickForToast(login.findViewById(R.id.login)));
		assertEquals(phone, UserService.getUsedUser(login).getMobile());
	}

	@Test
	public void userCenterCountsPagesAndExpiredLogin() throws Exception {
		String phone = newUser("secret1");
		// Puts one item in the cart before the center opens. CartGoodsNum is reset to 0 so that
		// the count counts as unseen.
		assertTrue(DataService.sendGoodsId(RuntimeEnvironment.getApplication(), "8801"));
		Constant.CartGoodsNum = 0;
		ActivityController<UserCenter> controller = Robolectric.buildActivity(UserCenter.class).setup();
		UserCenter uc = controller.get();
		TextView cart = uc.findViewById(R.id.user_center_shopping_cart_number);
		until(() -> "1".equals(cart.getText().toString()) && "100金币".equals(text(uc, R.id.user_golds)));
		assertEquals(phone, text(uc, R.id.user_name));
		assertEquals("¥ 0.00", text(uc, R.id.user_center_my_wallet_number));
		// An unseen cart count is drawn in top_layout_bg. Once the cart page has been opened,
		// CartGoodsNum matches, and the next resume switches the color to user_conter_num.
		assertEquals(uc.getResources().getColor(R.color.top_layout_bg), cart.getCurrentTextColor());
		assertEquals(View.GONE, uc.findViewById(R.id.uset_conter_my_order_number).getVisibility());

		// rows and pages are parallel arrays: clicking rows[i] must start pages[i].
		int[] rows = { R.id.user_center_shopping_cart_layout, R.id.uset_conter_my_order_layout,
				R.id.user_center_my_address_layout, R.id.user_center_my_collect_layout, R.id.user_center_my_history_layout,
				R.id.user_center_my_message_layout, R.id.user_center_my_prize_layout, R.id.user_center_my_baoliao_layout,
				R.id.user_center_my_scan_layout, R.id.user_center_my_opinion_layout, R.id.top_right_btn_usercenter };
		Class<?>[] pages = { WebShoppingCart.class, WebOrderList.class, WebAddressEdit.class, WebMyCollect.class,
				InteractiveHistorys.class, WebMessage.class, WebMyPrizeList.class, MyBaoLiao.class,
				MipcaActivityCapture.class, FeedBack.class, UserSettings.class };
		for (int i = 0; i < rows.length; i++) {
			uc.findViewById(rows[i]).performClick();
			assertStarts(uc, pages[i]);
		}
		assertEquals(1, Constant.CartGoodsNum);// the cart count is seen now
		controller.pause().resume();
		until(() -> cart.getCurrentTextColor() == uc.getResources().getColor(R.color.user_conter_num));

		// a password found again ends the login held here
		DataService.pushSMSCode(uc, "2", phone);
		DataService.findPassword(uc, phone, StandIns.smsCode(phone), "secret2");
		ShadowToast.reset();
		controller.pause().resume();
		assertStarts(uc, UserLogin.class);
		assertTrue(uc.isFinishing());
		assertEquals("登录失效请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editProfileFromTheAvatar() throws Exception {
		newUser("secret1");
		UserCenter uc = Robolectric.buildActivity(UserCenter.class).setup().get();
		until(() -> text(uc, R.id.user_center_my_wallet_number).length() > 0);
		uc.findViewById(R.id.user_img1).performClick();
		Intent intent = next(uc);
		// The avatar click hands the fetched UserOtherInfo to EditProfile under "goPageInfo".
		assertTrue(intent.getSerializableExtra("goPageInfo") instanceof UserOtherInfo);
		EditProfile edit = Robolectric.buildActivity(EditProfile.class, intent).setup().get();
		assertEquals("", text(edit, R.id.user_name));
		assertEquals("保密", text(edit, R.id.user_gender));

		type(edit, R.id.user_name, "小明");
		edit.findViewById(R.id.user_gender).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.girl).performClick();
		assertEquals("女", text(edit, R.id.user_gender));
		edit.findViewById(R.id.birthday_btn).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so 4 gives May and the label reads 1990-05-20.
		picker.updateDate(1990, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1990-05-20", text(edit, R.id.birthday_btn));
		assertEquals("资料保存成功", clickForToast(edit.findViewById(R.id.top_right_btn_usercenter)));
		assertTrue(edit.isFinishing());

		idle();
		assertEquals("小明", text(uc, R.id.user_name));// through the "EditName" broadcast
		assertEquals("小明", UserService.getUsedUser(uc).getUserName());
		UserOtherInfo saved = DataService.getUserOtherInfo(uc);
		// Choosing 女 is saved as gender 2.
		assertEquals(2, saved.getGender());
		assertEquals("1990-05-20", saved.getBirthday());
	}

	/**
	 * Returns 0 when the image holds no bitmap, so waits on a width simply keep polling.
	 */
	private static int shownWidth(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	@Test
	public void avatarFromAPickedPicture() throws Exception {
		String phone = newUser("secret1");
		ActivityController<UserCenter> center = Robolectric.buildActivity(UserCenter.class).setup();
		UserCenter uc = center.get();
		uc.findViewById(R.id.user_img1).performClick();
		EditProfile edit = Robolectric.buildActivity(EditProfile.class, next(uc)).setup().get();
		// The center is paused and stopped so that its later restart has to reload the new avatar.
		center.pause().stop();
		edit.findViewById(R.id.user_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_native_layout).performClick();// 选择本地照片
		Intent chooser = next(edit);
		File picture = new File(edit.getCacheDir(), "picked.png");// 37 x 23, unlike the 64 x 64 drawn ones
		ImageIO.write(new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB), "png", picture);
		// Answers the chooser as if the user had picked the file.
		shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		until(() -> shownWidth(edit, R.id.user_img) == 37);
		type(edit, R.id.user_name, "小红");
		assertEquals("资料保存成功", clickForToast(edit.findViewById(R.id.top_right_btn_usercenter)));

		center.restart().start().resume();
		until(() -> shownWidth(uc, R.id.user_img1) == 37);
		String url = UserService.getUsedUser(uc).getAvatar();
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());// held by the upload stand-in
		}
		SharedPreferencesUtil.share = null;// the app started again
		TableActivity main = Robolectric.buildActivity(TableActivity.class).setup().get();
		until(() -> shownWidth(main, R.id.home_personal_center) == 37);

		String other = newUser("secret1");
		UserInfo second = DataService.login(uc, other, "secret1");
		// A user who never uploaded an avatar gets a default url built from the uid, while the
		// first user keeps the uploaded one.
		assertEquals("http://static.example/files/pic/avatar_" + second.getUid() + ".png", second.getAvatar());
		assertEquals(url, DataService.login(uc, phone, "secret1").getAvatar());
	}

	@Test
	public void settingsSwitchesUpdateAndFeedback() throws Exception {
		newUser("secret1");
		Constant.isShakeType = true;
		UserSettings settings = Robolectric.buildActivity(UserSettings.class).setup().get();
		SlipButton shake = settings.findViewById(R.id.slipButton);
		shake.setCheck(true);// does not count as a change
		assertTrue(Constant.isShakeType);
		shake.performClick();
		assertFalse(Constant.isShakeType);
		// The switch is also persisted under "isShakeType".
		assertFalse(SharedPreferencesUtil.share.getBoolean("isShakeType", true));
		boolean push = Constant.isPush;
		settings.findViewById(R.id.PushButton).performClick();
		assertEquals(!push, Constant.isPush);

		// Version info arrives in the background, and the update row shows its dialog only once
		// Constant.versionInfo is set.
		until(() -> Constant.versionInfo != null);
		settings.findViewById(R.id.update_version).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyVersionUpdateDialog);

		settings.findViewById(R.id.about_us).performClick();
		assertStarts(settings, AboutTTL.class);
		settings.findViewById(R.id.invitation).performClick();
		assertStarts(settings, UserShare.class);
		settings.findViewById(R.id.feedback).performClick();
		assertStarts(settings, FeedBack.class);

		FeedBack feedback = Robolectric.buildActivity(FeedBack.class).setup().get();
		View submit = feedback.findViewById(R.id.top_right_btn);
		assertEquals("请输入反馈内容", clickForToast(submit));
		type(feedback, R.id.feedback, "摇一摇很好玩");
		assertEquals("提交成功，感谢您的反馈", clickForToast(submit));
		// The server logs each piece of feedback with the sender's uid followed by its text.
		assertTrue(new String(Files.readAllBytes(new File(System.getProperty("standin.dir", "target/standin"), "feedback.log").toPath()), "UTF-8")
				.contains("uid=" + UserService.getUsedUser(feedback).getUid() + " 摇一摇很好玩"));
	}

	@Test
	public void aboutAndInviteShowWhatIsShared() throws Exception {
		AboutTTL about = Robolectric.buildActivity(AboutTTL.class).setup().get();
		assertEquals(Constant.RELEASE_DATE, text(about, R.id.about_time));
		about.findViewById(R.id.phone).performClick();
		// The phone row starts a dial Intent carrying the service number from resources.
		assertEquals("tel:" + about.getString(R.string.about_setviceTel), next(about).getData().toString());
		about.findViewById(R.id.agreement).performClick();
		assertStarts(about, UserAgreement.class);

		UserShare share = Robolectric.buildActivity(UserShare.class).setup().get();
		share.findViewById(R.id.invite_btn).performClick();
		AlertDialog panel = (AlertDialog) ShadowDialog.getLatestDialog();
		// The invite text includes the download link, and the positive button sends it by SMS.
		assertTrue(shadowOf(panel).getMessage().toString().contains(Constant.shaerDownloadUrl));
		panel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();// 短信
		Intent sms = next(share);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").startsWith("用摇摇乐看经视"));
	}

	@Test
	public void dailySignIn() throws Exception {
		newUser("secret1");
		Application home = RuntimeEnvironment.getApplication();
		SignInfo info = DataService.getSignInfo(home);
		assertEquals(0, info.getSigninToday());
		// SignIn updates this static TextView, and Constant.score is fixed at 100, so the expected
		// total is 100 + rightScore.
		TableActivity.home_top_gold = new TextView(home);
		Constant.score = 100;
		SignIn sign = Robolectric.buildActivity(SignIn.class,
				new Intent(home, SignIn.class).putExtra("signInfo", info)).setup().get();
		assertEquals("签到第1天", text(sign, R.id.sign_in_day));
		assertEquals("+" + info.getRightScore(), text(sign, R.id.sign_in_number));
		assertEquals("今日签到已获得" + info.getRightScore() + "金币", text(sign, R.id.sign_in_word1));
		sign.findViewById(R.id.get_rewards).performClick();
		// The button is disabled right after the click so the reward cannot be claimed twice.
		assertFalse(sign.findViewById(R.id.get_rewards).isEnabled());
		until(() -> sign.findViewById(R.id.yilingqu).getVisibility() == View.VISIBLE);
		// The gold label update and the finish happen after a delay, covered here by one second of
		// looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(String.valueOf(100 + info.getRightScore()), TableActivity.home_top_gold.getText().toString());
		assertTrue(sign.isFinishing());
		assertEquals(100 + info.getRightScore(), DataService.refreshUserScore(home));
		assertEquals(1, DataService.getSignInfo(home).getSigninToday());

		// The largest reward is shown in the text about signing in for more than seven days.
		info.setMaxScore(8);// a single-digit top reward
		SignIn top = Robolectric.buildActivity(SignIn.class, new Intent(home, SignIn.class).putExtra("signInfo", info)).setup().get();
		assertEquals("坚持签到超过7天将每天获得8金币", text(top, R.id.sign_in_word2));
	}
}
