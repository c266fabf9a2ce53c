package com.meltator.battlefieldfighters;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Tells its listener when the phone is shaken: the acceleration jumps hard several times within a
 * short span. A gentle move never jumps that hard.
 */
public class ShakeListener implements SensorEventListener {

	/**
	 * Change of acceleration between two readings, summed over the axes in m/s², that counts as
	 * a jolt.
	 */
	private static final float JOLT_THRESHOLD = 15f;
	private static final int JOLTS_PER_SHAKE = 3;
	private static final long SHAKE_SPAN = 1000;

	public interface OnShakeListener {
		void onShake();
	}

	private SensorManager mSensorMgr;
	private OnShakeListener mShakeListener;
	private float[] mLastValues;
	private int mJolts = 0;
	private long mFirstJolt = 0;

	public ShakeListener(Context context) {
		mSensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	public void resume() {
		mSensorMgr.registerListener(this,
				mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void pause() {
		mSensorMgr.unregisterListener(this);
		mLastValues = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		if (mLastValues != null) {
			float change = Math.abs(values[0] - mLastValues[0])
					+ Math.abs(values[1] - mLastValues[1])
					+ Math.abs(values[2] - mLastValues[2]);
			if (change > JOLT_THRESHOLD) {
				long now = SystemClock.uptimeMillis();
				// A jolt after the span starts a new count.
				if (now - mFirstJolt > SHAKE_SPAN) {
					mFirstJolt = now;
					mJolts = 0;
				}
				mJolts++;
				if (mJolts >= JOLTS_PER_SHAKE && mShakeListener != null) {
					mJolts = 0;
					mShakeListener.onShake();
				}
			}
		}
		mLastValues = values.clone();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
