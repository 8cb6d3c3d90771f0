/*
 * Keeps one XMPP connection logged in with the stored user's uid and token, enters a multi-user
 * chat room, and turns incoming stanzas into broadcasts, toasts and activity launches. connect()
 * works on a new thread: it reuses an authenticated connection or builds a new one, adds a packet
 * listener and a connection listener, then connects and logs in, and the authenticated callback
 * joins the room held in info. Listeners run off the main thread, so they pass UI work to the
 * main-thread handler as message codes. The connection and room object are static fields read by
 * other classes; connect() replaces them and onDestroy clears them. The receiver lets other
 * components ask for a room join, a reconnect or a delayed disconnect.
 */
package com.belvebex.ttlapp.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.ui.MutiChatActivity;
import com.belvebex.ttlapp.ui.UserLogin;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.harmony.javax.security.sasl.SaslException;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jivesoftware.smackx.ping.packet.Pong;
import org.json.JSONException;
import org.json.JSONObject;

public class XMPPService extends Service {

	private String TAG = getClass().getName();

	private XMPPReciver recever = null;
	/**
	 * Shared with other classes and replaced by each fresh connect(); onDestroy sets it to null,
	 * so readers elsewhere must allow for null.
	 */
	public static XMPPTCPConnection xmppConnection;	
	/**
	 * Only valid on the connection it was created on, which is why connect() clears it whenever it
	 * builds a new connection.
	 */
	public static MultiUserChat multiUserChat = null;
	ConnectionConfiguration configuration;
	/**
	 * Room request from the start intent or the receiver; while null, a login only posts
	 * XMPP_CONNECT_SUCCEED and enters no room.
	 */
	private WebGoPageInfo info;
	private boolean reconnecting = false;/*true时说明是服务器故障后重新链接，需要再次链接聊天室*/
	/**
	 * Set by the presence listener when the user's own occupant presence arrives as available,
	 * cleared when it arrives as unavailable; it gates the @-mention toast.
	 */
	private boolean isJoinChat = false;
	
	/**
	 * Codes sent to the handler; each case below matches one of them.
	 */
	public static final int WHO_AT_ME = 1;
	public static final int XMPP_CONNECT_SUCCEED = 2;
	public static final int STATUS_CODE = 3;
	public static final int LOGIN_NO_ROOT = 4;//登陆失败
	public static final int LOGIN_SUCCEED = 5;//登陆成功
	public static final int WHO_AT_ME1 = 6;
	/**
	 * 处理公共消息用的Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The handler is created during service construction on the main thread, so this runs
		// there and may touch views and start activities.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCEED:/*登录成功*/
				// While the chat screen is marked as open, a further available presence opens no
				// second copy of it.
				if (!Constant.IS_CHATING) {
					Intent intent = new Intent(XMPPService.this.getApplicationContext(), MutiChatActivity.class);
					Log.e("qqqqq", "登陆成功");
					// NEW_TASK is required to start an activity from a service context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("goPageInfo", info);
					XMPPService.this.startActivity(intent);
				}
				break;
			case WHO_AT_ME: {	
				if (isJoinChat) {
					// msg.obj is the "content" field of an "at" JSON message; the toast is skipped
					// unless the room has been entered.
					Utils.showToast(getApplicationContext(), "", msg.obj.toString(), "", 5000);
				}
				break;
			}
			case XMPP_CONNECT_SUCCEED: {
				Intent intent = new Intent(
						"com.xmppservicebroadcastconnectstate.tingbefm");
				intent.putExtra("flag", true);
				XMPPService.this.sendBroadcast(intent);
				break;
			}

			case STATUS_CODE: {
				// obj is the "statusCode" string of a system message; trim() lets surrounding
				// whitespace through, e.g. " 116 " gives 116.
				int statusCode = Integer.parseInt(msg.obj.toString().trim());
				switch (statusCode) {
				case 111: {
					// 登陆他处
					Intent intent = new Intent(
							XMPPService.this.getApplicationContext(),
							UserLogin.class);
					// Sends the user back to the login screen before showing why.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					XMPPService.this.startActivity(intent);
					Utils.showToast(getApplicationContext(), "", "用户在别处登录", "", 1);
					break;
				}
				case 106:
					Utils.showToast(getApplicationContext(), "", "获取角色错误", "", 1);
					break;
				case 107:
					Utils.showToast(getApplicationContext(), "", "用户角色被禁止进入", "", 1);
					
					break;
				case 104:
					Utils.showToast(getApplicationContext(), "", "房间不存在", "", 1);
				
					break;
				case 105:
					Utils.showToast(getApplicationContext(), "", "用户不存在", "", 1);
					break;
				case 102:
					Utils.showToast(getApplicationContext(), "", "房间活动时间不正确", "", 1);
					break;
				case 101:
					Utils.showToast(getApplicationContext(), "", "分组不存在", "", 1);
					break;
				case 103:
					Utils.showToast(getApplicationContext(), "", "消息格式不正确", "", 1);
					break;
				case 116:
					//房间开始  允许发言
					Constant.isActivity = true;
					// comment_layout is a static view of the chat screen and is null while that
					// screen has no layout, hence the check in each case that hides or shows it.
					if (MutiChatActivity.comment_layout != null) {
						MutiChatActivity.comment_layout.setVisibility(View.VISIBLE);
					}
					
					break;
					
				case 117:
					//房间禁用
					if (MutiChatActivity.comment_layout != null) {
						MutiChatActivity.comment_layout.setVisibility(View.GONE);
					}
					break;
					
				case 108:
					//用户被禁言
					Utils.showToast(getApplicationContext(), "", "用户被禁言", "", 1);
					// Marks the user as muted as well as hiding the input area.
					Constant.isSpeaking = true;
					if (MutiChatActivity.comment_layout != null) {
						MutiChatActivity.comment_layout.setVisibility(View.GONE);
					}

					
					break;
				case 110:
					//用户被踢出
					Utils.showToast(getApplicationContext(), "", "用户被踢出", "", 1);
					break;
					
				case 109: 
					//房间用户进入数量已满
					Utils.showToast(getApplicationContext(), "", "房间用户满了", "", 1);
					
					break;	
				case 114: 
					//活动未开始
					Utils.showToast(getApplicationContext(), "", "活动未开始", "", 1);
					
					if (MutiChatActivity.comment_layout != null) {
						MutiChatActivity.comment_layout.setVisibility(View.GONE);
					}
					break;
				case 115:
					//活动结束
					Utils.showToast(getApplicationContext(), "", "活动已结束", "", 1);
					// Hides the input area half a second later through this same handler, on the
					// main thread.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (MutiChatActivity.comment_layout != null) {
								MutiChatActivity.comment_layout.setVisibility(View.GONE);						
							}
						}
					}, 500);
					

					break;
			
				// Any code without a case, such as 112 or 113, is ignored.
				default:
					break;
				}
				
			}

			}
		};
	};

	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		// Guards against registering a second receiver for the same action.
		if (recever == null) {
			recever = new XMPPReciver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.xmppservicebroadcast.tingbefm");
			// the chat screen's room requests: only senders with the app's signature permission reach it
			registerReceiver(recever, filter, "com.js87311111.yyl.permission.XMPP", null);
		}
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"My Tag");
		mWakeLock.acquire();
		mWakeLock.release();
		// The wake lock is released right after it is acquired.
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		// A myapp:// item starts the service with its room request; the room is entered once the login is authenticated
		if (intent != null && intent.hasExtra("goPageInfo")) {
			if (UserService.getUsedUser(this) == null) {
				Utils.goOtherPage(this, UserLogin.class);
			} else {
				info = (WebGoPageInfo) intent.getSerializableExtra("goPageInfo");
			}
		}
		// Runs on every start command; the worker thread reuses a connection that is already
		// authenticated instead of logging in again.
		connect(getApplicationContext());
		// The default result lets the system restart the service with a null intent, which the
		// check above allows for.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (recever != null) {
			unregisterReceiver(recever);
			recever = null;
		}
		// this service's connection: the thread may run after a room entered again at once has made the next one
		final XMPPTCPConnection connection = xmppConnection;
		// Cleared before the disconnect thread starts, so a connect() started afterwards builds a
		// fresh connection.
		xmppConnection = null;
		new Thread() {
			@Override
			public void run() {
				try {
					connection.disconnect();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			};
		}.start();
		// Drops the room object together with its connection.
		if(multiUserChat !=  null){
			multiUserChat = null;		
		}
	
		super.onDestroy();
	}
	
	

	
	/**
	 * 进入聊天室
	 * @param info
	 * @param context
	 */
	public  void  joinRoom(WebGoPageInfo info , final Context context){
		Log.e("sssss", "   !@#!@#  开始连接聊天室");
		String  room= info.getRoomCode() +"@"+Constant.com_id+"."+info.getRoom_domain();
		// a room object of another room (one whose join was refused) is not the one requested
		if(multiUserChat == null || !room.equalsIgnoreCase(multiUserChat.getRoom())){
			// Made on the current connection; connect() clears it so a stale object never outlives
			// its connection.
			multiUserChat = new MultiUserChat(xmppConnection, room);
		}
		try {
			Log.e("sssss", "   !@#!@#  开始连接聊天室"+"  join");
			// The nickname is the user's mobile number, which the presence listener later matches
			// to spot the user's own occupant presence.
			multiUserChat.join(UserService.getUsedUser(context).getMobile());
		} catch (SmackException.NoResponseException e1) {
			// No answer in time: the connection is rebuilt and, because reconnecting is set, the
			// authenticated callback joins again.
			ReconnectXMPP(context);
			e1.printStackTrace();
		} catch (XMPPException.XMPPErrorException e1) {
			// the server refused the join: a new connection would get the same answer
			e1.printStackTrace();
		} catch (SmackException.NotConnectedException e1) {
			e1.printStackTrace();
			ReconnectXMPP(context);
		}
	}
	/**
	 * 服务器异常链接，重新链接服务器，并链接聊天室
	 * @param context
	 */
	private void ReconnectXMPP(final Context context){
			// ReconnectXMPP must set reconnecting before connect() so the authenticated callback
			// knows to join the room again.
			try {
				xmppConnection.disconnect();
			} catch (SmackException.NotConnectedException e1) {
				e1.printStackTrace();
			}
			reconnecting = true;
			connect(context);
	}
	/**
	 * 链接服务器
	 * @param context
	 */
	public void connect(final Context context) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// logged in already (the service started again): the connection stays, and goes on as a new one would
				if (xmppConnection != null && xmppConnection.isAuthenticated()) {
					if (info != null) {
						joinRoom(info, context);
					}
					handler.sendEmptyMessage(XMPP_CONNECT_SUCCEED);
					return;
				}
									
		 // A new configuration for each connection: host, port and the service name "android".
		 configuration = new ConnectionConfiguration(Constant.HOST, Constant.PORT, "android");
		
			// the next connection replaces the previous one, which goes with the room object made on it
			if (xmppConnection != null && xmppConnection.isConnected()) {
				try {
					xmppConnection.disconnect();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			}
			// Cleared so joinRoom makes a room object on the new connection.
			multiUserChat = null;
			xmppConnection = new XMPPTCPConnection(configuration);
			configuration.setReconnectionAllowed(true);
			configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			xmppConnection.setFromMode(XMPPConnection.FromMode.USER);
		
			// The null filter passes every incoming stanza; this runs on the connection's reader
			// thread, so UI work goes through the handler.
			xmppConnection.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					// 接收群发节 获取JID
					if (packet instanceof Presence) {
						Presence presence = (Presence) packet;
						Log.e("Presence", "" + presence.toXML());
						String mobile = UserService.getUsedUser(context).getMobile();
						// Only the user's own presence in the requested room counts: the sender
						// address must contain both the room id and the user's mobile number.
						if (Constant.ROOM_TO_ENTER_ID != null &&presence.getFrom().contains(Constant.ROOM_TO_ENTER_ID) && presence.getFrom().contains(mobile)) {
							if (presence.getType().name().equals("error")) {
								handler.sendEmptyMessage(LOGIN_NO_ROOT);
							} else if(presence.getType() == Presence.Type.available){
								handler.sendEmptyMessage(LOGIN_SUCCEED);
								isJoinChat = true;

							}else if (presence.getType() == Presence.Type.unavailable) {
								isJoinChat = false;
							}
						}


					}
					if (packet instanceof IQ) {

						IQ iq = (IQ) packet;
						Log.e("xmppConnection_____IQ", "" + iq);

						// Compares the exact child XML of a ping and answers it at once; every
						// other IQ is taken as history.
						if ("<ping xmlns='urn:xmpp:ping' />".equals(iq.getChildElementXML())) {
							Log.e("zzzzz", "qqqqqqqqqqqqqqqqqqq"+ iq);
							sendPong(iq);
						} else {
							// Broadcasts the text of the IQ's last child element:
							// <iq><a>x</a><b>y</b></iq> sends "y".
							String content = lastChildText(iq.toXML().toString());
							Intent intent = new Intent("com.xmppbroadcast.tingbefm");
							intent.putExtra("isToMe", true);
							intent.putExtra("msg", content);
							intent.putExtra("type", "history");
							sendBroadcast(intent);
						}

					}
					if (packet instanceof org.jivesoftware.smack.packet.Message) {
						Log.e("xmppConnection_____Message", "" + ((org.jivesoftware.smack.packet.Message) packet).toXML());
						try {
							// Normal messages carry JSON with a "type": "at" becomes a toast, and
							// "system" is both broadcast and handled as a STATUS_CODE.
							if (((org.jivesoftware.smack.packet.Message) packet).getType().toString().equals("normal")) {
								JSONObject jsonObject1 = new JSONObject(
										((org.jivesoftware.smack.packet.Message) packet).getBody());
								if (jsonObject1.getString("type").equals("at")) {
									android.os.Message  message = new android.os.Message();
									message.obj = jsonObject1.getString("content");
									message.what = WHO_AT_ME;
									handler.sendMessage(message);
								} else if (jsonObject1.getString("type").equals("system")) {
									Intent intent = new Intent(
											"com.xmppbroadcast.tingbefm");

									intent.putExtra("isToMe", true);
									intent.putExtra("type", "system");
									intent.putExtra("msg", jsonObject1
											.getString("statusCode"));
									sendBroadcast(intent);
									android.os.Message msg = new android.os.Message();
									msg.obj = jsonObject1
											.getString("statusCode");
									msg.what = STATUS_CODE;
									handler.sendMessage(msg);
								}
								// public message
							} else if (((org.jivesoftware.smack.packet.Message) packet).getType().toString()
									.equals("groupchat")) {
								JSONObject jsonObject2 = new JSONObject(
										((org.jivesoftware.smack.packet.Message) packet).getBody());
								if (jsonObject2.getString("contentType")
										.equals("system")) {
									Intent intent = new Intent(
											"com.xmppbroadcast.tingbefm");
									intent.putExtra("isToMe", false);
									intent.putExtra("msg", jsonObject2
											.toString());
									sendBroadcast(intent);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					if (packet instanceof SASLMechanism.SASLFailure) {
						System.out.println("SASLFailure");
						handler.sendEmptyMessage(13);

					}
				}
			}, null);

			xmppConnection.addConnectionListener(new ConnectionListener() {

				@Override
				public void reconnectionSuccessful() {	
					Log.e("qqqqq", "用户链接成功");
					// Constant.isConnection follows these callbacks: true after reconnect or
					// login, false after any close.
					Constant.isConnection = true;
				}

				@Override
				public void reconnectionFailed(Exception arg0) {
					Log.e("qqqqq", "用户再次链接失败");
				}

				@Override
				public void reconnectingIn(int arg0) {
					Log.e("qqqqq", "用户再次向服务器发送请求");
				}

				@Override
				public void connectionClosedOnError(Exception arg0) {
					Log.e("qqqqq", "服务器关闭错误");
					Constant.isConnection = false;
				}

				@Override
				public void connectionClosed() {
					Log.e("qqqqq", "服务器关闭成功");
					Constant.isConnection = false;
				}

				@Override
				public void connected(XMPPConnection arg0) {
					Log.e("qqqqq", "服务器正在链接");
					
				}

				@Override
				public void authenticated(XMPPConnection arg0) {
					Log.e("qqqqq", "服务器已验证");
					Constant.isConnection = true;
					// Both branches join the room; the flag is cleared only after the rejoin
					// returns.
					if (reconnecting) {/*重新链接服务器成功*/
						joinRoom(info, context); 
						reconnecting = false;
					}else if(info!= null){	
						joinRoom(info, context);
					}
					// Sent after any join attempt, whatever its outcome.
					handler.sendEmptyMessage(XMPP_CONNECT_SUCCEED);

				}
			});
			// With no stored user the new connection is built but never connected.
			if (UserService.getUsedUser(context) != null) {
				try {
					// A failed connect is only logged; the login below then runs on the same
					// connection and any exception it throws is caught and logged.
					xmppConnection.connect();
				} catch (SmackException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (XMPPException e1) {
					e1.printStackTrace();
				}
				try {
					// The stored uid is the username and the token is the password.
					xmppConnection.login(UserService.getUsedUser(context).getUid(),
							UserService.getUsedUser(context).getToken());

				} catch (SaslException e) {
					Log.e("xmppConnection.login", "SaslException");
					e.printStackTrace();
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (SmackException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();

				}

			}
			}
		}).start();
	}
	/**
	 * 回复Ping消息
	 * @param iq
	 */
	private void sendPong(IQ iq) {
		// The Pong is built from the ping so the answer goes back to its sender under the same id.
		Pong pong = new Pong(iq);
		try {
			xmppConnection.sendPacket(pong);
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 离线消息
	 * 
	 */
	private void getOfflineMsg() {

	     // Prints the offline message count and each body to standard output.
	     OfflineMessageManager offlineMessageManager = new OfflineMessageManager(xmppConnection);
	     try {
	    	 List<org.jivesoftware.smack.packet.Message> offlineMessages = offlineMessageManager
	    			 .getMessages();
	    	 System.out.println("离线消息数量: " + offlineMessageManager.getMessageCount());
	    	 for (int i = 0; i < offlineMessages.size(); i++) {
	    		 org.jivesoftware.smack.packet.Message message = offlineMessages.get(i);
	    		 System.out.println("离线消息: " + message.getBody());
	    	 }
	     } catch (SmackException.NoResponseException e1) {
	    	 e1.printStackTrace();
	     } catch (XMPPException.XMPPErrorException e1) {
	    	 e1.printStackTrace();
	     } catch (SmackException.NotConnectedException e1) {
	    	 e1.printStackTrace();
	     }
	}

	/**
	 * 历史消息
	 * 
	 * @param xmlStr
	 */
	private String lastChildText(String xmlStr) {
		// Returns null when the XML cannot be parsed or the root has no child elements.
		String text = null;
		try {
			Document document = DocumentHelper.parseText(xmlStr);
			Element root = document.getRootElement();
			// Each child overwrites text, so the last child's text is the one returned.
			for (Iterator<Element> it = root.elementIterator(); it.hasNext();) {
				Element element = it.next();
				text = element.getText();
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return text;
	}

	class XMPPReciver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// "connect" true joins a room or connects; false disconnects after a delay.
			if (intent.getExtras().getBoolean("connect")) {
				if (intent.getExtras().getInt("type") == Constant.CONNECT_MUTILCHAT) {
					// Stored in the field so a later reconnect or login joins this room again.
					info = (WebGoPageInfo) intent.getExtras().getSerializable(
							"goPageInfo");
					System.out.println("收到进入房间请求");
					// the join waits for the server's answer, so it runs off the main thread
					new Thread() {
						@Override
						public void run() {
							joinRoom(info, context);

							// The broadcast is sent once joinRoom returns, whether or not the join
							// succeeded.
							Intent mutilchat_intent = new Intent(
									"com.xmppservicebroadcastsendmessage.tingbefm");
							mutilchat_intent.putExtra("flag", true);
							sendBroadcast(mutilchat_intent);
						};
					}.start();
				} else if(intent.getExtras().getInt("type") ==  Constant.CONNECT_ALLXMPP)  {
					// connect() enters the room of info once logged in (authenticated below)
					connect(context);
				}else {
					// Any other type also just connects.
					connect(context);
				}

			} else {
				new Thread() {
					@Override
					public void run() {
						try {
							// Waits three seconds before disconnecting; an interrupt only shortens
							// the wait.
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						try {
							// Disconnects only a connection that is still open.
							if (xmppConnection.isConnected()) {
								xmppConnection.disconnect();
							}
						} catch (SmackException.NotConnectedException e) {
							e.printStackTrace();
						}

					};
				}.start();

			}

		}
	}
}
