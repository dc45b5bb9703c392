/*
 * Drives the app by hand in a loop until the deadline. Each pass advances the main looper 50 ms,
 * sleeps the same real time, then peeks at the next started intent without taking it. A scan
 * intent is answered on the current activity with the screen URL as SCAN_RESULT. Any other start
 * goes to Host.follow, whose controller becomes the current one. Host.before runs before any
 * activity is built, and Host.stop runs last, after the current activity is torn down.
 */
package com.jalroro.b2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host, Robolectric, and runs it for -Dseconds (120 by default), printing
 * each screen that it shows. With -Dscreen=<url> it taps the main screen's QR frame and answers
 * the scanner app with that URL, so that the app joins that screen. Left out of the plain test
 * run: mvn -q test -Dtest=StartApp -Dscreen=http://127.0.0.1:8080/
 */
@RunWith(B2TestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		Host host = new Host();
		host.before();
		String screen = System.getProperty("screen");
		long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 120);
		ActivityController<? extends Activity> current = Robolectric.buildActivity(SplashActivity.class).setup();
		System.out.println("screen: SplashActivity");
		boolean scanned = false;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The real sleep keeps looper time and wall-clock time roughly in step, so the
			// -Dseconds deadline matches about as much app time.
			Thread.sleep(50);
			Intent next = shadowOf(host.app).peekNextStartedActivity();
			if (next != null && "com.google.zxing.client.android.SCAN".equals(next.getAction())) {
				// Without -Dscreen, the scanner is still answered, but SCAN_RESULT is null.
				shadowOf(current.get()).receiveResult(host.nextStarted(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", screen));
			} else if (next != null) {
				current = host.follow(current);
				System.out.println("screen: " + current.get().getClass().getSimpleName());
			}
			// The scanned flag makes the tap happen once, on the first MainActivity shown, and
			// only when -Dscreen was given.
			if (screen != null && !scanned && current.get() instanceof MainActivity) {
				scanned = true;
				current.get().findViewById(R.id.viewfinder_view).performClick();
			}
		}
		current.pause().stop().destroy();
		host.stop();
	}
}
