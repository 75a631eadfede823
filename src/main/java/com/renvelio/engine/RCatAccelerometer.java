/*
 * Registers itself for the default accelerometer at game rate when enabled and stops when
 * disabled. Each reading's x, y, z and timestamp go straight to a native method.
 */
package com.renvelio.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Hands the accelerometer's values to the engine while enabled.
 */
public class RCatAccelerometer implements SensorEventListener {

	private final SensorManager mSensorManager;
	private final Sensor mAccelerometer;

	public RCatAccelerometer(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void enable() {
		// enable and disable must be paired, for example in onResume and onPause, or readings keep
		// arriving while the game is in the background.
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void disable() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The values are read at once and passed by value, because the event object is not the
		// listener's to keep after this returns.
		nativeOnSensorChanged(event.values[0], event.values[1], event.values[2], event.timestamp);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private static native void nativeOnSensorChanged(float x, float y, float z, long timestamp);
}
