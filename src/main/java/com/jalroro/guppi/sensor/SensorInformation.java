/*
 * Holds the last accelerometer and magnetic readings, each smoothed toward new values at a rate
 * set by setSensitive, and turns them into heading, tilt and roll on demand in getOrientation.
 * Separately, each gyroscope reading turns a kept rotation matrix by the angle covered since the
 * previous reading, and getDegree returns the angles of that matrix. While a setIs flag is false,
 * the matching readings are copied without smoothing.
 */
package com.jalroro.guppi.sensor;

import android.hardware.SensorManager;
import android.os.Handler;
import android.os.SystemClock;

/**
 * Keeps the latest sensor readings, smoothed by the sensitivity, and turns them into angles: the
 * orientation from the accelerometer and magnetic readings, and a rotation integrated from the
 * gyroscope rates.
 */
public class SensorInformation {
	private static final float NS2S = 1.0f / 1000000000.0f;

	/**
	 * How strongly a new reading moves the kept values: 1 takes the reading as it is.
	 */
	private float alpha = 0.5f;

	private float[] accelerometer = new float[3];
	private float[] geoMagnetic = new float[3];
	private boolean isAccelerometer = false;
	private boolean isMagnetic = false;

	private float[] rotation = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
	private float[] degree = new float[3];
	private long gyroscopeTime = 0;

	public SensorInformation(Handler handler) {
	}

	/**
	 * @param sensitive the settings slider, from 0 (smoothest) to 10 (raw readings)
	 */
	public void setSensitive(int sensitive) {
		// A setting of 0 gives 1/11, about 0.09, and 10 gives 11/11 = 1, which copies each reading
		// as it is.
		alpha = (sensitive + 1) / 11f;
	}

	public void setAccelerometer(float[] values) {
		smooth(accelerometer, values, isAccelerometer);
	}

	public void setIsAccelerometer(boolean isAccelerometer) {
		this.isAccelerometer = isAccelerometer;
	}

	public void setGeoMagnetic(float[] values) {
		smooth(geoMagnetic, values, isMagnetic);
	}

	public void setIsMagnetic(boolean isMagnetic) {
		this.isMagnetic = isMagnetic;
	}

	private void smooth(float[] kept, float[] values, boolean hasReading) {
		for (int i = 0; i < kept.length; i++) {
			// With alpha 0.5 and a kept value of 0, readings of 10 move it to 5 and then to 7.5.
			kept[i] = hasReading ? kept[i] + alpha * (values[i] - kept[i]) : values[i];
		}
	}

	/**
	 * @param radians angles in radians, the heading from -PI to PI; otherwise in degrees, the
	 *            heading from 0 to 360
	 * @param landscape axes remapped for a phone held sideways
	 * @return heading, tilt and roll; zeros while there is no usable reading
	 */
	public float[] getOrientation(boolean radians, boolean landscape) {
		float[] r = new float[9];
		float[] orientation = new float[3];
		// getRotationMatrix fails while the kept vectors give no usable rotation, such as the
		// zeros before any reading, and zeros are then returned.
		if (SensorManager.getRotationMatrix(r, null, accelerometer, geoMagnetic)) {
			if (landscape) {
				float[] remapped = new float[9];
				SensorManager.remapCoordinateSystem(r, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remapped);
				r = remapped;
			}
			SensorManager.getOrientation(r, orientation);
			if (!radians) {
				toDegrees(orientation);
				// Only the heading is moved into 0 to 360, for example -90 becomes 270; tilt and
				// roll keep their sign.
				orientation[0] = (orientation[0] + 360) % 360;
			}
		}
		return orientation;
	}

	/**
	 * Turns the rotation by the gyroscope rates (rad/s) over the time since the last reading.
	 * 
	 * @param reset start again from no rotation
	 * @param landscape axes remapped for a phone held sideways
	 */
	public void setGyroscopeQuaternion(float[] values, boolean reset, boolean landscape) {
		long now = SystemClock.elapsedRealtimeNanos();
		if (reset) {
			rotation = new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
		}
		// The first reading only records its time, since no interval exists yet. A reset restores
		// the identity and still applies this reading on top of it.
		if (gyroscopeTime != 0) {
			// Nanoseconds to seconds: readings 20,000,000 ns apart give dT 0.02.
			float dT = (now - gyroscopeTime) * NS2S;
			// Sideways, x takes the y rate and y takes the negated x rate, matching the remap in
			// getOrientation.
			float x = landscape ? values[1] : values[0];
			float y = landscape ? -values[0] : values[1];
			float z = values[2];
			float omega = (float) Math.sqrt(x * x + y * y + z * z);
			// A rate of 0 would divide by zero below, so a still phone leaves the matrix as it is
			// while the angles are still recomputed.
			if (omega > 0) {
				float half = omega * dT / 2;
				float sin = (float) Math.sin(half) / omega;
				// Axis-angle to a unit quaternion with w last: turning at 1 rad/s about z for 0.02
				// s gives (0, 0, sin 0.01, cos 0.01).
				float[] quaternion = { sin * x, sin * y, sin * z, (float) Math.cos(half) };
				float[] delta = new float[9];
				SensorManager.getRotationMatrixFromVector(delta, quaternion);
				// The step is multiplied on the right, as a turn about the phone's own axes.
				rotation = multiply(rotation, delta);
			}
			SensorManager.getOrientation(rotation, degree);
			toDegrees(degree);
		}
		gyroscopeTime = now;
	}

	/**
	 * @return the gyroscope rotation as three angles in degrees
	 */
	public float[] getDegree() {
		// The same array is returned each time, and later readings overwrite it.
		return degree;
	}

	private static void toDegrees(float[] angles) {
		for (int i = 0; i < angles.length; i++) {
			angles[i] = (float) Math.toDegrees(angles[i]);
		}
	}

	/**
	 * A row-major 3×3 product: each result cell is the dot product of a row of a with a column of
	 * b.
	 */
	private static float[] multiply(float[] a, float[] b) {
		float[] result = new float[9];
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				for (int k = 0; k < 3; k++) {
					result[row * 3 + col] += a[row * 3 + k] * b[k * 3 + col];
				}
			}
		}
		return result;
	}
}
