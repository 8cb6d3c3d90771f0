/*
 * Collects static helpers the screens share: network checks, version comparison, toasts,
 * navigation, layout-parameter edits, saving settings, sharing with a gold reward, bitmap work and
 * voice playback. Much of the state lives in Constant and SharedPreferencesUtil, which several
 * methods read or write, and activityList keeps registered activities until killall finishes them.
 * openPage routes a pushed WebGoPageInfo either to the chat service or to a detail activity chosen
 * by its model number. ShareApp reports a share reward back through the calling activity's handler
 * from a background thread.
 */
package com.belvebex.ttlapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.ShareGold;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.XMPPService;
import com.belvebex.ttlapp.ui.GoodsDetailActivity;
import com.belvebex.ttlapp.ui.MPlayerActivity;
import com.belvebex.ttlapp.ui.PushShareDetail;
import com.belvebex.ttlapp.ui.WebGoodsDetail;
import com.belvebex.ttlapp.ui.WebShareDetail;
import com.belvebex.ttlapp.ui.WebviewDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;

/**
 * 公用工具方法
 */
public class Utils {

	/** 需要在回到首页时关闭的界面 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/** 网络是否连接 */
	public static boolean checkNetwork(Context context) {
		return NetWorkUtil.isNetworkConnected(context);
	}

	/** newCode 是否比 code 新：按点分段，逐段比较开头的数字（缺的段和非数字算 0），如 4.1 比 4.0.12 新 */
	public static boolean isNewerVersion(String newCode, String code) {
		// A null string throws here. Each segment gets a "0" prefix, so a missing or non-numeric
		// segment parses as 0, and everything from the first non-digit on is cut; for example
		// "3beta" becomes "03", which is 3.
		String[] n = newCode.split("\\."), c = code.split("\\.");
		// Runs to the longer of the two arrays. So "2.10" beats "2.9" because 10 > 9 as numbers,
		// while "1.0" against "1" compares 0 with 0 and ends equal.
		for (int i = 0; i < n.length || i < c.length; i++) {
			BigInteger a = new BigInteger(("0" + (i < n.length ? n[i] : "")).replaceFirst("\\D.*", ""));
			BigInteger b = new BigInteger(("0" + (i < c.length ? c[i] : "")).replaceFirst("\\D.*", ""));
			if (a.compareTo(b) != 0) {
				return a.compareTo(b) > 0;
			}
		}
		// Equal versions, including ones that differ only by trailing zero segments, count as not
		// newer.
		return false;
	}

	/** 三段文字的提示，中间一段高亮 */
	public static void showToast(final Context context, String start, String middle, String end, final int duration) {
		// Null parts count as empty. The colour span covers only the characters appended as
		// middle, and SPAN_EXCLUSIVE_EXCLUSIVE keeps it from spreading onto end.
		final SpannableStringBuilder text = new SpannableStringBuilder(start == null ? "" : start);
		int from = text.length();
		text.append(middle == null ? "" : middle);
		text.setSpan(new ForegroundColorSpan(Color.parseColor("#2ECCFA")), from, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.append(end == null ? "" : end);
		// Toast needs a looper thread, so a call from a background thread is posted to the main
		// looper instead.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}

	public static void goOtherPage(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// Starting an activity from a context that is not an Activity, such as a service or the
		// application, requires the new-task flag.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void goOtherPage(Context context, Class<?> cls, String detail) {
		Intent intent = new Intent(context, cls);
		// The string is carried under the extra key "detail".
		intent.putExtra("detail", detail);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭登记过的界面 */
	public static void killall(Context context) {
		// Activities already finishing are skipped. The list is cleared afterwards, so each
		// activity has to be registered again through addActivity.
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	/** 设置宽高和外边距，-1/-2 为 MATCH_PARENT/WRAP_CONTENT */
	public static void initView(View view, int width, int height, int left, int top, int right, int bottom) {
		// Existing margin params are changed in place and keep their other fields. Other params
		// are copied into new margin params, and a view with none gets fresh ones.
		ViewGroup.LayoutParams old = view.getLayoutParams();
		ViewGroup.MarginLayoutParams lp;
		if (old instanceof ViewGroup.MarginLayoutParams) {
			lp = (ViewGroup.MarginLayoutParams) old;
		} else if (old != null) {
			lp = new ViewGroup.MarginLayoutParams(old);
		} else {
			lp = new ViewGroup.MarginLayoutParams(width, height);
		}
		lp.width = width;
		lp.height = height;
		lp.setMargins(left, top, right, bottom);
		view.setLayoutParams(lp);
	}

	/** 同 initView，用于 RelativeLayout 中的控件 */
	public static void initView4Relative(View view, int width, int height, int left, int top, int right, int bottom) {
		RelativeLayout.LayoutParams lp;
		// Only existing RelativeLayout params keep their layout rules; any other params are
		// replaced by new ones that have no rules.
		if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		} else {
			lp = new RelativeLayout.LayoutParams(width, height);
		}
		lp.width = width;
		lp.height = height;
		lp.setMargins(left, top, right, bottom);
		view.setLayoutParams(lp);
	}

	/** 页面访问统计 */
	public static void getPageName(Context context, String pageName) {
		// Only writes a log line with the page name and the channel from Constant.
		Log.i("Utils", "page " + pageName + " channel " + Constant.channel);
	}

	/** 取 url 的文件名（不含扩展名），空 url 返回 null */
	public static String getFileName(String url) {
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		String name = url.substring(url.lastIndexOf("/") + 1);
		int dot = name.lastIndexOf(".");
		// A dot at index 0 is kept, so ".nomedia" is returned whole.
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		return name.length() > 0 ? name : null;
	}

	/** 状态栏高度 */
	public static int getStatusBar(Context context) {
		// Looks up the platform's own dimension by name and returns 0 when that resource does not
		// exist.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** 获取手机分辨率 */
	public static void getPhoneResolution(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The size is kept both in Constant and in the preferences; saveMessage writes W and H
		// again on exit.
		Constant.W = dm.widthPixels;
		Constant.H = dm.heightPixels;
		SharedPreferencesUtil.setParameter(activity, "W", Constant.W);
		SharedPreferencesUtil.setParameter(activity, "H", Constant.H);
	}

	/** 防止连续点击 */
	public static void stopView(final View view) {
		// The view is re-enabled after 1000 ms on its own UI thread, and taps in between are
		// ignored.
		view.setEnabled(false);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, 1000);
	}

	/** 退出前保存状态 */
	public static void saveMessage(Activity activity) {
		// Opens the preferences lazily when nothing has opened them yet; if there is no activity
		// to open them from, nothing is saved.
		if (SharedPreferencesUtil.share == null) {
			if (activity == null) {
				return;
			}
			SharedPreferencesUtil.share = activity.getSharedPreferences(SharedPreferencesUtil.DATA_NAME, Context.MODE_PRIVATE);
		}
		android.content.SharedPreferences.Editor editor = SharedPreferencesUtil.share.edit();
		editor.putBoolean("isfirst", Constant.isFirst);
		editor.putBoolean("isPush", Constant.isPush);
		editor.putLong("loading_update_time", Constant.loading_updateTime);
		editor.putString("avatar", Constant.avatar);
		// The two times are boxed Long values. putLong takes a primitive, so a null would throw on
		// unboxing, and null values are skipped.
		if (Constant.lastRunTime != null) {
			editor.putLong("lastRunTime", Constant.lastRunTime);
		}
		if (Constant.lastUseTime != null) {
			editor.putLong("lastUseTime", Constant.lastUseTime);
		}
		editor.putInt("W", Constant.W);
		editor.putInt("H", Constant.H);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	/** 打开推送的页面 */
	public static void openPage(Context context, WebGoPageInfo goPageInfo) {
		if (goPageInfo == null) {
			return;
		}
		// A null link counts as empty and falls through to the model routing.
		String url = goPageInfo.getDetailUrl() == null ? "" : goPageInfo.getDetailUrl();
		if (url.contains("myapp://")) {
			String[] detail = URLDecoder.decode(url).split("myapp://");
			try {
				WebGoPageInfo roomPageInfo = DataAnalysis.json2GoPage(new JSONObject(detail[1]));
				Constant.ROOM_TO_ENTER_ID = roomPageInfo.getRoomCode();
				Intent chatIntent = new Intent(Constant.XMPPSERVICE_ACTION);
				chatIntent.putExtra("goPageInfo", roomPageInfo);
				chatIntent.putExtra("connect", true);
				chatIntent.putExtra("type", Constant.CONNECT_MUTILCHAT);
				chatIntent.setPackage(context.getPackageName());
				context.startService(chatIntent.setClass(context, XMPPService.class));
			} catch (JSONException e) {
				// Bad JSON is only printed; neither a page nor the service is started.
				e.printStackTrace();
			}
			return;
		}
		Intent intent = new Intent();
		// String.valueOf reads the model as text, so the comparisons below work on its printed
		// form. For example, model 3 opens the video player with its URL, title and id, and any
		// model not listed, such as 0, lands on WebGoodsDetail.
		String type = String.valueOf(goPageInfo.getModel());
		Bundle bundle = new Bundle();
		if (type.equals("1") || type.equals("5") || type.equals("6") || type.equals("10") || type.equals("15")) {
			intent.setClass(context, WebviewDetail.class);
		} else if (type.equals("2") || type.equals("4") || type.equals("7") || type.equals("8")
				|| type.equals("9") || type.equals("11") || type.equals("12") || type.equals("14")) {
			// These models open a different page depending on whether isPush equals 1.
			intent.setClass(context, goPageInfo.getIsPush() == 1 ? PushShareDetail.class : WebShareDetail.class);
		} else if (type.equals("3")) {
			intent.setClass(context, MPlayerActivity.class);
			intent.putExtra("videoUrl", goPageInfo.getVideoUrl());
			intent.putExtra("title", goPageInfo.getContentTitle());
			intent.putExtra("id", goPageInfo.getId());
		} else if (type.equals("13")) {
			// Set before the info goes into the bundle and the activity starts, so the goods page
			// receives it with showCart 1.
			goPageInfo.setShowCart(1);
			intent.setClass(context, GoodsDetailActivity.class);
		} else {
			intent.setClass(context, WebGoodsDetail.class);
		}
		bundle.putSerializable("goPageInfo", goPageInfo);
		intent.putExtras(bundle);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** 一键分享（网络图片） */
	public static void ShareApp(final Context context, final String title, final String text, String imageUrl,
			final String url, final Activity activity) {
		// The SDK is initialised on every call, before the share panel is built.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.jingshi, context.getString(R.string.app_name));
		oks.setTitle(title);
		oks.setText(text);
		oks.setImageUrl(imageUrl);
		oks.setUrl(url);
		oks.setSiteUrl("http://www.site.example");
		oks.setSilent(false);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, ShareParams paramsToShare) {
				// For SMS and Sina Weibo the text becomes the title, a colon and the link; for
				// example, title "A" and url "u" give "A:u".
				if (platform.getName().equals(ShortMessage.NAME) || platform.getName().equals(SinaWeibo.NAME)) {
					paramsToShare.setText(title + ":" + url);
				}
				// A reward request starts each time the panel calls back for a platform.
				getShareGold(context, activity);
			}
		});
		oks.show(activity);
	}

	/** 分享后领取金币，结果（ShareGold）以 what=2 发给分享页面的 handler */
	private static void getShareGold(final Context context, final Activity activity) {
		// Runs off the UI thread. Constant.shareId is read when the thread runs, not when sharing
		// began.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ShareGold gold = DataService.getShareGold(context, Constant.shareId);
					if (gold != null) {
						// The activity must declare a public field named handler that holds a
						// Handler, because getField sees only public fields. A missing field, a
						// null activity or any other exception is printed and dropped, and a null
						// gold sends nothing.
						Handler handler = (Handler) activity.getClass().getField("handler").get(activity);
						handler.obtainMessage(2, gold).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5 px, and 10 dp at density 2 gives exactly 20.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 收起软键盘 */
	public static void hideKeyboard(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** 拨打电话 */
	public static void go2Tel(Context context, String tel) {
		// ACTION_CALL places the call without showing the dialer and needs the CALL_PHONE
		// permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** 圆角图片 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The transparent clear, the rounded mask and SRC_IN must come in this order. SRC_IN keeps
		// source pixels only where the mask is already drawn, which leaves the corners transparent
		// in the ARGB_8888 output while the input bitmap is untouched.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 截屏保存到文件 */
	public static void shoot(Activity activity, File file) {
		View view = activity.getWindow().getDecorView();
		// Before layout the decor view has zero size, and createBitmap rejects a zero width or
		// height, so nothing is saved in that case.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		saveJpg(bitmap, file);
	}

	/** 把应用图标写到 path */
	public static void inputImage(Context context, String path) {
		File file = new File(path);
		// An existing file is left untouched, so the icon is written once per path.
		if (!file.exists()) {
			saveJpg(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher), file);
		}
	}

	private static void saveJpg(Bitmap bitmap, File file) {
		if (bitmap == null) {
			return;
		}
		try {
			// Creates missing parent directories. A path with no parent throws here and, like a
			// write failure, is only printed.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 播放语音，结束后停止 ImageView 的动画并换回 drawable */
	public static void playUrl(String url, MediaPlayer mediaPlayer, final ImageView imageView, final int drawable) {
		// Shared by the completion and failure paths; posting it to the ImageView runs it on the
		// UI thread, where views may be touched.
		final Runnable reset = new Runnable() {
			@Override
			public void run() {
				if (imageView.getBackground() instanceof AnimationDrawable) {
					((AnimationDrawable) imageView.getBackground()).stop();
				}
				imageView.setBackgroundResource(drawable);
			}
		};
		try {
			// reset lets a player that already played or failed take a new source.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// prepare is synchronous, so the calling thread waits until the source, possibly a
			// remote URL, is ready.
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					imageView.post(reset);
				}
			});
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during setup or start restores the icon at once, so the animation does
			// not keep running for a clip that never played.
			imageView.post(reset);
		}
	}
}
