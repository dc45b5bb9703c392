/*
 * Maps orientation angle readings to pixel coordinates, keeping the first reading as a center that
 * later readings are measured from. Relative and absolute modes both call setFirst on a first call
 * and setPixelXLinear on every call, so they share the center, the 0/360 wrap offsets, oldX and
 * the returned position array. The first call of a series must pass isFist as true, or the center
 * and pixel factors stay zero. Gyro mode keeps its own running position. Each method returns the
 * same array instance every time, so the next call overwrites what a caller holds.
 */
package com.jalroro.guppi.point;

public class MakePoint {
	private float[] position = new float[2];
	private float[] values = new float[3];

	private int centerAngleX = 0;
	private int centerAngleY = 0;
	/**
	 * Offsets added to the raw X angle so that readings stay continuous across north; they persist
	 * between calls until a crossing back resets them.
	 */
	private float changeValueZero = 0;
	private float changeValueHigh = 0;

	private int pixcelPerXValueOfOri = 0;
	private int pixcelPerYValueOfOri = 0;
	private float[] positionGyro = new float[2];
	private float[] arrResolution = new float[2];
	private int pixcelPerXValueOfGyro = 0;
	private int pixcelPerYValueOfGyro = 0;

	private static final int HALF_DIVISION = 2;
	private static final int DISTANCE_FROM_NORTH = 0;
	private static final int DISTANCE_FROM_EAST = 90;
	private static final int DISTANCE_FROM_SOUTH = 180;
	private static final int DISTANCE_FROM_WEST = 270;
	private static final int DISTANCE_FROM_HIGH = 360;
	private static final int ARRAY_X = 0;
	private static final int ARRAY_Y = 1;
	
	private float newX = 0;
	private float newY = 0;
	private float oldX = 0;
	private float oldY = 0;

	
	private static final int MAX_XVALUE = 40;
	private static final int MAX_YVALUE = 20;

	private static final int MAX_RESOLUTION_WIDTH = 960;
	private static final int MAX_RESOLUTION_HEIGHT = 540;

	/**
	 * Records which side of north the center X angle lies on: 1 for 1..89 degrees, 2 for 271..359,
	 * 0 otherwise, in which case setPixelXLinear never changes an offset.
	 */
	private int isZeroToHigh = 0;

	public MakePoint() {
		
	}

	public synchronized void setFirst(float[] tmpV) {
		centerAngleX = (int) (tmpV[ARRAY_X] + 0);
		centerAngleY = (int) (tmpV[ARRAY_Y] + 0);
		oldX = tmpV[ARRAY_X];
		oldY = tmpV[ARRAY_Y];
		if (centerAngleX < DISTANCE_FROM_EAST && centerAngleX > DISTANCE_FROM_NORTH) {
			isZeroToHigh = 1;
		} else if ((centerAngleX > DISTANCE_FROM_WEST && centerAngleX < DISTANCE_FROM_HIGH)) {
			isZeroToHigh = 2;
		} else {
			isZeroToHigh = 0;
		}
	}

	/**
	 * Picks the wrap offsets from the previous X (oldX) and the new reading. Example with center
	 * 10: oldX 5, then a reading of 355, sets changeValueZero to -360, so X becomes -5; a later
	 * reading of 3 sets it back to 0. With center 350: oldX 355, then a reading of 2, sets
	 * changeValueHigh to 360, giving 362.
	 */
	public synchronized void setPixelXLinear(float[] tmp) {
		// wrap-around correction when the angle crosses 0/360
		if (isZeroToHigh == 1 && oldX < DISTANCE_FROM_HIGH && tmp[ARRAY_X] > DISTANCE_FROM_NORTH && tmp[ARRAY_X] < DISTANCE_FROM_EAST) {
			changeValueZero = 0;
		} else if (isZeroToHigh == 1 && (oldX < DISTANCE_FROM_EAST && oldX > DISTANCE_FROM_NORTH) && tmp[ARRAY_X] > DISTANCE_FROM_WEST
				&& tmp[ARRAY_X] < DISTANCE_FROM_HIGH) {
			changeValueZero = -360;
			changeValueHigh = 0;
		}

		if (isZeroToHigh == 2 && oldX > DISTANCE_FROM_NORTH && tmp[ARRAY_X] > DISTANCE_FROM_WEST && tmp[ARRAY_X] < DISTANCE_FROM_HIGH) {
			changeValueHigh = 0;
		} else if (isZeroToHigh == 2 && (oldX > DISTANCE_FROM_WEST && oldX < DISTANCE_FROM_HIGH) && tmp[ARRAY_X] > DISTANCE_FROM_NORTH
				&& tmp[ARRAY_X] < DISTANCE_FROM_EAST) {
			
			changeValueHigh = 360;
			changeValueZero = 0;
		}
	}

	/**
	 * Places a reading at 6 px per degree of X and 9.5 px per degree of Y around the screen
	 * center, clamped to 0..devWidth and 0..devHeight; the angle range and pixel-per-angle
	 * parameters are not read. tmpV may hold at most three elements, because it is copied into
	 * values.
	 */
	public synchronized float[] getRelativePixelLocation(boolean isFist, float[] tmpV, int devWidth,
			int devHeight, int maxRangeXAngle, int maxRangeYAngle, int pixcelPerAngleXValue, int pixcelPerAngleYValue) {

		
		// initial
		System.arraycopy(tmpV, 0, values, 0, tmpV.length);
		if (isFist) {
			position[ARRAY_X] = devWidth / HALF_DIVISION;
			position[ARRAY_Y] = devHeight / HALF_DIVISION;
			setFirst(values);
		}
		
		setPixelXLinear(tmpV);
		
		newX = tmpV[ARRAY_X] + changeValueZero + changeValueHigh;
		newY = tmpV[ARRAY_Y];
		

		// Example: devWidth 960, center 45 and a reading of 50 give 480 + 5 * 6 = 510.
		position[ARRAY_X] = devWidth / HALF_DIVISION + ((newX - centerAngleX) * 6);
		position[ARRAY_Y] = devHeight / HALF_DIVISION + ((newY - centerAngleY) * 9.5f);
		
		// Stores the wrap-corrected X so that the next setPixelXLinear call can detect a crossing.
		oldX = newX;

		if (position[ARRAY_X] > devWidth) {
			position[ARRAY_X] = devWidth;
		} else if (position[ARRAY_X] < 0) {
			position[ARRAY_X] = 0;
		}
		if (position[ARRAY_Y] > devHeight) {
			position[ARRAY_Y] = devHeight;
		} else if (position[ARRAY_Y] < 0) {
			position[ARRAY_Y] = 0;
		}
		return position;
	}

	public synchronized float[] getAbsolutePixelLocation(boolean isFist, float[] tmpV) {
		// initial
		System.arraycopy(tmpV, 0, values, 0, tmpV.length);
		if (isFist) {
			position[ARRAY_X] = MAX_RESOLUTION_WIDTH / HALF_DIVISION;
			position[ARRAY_Y] = MAX_RESOLUTION_HEIGHT / HALF_DIVISION;

			// In the fixed 960x540 frame this is 480 / 40 = 12 px per degree of X; Y gets 540 / 40
			// = 13 after integer division, so the largest Y is 40 * 13 = 520.
			pixcelPerXValueOfOri = (MAX_RESOLUTION_WIDTH / HALF_DIVISION) / MAX_XVALUE;
			pixcelPerYValueOfOri = MAX_RESOLUTION_HEIGHT / (MAX_YVALUE * 2);
			setFirst(values);
		} 
		
		
		// angle conversion
		setPixelXLinear(values);
		oldX =  values[ARRAY_X] + changeValueZero + changeValueHigh;
		// values now holds the offset from the center, with Y scaled by 2.5; the clamps below
		// limit them to ±40 and ±20.
		values[ARRAY_X] = (values[ARRAY_X] + (changeValueZero + changeValueHigh)) - centerAngleX;
		values[ARRAY_Y] = ((values[ARRAY_Y] - centerAngleY)) * 2.5f;

		if (values[ARRAY_X] > MAX_XVALUE) {
			values[ARRAY_X] = MAX_XVALUE;
		} else if (values[ARRAY_X] < -MAX_XVALUE) {
			values[ARRAY_X] = -MAX_XVALUE;
		}
		if (values[ARRAY_Y] > MAX_YVALUE) {
			values[ARRAY_Y] = MAX_YVALUE;
		} else if (values[ARRAY_Y] < -MAX_YVALUE) {
			values[ARRAY_Y] = -MAX_YVALUE;
		}

		// Shifting by the maxima maps the ranges to 0..80 and 0..40, and the int cast drops
		// fractions, so an X offset of 10.7 becomes 50 and lands at 600 px.
		newX = (int) (values[ARRAY_X] + MAX_XVALUE);
		newY = (int) (values[ARRAY_Y] + MAX_YVALUE);

		position[ARRAY_X] = newX * pixcelPerXValueOfOri;
		position[ARRAY_Y] = newY * pixcelPerYValueOfOri;

		return position;
	}

	/**
	 * Unlike the other modes, this one is not synchronized and ignores the center angle: each
	 * reading moves the point away from its last position.
	 */
	public float[] getGyroPixelLocation(boolean isFist, float[] tmpV) {
		if (isFist) {
			arrResolution[ARRAY_X] = (float) (MAX_RESOLUTION_WIDTH / HALF_DIVISION);
			arrResolution[ARRAY_Y] = (float) (MAX_RESOLUTION_HEIGHT / HALF_DIVISION);
			pixcelPerXValueOfGyro = 6;
			pixcelPerYValueOfGyro = 3;
		}
		
		// Example: starting from 480, an X reading of 2 moves the point to 480 - 12 = 468; the
		// same reading again gives 456.
		positionGyro[ARRAY_X] = (int) (arrResolution[ARRAY_X] - (tmpV[ARRAY_X] * pixcelPerXValueOfGyro));
		positionGyro[ARRAY_Y] = (int) (arrResolution[ARRAY_Y] - (tmpV[ARRAY_Y] * pixcelPerYValueOfGyro));

		if (positionGyro[ARRAY_X] > MAX_RESOLUTION_WIDTH) {
			positionGyro[ARRAY_X] = MAX_RESOLUTION_WIDTH;
		} else if (positionGyro[ARRAY_X] < 0) {
			positionGyro[ARRAY_X] = 0;
		}
		if (positionGyro[ARRAY_Y] > MAX_RESOLUTION_HEIGHT) {
			positionGyro[ARRAY_Y] = MAX_RESOLUTION_HEIGHT;
		} else if (positionGyro[ARRAY_Y] < 0) {
			positionGyro[ARRAY_Y] = 0;
		}

		// Saving the clamped position as the next base makes the steps add up, while the point
		// stays within 0..960 and 0..540.
		arrResolution[ARRAY_X] = positionGyro[ARRAY_X];
		arrResolution[ARRAY_Y] = positionGyro[ARRAY_Y];
		return positionGyro;
	}
}
