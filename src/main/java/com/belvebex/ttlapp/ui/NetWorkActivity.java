/*
 * Network settings screen shown when there is no connection, with a WiFi toggle, a mobile-data
 * toggle and a close button. onResume reads the real WiFi and mobile state into the toggles each
 * time the screen returns, so coming back from the system settings page shows what actually
 * changed.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ToggleButton;

import com.js87311111.yyl.R;

/**
 * 无网络时的网络设置页：WIFI 开关、移动数据设置
 */
public class NetWorkActivity extends Activity implements View.OnClickListener {
	private ToggleButton switch_wifi, switch_liuliang;
	private WifiManager wifiManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		switch_wifi = (ToggleButton) findViewById(R.id.switch_wifi);
		switch_liuliang = (ToggleButton) findViewById(R.id.switch_liuliang);
		switch_wifi.setOnClickListener(this);
		switch_liuliang.setOnClickListener(this);
		findViewById(R.id.but_close).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		switch_wifi.setChecked(wifiManager.isWifiEnabled());
		// Checked only when a mobile network exists and is connected; a null result shows
		// unchecked.
		switch_liuliang.setChecked(mobile != null && mobile.isConnected());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_wifi:
			// The ToggleButton has already flipped when the click arrives, so its checked state is
			// the requested WiFi state.
			wifiManager.setWifiEnabled(switch_wifi.isChecked());
			break;
		case R.id.switch_liuliang:
			// 移动数据只能在系统设置中开关
			startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
			break;
		case R.id.but_close:
			finish();
			break;
		}
	}
}
