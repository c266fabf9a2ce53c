package com.meltator.battlefieldfighters;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.meltator.battlefieldfighters.data.GlobalData;

/**
 * Listens to the accelerometer and the magnetic field while the screen is started, and keeps the
 * bearing they give in GlobalData: 0 to 360 degrees, 0 facing north.
 */
public class SensorsActivity extends Activity implements SensorEventListener {

	private SensorManager sensorManager;
	private float[] gravity;
	private float[] geomagnetic;

	@Override
	public void onStart() {
		super.onStart();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void onStop() {
		sensorManager.unregisterListener(this);
		super.onStop();
	}

	/**
	 * Keeps the latest reading of each sensor; once both are known, the azimuth of their rotation
	 * matrix becomes the bearing.
	 */
	@Override
	public void onSensorChanged(SensorEvent evt) {
		if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			gravity = evt.values.clone();
		} else if (evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = evt.values.clone();
		}
		float[] rotation = new float[9];
		if (gravity != null && geomagnetic != null
				&& SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			float[] orientation = new float[3];
			SensorManager.getOrientation(rotation, orientation);
			GlobalData.setBearing(((float) Math.toDegrees(orientation[0]) + 360f) % 360f);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
