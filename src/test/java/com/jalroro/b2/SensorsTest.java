/*
 * Adds shadow sensors, joins MainActivity, then feeds readings through the sensor manager's shadow
 * and checks the lines sent to the screen. The cases are raw accelerometer values, changing
 * compass lines, and gyroscope lines that grow with rotation over time. They also cover proximity,
 * a shake level capped at 100, the screen turning a sensor off, listeners removed on pause, and
 * error codes when listening fails. phoneHas adds every sensor before it joins.
 */
package com.jalroro.b2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSystemClock;

/** The phone's sensors, sent to a connected screen. */
@RunWith(B2TestRunner.class)
public class SensorsTest {
	@Rule
	public final Host host = new Host();
	private SensorManager sensors;

	@Before
	public void setUp() throws Exception {
		sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
	}

	private void phoneHas(int... types) throws Exception {
		for (int type : types) {
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
		}
		host.joined(MainActivity.class);
	}

	private void reading(int type, float... values) {
		// Each reading goes to the default sensor of its type, which is the one phoneHas added.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), values).build());
	}

	private static int first(String line) {
		// Returns the third |-separated field as an int, so "1|2111|42" gives 42.
		return Integer.parseInt(line.split("\\|")[2]);
	}

	@Test
	public void readingsGoToTheScreen() throws Exception {
		phoneHas(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_PROXIMITY);
		reading(Sensor.TYPE_ACCELEROMETER, 1f, 2f, 9.5f);
		assertEquals("1|2101|1.0|2.0|9.5", host.next("1|2101|"));

		reading(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f);
		reading(Sensor.TYPE_MAGNETIC_FIELD, 30f, 0f, -40f);
		// Two field readings at right angles to each other must give two different compass lines.
		assertNotEquals(host.next("1|2102|"), host.next("1|2102|"));

		reading(Sensor.TYPE_GYROSCOPE, 0f, 0f, 1f);
		// The clock moves 500 ms between gyroscope readings. The second reading, at the same rate,
		// must change the first field by more than 20. The third, at double rate, must change it
		// by more than the second did.
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		reading(Sensor.TYPE_GYROSCOPE, 0f, 0f, 1f);
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		reading(Sensor.TYPE_GYROSCOPE, 0f, 0f, 2f);
		int start = first(host.next("1|2111|"));
		int slow = first(host.next("1|2111|"));
		int fast = first(host.next("1|2111|"));
		assertTrue(Math.abs(slow - start) > 20);
		assertTrue(Math.abs(fast - slow) > Math.abs(slow - start));

		reading(Sensor.TYPE_PROXIMITY, 3f);
		// A proximity distance of 3 is expected to be sent as 1.0; the later test expects 0 to be
		// sent as 0.0.
		assertEquals("1|2151|1.0", host.next("1|2151|"));
	}

	@Test
	public void aQuickShakeSendsALevelOfAtMost100() throws Exception {
		phoneHas(Sensor.TYPE_ACCELEROMETER);
		float[][] shake = { { 0f, 0f, 9.8f }, { 30f, 30f, 30f }, { -30f, -30f, -30f } };
		for (float[] values : shake) {
			// Real 100 ms sleeps space out the readings. The swing from 0, 0, 9.8 to 30, 30, 30
			// and then to −30, −30, −30 must drive the highest of the three levels to exactly 100.
			Thread.sleep(100);
			reading(Sensor.TYPE_ACCELEROMETER, values);
		}
		int highest = 0;
		for (int i = 0; i < shake.length; i++) {
			highest = Math.max(highest, first(host.next("1|2103|")));
		}
		assertEquals(100, highest);
	}

	@Test
	public void theScreenTurnsTheAccelerometerOff() throws Exception {
		phoneHas(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_PROXIMITY);
		// The first field, DISABLE, is expected to turn the accelerometer off and store
		// USE_ACCELEROMETER as false, while proximity keeps sending.
		host.screen.send("1|2000|DISABLE|ENABLE|ENABLE|ENABLE|DISABLE");
		host.waitFor(() -> !host.app.getSharedPreferences("GUPPI", 0).getBoolean("USE_ACCELEROMETER", true));
		reading(Sensor.TYPE_ACCELEROMETER, 1f, 2f, 9.5f);
		reading(Sensor.TYPE_PROXIMITY, 0f);
		List<String> lines = host.until("1|2151|");
		assertFalse(lines.toString().contains("|2101|"));
		// The proximity line is the last one read, and no 2101 line may come before it.
		assertEquals("1|2151|0.0", lines.get(lines.size() - 1));
	}

	@Test
	public void aPhoneWithoutAGyroscopeStopsListeningWhenTheScreenIsLeft() throws Exception {
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Opening and pausing MainActivity without joining must leave no sensor listener
		// registered.
		host.open(MainActivity.class).pause();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void aSensorThatThePhoneLacksAnswersWithItsErrorCode() throws Exception {
		// With every listener forced to fail, each of the four enabled sensors must answer with
		// its own error code, 9200 to 9203 in order.
		shadowOf(sensors).setForceListenersToFail(true);
		phoneHas();
		host.screen.send("1|2000|ENABLE|ENABLE|ENABLE|ENABLE|DISABLE");
		for (String code : new String[] { "1|9200", "1|9201", "1|9202", "1|9203" }) {
			assertEquals(code, host.next("1|92"));
		}
	}
}
