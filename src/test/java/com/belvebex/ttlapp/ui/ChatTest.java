package com.belvebex.ttlapp.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvebex.ttlapp.StandIns;
import com.belvebex.ttlapp.main.MainActivity;
import com.belvebex.ttlapp.model.ChatMsgEntity;
import com.belvebex.ttlapp.model.UserInfo;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.service.ChatDB;
import com.belvebex.ttlapp.service.ChatDBTool;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.service.XMPPService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.DataAnalysis;
import com.belvebex.ttlapp.util.Utils;
import com.js87311111.yyl.R;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The chat as the app enters it (a myapp:// item's room request to XMPPService, which opens
 * MutiChatActivity), against the XMPP and upload stand-ins, with a second user on a plain Smack client
 * who joins the room first and so is its presenter.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private Application app;
	private UserInfo me;
	private String room, otherUid, otherMobile;
	private XMPPTCPConnection other;
	private MultiUserChat otherRoom;
	/**
	 * Copy-on-write because the Smack listener appends from its own thread while the test thread
	 * reads and indexes the list.
	 */
	private final List<JSONObject> otherGot = new CopyOnWriteArrayList<JSONObject>();
	/**
	 * Null until the first startService(); later starts go through this same controller, so they
	 * reach the same XMPPService instance.
	 */
	private ServiceController<XMPPService> service;
	private ActivityController<MutiChatActivity> chat;
	/**
	 * The chat's message list, bound in opened(); row(), lastRow() and the waits read its adapter.
	 */
	private ListView list;

	@BeforeClass
	public static void servers() {
		// Runs once before any test, since every test registers users and connects over XMPP.
		StandIns.start();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the app's statics outlive a test in this JVM
		Constant.IS_CHATING = false;
		Constant.isSpeaking = false;
		// Clearing the intent, connection and room makes the service and chat build new ones
		// instead of reusing the previous test's objects.
		MutiChatActivity.xmppIntent = null;
		XMPPService.xmppConnection = null;
		XMPPService.multiUserChat = null;
		me = register();
		// Only the first user is stored in the app through UserService, so the app acts as this
		// user; the second is kept just as uid and mobile for the Smack side.
		assertTrue(UserService.addUserInfo(app, me));
		UserInfo second = register();
		otherUid = second.getUid();
		otherMobile = second.getMobile();
		// A name of "r" plus up to six digits, for example r482913, so each test normally gets a
		// room of its own.
		room = "r" + new Random().nextInt(1000000);
		other = connect(otherUid, second.getToken());
		otherRoom = new MultiUserChat(other, room + "@76.conference.chat.example");
		// Every group message body is parsed as JSON; a body that is not JSON makes the listener
		// throw on Smack's thread rather than in the test.
		otherRoom.addMessageListener(new PacketListener() {
			public void processPacket(Packet packet) {
				try {
					otherGot.add(new JSONObject(((Message) packet).getBody()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// The nickname is the mobile number, which is also the key the tests pass to revokeVoice,
		// grantVoice and kickParticipant for the app's user.
		otherRoom.join(otherMobile);
	}

	@After
	public void tearDown() throws Exception {
		// other stays null if setUp failed before connect, so there is nothing to close.
		if (other != null) {
			other.disconnect();
		}
	}

	private UserInfo register() throws Exception {
		// Always 11 digits: nextInt returning 4521 pads to 00004521, giving 13600004521.
		String mobile = "136" + String.format("%08d", new Random().nextInt(100000000));
		DataService.pushSMSCode(app, "1", mobile);
		// The SMS code is read back for the number just used; the password secret1 is also what
		// the later login calls use.
		return DataAnalysis.json2UserInfo(DataService.register(app, "1", mobile, StandIns.smsCode(mobile), "secret1"), app);
	}

	private static XMPPTCPConnection connect(String uid, String token) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("chat.example", 5222, "android");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		XMPPTCPConnection connection = new XMPPTCPConnection(config);
		connection.connect();
		connection.login(uid, token);
		return connection;
	}

	/**
	 * Polls for up to 15 s, roughly 750 rounds of 20 ms. Each round idles the main looper so
	 * posted UI work runs, then sleeps so network threads can make progress.
	 */
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private void say(String content, String messageTime, String contentType) throws Exception {
		// Builds the JSON body the app reads from the room; messageTag repeats messageTime, so
		// that time also identifies the message.
		JSONObject body = new JSONObject().put("content", content).put("senderName", otherMobile).put("senderIcon", "")
				.put("contentType", contentType).put("senderID", otherUid).put("messageTag", messageTime).put("roomId", room)
				.put("messageTime", messageTime);
		// Only voice bodies carry voiceLength; the content of a voice message is the file URL.
		if (contentType.equals("voice")) {
			body.put("voiceLength", "3");
		}
		otherRoom.sendMessage(body.toString());
	}

	private ChatMsgEntity row(int i) {
		// Adapter items are ChatMsgEntity; index 0 is the top, oldest row.
		return (ChatMsgEntity) list.getAdapter().getItem(i);
	}

	private ChatMsgEntity lastRow() {
		return row(list.getAdapter().getCount() - 1);
	}

	/** The room's myapp:// address, as list items and pushes carry it. */
	private String roomUrl() throws Exception {
		// The two pictures become the header gallery's two dots. contentTitleRoom is what the
		// share dialog message starts with.
		JSONObject roomJson = new JSONObject().put("roomCode", room).put("room_domain", "conference.chat.example")
				.put("chatTitle", "<b>话题</b>").put("contentTitleRoom", "话题房间").put("chatPicInfo", new org.json.JSONArray()
						.put(new JSONObject().put("pic", "http://static.example/files/pic/a.png").put("desc", "a"))
						.put(new JSONObject().put("pic", "http://static.example/files/pic/b.png").put("desc", "b")));
		// The JSON is URL-encoded and then prefixed, so the whole room description travels in one
		// address.
		return "myapp://" + URLEncoder.encode(roomJson.toString(), "UTF-8");
	}

	/** XMPPService (created by its first start) takes the next start the app made. */
	private void startService() {
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(XMPPService.class.getName(), start.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1. A destroyed controller must be dropped
		// by setting service to null before the next call.
		service = (service == null ? Robolectric.buildService(XMPPService.class, start).create() : service.withIntent(start))
				.startCommand(0, 1);
	}

	/** Taps a myapp:// item: it starts XMPPService with the room request. */
	private void tap() throws Exception {
		WebGoPageInfo item = new WebGoPageInfo();
		item.setDetailUrl(roomUrl());
		Utils.openPage(app, item);
		startService();
	}

	/** Enters the room as the app does: a myapp:// item's request to XMPPService, which opens the chat. */
	private MutiChatActivity enter() throws Exception {
		tap();
		return opened();
	}

	/** The chat XMPPService opens once it has joined the requested room, with the chat's own start of the service. */
	private MutiChatActivity opened() throws Exception {
		Intent[] opened = new Intent[1];
		// The one-element array lets the lambda keep the intent. getNextStartedActivity removes
		// each intent it returns, so the first non-null one must be the chat.
		waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(MutiChatActivity.class.getName(), opened[0].getComponent().getClassName());

		chat = Robolectric.buildActivity(MutiChatActivity.class, opened[0]).setup();
		// The chat starts the service itself during setup; this hands that start to the same
		// controller.
		startService();
		list = (ListView) chat.get().findViewById(R.id.listview);
		// the chat takes the room's messages once the service has answered its room request
		waitFor(() -> shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(w -> w.getBroadcastReceiver().getClass().getSimpleName().equals("XMPPBroadCastReciver")));
		return chat.get();
	}

	@Test
	public void historyPagesAndMessagesBothWaysThenLeaving() throws Exception {
		// Dating the twelve messages 100 s in the past, at t+1 through t+12, keeps them older than
		// everything sent later in the test.
		long t = System.currentTimeMillis() - 100000;
		for (int i = 1; i <= 12; i++) {
			say("m" + i, String.valueOf(t + i), "text");
		}
		MutiChatActivity activity = enter();
		// The room replays its history on entry, but the list shows only the newest ten, m3 to
		// m12.
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals("m3", row(0).getContent());
		assertEquals("m12", row(9).getContent());
		assertEquals("1", row(0).getLevel());

		// pulling the list down asks for the page before the top row
		pull(activity);
		// The page before m3 holds just m1 and m2, which makes 12 rows with m1 on top.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("m1", row(0).getContent());
		assertEquals("m3", row(2).getContent());

		// This body sets mentionUID to the app's user and has no messageTag or roomId. It still
		// arrives as an incoming row, and its content is also shown as a toast.
		otherRoom.sendMessage(new JSONObject().put("content", "hello").put("senderName", otherMobile).put("senderIcon", "")
				.put("contentType", "text").put("senderID", otherUid).put("messageTime", String.valueOf(System.currentTimeMillis()))
				.put("mentionUID", me.getUid()).toString());
		waitFor(() -> "hello".equals(lastRow().getContent()));
		assertEquals(1, lastRow().getIsComMsg());
		waitFor(() -> "hello".equals(ShadowToast.getTextOfLatestToast()));

		// a long press on the sender's avatar starts an @-mention of them
		View bound = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		bound.findViewById(R.id.iv_userhead).performLongClick();
		TextView input = (TextView) activity.findViewById(R.id.et_sendmessage);
		assertEquals("@" + otherMobile + ": ", input.getText().toString());
		// The appended text ends in the surrogate pair for one emoji. The wait below checks that
		// both halves reached the other user intact.
		input.append("早 \uD83D\uDE00");
		activity.findViewById(R.id.btn_send).performClick();
		// The own row is added as outgoing, with isComMsg 0, before the room echoes anything back.
		assertEquals(0, lastRow().getIsComMsg());
		waitFor(() -> !otherGot.isEmpty() && otherGot.get(otherGot.size() - 1).optString("content").endsWith("\uD83D\uDE00"));
		JSONObject sent = otherGot.get(otherGot.size() - 1);
		assertEquals("@" + otherMobile + ": 早 \uD83D\uDE00", sent.getString("content"));
		assertEquals(otherUid, sent.getString("mentionUID"));
		assertEquals(me.getUid(), sent.getString("senderID"));
		assertEquals("", input.getText().toString());

		// The row and received counts are kept: a blank send must add no row, and after leaving
		// the room nothing more may reach the other user.
		int rows = list.getAdapter().getCount(), got = otherGot.size();
		input.setText("   ");
		activity.findViewById(R.id.btn_send).performClick();
		assertEquals("发送消息不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(rows, list.getAdapter().getCount());

		// the header folds and unfolds; the pictures turn with their dots; the topic is shared
		View header = activity.findViewById(R.id.header);
		// A positive height needs the layout that setup ran. Folding animates it to 0 and
		// unfolding back to this value, and idleFor lets each animation finish.
		int height = header.getHeight();
		assertTrue(height > 0);
		activity.findViewById(R.id.shouqi).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, header.getLayoutParams().height);
		activity.findViewById(R.id.top_title).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(height, header.getLayoutParams().height);
		Gallery gallery = (Gallery) activity.findViewById(R.id.layout_focus_gallery);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.layout_focus_container);
		assertEquals(2, dots.getChildCount());
		// Gallery position 3 lands on the second of the two pictures, so the second dot shows
		// gif22 and the first shows gif11.
		gallery.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.gif22, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.gif11, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.top_right_btn).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(share);
		assertTrue(shadowOf(share).getMessage().toString().startsWith("话题房间"));
		share.dismiss();

		activity.findViewById(R.id.top_lift_back).performClick();
		assertTrue(activity.isFinishing());
		// Destroying the chat stops the service and clears xmppIntent; destroying the service
		// leaves the room, which brings the occupant count back to 1.
		chat.pause().stop().destroy();
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(XMPPService.class.getName(), stopped.getComponent().getClassName());
		assertNull(MutiChatActivity.xmppIntent);
		service.destroy();
		waitFor(() -> otherRoom.getOccupantsCount() == 1);
		assertEquals(got, otherGot.size());

		// the same item at once again: the room opens with its history
		service = null;
		enter();
		waitFor(() -> list.getAdapter().getCount() == 10);
		// History is paged again to the newest ten, and the last of them is the message sent
		// before leaving.
		assertEquals(sent.getString("content"), lastRow().getContent());
		chat.pause().stop().destroy();
		service.destroy();
	}

	/** Pulls the list down far enough to ask for the page before its top row. */
	private void pull(MutiChatActivity activity) {
		// All events share the same down and event time. The finger moves from y 10 to y 600, a
		// 590 px drag, before it lifts.
		View pull = activity.findViewById(R.id.list_pull_refresh_view);
		long now = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 600, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void aRoomMessageJoinsTheListOnTheUiThreadAndAPullBelowASystemLineEnds() throws Exception {
		MutiChatActivity activity = enter();
		// muted in the empty room: the system line, which has no time, is the top row
		otherRoom.revokeVoice(me.getMobile());
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The sleep and idle let the work that follows the muting finish, so the only message left
		// to arrive is m1.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// The chat's private handler is read so the test can see what is queued on the UI thread.
		Field field = MutiChatActivity.class.getDeclaredField("handler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(activity);
		say("m1", String.valueOf(System.currentTimeMillis()), "text");
		// the message reaches the list only when the UI thread runs, before the list is told of it (message 10)
		long end = System.currentTimeMillis() + 15000;
		// This loop never idles the main looper, so message 10 stays queued. The count is still 1
		// while it waits, which shows the row is added on the UI thread and not by the receiving
		// thread.
		while (!handler.hasMessages(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
		assertEquals(1, list.getAdapter().getCount());
		waitFor(() -> list.getAdapter().getCount() == 2);
		// the page before m1 (none) is asked for, and the pull ends
		pull(activity);
		// The pull view's first child is its refresh header. It shows after the pull and goes away
		// once the empty page before m1 has been answered.
		View header = ((ViewGroup) activity.findViewById(R.id.list_pull_refresh_view)).getChildAt(0);
		assertEquals(View.VISIBLE, header.getVisibility());
		waitFor(() -> header.getVisibility() == View.GONE);
		assertEquals(2, list.getAdapter().getCount());
		chat.pause().stop().destroy();
		service.destroy();
	}

	/** The connections XMPPService has reported as logged in. */
	private long logins() {
		// Robolectric keeps every broadcast sent, so this count covers the whole test, not only
		// new reports.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.xmppservicebroadcastconnectstate.tingbefm".equals(i.getAction())).count();
	}

	@Test
	public void aRefusedJoinIsNotRepeatedAndALeftRoomKeepsNoConnection() throws Exception {
		// in the room under the same name from another device, the user's join is refused
		XMPPTCPConnection mine = connect(me.getUid(), me.getToken());
		new MultiUserChat(mine, room + "@76.conference.chat.example").join(me.getMobile());
		tap();
		waitFor(() -> logins() == 1);
		// After a second more, still one login and no chat started: the refused join was not
		// retried.
		Thread.sleep(1000);
		assertEquals(1, logins());
		assertNull(shadowOf(app).getNextStartedActivity());

		// with the other device gone the item opens the room; once it is left, a login elsewhere reaches no connection
		mine.disconnect();
		// Waiting until only the other user is left makes sure the app's next join will not
		// conflict.
		waitFor(() -> otherRoom.getOccupantsCount() == 1);
		enter();
		// The connection is captured before teardown so the test can see it actually close.
		XMPPTCPConnection used = XMPPService.xmppConnection;
		chat.pause().stop().destroy();
		service.destroy();
		waitFor(() -> !used.isConnected());
		UserInfo again = DataService.login(app, me.getMobile(), "secret1");
		// A fresh login and connection elsewhere would make an open app connection show the toast;
		// with the connection closed, no such toast may appear.
		connect(again.getUid(), again.getToken()).disconnect();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals("用户在别处登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPushClickedWhileTheAppIsNotRunningOpensItsRoomAfterTheStart() throws Exception {
		say("m1", String.valueOf(System.currentTimeMillis() - 1000), "text");
		// Marks the app as not running, so clicking the push goes through MainActivity rather than
		// straight to the room.
		Constant.appRun = false;
		UMessage push = new UMessage();
		push.custom = new JSONObject().put("id", "9").put("title", "话题").put("model", "0").put("url", roomUrl())
				.put("isComment", "0").put("listPic", "").put("slidePic", "").put("playUrl", "").put("shortTitle", "").toString();
		PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, push);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// the start ends on the main screen, which hands the kept push on
		Robolectric.buildActivity(TableActivity.class).setup();
		startService();
		opensWithM1();
	}

	@Test
	public void aLoggedOutTapOpensTheLoginPageAndAfterTheLoginTheRoom() throws Exception {
		say("m1", String.valueOf(System.currentTimeMillis() - 1000), "text");
		// With the stored user deleted, the app treats itself as logged out, and the tap opens the
		// login page.
		UserService.deleteUser(app, me.getMobile());
		tap();
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(UserLogin.class.getName(), login.getComponent().getClassName());
		UserLogin page = Robolectric.buildActivity(UserLogin.class, login).setup().get();
		((TextView) page.findViewById(R.id.user_phone)).setText(me.getMobile());
		((TextView) page.findViewById(R.id.user_password)).setText("secret1");
		page.findViewById(R.id.login).performClick();
		// The login page finishes after a successful login, and the next tap then reaches the
		// room.
		waitFor(() -> page.isFinishing());
		tap();
		opensWithM1();
	}

	/** The room opens with the one message said before, "m1"; then it is left. */
	private void opensWithM1() throws Exception {
		opened();
		// The room's history holds only m1, so a single row shows.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("m1", row(0).getContent());
		chat.pause().stop().destroy();
		service.destroy();
	}

	@Test
	public void voiceIsRecordedUploadedSentAndPlayedWithTheHeardMark() throws Exception {
		// A mounted external storage lets the chat choose a recording path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MutiChatActivity activity = enter();
		activity.findViewById(R.id.record).performClick();
		View press = activity.findViewById(R.id.press_btn);
		assertEquals(View.VISIBLE, press.getVisibility());
		long now = SystemClock.uptimeMillis();
		press.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Letting 600 ms pass starts the recording and sets fileUrl, which the test reads next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// the recorder is the system's: the test writes what it would have recorded
		Field path = MutiChatActivity.class.getDeclaredField("fileUrl");
		path.setAccessible(true);
		File recorded = new File((String) path.get(activity));
		byte[] voice = "#!AMR\n recorded voice".getBytes("UTF-8");
		Files.write(recorded.toPath(), voice);
		// Registers a 3200 ms duration for the file path so the player can open the recording.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded.getPath()), new ShadowMediaPlayer.MediaInfo(3200, 0));
		press.dispatchTouchEvent(MotionEvent.obtain(now, now + 3000, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitFor(() -> !otherGot.isEmpty());
		JSONObject sent = otherGot.get(0);
		assertEquals("voice", sent.getString("contentType"));
		assertEquals("3", sent.getString("voiceLength"));
		String url = sent.getString("content");
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(url, lastRow().getContent());
		// Fetching the sent URL and comparing bytes checks that the upload stored exactly what was
		// recorded.
		InputStream in = new URL(url).openStream();
		assertArrayEquals(voice, in.readAllBytes());
		in.close();

		// the other user sends it back; tapping it plays it from its URL and marks it heard
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		String tag = String.valueOf(System.currentTimeMillis());
		say(url, tag, "voice");
		waitFor(() -> lastRow().getIsComMsg() == 1);
		int position = list.getAdapter().getCount() - 1;
		assertEquals(View.VISIBLE, list.getAdapter().getView(position, null, list).findViewById(R.id.left_voice_isread).getVisibility());
		// Before playback there is no saved record for this message tag; tapping the row creates
		// one holding the URL.
		assertNull(ChatDBTool.queryVoiceData(tag, new ChatDB(app)));
		list.performItemClick(null, position, position);
		View bound = list.getAdapter().getView(position, null, list);
		Field field = MutiChatActivity.class.getDeclaredField("player");
		field.setAccessible(true);
		MediaPlayer player = (MediaPlayer) field.get(activity);
		waitFor(() -> player.isPlaying());
		assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
		assertEquals(View.GONE, bound.findViewById(R.id.left_voice_isread).getVisibility());
		assertEquals(1, lastRow().getIsRead());
		assertEquals(url, ChatDBTool.queryVoiceData(tag, new ChatDB(app)).getContent());

		// a recording whose upload fails (its file is gone by then) closes the dialog and says so
		press.dispatchTouchEvent(MotionEvent.obtain(now, now + 9000, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		recorded = new File((String) path.get(activity));
		Files.write(recorded.toPath(), voice);
		press.dispatchTouchEvent(MotionEvent.obtain(now, now + 12000, MotionEvent.ACTION_UP, 10, 10, 0));
		recorded.delete();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		chat.pause().stop().destroy();
		service.destroy();
	}

	@Test
	public void presenterMutesAndKicksAndALoginElsewhereSendsToLogin() throws Exception {
		MutiChatActivity activity = enter();
		// The bottom input bar stands for the user's right to speak: muting hides it and granting
		// voice shows it again.
		View input = activity.findViewById(R.id.rl_bottom);
		assertEquals(View.VISIBLE, input.getVisibility());
		otherRoom.revokeVoice(me.getMobile());
		waitFor(() -> input.getVisibility() == View.GONE && list.getAdapter().getCount() == 1);
		assertEquals("system", lastRow().getContentType());
		// The system row names the muted user by mobile, the same nickname used to join.
		assertEquals(me.getMobile() + " 已被禁言", lastRow().getContent());
		assertEquals("用户被禁言", ShadowToast.getTextOfLatestToast());
		otherRoom.grantVoice(me.getMobile());
		waitFor(() -> input.getVisibility() == View.VISIBLE);

		otherRoom.kickParticipant(me.getMobile(), "");
		// Being kicked finishes the chat and shows a toast.
		waitFor(() -> activity.isFinishing());
		assertEquals("你已被主持人请离房间", ShadowToast.getTextOfLatestToast());

		UserInfo again = DataService.login(app, me.getMobile(), "secret1");
		// A new login and connection for the same user while the app's connection is still up
		// makes the app open UserLogin with a toast.
		XMPPTCPConnection elsewhere = connect(again.getUid(), again.getToken());
		Intent[] opened = new Intent[1];
		waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(UserLogin.class.getName(), opened[0].getComponent().getClassName());
		assertEquals("用户在别处登录", ShadowToast.getTextOfLatestToast());
		elsewhere.disconnect();
		chat.pause().stop().destroy();
		service.destroy();
	}
}
