// Stand-in for ShareSDK (Mob) OnekeyShare, the one-tap share panel. No sharing service is rebuilt: show() opens a
// dialog that shows what would be shared (title, text, url, image); choosing a platform runs the customize callback
// and hands the text to the phone's SMS or text-sharing apps.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;

public class OnekeyShare {
	private int icon;
	private String notification, title, text, imageUrl, imagePath, url, site, siteUrl;
	private ShareContentCustomizeCallback callback;

	/** Single sign-on is never used by the stand-in. */
	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String text) {
		this.icon = icon;
		this.notification = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	/** Silent sharing skips the panel; the stand-in always shows it. */
	public void setSilent(boolean silent) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	public void show(final Context context) {
		StringBuilder sb = new StringBuilder();
		for (String s : new String[] { title, text, url, imageUrl != null ? imageUrl : imagePath,
				site != null ? site + " " + (siteUrl != null ? siteUrl : "") : siteUrl }) {
			if (s != null && s.trim().length() > 0) {
				sb.append(s.trim()).append('\n');
			}
		}
		new AlertDialog.Builder(context).setIcon(icon).setTitle(notification).setMessage(sb.toString().trim())
				.setPositiveButton("短信", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						share(context, new ShortMessage());
					}
				}).setNeutralButton("新浪微博", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						share(context, new SinaWeibo());
					}
				}).setNegativeButton("取消", null).show();
	}

	private void share(Context context, Platform platform) {
		ShareParams params = new ShareParams(text);
		if (callback != null) {
			callback.onShare(platform, params);
		}
		Intent intent;
		if (ShortMessage.NAME.equals(platform.getName())) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", params.getText());
		} else {
			intent = Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT, params.getText()), platform.getName());
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, params.getText(), Toast.LENGTH_LONG).show();
		}
	}
}
