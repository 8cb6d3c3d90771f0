/*
 * Stand-in for the chat's XMPP server, which cannot be had: chat.example:5222 (stubs/hosts), service name
 * "android". It does STARTTLS with the certificate in stubs/chat.example.p12 (start() makes this JVM trust it
 * beside the JDK's certificates, through <standin.dir>/truststore.p12),
 * SASL PLAIN with the uid and the token the data stand-in issued (asked there: method refreshUserScore),
 * resource binding, and multi-user rooms <roomCode>@<comId>.<room_domain>:
 * - the first occupant of an empty room is its presenter: relayed JSON bodies get "level" "1" for the presenter's
 *   messages and "0" for the others'; a body naming a "mentionUID" also goes to that user as {"type":"at"};
 * - the history query (http://www.belvebex.com#history): {"array":[...]} in query/page, the room's messages
 *   older than endTime ("0": the newest), newest first, pageSize at most;
 * - a presenter's muc#admin role changes: "visitor" mutes (status 108 to the user, a system line to the room),
 *   "participant" gives the voice back (116), "none" kicks (110 to the user, a system line to the room);
 * - a login with a new token of a uid that has sessions with an older token sends those sessions status 111.
 * System properties: chat.port (5222), standin.port (80: the data stand-in's port).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ChatServer {
	private static final String KEYSTORE = "stubs/chat.example.p12", PASSWORD = "chatexample", DOMAIN = "android";
	private static final String HISTORY = "http://www.belvebex.com#history", MUC_USER = "http://jabber.org/protocol/muc#user";
	private static ServerSocket server;
	private static KeyManager[] keys;
	private static final List<Session> sessions = new ArrayList<Session>();
	private static final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	private static int ids;

	/** Starts the server once; false when the port is taken (taken to be running already). */
	public static synchronized boolean start() throws IOException {
		if (server != null) {
			return false;
		}
		File trust = new File(System.getProperty("standin.dir", "target/standin"), "truststore.p12");
		try (InputStream in = new FileInputStream(KEYSTORE);
				InputStream cacerts = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, PASSWORD.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASSWORD.toCharArray());
			keys = kmf.getKeyManagers();
			// this JVM's trusted certificates and the stand-in's
			KeyStore ts = KeyStore.getInstance("PKCS12");
			ts.load(cacerts, null);
			ts.setCertificateEntry("chat.example", ks.getCertificate("chat"));
			trust.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(trust)) {
				ts.store(out, PASSWORD.toCharArray());
			}
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		ServerSocket s = new ServerSocket();
		try {
			s.bind(new InetSocketAddress(InetAddress.getByName("chat.example"), Integer.getInteger("chat.port", 5222)));
		} catch (BindException e) {
			s.close();
			return false;
		}
		server = s;
		daemon(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Session session = new Session(server.accept());
						daemon(new Runnable() {
							public void run() {
								session.run();
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		return true;
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "chat-standin");
		t.setDaemon(true);
		t.start();
	}

	/** A stanza or element read from a stream. */
	static class El {
		String name, ns, text = "";
		Map<String, String> attrs = new LinkedHashMap<String, String>();
		List<El> children = new ArrayList<El>();

		El(String name, String ns) {
			this.name = name;
			this.ns = ns;
		}

		El child(String name) {
			for (El c : children) {
				if (c.name.equals(name)) {
					return c;
				}
			}
			return null;
		}

		String attr(String key) {
			return attrs.get(key);
		}
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static class Occupant {
		Session session;
		String nick;
		boolean presenter, muted;
	}

	static class Room {
		String jid;
		List<Occupant> occupants = new ArrayList<Occupant>();
		List<JSONObject> history = new ArrayList<JSONObject>();

		Occupant byNick(String nick) {
			for (Occupant o : occupants) {
				if (o.nick.equals(nick)) {
					return o;
				}
			}
			return null;
		}

		Occupant bySession(Session s) {
			for (Occupant o : occupants) {
				if (o.session == s) {
					return o;
				}
			}
			return null;
		}
	}

	static class Session {
		Socket socket;
		InputStream in;
		Writer out;
		XMLStreamReader reader;
		boolean tls, authed;
		String uid, token, jid;

		Session(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try {
				in = socket.getInputStream();
				setOut(socket.getOutputStream());
				openStream();
				while (true) {
					El el = read();
					if (el == null) {
						break;
					}
					synchronized (ChatServer.class) {
						try {
							handle(el);
						} catch (JSONException | RuntimeException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				if (!(e instanceof IOException) || e instanceof javax.net.ssl.SSLException) {
					e.printStackTrace();
				}
			} finally {
				synchronized (ChatServer.class) {
					for (Room room : rooms.values()) {
						Occupant o = room.bySession(this);
						if (o != null) {
							leave(room, o, null);
						}
					}
					sessions.remove(this);
				}
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}

		void setOut(OutputStream os) {
			out = new OutputStreamWriter(os, StandardCharsets.UTF_8);
		}

		synchronized void send(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				// closed
			}
		}

		/** Reads the client's stream header and offers what this stage of the stream allows. */
		void openStream() throws XMLStreamException {
			reader = XMLInputFactory.newInstance().createXMLStreamReader(in, "UTF-8");
			while (reader.next() != XMLStreamConstants.START_ELEMENT) {
			}
			String features = !tls ? "<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'><required/></starttls>"
					: !authed ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
							: "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>";
			send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' from='"
					+ DOMAIN + "' id='s" + (++ids) + "' version='1.0'><stream:features>" + features + "</stream:features>");
		}

		/** The next top-level element, or null at the end of the stream. */
		El read() throws XMLStreamException {
			List<El> stack = new ArrayList<El>();
			while (reader.hasNext()) {
				int ev = reader.next();
				if (ev == XMLStreamConstants.START_ELEMENT) {
					El el = new El(reader.getLocalName(), reader.getNamespaceURI());
					for (int i = 0; i < reader.getAttributeCount(); i++) {
						el.attrs.put(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
					}
					if (!stack.isEmpty()) {
						stack.get(stack.size() - 1).children.add(el);
					}
					stack.add(el);
				} else if ((ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) && !stack.isEmpty()) {
					stack.get(stack.size() - 1).text += reader.getText();
				} else if (ev == XMLStreamConstants.END_ELEMENT) {
					if (stack.isEmpty()) {
						return null;
					}
					El el = stack.remove(stack.size() - 1);
					if (stack.isEmpty()) {
						return el;
					}
				}
			}
			return null;
		}

		void handle(El el) throws Exception {
			if (el.name.equals("starttls")) {
				send("<proceed xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>");
				// made here, so that it comes from the security provider in use now (a test runner may put one first)
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(keys, null, null);
				SSLSocket s = (SSLSocket) ssl.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
				s.setUseClientMode(false);
				s.startHandshake();
				socket = s;
				in = s.getInputStream();
				setOut(s.getOutputStream());
				tls = true;
				openStream();
			} else if (el.name.equals("auth")) {
				String[] parts = new String(Base64.getDecoder().decode(el.text.trim()), StandardCharsets.UTF_8).split("\u0000");
				String user = parts.length == 3 ? parts[1].split("@")[0] : "";
				String pass = parts.length == 3 ? parts[2] : "";
				if (tls && tokenValid(user, pass)) {
					for (Session other : sessions) {
						if (user.equals(other.uid) && !pass.equals(other.token)) {
							other.status("111");
						}
					}
					uid = user;
					token = pass;
					authed = true;
					send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
					openStream();
				} else {
					send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
				}
			} else if (!authed) {
				send("</stream:stream>");
				socket.close();
			} else if (el.name.equals("iq")) {
				iq(el);
			} else if (el.name.equals("presence")) {
				presence(el);
			} else if (el.name.equals("message")) {
				message(el);
			}
		}

		void reply(El iq, String child) {
			send("<iq type='result' id='" + esc(iq.attrs.getOrDefault("id", "")) + "' to='" + esc(jid == null ? "" : jid)
					+ (iq.attr("to") == null ? "" : "' from='" + esc(iq.attr("to"))) + "'>" + child + "</iq>");
		}

		void error(El iq, String type, String condition) {
			send("<iq type='error' id='" + esc(iq.attrs.getOrDefault("id", "")) + "' to='" + esc(jid)
					+ (iq.attr("to") == null ? "" : "' from='" + esc(iq.attr("to"))) + "'><error type='" + type + "'><"
					+ condition + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
		}

		void iq(El iq) throws JSONException {
			String type = iq.attr("type");
			El q = iq.children.isEmpty() ? null : iq.children.get(0);
			if (!"get".equals(type) && !"set".equals(type)) {
				return;
			}
			if (q != null && q.name.equals("bind")) {
				El res = q.child("resource");
				String resource = res == null || res.text.trim().isEmpty() ? "Smack" : res.text.trim();
				jid = uid + "@" + DOMAIN + "/" + resource;
				for (int n = 2; fullJidTaken(jid); n++) {
					jid = uid + "@" + DOMAIN + "/" + resource + n;
				}
				sessions.add(this);
				reply(iq, "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + esc(jid) + "</jid></bind>");
			} else if (jid == null) {
				error(iq, "auth", "not-authorized");
			} else if (q != null && HISTORY.equals(q.ns)) {
				// Smack 4.0 keeps the content of an unknown result's first element: the page goes in an element inside it.
				reply(iq, "<query xmlns='" + HISTORY + "'><page>" + esc(history(q)) + "</page></query>");
			} else if (q != null && q.name.equals("query") && "jabber:iq:roster".equals(q.ns) && "get".equals(type)) {
				reply(iq, "<query xmlns='jabber:iq:roster'/>");
			} else if (q != null && q.name.equals("ping")) {
				reply(iq, "");
			} else if (q != null && "http://jabber.org/protocol/muc#admin".equals(q.ns) && q.child("item") != null) {
				admin(iq, q.child("item"));
			} else {
				error(iq, "cancel", "service-unavailable");
			}
		}

		/** The page of the room's history the query asks for, newest first. */
		String history(El q) throws JSONException {
			Room room = rooms.get(key(q.attrs.getOrDefault("roomId", "") + "@" + q.attrs.getOrDefault("comId", "")));
			long end = Long.parseLong(q.attrs.getOrDefault("endTime", "0"));
			int size = Integer.parseInt(q.attrs.getOrDefault("pageSize", "10"));
			JSONArray page = new JSONArray();
			for (int i = room == null ? -1 : room.history.size() - 1; i >= 0 && page.length() < size; i--) {
				JSONObject item = room.history.get(i);
				if (end == 0 || Long.parseLong(item.optString("messageTime", "0")) < end) {
					page.put(item);
				}
			}
			// The client re-reads this text as XML unescaped, so <, > and & go as JSON escapes.
			return new JSONObject().put("array", page).toString().replace("<", "\\u003c").replace(">", "\\u003e")
					.replace("&", "\\u0026");
		}

		void presence(El p) {
			String to = p.attr("to");
			if (to == null || !to.contains("/")) {
				return;
			}
			String roomJid = to.substring(0, to.indexOf('/')).toLowerCase(), nick = to.substring(to.indexOf('/') + 1);
			Room room = rooms.get(key(roomJid));
			if ("unavailable".equals(p.attr("type"))) {
				if (room != null && room.bySession(this) != null) {
					leave(room, room.bySession(this), null);
				}
				return;
			}
			if (room == null) {
				room = new Room();
				room.jid = roomJid;
				rooms.put(key(roomJid), room);
			}
			Occupant taken = room.byNick(nick);
			if (taken != null && taken.session != this) {
				send("<presence type='error' from='" + esc(to) + "' to='" + esc(jid)
						+ "'><error type='cancel'><conflict xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></presence>");
				return;
			}
			Occupant me = room.bySession(this);
			if (me == null) {
				me = new Occupant();
				me.session = this;
				me.presenter = room.occupants.isEmpty();
				room.occupants.add(me);
			}
			me.nick = nick;
			for (Occupant o : room.occupants) {
				if (o != me) {
					send(occupantPresence(room, o, jid, ""));
					o.session.send(occupantPresence(room, me, o.session.jid, ""));
				}
			}
			send(occupantPresence(room, me, jid, "<status code='110'/>"));
		}

		void message(El m) throws JSONException {
			String to = m.attr("to");
			El body = m.child("body");
			if (!"groupchat".equals(m.attr("type")) || to == null || body == null) {
				return;
			}
			Room room = rooms.get(key(to));
			Occupant me = room == null ? null : room.bySession(this);
			if (me == null || me.muted) {
				send("<message type='error' from='" + esc(to) + "' to='" + esc(jid) + "'><error type='auth'><forbidden xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></message>");
				return;
			}
			JSONObject json = new JSONObject(body.text);
			json.put("level", me.presenter ? "1" : "0");
			room.history.add(json);
			groupchat(room, room.jid + "/" + me.nick, json.toString());
			if (json.has("mentionUID")) {
				for (Session s : sessions) {
					if (json.getString("mentionUID").equals(s.uid)) {
						s.send("<message from='" + esc(room.jid) + "' to='" + esc(s.jid) + "'><body>"
								+ esc(new JSONObject().put("type", "at").put("content", json.optString("content")).toString()) + "</body></message>");
					}
				}
			}
		}

		/** A presenter's role change: visitor mutes, participant gives the voice back, none kicks. */
		void admin(El iq, El item) throws JSONException {
			Room room = rooms.get(key(iq.attrs.getOrDefault("to", "")));
			Occupant me = room == null ? null : room.bySession(this);
			Occupant target = room == null ? null : room.byNick(item.attrs.getOrDefault("nick", ""));
			if (me == null || !me.presenter || target == null) {
				error(iq, "auth", "forbidden");
				return;
			}
			String role = item.attrs.getOrDefault("role", "");
			if (role.equals("visitor")) {
				target.muted = true;
				target.session.status("108");
				groupchat(room, room.jid, new JSONObject().put("contentType", "system").put("content", target.nick + " 已被禁言").toString());
			} else if (role.equals("participant")) {
				target.muted = false;
				target.session.status("116");
			} else if (role.equals("none")) {
				target.session.status("110");
				leave(room, target, "<status code='307'/>");
				groupchat(room, room.jid, new JSONObject().put("contentType", "system").put("content", target.nick + " 已被请离房间").toString());
			}
			reply(iq, "");
		}

		void status(String code) {
			try {
				send("<message from='" + DOMAIN + "' to='" + esc(jid) + "'><body>"
						+ esc(new JSONObject().put("type", "system").put("statusCode", code).toString()) + "</body></message>");
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A room's key: its code and company id, "<roomCode>@<comId>" in lower case, as the history query names it. */
	static String key(String jid) {
		String bare = jid.toLowerCase().split("/")[0];
		int dot = bare.indexOf('.', Math.max(bare.indexOf('@'), 0));
		return dot < 0 ? bare : bare.substring(0, dot);
	}

	static boolean fullJidTaken(String jid) {
		for (Session s : sessions) {
			if (jid.equals(s.jid)) {
				return true;
			}
		}
		return false;
	}

	static String occupantPresence(Room room, Occupant o, String to, String extra) {
		return "<presence from='" + esc(room.jid + "/" + o.nick) + "' to='" + esc(to) + "'><x xmlns='" + MUC_USER
				+ "'><item affiliation='" + (o.presenter ? "owner" : "none") + "' role='" + (o.presenter ? "moderator" : "participant")
				+ "'/>" + extra + "</x></presence>";
	}

	static void groupchat(Room room, String from, String body) {
		for (Occupant o : room.occupants) {
			o.session.send("<message type='groupchat' from='" + esc(from) + "' to='" + esc(o.session.jid) + "'><body>" + esc(body)
					+ "</body></message>");
		}
	}

	static void leave(Room room, Occupant o, String extra) {
		String self = "<presence type='unavailable' from='" + esc(room.jid + "/" + o.nick) + "' to='";
		String x = "'><x xmlns='" + MUC_USER + "'><item affiliation='none' role='none'/>";
		o.session.send(self + esc(o.session.jid) + x + "<status code='110'/>" + (extra == null ? "" : extra) + "</x></presence>");
		room.occupants.remove(o);
		for (Occupant other : room.occupants) {
			other.session.send(self + esc(other.session.jid) + x + (extra == null ? "" : extra) + "</x></presence>");
		}
	}

	/** Asks the data stand-in whether the token is the uid's current one. */
	static boolean tokenValid(String uid, String token) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://live.example:" + Integer.getInteger("standin.port", 80)
					+ "/interface/dataService").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(("method=refreshUserScore&uid=" + URLEncoder.encode(uid, "UTF-8") + "&token="
					+ URLEncoder.encode(token, "UTF-8")).getBytes(StandardCharsets.UTF_8));
			String reply = new String(StandIn.readAll(c.getInputStream()), StandardCharsets.UTF_8);
			return "100".equals(new JSONArray(reply).getJSONObject(0).getString("code"));
		} catch (IOException | JSONException e) {
			return false;
		}
	}
}
