package com.belvebex.ttlapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.ListenInfo;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.ui.GoodsDetailActivity;
import com.belvebex.ttlapp.ui.MPlayerActivity;
import com.belvebex.ttlapp.ui.MutiChatActivity;
import com.belvebex.ttlapp.ui.WebGoodsDetail;
import com.belvebex.ttlapp.ui.WebShareDetail;
import com.belvebex.ttlapp.ui.WebviewDetail;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.DataAnalysis;
import com.belvebex.ttlapp.util.SharedPreferencesUtil;
import com.sobey.IAudioDNA.IAudioDNA;
import com.sobey.IAudioDNA.ICallBack;

import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenInfoService extends Service {
	private static final String TAG = "ListenInfoService";
	/**
	 * Built by the engine callback and read by the worker thread in fetchListenInfo.
	 */
	private JSONArray js_md5;
	/**
	 * Written by the worker thread, then read by the handler when it builds the notification.
	 */
	private ListenInfo listenInfo;
	private String md5;

	/**
	 * Message codes dispatched by ServiceHandler.handleMessage.
	 */
	private final int STOP_LISTEN = 1;
	private final int SET_NUMBER = 2;
	private final int ERROR = 3;
	private final int TIME_OUT = 4;

	/**
	 * False when StartWork fails, which makes onStart post ERROR.
	 */
	boolean listenOpen;

	private Timer timer;

	/**
	 * Broadcast action sent for each new result; the other three constants are the actions for
	 * timeout, prize and engine error.
	 */
	public static final String ACTION_NEW_RESULT = "com.belvebex.ttlapp.ui.ListenHistory";

	public static final String time_out = "time_out";

	public static final String hasGift = "hasGift";

	public static final String error = "error";

	private final String SEURL = "http://dnasearch.example:8081/audiodnasearch/union/search";

	private final String DIANBO_CPID = "YOUR_CP_ID,1";

	private String LIVE_CPID = "YOUR_CP_ID,1";

	public ServiceHandler handler;
	public static IAudioDNA audioDNA;
	private MyTimeBroadCast myTimeBroadCast;
	public static ListenInfoService instance = null;

	public ListenInfoService() {

	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.e(TAG, " onBind ");

		return null;
	}

	@Override
	public void onCreate() {
		Log.e(TAG, " onCreate ");
		// The engine and its callback must exist before onStart calls StartWork, or early results
		// would have no receiver.
		audioDNA = new IAudioDNA();
		audioDNA.SetCallBack(callback);
		handler = new ServiceHandler();
		instance = this;
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.e(TAG, " 1onStart " + Constant.listenServiceType);
		listenOpen = audioDNA.StartWork(SEURL, DIANBO_CPID, LIVE_CPID, false,
				this);
		if (!listenOpen) {
			handler.sendEmptyMessage(ERROR);
		}
		// A start while running replaces the pending timeout, as a recognition result does.
		synchronized (this) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			startTimer();
		}
		super.onStart(intent, startId);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, " onStartCommand ");
		// Registered once per service: onDestroy unregisters this one receiver.
		if (myTimeBroadCast == null) {
			myTimeBroadCast = new MyTimeBroadCast();
			IntentFilter intentFilter = new IntentFilter(
					"com.belvebex.ttlapp.service.listenservice.tiemchange");
			registerReceiver(myTimeBroadCast, intentFilter);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Called for each match: it rearms the timeout first, so a match keeps the session alive for
	 * another Constant.time milliseconds, and then does the lookup off the calling thread.
	 */
	private void fetchListenInfo() {

		synchronized (this) {
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
			startTimer();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null result or a JSONException ends the worker quietly: nothing is
					// recorded and SET_NUMBER is not posted.
					listenInfo = DataService.doActivity(ListenInfoService.this,
							js_md5);
					if (listenInfo != null) {

						ListenService.addHistory(ListenInfoService.this,
								listenInfo);

						// Read after addHistory, so the cached history reflects the entry just
						// added.
						Constant.info_history = ListenService
								.getListenHistoryInfoLast(ListenInfoService.this);
						if (listenInfo.getHomePrizeInfo() != null) {
							// The prize flag is kept both in preferences and in Constant, then
							// announced with the hasGift broadcast.
							SharedPreferencesUtil.setParameter(
									ListenInfoService.this, "homePromptType",
									true);
							Constant.homePromptType = true;
							Intent hasgift = new Intent(hasGift);
							sendBroadcast(hasgift);
						}

						// Broadcast and notification are left to the handler, which runs on the
						// looper of the thread that created it in onCreate.
						handler.sendEmptyMessage(SET_NUMBER);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled before the engine stops so no TIME_OUT is posted for a stopped
		// session.
		super.onDestroy();
		Log.e("sssss", "stop  ondestroy!  !");
		synchronized (this) {
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
		}
		Constant.listenServiceType = false;
		audioDNA.StopWork();
		if (myTimeBroadCast != null) {
			unregisterReceiver(myTimeBroadCast);
		}
	}

	/**
	 * Schedules one TIME_OUT after Constant.time milliseconds; with 120000 it fires two minutes
	 * later. If a timer already exists the task is added to it, so callers cancel and null the
	 * timer first to keep a single pending timeout.
	 */
	public synchronized void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		Log.e("qqqqq", "tiem   =" + Constant.time);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(TIME_OUT);
			}
		}, Constant.time);
	}

	public class MyTimeBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("sssss", "=!!!!!!!" + intent.getStringExtra("falg"));
			// A time-change broadcast replaces the pending timeout with one of the new Constant.time.
			synchronized (ListenInfoService.this) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				startTimer();
			}

		}

	}

	/**
	 * Turns the service's message codes into broadcasts, engine calls and the result notification.
	 */
	class ServiceHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOP_LISTEN:
				audioDNA.StopWork();
				break;
			case SET_NUMBER:
				Intent intent = new Intent(ACTION_NEW_RESULT);
				sendBroadcast(intent);
				NotificationManager manager = (NotificationManager) getApplicationContext()
						.getSystemService(NOTIFICATION_SERVICE);
				// Holds only the icon and ticker, which are copied into the builder below; with no
				// listenInfo nothing is posted.
				Notification notification = new Notification();
				notification.icon = R.drawable.about_logo;
				notification.tickerText = "收听节目信息";
				notification.audioStreamType = Notification.STREAM_DEFAULT;
				if (listenInfo != null) {
					Intent i = new Intent();
					WebGoPageInfo goPageInfo = new WebGoPageInfo();
					goPageInfo.setId(listenInfo.getId());
					goPageInfo.setListPic(listenInfo.getListPic());
					goPageInfo.setDetailUrl(listenInfo.getDetailUrl());
					goPageInfo.setModel(listenInfo.getModel());
					goPageInfo.setIsComment(listenInfo.getIsComment() + "");
					goPageInfo.setContentTitle(listenInfo.getTitle());

					// In-app links carry a JSON page description after "myapp://"
					if (goPageInfo.getDetailUrl().contains("myapp://")) {
						String sub[] = URLDecoder.decode(
								goPageInfo.getDetailUrl()).split("myapp://");
						try {
							JSONObject jsonObject = new JSONObject(sub[1]);
							WebGoPageInfo goPageInfos = DataAnalysis
									.json2GoPage(jsonObject);
							Constant.ROOM_TO_ENTER_ID = goPageInfos
									.getRoomCode();
							System.out
									.println("Constant.ROOM_TO_ENTER_ID"
											+ Constant.ROOM_TO_ENTER_ID);

							// The room entry request starts XMPPService, which enters the room.
							Intent mutilchat_intent = new Intent(
									"com.xmppservicebroadcast.tingbefm");
							mutilchat_intent.putExtra("goPageInfo",
									goPageInfos);
							mutilchat_intent.putExtra("connect", true);
							mutilchat_intent.putExtra("type", 2014);
							mutilchat_intent.setPackage(getApplicationContext()
									.getPackageName());
							getApplicationContext().startService(
									mutilchat_intent.setClass(getApplicationContext(), XMPPService.class));
							// The notification opens that room's screen.
							i.setClass(getApplicationContext(),
									MutiChatActivity.class);
							i.putExtra("goPageInfo", goPageInfos);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {

						// Branches are tested in order, so model "10", which appears in the first
						// two lists, opens WebviewDetail.
						String type = listenInfo.getModel();
						if (type.equals("1") || type.equals("5")
								|| type.equals("6") || type.equals("10")
								|| type.equals("15")) {
							i.setClass(getApplicationContext(),
									WebviewDetail.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("goPageInfo", goPageInfo);
							i.putExtras(bundle);
						} else if (type.equals("2") || type.equals("4")
								|| type.equals("7") || type.equals("8")
								|| type.equals("9") || type.equals("10")
								|| type.equals("11") || type.equals("12")
								|| type.equals("14")) {
							Log.e("sssss", "    WebShareDetail.class");
							i.setClass(getApplicationContext(),
									WebShareDetail.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("goPageInfo", goPageInfo);
							i.putExtras(bundle);
						} else if (type.equals("3")) {
							i.setClass(getApplicationContext(),
									MPlayerActivity.class);
							// The player gets plain extras rather than the serialized page info.
							i.putExtra("videoUrl", listenInfo.getVideoUrl());
							i.putExtra("title", goPageInfo.getContentTitle());
							i.putExtra("id", goPageInfo.getId());
						} else if (type.equals("13")) {
							// Goods pages opened from a model "13" result show the cart.
							goPageInfo.setShowCart(1);
							i.setClass(getApplicationContext(),
									GoodsDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("goPageInfo", goPageInfo);
							i.putExtras(bundle);
						} else {
							i.setClass(getApplicationContext(),
									WebGoodsDetail.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("goPageInfo", goPageInfo);
							i.putExtras(bundle);
						}
					}

					// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent,
					// so the tap opens the newest result.
					PendingIntent pendingIntent = PendingIntent
							.getActivity(
									getApplicationContext(),
									0,
									i,
									PendingIntent.FLAG_CANCEL_CURRENT);
					notification = new Notification.Builder(getApplicationContext())
							.setSmallIcon(notification.icon).setTicker(notification.tickerText)
							.setContentTitle("收听节目信息").setContentText("收听到了新节目")
							.setContentIntent(pendingIntent).build();
					// The notification is removed when tapped.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					// A fixed id means each new result replaces the previous notification instead
					// of adding one.
					manager.notify(R.drawable.listen_1, notification);
				}
				break;
			case ERROR:
				Intent intent_error = new Intent(error);
				sendBroadcast(intent_error);
				break;
			case TIME_OUT:
				// After a timeout, later timers use 120000 ms until something else changes
				// Constant.time.
				Constant.time = 120000;
				Intent timeOut = new Intent(time_out);
				sendBroadcast(timeOut);
				break;
			default:
				break;
			}
			super.handleMessage(msg);

		}
	}

	// Receives recognition results from the audio DNA engine
	ICallBack callback = new ICallBack() {

		@Override
		public void OnResult(String strCpID, int nMsgType) {
			Log.e("qqqqq", " " + strCpID + " " + nMsgType);
			try {
				// Only message type 1 carries match data; other types are logged and ignored.
				if (nMsgType == 1) {
					// A fresh array for each result keeps entries from an earlier match out of
					// this lookup.
					js_md5 = new JSONArray();

					JSONArray result = new JSONArray(strCpID);

					md5 = "";
					for (int i = 0; i < result.length(); i++) {
						JSONObject jo = result.getJSONObject(i);
						int type = jo.getInt("type");
						// Type 1 entries go out with an empty md5 and type 1; all others keep
						// their md5 and are sent as type 0. For example
						// [{"type":1,"cpid":"a"},{"type":2,"cpid":"b","md5":"m"}] becomes
						// [{"cpid":"a","md5":"","type":1},{"cpid":"b","md5":"m","type":0}], each
						// at its original index.
						if (type == 1) {
							JSONObject json = new JSONObject();
							json.put("cpid", jo.getString("cpid"));
							json.put("md5", "");
							json.put("type", 1);
							js_md5.put(i, json);
						} else {
							JSONObject json = new JSONObject();
							json.put("cpid", jo.getString("cpid"));
							json.put("md5", jo.getString("md5"));
							json.put("type", 0);

							js_md5.put(i, json);
						}
					}
					// Reached only if every entry parsed; a JSONException skips the lookup for
					// this result.
					fetchListenInfo();

				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		@Override
		public void OnGetLastErr(String arg0) {

		}

		@Override
		public void OnAudioStream(short[] arg0) {

		}
	};
}
