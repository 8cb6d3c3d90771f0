// Stand-in for the Umeng push SDK's notification-click handler: the app overrides dealWithCustomAction,
// which a click on a notification with a custom action calls.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
