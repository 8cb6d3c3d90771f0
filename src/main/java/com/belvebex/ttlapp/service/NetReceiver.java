/*
 * Reacts to connectivity broadcasts: when the network drops after registration, it shows an error
 * toast and opens the network page.
 */
package com.belvebex.ttlapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.ui.NetWorkActivity;
import com.belvebex.ttlapp.util.NetWorkUtil;
import com.belvebex.ttlapp.util.TipsToast;

/**
 * 网络变化：断网时提示并打开网络设置页
 */
public class NetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 注册时收到的粘性广播不算网络变化，启动时的断网已由 TableActivity 处理
		if (isInitialStickyBroadcast() || NetWorkUtil.isNetworkConnected(context)) {
			return;
		}
		TipsToast tips = TipsToast.makeText_2(context.getApplicationContext(), "网络未连接，请先连接网络...", 0);
		tips.setIcon(R.drawable.tips_error);
		tips.show();
		Intent i = new Intent(context, NetWorkActivity.class);
		// The receiver's context need not be an activity, so the new-task flag is needed to start
		// one from it.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
