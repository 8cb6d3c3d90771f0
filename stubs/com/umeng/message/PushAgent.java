// Stand-in for the Umeng push SDK's PushAgent (com.umeng.message): no push service runs here. It keeps the
// enabled state for the process and holds the notification-click handler the app registers, so a test can
// deliver a notification click through getNotificationClickHandler().
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
	private static PushAgent instance;
	private boolean enabled;
	private UmengNotificationClickHandler clickHandler;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void onAppStart() {
		Log.i("PushAgent", "app start, push " + (enabled ? "on" : "off"));
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return clickHandler;
	}
}
