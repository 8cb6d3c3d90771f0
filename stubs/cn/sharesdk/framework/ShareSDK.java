// Stand-in for ShareSDK (Mob) ShareSDK: the sharing service is not rebuilt; see cn.sharesdk.onekeyshare.OnekeyShare.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** The real SDK registers the app key here; the stand-in has nothing to set up. */
	public static void initSDK(Context context) {
	}
}
