/*
 * Checks the lines that pass between the screen and each controller activity. The settings dialogs
 * store sound, vibration and sensor choices in the GUPPI preferences and send calibration. The
 * tests also cover navigation buttons the screen enables, answers to checks, vibration and sound
 * requests, the exit dialog, the screen leaving, and the Facebook sign-in. The Host rule opens the
 * activities and joins them to its Screen, and each test compares host.next(prefix) with the line
 * it expects.
 */
package com.jalroro.b2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.facebook.android.Facebook;
import com.jalroro.guppi.Guppi;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the screen and the phone say to each other on every screen: settings, navigation, leaving. */
@RunWith(B2TestRunner.class)
public class ProtocolTest {
	@Rule
	public final Host host = new Host();
	private SharedPreferences pref;

	@Before
	public void setUp() throws Exception {
		// This is the same "GUPPI" file the activities write, opened with mode 0 (private).
		pref = host.app.getSharedPreferences("GUPPI", 0);
	}

	private void tapInSettings(int id) {
		Host.tap(ShadowDialog.getLatestDialog().findViewById(id));
	}

	@Test
	public void eachScreensSettingsStoreTheChoices() throws Exception {
		Class<?>[] screens = { TouchActivity.class, JoypadActivity.class, KeyboardActivity.class, RemoteActivity.class };
		int[] buttons = { R.id.touch_setting, R.id.joypad_setting, R.id.keyboard_setting, R.id.remote_setting };
		ActivityController<?> controller = null;
		// Only one controller is open at a time: the previous one is paused, stopped and destroyed
		// before the next one opens.
		for (int i = 0; i < screens.length; i++) {
			if (controller != null) {
				controller.pause().stop().destroy();
			}
			controller = host.open(screens[i].asSubclass(Guppi.class));
			// Only the first controller joins. Each later controller's calibration line is still
			// expected to reach the Screen.
			if (i == 0) {
				host.join((Guppi) controller.get());
			}
			Host.tap(controller.get().findViewById(buttons[i]));
			Dialog settings = ShadowDialog.getLatestDialog();
			assertTrue(settings.isShowing());
			// Each choice is tapped off and then on, and every getBoolean default is the opposite
			// of the expected value. A missing key therefore fails both checks.
			tapInSettings(R.id.setting_sound_check_off);
			tapInSettings(R.id.setting_vibration_check_off);
			assertFalse(pref.getBoolean("CAN_PLAY_SOUND", true));
			assertFalse(pref.getBoolean("CAN_VIBRATE", true));
			tapInSettings(R.id.setting_sound_check_on);
			tapInSettings(R.id.setting_vibration_check_on);
			assertTrue(pref.getBoolean("CAN_PLAY_SOUND", false));
			assertTrue(pref.getBoolean("CAN_VIBRATE", false));
			((SeekBar) settings.findViewById(R.id.setting_sensor)).setProgress(i + 1);
			assertEquals(i + 1, pref.getInt("SENSOR_SENSITIVITY", 0));
			tapInSettings(R.id.setting_calibration);
			assertEquals("1|3600", host.next("1|3600"));
			// Sending the calibration line is expected to close the settings dialog as well.
			assertFalse(settings.isShowing());
		}
	}

	@Test
	public void theScreenShowsTheNavigationButtons() throws Exception {
		TouchActivity touch = (TouchActivity) host.switchFromMain("1|3501|ENABLE|ENABLE|ENABLE|ENABLE", "1|3000|1000");
		int[] buttons = { R.id.touch_back, R.id.touch_exit, R.id.touch_info, R.id.touch_menu };
		String[] codes = { "1|3510", "1|3540", "1|3530", "1|3520" };
		// Buttons and codes pair by index. Each button must be visible after the enable message
		// and must send its own code.
		for (int i = 0; i < buttons.length; i++) {
			View button = touch.findViewById(buttons[i]);
			assertEquals(View.VISIBLE, button.getVisibility());
			Host.tap(button);
			assertEquals(codes[i], host.next(codes[i]));
		}
	}

	@Test
	public void thePhoneAnswersThePlayerCheckVibrationAndSound() throws Exception {
		MainActivity main = host.joined(MainActivity.class);
		host.screen.send("1|1000|2");
		// With no Facebook sign-in, the user id and name are sent as the text null.
		assertEquals("2|3700|null|null", host.next("2|3700|"));
		// The middle field may be anything; only the final field is fixed.
		assertTrue(host.next("2|1900|").matches("2\\|1900\\|.*\\|020000000000"));
		host.screen.send("CHK");
		assertEquals("ACK", host.next("ACK"));

		host.screen.send("1|6900|300");
		Vibrator vibrator = host.app.getSystemService(Vibrator.class);
		// The vibration request arrives asynchronously, so the test waits for the shadow vibrator
		// to run before reading its duration of 300.
		host.waitFor(() -> shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());

		// soundPool is a private field of Guppi. It is read by reflection so its shadow can report
		// which sound resource was played.
		Field field = Guppi.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		SoundPool sounds = (SoundPool) field.get(main);
		host.screen.send("1|6109");
		host.waitFor(() -> shadowOf(sounds).wasResourcePlayed(R.raw.gun_shot));
	}

	@Test
	public void theExitDialogsOkTellsTheScreenAndLeaves() throws Exception {
		TouchActivity touch = host.joined(TouchActivity.class);
		// The back key is expected to open the exit dialog, not to leave at once.
		touch.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		Host.tap(exit.findViewById(R.id.exit_ok));
		assertEquals("1|9999", host.next("1|9999"));
		assertTrue(touch.isFinishing());
	}

	@Test
	public void aScreenThatLeavesBringsBackTheMainScreen() throws Exception {
		TouchActivity touch = host.joined(TouchActivity.class);
		// Closing the screen's side is expected to finish the activity, start MainActivity again
		// and show the connection_closed toast.
		host.screen.disconnect();
		host.waitFor(touch::isFinishing);
		assertEquals(MainActivity.class.getName(), host.nextStarted().getComponent().getClassName());
		assertEquals(touch.getString(R.string.connection_closed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aConnectionCheckWithNoScreenBringsBackTheMainScreenQuietly() throws Exception {
		TouchActivity touch = host.open(TouchActivity.class).get();
		// With no screen joined, the check broadcast alone must bring back the main screen, and no
		// toast may be shown.
		host.app.sendBroadcast(new Intent(Guppi.ACTION_CONNECTION_CHECK));
		host.waitFor(touch::isFinishing);
		assertEquals(MainActivity.class.getName(), host.nextStarted().getComponent().getClassName());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void theSettingsFacebookButtonSignsInAndOutAndTheScreenPosts() throws Exception {
		// POSTS is static, so it is cleared first to keep posts from other tests out of the check.
		Facebook.POSTS.clear();
		TouchActivity touch = host.joined(TouchActivity.class);
		Host.tap(touch.findViewById(R.id.touch_setting));
		View facebook = ShadowDialog.getLatestDialog().findViewById(R.id.setting_facebook);
		Host.tap(facebook);
		// Signing in sends the Facebook user's id and name. Tapping again at the end signs out and
		// sends null for both.
		assertEquals("1|3700|" + Facebook.USER_ID + "|" + Facebook.USER_NAME, host.next("1|3700|"));
		host.waitFor(() -> pref.getBoolean("IS_LOGGED_IN_FACEBOOK", false));

		host.screen.send("1|3710|hello");
		host.waitFor(() -> !Facebook.POSTS.isEmpty());
		assertEquals("hello", Facebook.POSTS.get(0).getString("description"));

		Host.tap(facebook);
		assertEquals("1|3700|null|null", host.next("1|3700|"));
	}
}
