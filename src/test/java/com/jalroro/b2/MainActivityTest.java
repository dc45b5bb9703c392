/*
 * Drives the main screen through the Host rule and checks four things: a joined screen's message,
 * the canvas button, a Wi-Fi that gives no MAC address, and the scan flow. A scanned code either
 * joins the test's Screen or is refused. Each test reads its result from the next started intent,
 * the activity's preferences, the latest toast or the Screen's connection state.
 */
package com.jalroro.b2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import screen.Screen;

@RunWith(B2TestRunner.class)
public class MainActivityTest {
	@Rule
	public final Host host = new Host();

	@Test
	public void theScreenSwitchesThePhoneToTheJoypad() throws Exception {
		MainActivity main = host.joined(MainActivity.class);
		host.screen.send("1|3000|1010");
		// The switch message reaches the phone over the connection, not at once, so the test waits
		// until the activity finishes before reading the started intent.
		host.waitFor(main::isFinishing);
		assertEquals(JoypadActivity.class.getName(), host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void theCanvasButtonOpensTheCanvasOnItsOwn() throws Exception {
		MainActivity main = host.open(MainActivity.class).get();
		main.findViewById(R.id.main_canvas).performClick();
		assertEquals(CanvasActivity.class.getName(), host.nextStarted().getComponent().getClassName());
		// The default of -1 makes a missing CANVAS_MODE key fail the check. Opening the canvas
		// from its own button is expected to store mode 0.
		assertEquals(0, main.pref.getInt("CANVAS_MODE", -1));
	}

	@Test
	public void aPhoneWhoseWiFiGivesNoAddressStillOpensTheMainScreen() throws Exception {
		WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// A null MAC address stands for a Wi-Fi that gives none. The main screen is expected to
		// open anyway and hold an empty string.
		shadowOf(info).setMacAddress(null);
		shadowOf(wifi).setConnectionInfo(info);
		assertEquals("", host.open(MainActivity.class).get().macAddress);
	}

	/**
	 * Clicks the viewfinder and returns the scan intent that was started. A test then hands a
	 * result back for that intent with receiveResult.
	 */
	private Intent scan(Activity main) {
		main.findViewById(R.id.viewfinder_view).performClick();
		Intent request = host.nextStarted();
		assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
		return request;
	}

	@Test
	public void aScannedAddressJoinsTheScreen() throws Exception {
		MainActivity main = host.open(MainActivity.class).get();
		Screen screen = host.screen = new Screen(0);
		shadowOf(main).receiveResult(scan(main), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", screen.url()));
		host.waitFor(() -> screen.isConnected() && main.pref.getBoolean("CONNECTED", false));
	}

	@Test
	public void aCodeThatIsNoAddressJoinsNothing() throws Exception {
		MainActivity main = host.open(MainActivity.class).get();
		Screen screen = host.screen = new Screen(0);
		shadowOf(main).receiveResult(scan(main), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "127.0.0.1:" + screen.url().split(":")[2]));
		assertEquals(main.getString(R.string.main_invalid_code), ShadowToast.getTextOfLatestToast());
		// The sleep and idle give any late join time to show before the two negative checks.
		Thread.sleep(500);
		host.idle();
		assertFalse(screen.isConnected());
		assertFalse(main.pref.getBoolean("CONNECTED", false));
	}
}
