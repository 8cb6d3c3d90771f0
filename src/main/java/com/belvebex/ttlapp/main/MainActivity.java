/*
 * Runs at launch to prepare global state in Constant and then hand off to the next screen. It
 * loads saved preferences, switches the push agent on or off and reads the channel from metadata.
 * It also records the device model, OS version, maker, a device id and the SIM operator, and
 * reports the previous run on a background thread. appRunCount reads Constant.lastRunTime before
 * it is overwritten with the current time, so the report carries the earlier run's values.
 * Depending on Constant.isFirst it opens either the guide or the loading screen, then finishes
 * itself.
 */
package com.belvebex.ttlapp.main;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.ui.Guide;
import com.belvebex.ttlapp.ui.JSLoading;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Installation;
import com.belvebex.ttlapp.util.PushUtils;
import com.belvebex.ttlapp.util.SharedPreferencesUtil;
import com.belvebex.ttlapp.util.Utils;
import com.umeng.message.PushAgent;

import org.json.JSONException;

/**
 * 程序的第一个界面
 */
public class MainActivity extends Activity {
	private PushAgent mPushAgent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferencesUtil.getData(this);
		
		//消息推送
		mPushAgent = PushAgent.getInstance(this);
		if (Constant.isPush) {
			mPushAgent.enable();
		}
		// Checked after enable (push on); if the agent is not enabled, it is explicitly
		// disabled.
		if (mPushAgent.isEnabled()) {
			mPushAgent.onAppStart();
		} else {
			mPushAgent.disable();
		}
		 
		//获取配置中的渠道号
		String[] strs = PushUtils.getMetaValue(this, "channel").split("_");
		Constant.channel = strs[0];  
		
		// MyApplication's notification handler reads this flag to choose between opening a page
		// directly and starting this activity.
		Constant.appRun = true;
		Constant.model = Build.MODEL;
		Constant.osVersions = Build.VERSION.RELEASE;
		Constant.brand = Build.MANUFACTURER;
		
		appRunCount();

		
		getUnique();
		getMobileType();
		
		// Must come after appRunCount, which has already copied the previous value for its report.
		Constant.lastRunTime = System.currentTimeMillis();

		/** 判断是否执行完整流程 */ 
		if (Constant.isFirst) {
			Constant.listen_lucency_type = true;
			Constant.shake_lucency_type = true;
			Constant.home_lucency_type = true;
			Utils.getPhoneResolution(this); // 获取手机分辨率
			Utils.goOtherPage(MainActivity.this, Guide.class);  
			finish();
		} else {

			Constant.listen_lucency_type = false;
			Constant.shake_lucency_type = false;
			Constant.home_lucency_type = false;
			Utils.goOtherPage(this, JSLoading.class);
			finish();
		}
		// Applies the slide animation to the screen switch started just above.
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		
	}
	
	/**
	 * app run统计
	 */
	private void appRunCount(){
		if (Constant.lastRunTime != null && Constant.lastUseTime != null) {
			// The values are copied to finals so the background thread reports them as they were
			// before onCreate overwrites lastRunTime.
			final Long lastRunTime = Constant.lastRunTime, lastUseTime = Constant.lastUseTime;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DataService.apprunCount(MainActivity.this, lastRunTime, lastUseTime);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * 通过TelephonyManager类的getDeviceId()方法取得设备的唯一标识（取前12位），
	 * 取不到时改用Installation的id或当前时间。
	 * 需要权限   android.permission.READ_PHONE_STATE
	 */
	private void getUnique(){
		TelephonyManager tm=(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm != null && tm.getDeviceId() != null && tm.getDeviceId().toLowerCase() != null && tm.getDeviceId().toLowerCase().length() >= 12) {
			String imei = tm.getDeviceId().toLowerCase();
			// For example, a 15-character device id keeps its first 12 characters, lowercased.
			Constant.deviceId = imei.substring(0, 12);
		}else {

			String id = Installation.id(this);
			// Takes the segment after the last hyphen, e.g. "a1-b2-c3" gives "c3"; an empty id
			// yields an empty segment and falls through to the clock branch.
			String[] str = id.split("-");
			String installationPart = str[str.length-1];
			if (null != installationPart && installationPart.length() > 0) {
				Constant.deviceId =  installationPart.toLowerCase();
			}else {
				String millis = String.valueOf(System.currentTimeMillis());
				// Uses the first 12 digits of the millisecond clock, e.g. "1234567890123" gives
				// "123456789012".
				Constant.deviceId = millis.substring(0, 12);
			}
		}
	}
	
	/**
	 * 获取运营商信息
	 * */
	private void getMobileType(){
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String simOperator = tm.getSimOperator();
        Log.e("qqqqq", "  运营商   "+simOperator);
        // A missing or empty operator code, or any code not matched below, gives "未知".
        if (simOperator != null && simOperator.length() > 0) {
            if (simOperator.equals("46000") || simOperator.equals("46002")) {
            	Constant.operator = "中国移动";
            } else if (simOperator.equals("46001")) {
            	Constant.operator = "中国联通";
            } else if (simOperator.equals("46003")) {
            	Constant.operator = "中国电信";
            } else {
            	Constant.operator = "未知";
            }
        } else {
        	Constant.operator = "未知";
        }
	}

}
