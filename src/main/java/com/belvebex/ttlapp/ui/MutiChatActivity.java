/*
 * Shows one multi-user XMPP chat room with a collapsible topic header, a picture gallery, a text
 * input and hold-to-talk voice messages. onCreate starts the XMPP service and registers two
 * receivers. When ConnectStateReceiver hears the connection is up, it broadcasts a request to
 * enter the room. When RoomJoinedReceiver hears the room is joined, it takes the service's
 * connection and room, attaches a message listener, registers the message receiver and requests
 * the first history page. All messages live in msgEntities, the adapter's list: history is
 * prepended, live and sent messages are appended. Work from listeners, timers and upload threads
 * reaches the UI through ChatHandler's message codes.
 */
package com.belvebex.ttlapp.ui;

import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.adapter.ChatFocusAdapter;
import com.belvebex.ttlapp.adapter.ChatMsgViewAdapter;
import com.belvebex.ttlapp.model.ChatMsgEntity;
import com.belvebex.ttlapp.model.ChatPicInfo;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.service.ChatDB;
import com.belvebex.ttlapp.service.ChatDBTool;
import com.belvebex.ttlapp.service.ListenInfoService;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.service.XMPPService;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.HttpUpload;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.FocusGallery;
import com.belvebex.ttlapp.view.ListViewPullRefresh;
import com.belvebex.ttlapp.view.MyProgressDialog;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements pull-to-refresh so that a pull fetches the next older history page. The static fields
 * outlive any one instance; xmppIntent also marks whether the XMPP service has been started.
 */
public class MutiChatActivity extends Activity implements View.OnClickListener, ListViewPullRefresh.PullRefreshListener {
	private InputMethodManager imm;
	private WebGoPageInfo goPageInfo;
	private FocusGallery gallery = null;
	private LinearLayout layout_dot_container = null;
	private ImageView[] focusDots;
	private ChatFocusAdapter imgAdapter;
	private List<ChatPicInfo> piclist;
	private ChatMsgViewAdapter mAdapter;
	/**
	 * Non-null means the service was started: onCreate starts it only while this is null, and
	 * onDestroy stops it and sets it back to null.
	 */
	public static Intent xmppIntent = null;
	private XMPPBroadCastReciver messageReceiver;
	private ConnectStateReceiver connectStateReceiver;
	private RoomJoinedReceiver roomJoinedReceiver;
	private ChatHandler handler;
	private View header;
	/**
	 * The adapter's backing list, oldest at index 0. History pages are inserted at the front and
	 * new messages at the end, and changes are followed by a ChatHandler refresh on the UI thread.
	 */
	private List<ChatMsgEntity> msgEntities = new ArrayList<ChatMsgEntity>();
	private MultiUserChat multiUserChat = null;
	private XMPPTCPConnection xmppConnection;
	private ImageView top_lift_back, record, keyboard;
	private TextView top_title;

	private Button btn_send;
	public static EmojiconEditText mEditTextContent;
	private ListView listView;
	private MyTimerTask mTimerTask;
	public static RelativeLayout comment_layout;
	/**
	 * The what codes handled by ChatHandler; the handler also handles code 20, which has no name
	 * here.
	 */
	private final int STOP_LONG = 1, SHOW_DIALOG = 2, RECORD_UPLOAD_OK = 3, RECORD_UPLOAD_NO = 4, LOAD_HISTORY_MESSAGE = 5, NOTIFY_ADAPTER = 10, STATUS_CODE = 18;
	private Context context;
	private MyProgressDialog myProgressDialog;
	/**
	 * roomid comes from the page info and is stamped on every entity. firstPhoto is the first
	 * gallery picture, used when sharing. fileUrl is the path of the current recording, read again
	 * by uploadRecord.
	 */
	private String roomid, firstPhoto, fileUrl;
	// 录音类
	private MediaRecorder mRecorder;
	private File soundFile;
	private ImageView recorder_img, recorder_img_no;
	AnimationDrawable anim;
	private AnimationDrawable animationDrawable;
	private Timer timer;
	private MediaPlayer player;
	private Button press_btn;
	private TextView theme_description;
	/**
	 * Length of the last recording in whole seconds, set by uploadRecord to at least 1 once
	 * measured, and sent as voiceLength.
	 */
	private int duration;
	/**
	 * State for the press-to-record gesture. pressStarted blocks a second DOWN and pressEnded a
	 * second UP. isRecord turns true only once the recorder has really started, pressReleased
	 * tells the delayed start that the finger is already up, and recordTimedOut is set when the
	 * 120 s limit fires.
	 */
	private boolean pressStarted = false, pressEnded = false, isRecord = false, pressReleased = false, recordTimedOut = false;
	ImageView collapseArrow;
	private ListViewPullRefresh mListPullToRefreshView;
	/**
	 * True while the header is expanded. headerHeight is read from the view the first time it is
	 * needed, because a view reports height 0 before layout.
	 */
	private Boolean showheader = true;
	private int headerHeight;
	/** 查询历史时间 */
	private String endTime = "0";
	private ChatDB chatdb;
	/**
	 * Number of rows just prepended; LOAD_HISTORY_MESSAGE scrolls to that position so the old top
	 * row stays in view.
	 */
	private int selectAfterLoad = 0;
	/**
	 * Older messages held locally, handed to msgEntities by readLocalData in pages of up to 10.
	 */
	private List<ChatMsgEntity> local_history = new ArrayList<ChatMsgEntity>();

	/* 监听服务 */
	private Boolean isListening = false;

	int px;

	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = this;

		// Because xmppIntent is static, a second instance does not start the service again while
		// one is recorded as started.
		if (xmppIntent == null) {
			xmppIntent = new Intent(MutiChatActivity.this, XMPPService.class);
			startService(xmppIntent);
		}
		// Both receivers are registered before any connection work, so the service's connect and
		// room-joined broadcasts can reach this screen.
		registerConnectStateReceiver();
		registerRoomJoinedReceiver();

		chatdb = new ChatDB(MutiChatActivity.this);

		// Global flag for "a chat screen is open", cleared again in onDestroy.
		Constant.IS_CHATING = true;
		px = Utils.dip2px(this, 60);
		// The page info extra is required: the room code, pictures, title and share text all come
		// from it.
		goPageInfo = (WebGoPageInfo) getIntent().getSerializableExtra("goPageInfo");
		roomid = goPageInfo.getRoomCode();
		getImageArray(goPageInfo.getChatPicInfo());
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		comment_layout = (RelativeLayout) findViewById(R.id.rl_bottom);
		header = findViewById(R.id.header);

		mListPullToRefreshView = (ListViewPullRefresh) findViewById(R.id.list_pull_refresh_view);
		mListPullToRefreshView.setOnPullRefreshListener(this);
		handler = new ChatHandler();

		collapseArrow = (ImageView) findViewById(R.id.shouqi);
		collapseArrow.setVisibility(View.VISIBLE);
		collapseArrow.setImageResource(R.drawable.topic_show_btn);
		collapseArrow.setOnClickListener(this);
		top_title = (TextView) findViewById(R.id.top_title);

		top_lift_back = (ImageView) findViewById(R.id.top_lift_back);
		mEditTextContent = (EmojiconEditText) findViewById(R.id.et_sendmessage);
		btn_send = (Button) findViewById(R.id.btn_send);
		// 语音
		recorder_img = (ImageView) findViewById(R.id.recorder_img);
		// The recorder image's background is a frame animation, started on press and stopped on
		// release, timeout or upload result.
		animationDrawable = (AnimationDrawable) recorder_img.getBackground();
		press_btn = (Button) findViewById(R.id.press_btn);
		recorder_img_no = (ImageView) findViewById(R.id.recorder_img_no);
		record = (ImageView) findViewById(R.id.record);
		keyboard = (ImageView) findViewById(R.id.keyboard);

		theme_description = (TextView) findViewById(R.id.theme_description);
		theme_description.setText(Html.fromHtml(goPageInfo.getChatTitle()));
		top_title.setText("语音话题");
		layout_dot_container = (LinearLayout) findViewById(R.id.layout_focus_container);
		gallery = (FocusGallery) findViewById(R.id.layout_focus_gallery);

		ImageView top_right = (ImageView) findViewById(R.id.top_right_btn);
		top_right.setVisibility(View.VISIBLE);
		top_right.setBackgroundResource(R.drawable.share_btn_bg);
		top_right.setOnClickListener(this);
		top_title.setOnClickListener(this);

		// piclist was filled by getImageArray above; the gallery adapter and initFocusDots both
		// depend on it.
		imgAdapter = new ChatFocusAdapter(piclist, this);
		gallery.setAdapter(imgAdapter);
		// One MediaPlayer is shared with the message adapter for voice playback and released in
		// onDestroy.
		player = new MediaPlayer();
		gallery.setFocusable(true);
		gallery.setOnItemSelectedListener(focusSelectedListener);
		mEditTextContent.setOnClickListener(this);

		record.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		keyboard.setOnClickListener(this);
		top_lift_back.setOnClickListener(this);

		initFocusDots();

		// Runs the 120 s recording limit task scheduled by startTimer; cancelled in onDestroy.
		timer = new Timer();
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(voiceClickListener);
		mAdapter = new ChatMsgViewAdapter(MutiChatActivity.this, msgEntities, player, listView);
		listView.setAdapter(mAdapter);

		press_btn.setOnTouchListener(pressListener);

		mEditTextContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// While a mention is active, the field must stay at least as long as the text in its
			// tag. With a 5-character tag, deleting down to 4 characters clears the field, the tag
			// and the mention flag together.
			@Override
			public void afterTextChanged(Editable s) {
				if (Constant.isAtPeple) {
					if (s.length() < mEditTextContent.getTag().toString().length()) {
						Constant.isAtPeple = false;
						mEditTextContent.setText("");
						mEditTextContent.setTag("");
					}

				}
			}
		});

		mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the input collapses an expanded header and turns the arrow from 0 to
				// 180 degrees, the same steps as the collapse branch of the header toggle in
				// onClick.
				if (hasFocus && showheader) {

					if (headerHeight == 0) {
						headerHeight = header.getHeight();
					}

					ObjectAnimator.ofFloat(collapseArrow, "rotation", 0, 180).setDuration(400).start();
					startPropertyAnimation(header, headerHeight, 0);// 收起
					showheader = false;

				}
			}

		});
	}

	/**
	 * Moves at most 10 of the newest entries in local_history to the top of msgEntities. For
	 * example, 25 held entries leave indices 15 to 24, in order, and 15 remain. With 10 or fewer
	 * held, all of them move. When none are held, the page is asked from the server.
	 */
	private void readLocalData() {
		System.out.println("local_history.size():" + local_history.size());
		List<ChatMsgEntity> temp = new ArrayList<ChatMsgEntity>();
		if (local_history.size() > 10) {

			// Each pass takes the last element and inserts it at the front of temp, so temp keeps
			// the original order.
			for (int i = 10; i > 0; i--) {
				temp.add(0, local_history.get(local_history.size() - 1));
				local_history.remove(local_history.size() - 1);
			}
			selectAfterLoad = temp.size();
			msgEntities.addAll(0, temp);
			handler.sendEmptyMessage(LOAD_HISTORY_MESSAGE);

		} else if (local_history.size() > 0) {
			temp.addAll(local_history);
			local_history.clear();
			selectAfterLoad = local_history.size();
			msgEntities.addAll(0, temp);
			handler.sendEmptyMessage(LOAD_HISTORY_MESSAGE);

		} else {
			getHistoryMessage();
		}
	}

	/** 文本发送时间排序 */
	class comparator implements Comparator<ChatMsgEntity> {

		/**
		 * Orders by messageTime parsed as a long, counting a missing time as 0.
		 */
		@Override
		public int compare(ChatMsgEntity lhs, ChatMsgEntity rhs) {
			long start = 0;
			long end = 0;
			if (lhs.getMessageTime() != null) {
				start = Long.parseLong(lhs.getMessageTime());
			}
			if (rhs.getMessageTime() != null) {
				end = Long.parseLong(rhs.getMessageTime());
			}
			return (int) (start - end);
		}

	}

	/**
	 * Registered only after the room is joined, so room messages from the service are handled once
	 * a connection and room are in place.
	 */
	private void registerMessageReceiver() {
		messageReceiver = new XMPPBroadCastReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.xmppbroadcast.tingbefm");
		registerReceiver(messageReceiver, filter);
	}

	private void registerConnectStateReceiver() {
		connectStateReceiver = new ConnectStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.xmppservicebroadcastconnectstate.tingbefm");
		registerReceiver(connectStateReceiver, filter);
	}

	private void registerRoomJoinedReceiver() {
		roomJoinedReceiver = new RoomJoinedReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.xmppservicebroadcastsendmessage.tingbefm");
		registerReceiver(roomJoinedReceiver, filter);
	}

	/** 接收xmppservice发送的广播 */
	class ConnectStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// flag true means the service reports a connection. The room to enter is then set
			// globally, and a broadcast carries the page info, connect=true and type
			// CONNECT_MUTILCHAT.
			boolean flag = intent.getExtras().getBoolean("flag");
			if (flag) {
				goPageInfo = (WebGoPageInfo) getIntent().getSerializableExtra("goPageInfo");
				Constant.ROOM_TO_ENTER_ID = goPageInfo.getRoomCode();
				Intent mutilchat_intent = new Intent("com.xmppservicebroadcast.tingbefm");
				mutilchat_intent.putExtra("goPageInfo", goPageInfo);
				mutilchat_intent.putExtra("connect", true);
				mutilchat_intent.putExtra("type", Constant.CONNECT_MUTILCHAT);
				sendBroadcast(mutilchat_intent);
			}
		}
	}

	/**
	 * 成功连接后，发送广播，连接成功
	 * */
	class RoomJoinedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// isSpeaking hides the input bar once and is then reset; otherwise the bar is shown.
			// isActivity likewise forces the bar visible once.
			if (Constant.isActivity && comment_layout != null) {
				comment_layout.setVisibility(View.VISIBLE);
				Constant.isActivity = false;
			}
			if (Constant.isSpeaking) {
				if (comment_layout != null) {
					comment_layout.setVisibility(View.GONE);
					Constant.isSpeaking = false;
				}
			} else {
				comment_layout.setVisibility(View.VISIBLE);
			}

			// The connection must be stored before getHistoryMessage, which sends nothing while
			// xmppConnection is null. listenToRoom and the message receiver are set up before
			// history arrives.
			boolean flag = intent.getExtras().getBoolean("flag");
			if (flag) {
				xmppConnection = XMPPService.xmppConnection;
				listenToRoom();

				registerMessageReceiver();
				getHistoryMessage();
			}
		}
	}

	/** 接收service发过来的消息 */
	class XMPPBroadCastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts marked isToMe are routed by type: "system" passes a status code to
			// ChatHandler and "history" goes to parseHistory. Any other broadcast is a JSON object
			// whose content is appended as a system line.
			String msgText = intent.getExtras().getString("msg");
			boolean istome = intent.getExtras().getBoolean("isToMe");
			if (istome) {
				if (intent.getExtras().getString("type").equals("system")) {
					android.os.Message msg = new android.os.Message();
					msg.what = STATUS_CODE;
					msg.obj = msgText;
					handler.sendMessage(msg);

				} else if (intent.getExtras().getString("type").equals("history")) {

					parseHistory(msgText);
				}
			} else {
				try {
					JSONObject obj = new JSONObject(msgText);
					ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
					chatMsgEntity.setContent(obj.getString("content"));
					chatMsgEntity.setContentType("system");
					// System lines carry no messageTime, so the endTime search in
					// getHistoryMessage passes over them.
					msgEntities.add(chatMsgEntity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(NOTIFY_ADAPTER);
			}
		}
	}

	/**
	 * 获取历史聊天记录
	 */
	private void getHistoryMessage() {
		// endTime is read when the packet is serialized, not when it is built. It is the time of
		// the oldest shown message that has one (system lines have none), or "0" when no shown
		// message has a time. So each request asks for the 10 messages before the current top.
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				endTime = "0";
				for (ChatMsgEntity entity : msgEntities) {
					if (entity.getMessageTime() != null) {
						endTime = entity.getMessageTime();
						break;
					}
				}
				StringBuilder buf = new StringBuilder();
				buf.append("<query xmlns=\"http://www.belvebex.com#history\"");
				buf.append(" endTime=").append("\"" + StringUtils.escapeForXML(endTime) + "\"");
				// Each history request asks for a fixed page of 10 messages for this room.
				buf.append(" pageSize=").append("\"" + 10 + "\"");
				buf.append(" roomId=").append("\"" + goPageInfo.getRoomCode() + "\"");
				buf.append(" comId=").append("\"" + Constant.com_id + "\"");
				buf.append(" domain=").append("\"" + "cluster.openfire" + "\"");
				buf.append("/>");
				return buf.toString();
			}
		};// new了一个IQ匿名内部类，重写getChildElementXML()方法

		try {
			// Before the room is joined there is no connection and nothing is sent;
			// NotConnectedException is only logged.
			if (xmppConnection != null) {
				xmppConnection.sendPacket(iq);
			}
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 解析图片
	 * 
	 * @param picJson
	 */
	public void getImageArray(String picJson) {
		// Expects a JSON array of objects with "pic" and "desc". If parsing fails, piclist keeps
		// the entries read before the failure, possibly none, and firstPhoto stays unset if the
		// first entry was not read.
		piclist = new ArrayList<ChatPicInfo>();
		try {
			JSONArray array = new JSONArray(picJson);
			for (int i = 0; i < array.length(); i++) {
				ChatPicInfo chatPicInfo = new ChatPicInfo();
				JSONObject jsonObject2 = array.getJSONObject(i);
				if (i == 0) {
					firstPhoto = jsonObject2.getString("pic");
				}
				chatPicInfo.setPic(jsonObject2.getString("pic"));
				chatPicInfo.setDesc(jsonObject2.getString("desc"));
				piclist.add(chatPicInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把文本、图片、语音、消息转换成Json发送给服务器端
	 * 
	 * @param senderName
	 * @param content
	 * @param senderIcon
	 * @param contentType
	 * @param voiceLenth
	 * @param uid
	 */
	public void sendChatMessage(String senderName, String content, String senderIcon, String contentType, String voiceLenth, String uid) {
		// The send time in milliseconds is both messageTag and messageTime. The tag lets
		// checkFailed find this entry again, and the time makes it a valid endTime for later
		// history requests.
		String messageTag;
		messageTag = System.currentTimeMillis() + "";
		if (content.contains("&")) {
			content.replaceAll("&", "&amp;");
		}
		JSONObject jsonObject = new JSONObject();
		try {
			ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
			if (contentType.equals("voice")) {
				jsonObject.put("voiceLength", voiceLenth);
			}
			// mentionUID is added only while a mention is active; the send button clears the flag
			// after the call returns.
			if (Constant.isAtPeple) {
				jsonObject.put("mentionUID", Constant.AtPeople);
				jsonObject.put("content", content);
			} else {
				jsonObject.put("content", content);
			}
			jsonObject.put("senderName", senderName);
			jsonObject.put("senderIcon", senderIcon);
			jsonObject.put("contentType", contentType);
			jsonObject.put("senderID", uid);
			jsonObject.put("messageTag", messageTag);
			jsonObject.put("roomId", roomid);
			jsonObject.put("messageTime", messageTag);

			if (contentType.equals("voice")) {
				chatMsgEntity.setVoiceLenth(voiceLenth);
				chatMsgEntity.setContentType("voice");
			} else if (contentType.equals("text")) {
				chatMsgEntity.setContentType("text");
			}
			chatMsgEntity.setSenderName(senderName);
			chatMsgEntity.setSenderIcon("11111");
			if (Constant.isAtPeple) {
				chatMsgEntity.setContent(content);
			} else {
				chatMsgEntity.setContent(content);
			}
			// isComMsg 0 marks the entry as the user's own; entries received from others get 1.
			chatMsgEntity.setIsComMsg(0);
			chatMsgEntity.setRoomId(roomid);
			chatMsgEntity.setSenderID(uid);
			chatMsgEntity.setIsSend(1);
			chatMsgEntity.setContentType(contentType);
			chatMsgEntity.setMessageTag(messageTag);
			chatMsgEntity.setMessageTime(messageTag);
			// The entry is shown before the network send, so a failed send appears as the same row
			// with isSend set to 0 by checkFailed.
			msgEntities.add(chatMsgEntity);
			mAdapter.setPosition(-1, false);
			mAdapter.notifyDataSetChanged();
			mEditTextContent.setText("");
			listView.setSelection(listView.getBottom());
			try {
				if (jsonObject.toString() != null) {
					try {
						System.out.println("发送消息------------>" + jsonObject.toString());
						// The room echoes this message back; listenToRoom drops it by sender ID,
						// so it is not shown twice.
						multiUserChat.sendMessage(jsonObject.toString());
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
						System.out.println("发送失败NotConnectedException");
						checkFailed(messageTag);
					}
				}

			} catch (XMPPException e) {
				e.printStackTrace();
				System.out.println("发送失败XMPPException");
				checkFailed(messageTag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送失败处理
	 * 
	 * @param messageTag
	 */
	private void checkFailed(String messageTag) {
		// Marks every entry whose tag matches as not sent. Tags are millisecond times, so two
		// sends in the same millisecond would both be marked.
		for (int i = 0; i < msgEntities.size(); i++) {
			if (msgEntities.get(i).getMessageTag() != null && msgEntities.get(i).getMessageTag().equals(messageTag)) {
				msgEntities.get(i).setIsSend(0);
				handler.sendEmptyMessage(NOTIFY_ADAPTER);
			}
		}
	}

	/**
	 * 监听聊天室消息
	 */
	private void listenToRoom() {
		// Uses the room object held by the service. If it is null, no listener is added and live
		// messages are not shown.
		multiUserChat = XMPPService.multiUserChat;
		if (multiUserChat != null) {
			// 添加消息监听器
			multiUserChat.addMessageListener(new PacketListener() {
				@SuppressLint("NewApi")
				@Override
				public void processPacket(Packet packet) {
					if (packet instanceof Message) {
						try {
							// The body must be JSON with contentType, senderIcon, content,
							// senderID, senderName, level and messageTime. A missing field throws
							// JSONException, which is logged, and the refresh below still runs.
							JSONObject jsonObject = new JSONObject(((Message) packet).getBody());
							System.out.println("收到的消息：" + jsonObject.toString());
							final ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
							if (jsonObject.getString("contentType").equals("voice")) {
								chatMsgEntity.setVoiceLenth(jsonObject.getString("voiceLength"));
							}
							chatMsgEntity.setIsSend(1);
							chatMsgEntity.setRoomId(roomid);
							chatMsgEntity.setSenderIcon(jsonObject.getString("senderIcon"));
							chatMsgEntity.setContentType(jsonObject.getString("contentType"));
							chatMsgEntity.setContent(jsonObject.getString("content"));
							chatMsgEntity.setSenderID(jsonObject.getString("senderID"));
							chatMsgEntity.setSenderName(jsonObject.getString("senderName"));
							chatMsgEntity.setLevel(jsonObject.getString("level"));
							chatMsgEntity.setMessageTime(jsonObject.getString("messageTime"));
							if (jsonObject.has("messageTag")) {
								chatMsgEntity.setMessageTag(jsonObject.getString("messageTag"));
							} else {
								chatMsgEntity.setMessageTag(null);// 为本地聊天记录，防止有些聊天记录没有该字段，显示判断
							}
							// The user's own messages arriving from the room are dropped, because
							// sendChatMessage already added a local copy when sending. The return also
							// skips the adapter refresh.
							if (chatMsgEntity.getSenderID().equals(UserService.getUsedUser(context).getUid())) {
								chatMsgEntity.setIsSend(1);
								return;
							} else {
								chatMsgEntity.setIsComMsg(1);
								// the list is the adapter's: it changes on the UI thread, before NOTIFY_ADAPTER below
								handler.post(new Runnable() {

									@Override
									public void run() {
										msgEntities.add(chatMsgEntity);
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Reached for non-message packets and parse failures as well; only the user's
					// own messages return before it.
					handler.sendEmptyMessage(NOTIFY_ADAPTER);
				}
			});
		}
	}

	@SuppressLint("InlinedApi")
	private void prepareRecorder() {
		// 初始化录音类
		mRecorder = new MediaRecorder();
		// Without mounted external storage, or when its setup fails, the recorder is released and
		// there is none (mRecorder and soundFile null), so the delayed start does not run.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "SD卡不存在,请插入sd卡", Toast.LENGTH_LONG).show();
			mRecorder.release();
			mRecorder = null;
			soundFile = null;
		} else {
			try {

				// Recordings go under TTLAPP/mRecorder on external storage, one file per press,
				// named by the current time in milliseconds with an .amr suffix.
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TTLAPP/mRecorder/");
				if (!file.exists()) {
					file.mkdirs(); // 如果文件夹不存在,则建立新文件夹
				}
				fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TTLAPP/mRecorder/"
						+ System.currentTimeMillis() + ".amr";
				soundFile = new File(fileUrl);
				// 设置录音机属性
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mRecorder.setAudioEncodingBitRate(16000);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.setAudioSamplingRate(8000);
				mRecorder.setOutputFile(soundFile.getAbsolutePath());
				mRecorder.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				mRecorder.release();
				mRecorder = null;
				soundFile = null;
			}
		}

	}

	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer thread, so it only posts STOP_LONG and leaves the UI work to
			// ChatHandler on the main thread.
			handler.sendEmptyMessage(STOP_LONG);
		}
	}

	/** 定时开启 */
	public void startTimer() {
		// A TimerTask cannot be scheduled twice, so any pending task is cancelled and a fresh one
		// is scheduled for 120000 ms, the 120 s limit.
		if (timer != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new MyTimerTask();
			timer.schedule(mTimerTask, 120000);
		}
	}

	private void uploadRecord() {
		// Duration is measured in whole seconds with a short-lived player: 2700 ms gives 2 and 400
		// ms gives 0, which is raised to 1. If the player cannot be created, the previous duration
		// is kept.
		MediaPlayer mp = MediaPlayer.create(context, Uri.parse(fileUrl));
		if (mp != null) {
			duration = mp.getDuration() / 1000;
			if (duration < 1) {
				duration = 1;
			}
			mp.release();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The dialog is built and shown by ChatHandler because this runs on a worker
				// thread.
				handler.sendEmptyMessage(SHOW_DIALOG);
				Log.e("qqqqq", "  语音        " + fileUrl + "     ds       http://upload.example:80/FileUploadService/upload      ");

				try {
					// The result is treated as the server-side path of the file; an empty string
					// counts as a failed upload.
					String upload_result = HttpUpload.uploadFile1(fileUrl, Constant.UploadVoiceUrl, "filedata");
					if (!upload_result.equals("")) {
						android.os.Message message = new android.os.Message();
						message.obj = upload_result;// 储存在服务端的路径
						message.what = RECORD_UPLOAD_OK;
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(RECORD_UPLOAD_NO);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Clearing both press flags here, after the upload attempt, is what lets a new
					// press start after a timed-out or finished recording.
					pressStarted = false;
					pressEnded = false;
				}
			}
		}).start();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Both the arrow and the title toggle the header. The toggle runs 500 ms after the
		// keyboard is asked to hide, and headerHeight is captured first while the header is still
		// laid out.
		case R.id.shouqi:

			mEditTextContent.clearFocus();
			imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
			if (headerHeight == 0) {
				headerHeight = header.getHeight();
			}
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Expanded collapses from headerHeight to 0 with the arrow turning to 180
					// degrees; collapsed does the reverse.
					if (showheader) {
						ObjectAnimator.ofFloat(collapseArrow, "rotation", 0, 180).setDuration(400).start();
						startPropertyAnimation(header, headerHeight, 0);// 收起
						showheader = false;
					} else {

						ObjectAnimator.ofFloat(collapseArrow, "rotation", 180, 0).setDuration(400).start();
						Log.e("qqqqq", "  deknei      " + headerHeight);
						startPropertyAnimation(header, 0, headerHeight);// 展开
						showheader = true;
					}

				}
			}, 500);
			break;
		case R.id.top_title:
			imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
			if (headerHeight == 0) {
				headerHeight = header.getHeight();
			}
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (showheader) {
						ObjectAnimator.ofFloat(collapseArrow, "rotation", 0, 180).setDuration(400).start();
						startPropertyAnimation(header, headerHeight, 0);// 收起
						showheader = false;
					} else {

						ObjectAnimator.ofFloat(collapseArrow, "rotation", 180, 0).setDuration(400).start();
						Log.e("qqqqq", "  deknei      " + headerHeight);
						startPropertyAnimation(header, 0, headerHeight);// 展开
						showheader = true;
					}

				}
			}, 500);
			break;
		// 发送
		case R.id.btn_send:
			// The network is checked before anything else. Blank input, even only spaces, shows a
			// toast instead of sending.
			if (Utils.checkNetwork(context)) {
				// The text is encoded with the platform charset and decoded as UTF-8 before
				// sending.
				String text = EncodingUtils.getString(mEditTextContent.getText().toString().getBytes(), "utf-8");
				System.out.println("发送消息格式：" + text);
				if (!mEditTextContent.getText().toString().trim().equals("")) {
					// The user's mobile number is sent as the sender name. duration rides along,
					// but sendChatMessage uses it only for voice.
					sendChatMessage(UserService.getUsedUser(context).getMobile(), text, UserService.getUsedUser(this).getAvatar(), "text",
							String.valueOf(duration), UserService.getUsedUser(context).getUid());
					Constant.isAtPeple = false;
				} else {
					Utils.showToast(context, "", "发送消息不能为空", "", 0);
				}

			} else {
				Utils.showToast(this, "", "网络异常，请检查网络", "", 1);
			}
			break;
		case R.id.record:
			// Switches the bottom bar to hold-to-talk, hides the keyboard and collapses the header
			// if it is expanded.
			mEditTextContent.setVisibility(View.GONE);
			press_btn.setVisibility(View.VISIBLE);
			record.setVisibility(View.GONE);
			keyboard.setVisibility(View.VISIBLE);
			imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
			if (showheader) {
				if (headerHeight == 0) {
					headerHeight = header.getHeight();
				}
				ObjectAnimator.ofFloat(collapseArrow, "rotation", 0, 180).setDuration(400).start();
				startPropertyAnimation(header, headerHeight, 0);// 收起
				showheader = false;
			}
			break;

		case R.id.keyboard:
			// Switches back to text input; the header is left as it is.
			mEditTextContent.setVisibility(View.VISIBLE);
			press_btn.setVisibility(View.GONE);
			record.setVisibility(View.VISIBLE);
			keyboard.setVisibility(View.GONE);
			break;
		// 返回
		case R.id.top_lift_back:
			// Sets the transition for the closing screen and marks music playback as allowed
			// again.
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			Constant.isPlayMusic = true;
			finish();
			break;

		case R.id.et_sendmessage:
			mEditTextContent.setFocusable(true);
			mEditTextContent.requestFocus();
			break;
		case R.id.top_right_btn:
			// Shares the room title and the first gallery picture with the share address from
			// Constant.
			Utils.ShareApp(context, goPageInfo.getContentTitleRoom(), "", firstPhoto, Constant.shareErweiMaUrl, this);
			break;

		default:
			break;
		}

	}

	/**
	 * 按住录音的触摸监听
	 */
	private View.OnTouchListener pressListener = new View.OnTouchListener() {
		// where the press went down: MOVE and UP cancel once the finger is more than 150 px above it
		private int start_y = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				if (!pressStarted) {
					pressStarted = true;
					pressEnded = false;
					press_btn.setText("松开结束");
					start_y = (int) event.getY();
					// If ListenInfoService is in use, it is stopped while recording, and
					// isListening records that it must be restarted once the recording ends.
					if (Constant.listenServiceType) {
						Intent intentService = new Intent(MutiChatActivity.this, ListenInfoService.class);
						stopService(intentService);
						isListening = true;
					}
					prepareRecorder();
					recorder_img.setVisibility(View.VISIBLE);
					animationDrawable.start();
					pressReleased = false;

					recordTimedOut = false;
					// Recording starts 500 ms after the press. If ACTION_UP arrives first, pressReleased
					// is already true, so the recorder never starts, isRecord stays false and the
					// "too short" branch runs.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// The recorder starts only if the finger is still down and
							// prepareRecorder produced a recorder.
							if (!pressReleased && mRecorder != null) {
								mRecorder.start();
								isRecord = true;
							}
						}
					}, 500);
					// Starts the 120 s limit at the moment of the press, not when recording
					// actually starts.
					startTimer();

				}
				break;

			case MotionEvent.ACTION_MOVE:
				// Moving more than 150 px above the press point shows the cancel image. For
				// example, with a press at y 600, y 440 gives 440 + 150 = 590 < 600, so cancel
				// shows; y 460 gives 610, so it does not.
				if ((int) event.getY() + 150 < start_y) {
					recorder_img_no.setVisibility(View.VISIBLE);
					recorder_img.setVisibility(View.GONE);
				} else {
					recorder_img_no.setVisibility(View.GONE);
					recorder_img.setVisibility(View.VISIBLE);
				}
				break;
			case MotionEvent.ACTION_UP:
				// pressEnded makes a repeated UP for the same press do nothing. STOP_LONG sets pressEnded to
				// true, so after the 120 s limit the release is ignored too.
				if (!pressEnded) {
					animationDrawable.stop();
					recorder_img.setVisibility(View.GONE);
					recorder_img_no.setVisibility(View.GONE);
					pressReleased = true;
					pressEnded = true;
					press_btn.setText("按住说话");
					// After a timeout, STOP_LONG has already stopped and uploaded the recording,
					// so a release does nothing more.
					if (recordTimedOut) {
					} else {
						// Releasing above the cancel line discards the recording. After 500 ms the
						// recorder is stopped if it started, released, the listen service is
						// restarted and the press flags are cleared; nothing is uploaded.
						if (((int) event.getY()) + 150 < start_y) {
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									// Stopping a MediaRecorder that was never started throws
									// IllegalStateException, hence the isRecord check.
									if (isRecord) {
										mRecorder.stop();
									}
									animationDrawable.stop();
									recorder_img.setVisibility(View.GONE);
									recorder_img_no.setVisibility(View.GONE);
									if (isListening) {
										Intent intentService = new Intent(MutiChatActivity.this, ListenInfoService.class);
										startService(intentService);
										isListening = false;
									}
									isRecord = false;

									if (mRecorder != null) {
										mRecorder.release();
										mRecorder = null;
									}
									pressStarted = false;
									pressEnded = false;
								}
							}, 500);
							if (mTimerTask != null) {
								mTimerTask.cancel();
							}
							return false;
						}
						// 判断录音是否已开始
						if (isRecord) {
							// A normal release stops, releases and uploads after a 500 ms delay,
							// which also lets the delayed start run first if the release came
							// right at 500 ms.
							if (soundFile != null && soundFile.exists()) {
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										mRecorder.stop();
										animationDrawable.stop();
										recorder_img.setVisibility(View.GONE);
										if (isListening) {
											Intent intentService = new Intent(MutiChatActivity.this, ListenInfoService.class);
											startService(intentService);
											isListening = false;
										}
										isRecord = false;

										mRecorder.release();
										mRecorder = null;
										uploadRecord();
									}
								}, 500);

							}
						} else {
							// A release before the delayed start means no audio was captured, so
							// it is reported as too short and the press flags are reset at once.
							Utils.showToast(context, "", "亲录音时间太短了", "", 0);
							recorder_img.setVisibility(View.GONE);
							animationDrawable.stop();
							if (isListening) {
								Intent intentService = new Intent(MutiChatActivity.this, ListenInfoService.class);
								startService(intentService);
								isListening = false;
							}
							isRecord = false;
							// 重置录音状态
							pressStarted = false;
							pressEnded = false;
						}
						// The 120 s task is cancelled on every completed release so it cannot fire
						// into the next press.
						if (mTimerTask != null) {
							mTimerTask.cancel();
						}
						press_btn.setClickable(true);
					}
				}
				break;
			default:
				break;
			}
			return false;
		}
	};

	private void initFocusDots() {
		// One 24 by 24 dot per picture. With exactly one picture the dot row is hidden; with none,
		// no dots are made.
		focusDots = new ImageView[piclist.size()];
		layout_dot_container.removeAllViews();
		for (int i = 0; i < piclist.size(); i++) {
			ImageView focusDot = new ImageView(this);
			focusDot.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(24, 24);
			focusDot.setLayoutParams(localLayoutParams);
			focusDot.setPadding(5, 5, 5, 5);
			focusDot.setImageResource(R.drawable.gif11);
			focusDots[i] = focusDot;
			layout_dot_container.addView(focusDot);
			if (piclist.size() == 1) {
				layout_dot_container.setVisibility(View.GONE);
			}
		}
	}

	// 对应的页卡变化事件
	private AdapterView.OnItemSelectedListener focusSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int selIndex, long id) {
			// The selected index is taken modulo the dot count, so index 7 with 3 dots lights dot
			// 1 and dims the rest.
			for (int i = 0; i < focusDots.length; i++) {
				focusDots[(selIndex % focusDots.length)].setImageResource(R.drawable.gif22);
				if ((selIndex % focusDots.length) != i) {
					focusDots[i].setImageResource(R.drawable.gif11);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	@Override
	protected void onDestroy() {
		// Clears the global chat and mention flags and unregisters whichever receivers were
		// created. It then stops and releases the shared player, cancels the timer and leaves the
		// room. Last it stops the service and resets xmppIntent so the next chat screen starts the
		// service again.
		Constant.IS_CHATING = false;
		Constant.isAtPeple = false;
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
		}
		if (connectStateReceiver != null) {
			unregisterReceiver(connectStateReceiver);
		}
		if (roomJoinedReceiver != null) {
			unregisterReceiver(roomJoinedReceiver);
		}
		try {
			Constant.isPlayMusic = true;
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			timer.cancel();

			if (multiUserChat != null) {
				// Leaving the room can throw NotConnectedException; it is caught, and the service
				// is still stopped below.
				multiUserChat.leave();
			}
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
		if (xmppIntent != null) {
			stopService(xmppIntent);
			xmppIntent = null;
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	class ChatHandler extends Handler {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case RECORD_UPLOAD_OK:
				// On success the dialog is dismissed and a voice message is sent whose content is
				// the server path of the uploaded file.
				String filepath = (String) msg.obj;
				try {
					if (myProgressDialog != null) {
						myProgressDialog.dismiss();
					}
				} catch (Exception e) {
				}
				animationDrawable.stop();
				recorder_img.setVisibility(View.GONE);
				recorder_img_no.setVisibility(View.GONE);
				Utils.showToast(context, "发送", "成功", "", 0);
				sendChatMessage(UserService.getUsedUser(context).getMobile(), filepath, UserService.getUsedUser(MutiChatActivity.this)
						.getAvatar(), "voice", String.valueOf(duration), UserService.getUsedUser(context).getUid());
				break;

			case RECORD_UPLOAD_NO:
				try {
					if (myProgressDialog != null) {
						myProgressDialog.dismiss();
					}
				} catch (Exception e) {
				}
				// Error codes 301 to 309 send the user to the login page; any other failure shows
				// why the upload failed.
				if (Constant.error_code > 300 && Constant.error_code < 310) {
					Utils.goOtherPage(context, UserLogin.class);
					Utils.showToast(context, "", "登陆失效", "", 0);
				} else {
					Utils.showToast(context, "", Constant.error_prompt, "", 0);
				}
				break;

			case NOTIFY_ADAPTER:

				// Refreshes the list and scrolls to the end, used after live messages and send
				// failures.
				mAdapter.setPosition(-1, true);
				mAdapter.notifyDataSetChanged();
				listView.setSelection(listView.getBottom());
				break;

			case SHOW_DIALOG:
				// A new dialog is built on each upload; the field keeps the latest one so the
				// upload result cases dismiss it.
				myProgressDialog = new MyProgressDialog(context, R.style.CustomProgressDialog, "正在上传", true);
				try {
					if (myProgressDialog != null) {
						myProgressDialog.show();
					}
				} catch (Exception e) {
				}
				break;

			case STOP_LONG:
				// Setting pressStarted and pressEnded blocks further DOWN and UP handling. They are only
				// cleared in uploadRecord's finally block, after the upload thread finishes.
				pressStarted = true;
				pressEnded = true;
				recorder_img.setVisibility(View.GONE);
				recorder_img_no.setVisibility(View.GONE);
				animationDrawable.stop();
				recordTimedOut = true;
				Utils.showToast(context, "", "亲录音时最长120秒", "", 0);
				// The recorder is stopped and uploaded only if prepareRecorder made a file; the
				// same steps as a normal release follow, without the 500 ms delay.
				if (soundFile != null && soundFile.exists()) {
					mRecorder.stop();
					recorder_img.setVisibility(View.GONE);
					animationDrawable.stop();
					if (isListening) {
						Intent intentService = new Intent(MutiChatActivity.this, ListenInfoService.class);
						startService(intentService);
						isListening = false;
					}
					isRecord = false;
					mRecorder.release();
					mRecorder = null;
					uploadRecord();
				}
				break;

			case LOAD_HISTORY_MESSAGE:
				mAdapter.setPosition(-1, true);
				mAdapter.notifyDataSetChanged();
				// After the scroll is applied, selectAfterLoad is reset so a later refresh does not
				// jump again.
				if (selectAfterLoad != 0) {
					listView.setSelection(selectAfterLoad);
					selectAfterLoad = 0;
				}
				// Ends the pull-to-refresh animation whether or not any rows were added.
				mListPullToRefreshView.onRefreshFinished();
				break;

			// 110：被主持人请离房间
			case STATUS_CODE:
				String zhuangtai = (String) msg.obj;
				// Only "110" and "111" act: both close the screen, and "110" also shows a toast.
				// "101" to "109" and any other value do nothing.
				if (zhuangtai.equals("101")) {

				} else if (zhuangtai.equals("102")) {

				} else if (zhuangtai.equals("103")) {

				} else if (zhuangtai.equals("104")) {

				} else if (zhuangtai.equals("105")) {

				} else if (zhuangtai.equals("106")) {

				} else if (zhuangtai.equals("107")) {

				} else if (zhuangtai.equals("108")) {

				} else if (zhuangtai.equals("109")) {

				} else if (zhuangtai.equals("110")) {
					MutiChatActivity.this.finish();
					Utils.showToast(MutiChatActivity.this, "", "你已被主持人请离房间", "", 1);

				} else if (zhuangtai.equals("111")) {
					MutiChatActivity.this.finish();
				}

				break;

			case 20:
				// at显示
				String atMessage = (String) msg.obj;
				Utils.showToast(MutiChatActivity.this, "", atMessage, "", 1);
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener voiceClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tapping a voice row stores the message in the local database, keyed by messageTag,
			// if it is not there yet. parseHistory looks it up later to mark the message as read.
			// The adapter is then told which row was tapped.
			if (msgEntities.get(position).getContentType().equals("voice")) {
				System.out.println("msgEntities.get(position).getIsRead():" + msgEntities.get(position).getIsRead());
				ChatMsgEntity chatMsgEntity = ChatDBTool.queryVoiceData(msgEntities.get(position).getMessageTag(), chatdb);
				if (chatMsgEntity == null) {
					ChatDBTool.addData(msgEntities.get(position), chatdb);
				}
				msgEntities.get(position).setIsRead(1);
				mAdapter.setPosition(position, false);
				mAdapter.notifyDataSetChanged();
			}
		}

	};

	@Override
	public void pullRefreshing(boolean isInThread) {
		// Each pull asks the server for the 10 messages before the current top, using the endTime
		// logic in getHistoryMessage.
		getHistoryMessage();
	}

	private void parseHistory(String json) {
		// A null payload only finishes the refresh and adds no rows.
		if (json == null) {
			handler.sendEmptyMessage(LOAD_HISTORY_MESSAGE);
		} else {
			List<ChatMsgEntity> chatEntities = new ArrayList<ChatMsgEntity>();
			try {
				JSONObject obj = new JSONObject(json);
				// Expects {"array": [...]}. Inserting each entry at index 0 reverses the array, so
				// [A, B, C] is shown as C, B, A above the current top. If parsing fails, the
				// entries parsed before it are still added.
				JSONArray jsonarray = (JSONArray) obj.get("array");
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonarray.get(i);
					ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
					if (jsonObject.getString("contentType").equals("system")) {
						chatMsgEntity.setContentType(jsonObject.getString("contentType"));
						chatMsgEntity.setContent(jsonObject.getString("content"));
						chatMsgEntity.setRoomId(roomid);
					} else {
						if (jsonObject.getString("contentType").equals("voice")) {
							// A voice message already stored locally, from an earlier tap on its
							// row, is shown as read.
							ChatMsgEntity heard = ChatDBTool.queryVoiceData(jsonObject.getString("messageTag"), chatdb);
							if (heard != null) {
								chatMsgEntity.setIsRead(1);
							}
						}
						chatMsgEntity.setRoomId(roomid);
						if (jsonObject.has("voiceLength")) {
							chatMsgEntity.setVoiceLenth(jsonObject.getString("voiceLength"));
						} else {
							chatMsgEntity.setVoiceLenth(null);
						}
						chatMsgEntity.setIsSend(1);
						chatMsgEntity.setSenderIcon(jsonObject.getString("senderIcon"));
						chatMsgEntity.setContentType(jsonObject.getString("contentType"));
						chatMsgEntity.setContent(jsonObject.getString("content"));
						chatMsgEntity.setSenderID(jsonObject.getString("senderID"));
						chatMsgEntity.setSenderName(jsonObject.getString("senderName"));
						chatMsgEntity.setLevel(jsonObject.getString("level"));
						chatMsgEntity.setMessageTime(jsonObject.getString("messageTime"));
						// 根据messagetag是否为空来判断是把什么历史记录还是用户发送的数据，聊天室内部使用
						if (jsonObject.has("messageTag")) {
							chatMsgEntity.setMessageTag(jsonObject.getString("messageTag"));
						} else {
							chatMsgEntity.setMessageTag(null);// 为本地聊天记录，防止有些聊天记录没有该字段，显示判断
						}
						// In history the user's own messages are kept and marked as own (isComMsg
						// 0), unlike the live listener, which drops them.
						if (chatMsgEntity.getSenderID().equals(UserService.getUsedUser(context).getUid())) {
							chatMsgEntity.setIsComMsg(0);
						} else {
							chatMsgEntity.setIsComMsg(1);
						}
					}
					chatEntities.add(0, chatMsgEntity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// selectAfterLoad is the number of prepended rows. For example, with 10 added, selecting
			// position 10 keeps the previously top message in view.
			selectAfterLoad = chatEntities.size();
			msgEntities.addAll(0, chatEntities);
			handler.sendEmptyMessage(LOAD_HISTORY_MESSAGE);

		}
	}

	/**
	 * Animates a view's layout height from startValue to endValue over 1000 ms by running 1 to 100
	 * and mapping the value to a fraction. For example, 300 to 0 at value 50 gives a fraction of
	 * 0.5 and a height of 150. The last frame, 100, lands exactly on endValue.
	 */
	private void startPropertyAnimation(final View target, final int startValue, final int endValue) {
		final IntEvaluator intEvaluator = new IntEvaluator();
		ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
		valueAnimator.setDuration(1000);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer currentValue = (Integer) animation.getAnimatedValue();

				float fraction = currentValue.intValue() / 100f;
				target.getLayoutParams().height = intEvaluator.evaluate(fraction, startValue, endValue).intValue();
				// Changing the LayoutParams height takes effect only after requestLayout.
				target.requestLayout();
			}
		});
		valueAnimator.start();
	}

}
