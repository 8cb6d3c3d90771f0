package com.belvebex.ttlapp;

import android.content.Context;

import com.belvebex.ttlapp.model.UserInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.util.DataAnalysis;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/**
 * Starts the stand-in servers of stubs/ for the tests and reads what they keep for a run.
 */
public class StandIns {

	/**
	 * Starts them unless they run already: Robolectric may load this class in several sandboxes
	 * of one JVM, and a run may have started them in another process; then the port is taken.
	 */
	public static void start() {
		try {
			standin.StandIn.start();
			standin.ChatServer.start();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		try {
			// as on Android, URL.getContent() gives the response stream whatever the content type
			URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
				public ContentHandler createContentHandler(String mimetype) {
					return new ContentHandler() {
						public Object getContent(URLConnection connection) throws IOException {
							return connection.getInputStream();
						}
					};
				}
			});
		} catch (Error alreadySet) {
		}
	}

	/**
	 * The last SMS code the data stand-in "sent" to mobile (from its sms.log), or null.
	 */
	public static String smsCode(String mobile) throws IOException {
		File log = new File(System.getProperty("standin.dir", "target/standin"), "sms.log");
		List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
		for (int i = lines.size() - 1; i >= 0; i--) {
			if (lines.get(i).contains("mobile=" + mobile + " ")) {
				return lines.get(i).substring(lines.get(i).indexOf("code=") + 5).trim();
			}
		}
		return null;
	}

	/**
	 * Changes settings of the running data stand-in, e.g. admin("maintain=1") or
	 * admin("shakeNext=flash1"); returns the settings as JSON.
	 */
	public static String admin(String query) throws IOException {
		InputStream in = new URL("http://live.example/standin/admin?" + query).openStream();
		String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return reply;
	}

	/**
	 * Registers a new user (a fresh mobile, password "secret1") through DataService with the
	 * SMS code from the stand-in's log, and stores it as the user in use, as UserRegister does.
	 */
	public static UserInfo loggedInUser(Context context) throws Exception {
		String mobile = "138" + String.format("%08d", new Random().nextInt(100000000));
		DataService.pushSMSCode(context, "1", mobile);
		UserInfo user = DataAnalysis.json2UserInfo(
				DataService.register(context, "1", mobile, smsCode(mobile), "secret1"), context);
		UserInfo old = UserService.getUsedUser(context);
		if (old != null) {
			UserService.deleteUser(context, old.getMobile());
		}
		UserService.addUserInfo(context, user);
		return user;
	}
}
