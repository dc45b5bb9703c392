/*
 * A JUnit rule. before() sets the Wi-Fi address and the AsyncTask executor to test values, makes
 * the DCIM folder and creates GuppiService so that binding to it returns its binder; after() ends
 * everything through stop(). Between them, tests open activities, join a Screen, send touches and
 * wait on the main looper with the helpers here. Only one Screen is kept, in screen, and join
 * replaces it.
 */
package com.jalroro.b2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import android.view.MotionEvent;
import android.view.View;

import com.jalroro.guppi.Guppi;
import com.jalroro.guppi.service.GuppiService;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import screen.Screen;

/**
 * Does the host's part that Android would do for the app, and no more: the Wi-Fi address
 * 127.0.0.1, the DCIM folder, GuppiService created and its binder handed to bindService.
 */
public class Host extends ExternalResource {
	public Application app;
	public ServiceController<GuppiService> service;
	public Screen screen = null;
	private final ExecutorService tasks = Executors.newCachedThreadPool();

	@Override
	protected void before() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A thread for each AsyncTask: a join's connection wait, which runs on until its activity
		// connects, must not hold up the other tasks, and stop() ends it with the test.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
		// The service is created here rather than by the bind, so every bindService in the test
		// gets this instance's binder.
		service = Robolectric.buildService(GuppiService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GuppiService.class), service.get().onBind(null));
	}

	/** Ends the screen stand-in, the service and the test's tasks. */
	@Override
	protected void after() {
		try {
			stop();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public void stop() throws Exception {
		// tasks is shut down only at the end of stop(), so a second call, as after() makes
		// following a test's own stop(), returns at once.
		if (tasks.isShutdown()) {
			return;
		}
		try {
			if (screen != null) {
				screen.stop();
			}
		} finally {
			try {
				// The nested finally blocks destroy the service and stop the tasks even when the
				// screen's stop throws.
				service.destroy();
			} finally {
				tasks.shutdownNow();
			}
		}
	}

	public <T extends Activity> ActivityController<T> open(Class<T> activity) {
		// setup() takes the activity through create, start and resume; idle then runs what those
		// steps posted to the main looper.
		ActivityController<T> controller = Robolectric.buildActivity(activity).setup();
		idle();
		return controller;
	}

	/** A screen stand-in that the phone joined, as after a scanned QR code. */
	public Screen join(Guppi phone) throws Exception {
		screen = new Screen(0);
		phone.join(screen.url());
		// Both sides must agree: the Screen sees the connection and the phone has stored
		// CONNECTED.
		waitFor(() -> screen.isConnected() && app.getSharedPreferences("GUPPI", 0).getBoolean("CONNECTED", false));
		return screen;
	}

	/** Opens the activity and joins a screen stand-in from it. */
	public <T extends Guppi> T joined(Class<T> activity) throws Exception {
		T phone = open(activity).get();
		join(phone);
		return phone;
	}

	/** The line that the screen receives next that starts with the prefix. */
	public String next(String prefix) throws InterruptedException {
		List<String> lines = until(prefix);
		// until returns the lines up to and including the match, so the last is the match and the
		// ones before it are dropped.
		return lines.get(lines.size() - 1);
	}

	public static void touch(View view, int action, float x, float y) {
		// Down time, event time and meta state are all 0; x and y are in the view's own
		// coordinates.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A press and release on the view. */
	public static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 1, 1);
		touch(view, MotionEvent.ACTION_UP, 1, 1);
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each round moves the main looper on by 10 ms of simulated time and sleeps 10 ms, so
			// posted work runs and background threads get time; the ten-second limit is wall-clock
			// time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** Opens the main screen, joins a screen stand-in and follows where its lines switch the phone. */
	public Activity switchFromMain(String... lines) throws Exception {
		ActivityController<MainActivity> main = open(MainActivity.class);
		join(main.get());
		for (String line : lines) {
			screen.send(line);
		}
		// changeUI finishes the main activity after starting the next one, so finishing marks the
		// switch.
		waitFor(main.get()::isFinishing);
		return follow(main).get();
	}

	/** Takes the screen that the activity started in its place, as Android would. */
	public ActivityController<? extends Activity> follow(ActivityController<? extends Activity> current) throws Exception {
		Intent next = nextStarted();
		// The current activity is torn down before the next is built, as after a finish.
		current.pause().stop().destroy();
		// The class comes from the started intent's component, and the intent itself is passed on
		// so that its extras reach the new activity.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
		idle();
		return controller;
	}

	/** The lines that the screen receives up to the first that starts with the prefix. */
	public List<String> until(String prefix) throws InterruptedException {
		return until(line -> line.startsWith(prefix));
	}

	/** The lines that the screen receives up to the first that the test accepts. */
	public List<String> until(Predicate<String> last) throws InterruptedException {
		List<String> lines = new ArrayList<String>();
		waitFor(() -> {
			String line;
			// Lines gathered across polls stay in lines, which lives outside the lambda; lines
			// after the match stay queued for the next call.
			while ((line = screen.received.poll()) != null) {
				lines.add(line);
				if (last.test(line)) {
					return true;
				}
			}
			return false;
		});
		return lines;
	}

	public Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}
}
