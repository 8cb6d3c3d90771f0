/*
 * Performs application-wide startup. It keeps a static reference to itself, initialises the map
 * SDK and crash reporting, and installs the handler for custom push-notification clicks. The
 * handler turns the message's JSON payload into a WebGoPageInfo. If Constant.appRun shows that
 * MainActivity has already run, the page opens at once; otherwise the page is stored in
 * Constant.push_goPageInfo and MainActivity is started.
 */
package com.belvebex.ttlapp.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.baidu.mapapi.SDKInitializer;
import com.belvebex.ttlapp.model.WebGoPageInfo;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP 启动时的Application
 */
public class MyApplication extends Application {
	private static final String TAG = "MyApplication";

	private static MyApplication mInstance = null;

	private PushAgent mPushAgent ;
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;

		//百度地图
		SDKInitializer.initialize(this);

		//bugly注册
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
		strategy.setAppVersion(Constant.VERSION_CODE);
		// Delays crash reports by 5000 ms after start.
		strategy.setAppReportDelay(5000);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", Constant.deBug, strategy);

		//消息推送
		mPushAgent = PushAgent.getInstance(this);
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
		    @Override
		    public void dealWithCustomAction(Context context, UMessage msg) {
		    	WebGoPageInfo webGoPageInfo = null;
		    	try {
					// id, title, model and url are required; the other keys may be missing and read
					// as "". Without a required key (or valid JSON) no page is opened or stored.
					webGoPageInfo = new WebGoPageInfo();
		    		JSONObject jsonObject = new JSONObject(msg.custom);
					webGoPageInfo.setId(jsonObject.getString("id"));
					webGoPageInfo.setContentTitle(jsonObject.getString("title"));
					webGoPageInfo.setModel(jsonObject.getString("model"));
					webGoPageInfo.setDetailUrl(jsonObject.getString("url"));
					webGoPageInfo.setIsComment(jsonObject.optString("isComment"));
					webGoPageInfo.setListPic(jsonObject.optString("listPic"));
					webGoPageInfo.setSlidePic(jsonObject.optString("slidePic"));
					webGoPageInfo.setVideoUrl(jsonObject.optString("playUrl"));
					webGoPageInfo.setShortTitle(jsonObject.optString("shortTitle"));
					// Marks the page as one that arrived from a push.
					webGoPageInfo.setIsPush(1);
				} catch (JSONException e) {
					e.printStackTrace();
					// After a parse failure, this null value is passed on below, either to
					// openPage or to push_goPageInfo.
					webGoPageInfo = null;
				}
		    	if (Constant.appRun) {
					Utils.openPage(context, webGoPageInfo);
				}else {
					// The page is stored in Constant for later use, because appRun is still false.
					Constant.push_goPageInfo = webGoPageInfo;
					Intent intent = new Intent();
					intent.setClass(context, MainActivity.class);
					// Needed because startActivity is called from the application context, which
					// is not an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.getApplicationContext().startActivity(intent);
				}
		    }
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		
	}
}
