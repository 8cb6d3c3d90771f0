/*
 * Turns accelerometer readings into shake callbacks. start registers for the default
 * accelerometer, and each reading's overall acceleration is compared with Earth gravity. A
 * listener set through setOnShakeListener is told when that ratio passes the threshold, at most
 * once per interval. stop unregisters, and both start and stop are guarded by started, so repeated
 * calls do nothing.
 */
package com.belvebex.ttlapp.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听: 加速度超过阈值时回调 onShake (主线程)
 */
public class ShakeListener implements SensorEventListener {
	// 加速度超过重力的倍数
	private static final float SHAKE_THRESHOLD = 2.0f;
	// 两次摇动的最短间隔(毫秒)
	private static final long SHAKE_INTERVAL = 1000;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	/**
	 * True only when registerListener succeeded, so a device without an accelerometer stays
	 * unstarted.
	 */
	private boolean started = false;
	/**
	 * Starting one interval below zero lets the very first shake pass the interval test.
	 */
	private long lastShakeTime = -SHAKE_INTERVAL;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		if (started || sensorManager == null) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (started) {
			sensorManager.unregisterListener(this);
			started = false;
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Magnitude over gravity: a device at rest reads about 1, while a reading of (20, 10, 9.8)
		// gives sqrt(596) ≈ 24.4, divided by 9.81 ≈ 2.49, which is above the threshold.
		double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		// Sensor timestamps are in nanoseconds; dividing by 1,000,000 gives the milliseconds the
		// interval is measured in.
		long now = event.timestamp / 1000000;
		if (g > SHAKE_THRESHOLD && now - lastShakeTime >= SHAKE_INTERVAL) {
			lastShakeTime = now;
			if (onShakeListener != null) {
				onShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
