/*
 * Checks the splash screen's timing under Robolectric. The activity is set up, then the main
 * looper's clock is advanced 700 ms, and no activity may have started yet. After 100 ms more, the
 * next started activity must be MainActivity.
 */
package com.jalroro.b2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(B2TestRunner.class)
public class SplashActivityTest {

	@Test
	public void opensTheMainScreenAfter800ms() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertNull(shadowOf(app).getNextStartedActivity());
		// Together the two steps bound the delay: a start before 700 ms fails the first check, and
		// one after 800 ms fails the second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
