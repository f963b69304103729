package com.gartalia.vrlauncher.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Head orientation from the device's rotation sensor, for the VR scene. fillPoseData gives the
 * 4x4 head-view matrix (column-major, as OpenGL and Unity read it) relative to the pose held at
 * the last recenter; before any sensor reading the pose is the identity.
 */
public class HeadTracker implements SensorEventListener {
	private final SensorManager mSensorManager;
	private final Sensor mSensor;
	/** Latest device rotation and the one at the last recenter, row-major 4x4. */
	private final float[] mRotation = identity();
	private final float[] mCenter = identity();

	private HeadTracker(SensorManager sensorManager, Sensor sensor) {
		mSensorManager = sensorManager;
		mSensor = sensor;
	}

	/** Returns null when the device has no rotation sensor. */
	public static HeadTracker create(Context context) {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sm == null) {
			return null;
		}
		Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
		if (sensor == null) {
			sensor = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		}
		return sensor == null ? null : new HeadTracker(sm, sensor);
	}

	public void start() {
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	/** The head-view matrix into out[offset..offset+15]. */
	public synchronized void fillPoseData(float[] out, int offset) {
		// row-major (center^T * rotation) is the column-major view matrix (rotation^T * center)
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				float sum = 0;
				for (int k = 0; k < 4; k++) {
					sum += mCenter[k * 4 + i] * mRotation[k * 4 + j];
				}
				out[offset + i * 4 + j] = sum;
			}
		}
	}

	/** The current orientation becomes straight ahead. */
	public synchronized void recenter() {
		System.arraycopy(mRotation, 0, mCenter, 0, 16);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		synchronized (this) {
			SensorManager.getRotationMatrixFromVector(mRotation, event.values);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private static float[] identity() {
		float[] m = new float[16];
		m[0] = m[5] = m[10] = m[15] = 1;
		return m;
	}
}
