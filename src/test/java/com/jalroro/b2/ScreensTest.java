/*
 * Drives each controller activity with taps and multi-finger MotionEvents. It checks the lines the
 * phone sends to the joined screen and what the activity shows. The cases cover touch-pad swipes
 * and pinches, joypad pad and buttons per finger, arrow images, labels and visibility set by the
 * screen, keyboard text, remote zones and the ice cream game. Joypad and remote points are
 * fractions of the display size, so the tests hold for any emulated display. The helpers build
 * MotionEvents, and the Host rule joins the activity and returns the phone's lines by prefix.
 */
package com.jalroro.b2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The controllers: touch pad, joypad, keyboard, remote and ice cream. */
@RunWith(B2TestRunner.class)
public class ScreensTest {
	@Rule
	public final Host host = new Host();

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Pointer index 1 is shifted into the action's index bits. ACTION_POINTER_DOWN | SECOND
	 * therefore names the second finger.
	 */
	private static final int SECOND = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	/** A touch event of fingers 0, 1, … at the points x0, y0, x1, y1, … */
	private static void fingers(View view, int action, float... points) {
		// Points come in x, y pairs. For example, four values give two fingers with ids 0 and 1,
		// and an odd trailing value is dropped by the integer division.
		int count = points.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[2 * i];
			coords[i].y = points[2 * i + 1];
		}
		// Times, meta state and button state are 0 and precision is 1, so events differ only in
		// action and pointers.
		MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		// obtain takes the event from MotionEvent's pool, so it is recycled once it has been
		// dispatched.
		event.recycle();
	}

	/** A touch of two fingers: the first at (100, 100), the second at x1, then at x2. */
	private static void twoFingers(View view, float x1, float x2) {
		// Finger 0 goes down, finger 1 goes down at x1, moves to x2 and lifts, then finger 0
		// lifts. The gap between the fingers changes from |x1 − 100| to |x2 − 100|.
		fingers(view, MotionEvent.ACTION_DOWN, 100, 100);
		fingers(view, MotionEvent.ACTION_POINTER_DOWN | SECOND, 100, 100, x1, 100);
		fingers(view, MotionEvent.ACTION_MOVE, 100, 100, x2, 100);
		fingers(view, MotionEvent.ACTION_POINTER_UP | SECOND, 100, 100, x2, 100);
		Host.touch(view, MotionEvent.ACTION_UP, 100, 100);
	}

	/** The joypad's width and height: the longer side of the display is the width. */
	private static float[] size(JoypadActivity joypad) {
		Display display = joypad.getWindowManager().getDefaultDisplay();
		return new float[] { Math.max(display.getWidth(), display.getHeight()), Math.min(display.getWidth(), display.getHeight()) };
	}

	/** Whether the button shows its "on" image. */
	private static boolean lit(JoypadActivity joypad, int id, int on) {
		// Only the top-left pixel of the background is compared with the "on" drawable's pixel.
		// This relies on the on and off images differing at (0, 0).
		int shown = ((BitmapDrawable) joypad.findViewById(id).getBackground()).getBitmap().getPixel(0, 0);
		return shown == ((BitmapDrawable) joypad.getResources().getDrawable(on)).getBitmap().getPixel(0, 0);
	}

	@Test
	public void theTouchPadSendsTouchesAndSwipes() throws Exception {
		TouchActivity touch = host.joined(TouchActivity.class);
		View pad = touch.findViewById(R.id.touch_content);
		Host.touch(pad, MotionEvent.ACTION_DOWN, 10, 20);
		Host.touch(pad, MotionEvent.ACTION_MOVE, 150, 20);
		Host.touch(pad, MotionEvent.ACTION_UP, 150, 20);
		// The swipe line carries the offset from down to up: 150 − 10 = 140 in x and 20 − 20 = 0
		// in y.
		assertEquals("1|3101|10.0|20.0", host.next("1|3101|"));
		assertEquals("1|3102|150.0|20.0", host.next("1|3102|"));
		assertEquals("1|3131|140.0|0.0", host.next("1|3131|"));
		assertEquals("1|3103|150.0|20.0", host.next("1|3103|"));
	}

	@Test
	public void onlyTwoFingersThatSpreadOrCloseSendAPinch() throws Exception {
		TouchActivity touch = host.joined(TouchActivity.class);
		View pad = touch.findViewById(R.id.touch_content);
		// Moving from 150 to 260 spreads the gap from 50 to 160, and 150 to 120 closes it from 50
		// to 20; both are expected to send a pinch. Moving from 150 to 160 changes the gap by only
		// 10 and must send none.
		twoFingers(pad, 150, 260);
		assertTrue(host.until("1|3103|").contains("1|3121"));
		twoFingers(pad, 150, 120);
		assertTrue(host.until("1|3103|").contains("1|3121"));
		twoFingers(pad, 150, 160);
		assertFalse(host.until("1|3103|").contains("1|3121"));
	}

	@Test
	public void theJoypadSendsItsPadAndButtons() throws Exception {
		JoypadActivity joypad = host.joined(JoypadActivity.class);
		float width = size(joypad)[0];
		float height = size(joypad)[1];
		View pad = joypad.findViewById(R.id.joypad_content);
		// 0.3 of the width and 0.545 of the height is taken as a point on the pad. The line
		// carries the raw x and y and ends in 0.0 for a press; the next test reads lines ending in
		// 1.0 as releases.
		float x = width * 0.3f;
		float y = height * 0.545f;
		Host.touch(pad, MotionEvent.ACTION_DOWN, x, y);
		assertEquals("1|3216|" + x + "|" + y + "|0.0", host.next("1|3216|"));
		Host.touch(pad, MotionEvent.ACTION_UP, x, y);
		// The point at 0.859, 0.422 is button A (code 3211), as the next test names it. The point
		// at 0.689, 0.669 is expected to send 3212.
		Host.touch(pad, MotionEvent.ACTION_DOWN, width * 0.859f, height * 0.422f);
		assertTrue(host.next("1|3211|").endsWith("|0.0"));
		Host.touch(pad, MotionEvent.ACTION_UP, width * 0.859f, height * 0.422f);
		Host.touch(pad, MotionEvent.ACTION_DOWN, width * 0.689f, height * 0.669f);
		assertTrue(host.next("1|3212|").endsWith("|0.0"));
		Host.touch(pad, MotionEvent.ACTION_UP, width * 0.689f, height * 0.669f);
	}

	@Test
	public void eachFingerOnTheJoypadPressesAndLeavesItsOwnButton() throws Exception {
		JoypadActivity joypad = host.joined(JoypadActivity.class);
		float[] size = size(joypad);
		float[] pad = { size[0] * 0.3f, size[1] * 0.545f };
		float[] a = { size[0] * 0.859f, size[1] * 0.422f };
		View view = joypad.findViewById(R.id.joypad_content);
		fingers(view, MotionEvent.ACTION_DOWN, pad[0], pad[1]);
		fingers(view, MotionEvent.ACTION_POINTER_DOWN | SECOND, pad[0], pad[1], a[0], a[1]);
		host.next("1|3211|");
		fingers(view, MotionEvent.ACTION_POINTER_UP | SECOND, pad[0], pad[1], a[0], a[1]);
		// the lines up to the release of A hold no release of the pad, which is still held
		List<String> lines = host.until(line -> line.startsWith("1|3211|") && line.endsWith("|1.0"));
		assertFalse(lines.stream().anyMatch(line -> line.startsWith("1|3216|") && line.endsWith("|1.0")));
		assertTrue(host.next("1|3216|").endsWith("|0.0"));
		// the system takes the touch away: the pad is let go
		fingers(view, MotionEvent.ACTION_CANCEL, pad[0], pad[1]);
		host.until(line -> line.startsWith("1|3216|") && line.endsWith("|1.0"));
	}

	@Test
	public void slidingOverThePadLightsTheArrowsUnderTheFingerAlone() throws Exception {
		JoypadActivity joypad = host.open(JoypadActivity.class).get();
		float[] size = size(joypad);
		float x = size[0] * 0.211f;
		float y = size[1] * 0.545f;
		// The pad centre is taken at 0.211, 0.545 of the display, and r is a quarter of 0.331 of
		// the width. The diagonal step (0.7r, 0.7r) lies about 0.99r from the centre, since 0.7 ·
		// √2 ≈ 0.99.
		float r = size[0] * 0.331f / 4;
		View view = joypad.findViewById(R.id.joypad_content);
		Host.touch(view, MotionEvent.ACTION_DOWN, x + r, y);
		host.waitFor(() -> lit(joypad, R.id.joypad_right, R.drawable.joypad_right_on));
		// The down-right diagonal must light down and keep right lit. Moving on to x − r must
		// light left and turn both of the others off.
		Host.touch(view, MotionEvent.ACTION_MOVE, x + r * 0.7f, y + r * 0.7f);
		host.waitFor(() -> lit(joypad, R.id.joypad_down, R.drawable.joypad_down_on));
		assertTrue(lit(joypad, R.id.joypad_right, R.drawable.joypad_right_on));
		Host.touch(view, MotionEvent.ACTION_MOVE, x - r, y);
		host.waitFor(() -> lit(joypad, R.id.joypad_left, R.drawable.joypad_left_on));
		assertFalse(lit(joypad, R.id.joypad_right, R.drawable.joypad_right_on));
		assertFalse(lit(joypad, R.id.joypad_down, R.drawable.joypad_down_on));
		Host.touch(view, MotionEvent.ACTION_UP, x - r, y);
	}

	@Test
	public void theScreenSetsTheJoypadsButtonsAndLabels() throws Exception {
		// DISABLE then ENABLE is expected to hide A and show B. INVISIBLE keeps A's place in the
		// layout.
		JoypadActivity joypad = (JoypadActivity) host.switchFromMain("1|3291|DISABLE|ENABLE", "1|3000|1010");
		assertEquals(View.INVISIBLE, joypad.findViewById(R.id.joypad_a).getVisibility());
		assertEquals(View.VISIBLE, joypad.findViewById(R.id.joypad_b).getVisibility());
		host.screen.send("1|3290|Game|Move|Jump|Fire");
		View root = joypad.getWindow().getDecorView();
		host.waitFor(() -> text(root, R.id.joypad_menu_title).equals("Game"));
		assertEquals("Move", text(root, R.id.joypad_menu_direction));
		// A is hidden, so its label stays empty even though the message gives Jump.
		assertEquals("", text(root, R.id.joypad_menu_a));
		assertEquals("Fire", text(root, R.id.joypad_menu_b));
	}

	@Test
	public void theKeyboardSendsWhatWasTyped() throws Exception {
		KeyboardActivity keyboard = host.joined(KeyboardActivity.class);
		EditText field = keyboard.findViewById(R.id.keyboard_text);
		View done = keyboard.findViewById(R.id.keyboard_done);
		// Tapping done with an empty field is expected to send nothing, so the first 3401 line
		// read is hello. Each send must also clear the field.
		Host.tap(done);
		field.setText("hello");
		Host.tap(done);
		assertEquals("1|3401|hello", host.next("1|3401|"));
		assertEquals("", field.getText().toString());
		field.setText("world");
		// IME_ACTION_DONE is the soft keyboard's done key. It must send and clear just like the
		// button.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("1|3401|world", host.next("1|3401|"));
		assertEquals("", field.getText().toString());
	}

	@Test
	public void theRemoteSendsItsZones() throws Exception {
		RemoteActivity remote = host.joined(RemoteActivity.class);
		Display display = remote.getWindowManager().getDefaultDisplay();
		float w = display.getWidth();
		float h = display.getHeight();
		// Zones are fractions of width and height and pair by index with the codes. Each line
		// carries the raw x, y and 0.0.
		float[][] zones = { { 0.5f, 0.35f }, { 0.5f, 0.65f }, { 0.2f, 0.5f }, { 0.8f, 0.5f }, { 0.5f, 0.5f }, { 0.3f, 0.2f }, { 0.7f, 0.2f } };
		String[] codes = { "3312", "3313", "3314", "3315", "3311", "3316", "3317" };
		View pad = remote.findViewById(R.id.remote_content);
		for (int i = 0; i < zones.length; i++) {
			Host.touch(pad, MotionEvent.ACTION_DOWN, w * zones[i][0], h * zones[i][1]);
			// The expected line uses the same float products as the touch, so the printed numbers
			// match digit for digit.
			assertEquals("1|" + codes[i] + "|" + w * zones[i][0] + "|" + h * zones[i][1] + "|0.0", host.next("1|" + codes[i] + "|"));
			Host.touch(pad, MotionEvent.ACTION_UP, w * zones[i][0], h * zones[i][1]);
		}
		host.screen.send("1|3320|TV|Channel|OK");
		host.waitFor(() -> text(remote.getWindow().getDecorView(), R.id.remote_menu_title).equals("TV"));
		assertEquals("Channel", text(remote.getWindow().getDecorView(), R.id.remote_menu_title_direction));
		assertEquals("OK", text(remote.getWindow().getDecorView(), R.id.remote_menu_title_enter));
	}

	@Test
	public void theRemotesJoypadSwitchOpensTheJoypad() throws Exception {
		RemoteActivity remote = host.joined(RemoteActivity.class);
		host.screen.send("1|3000|1010");
		host.waitFor(remote::isFinishing);
		assertEquals(JoypadActivity.class.getName(), host.nextStarted().getComponent().getClassName());
	}

	/**
	 * A drag is only a down at (200, 200) and an up offset by dx, dy, with no move events between
	 * them.
	 */
	private void drag(View area, float dx, float dy) {
		Host.touch(area, MotionEvent.ACTION_DOWN, 200, 200);
		Host.touch(area, MotionEvent.ACTION_UP, 200 + dx, 200 + dy);
	}

	@Test
	public void theIceCreamStacksAndThrowsScoops() throws Exception {
		IceCreamActivity ice = host.joined(IceCreamActivity.class);
		// The first and third scoops must not share one LayoutParams object, since a change made
		// for one would then apply to both.
		assertNotSame(ice.findViewById(R.id.ice_first_scoop).getLayoutParams(), ice.findViewById(R.id.ice_third_scoop).getLayoutParams());
		Host.tap(ice.findViewById(R.id.btn_strawberry));
		assertEquals("1|3800|1.0", host.next("1|3800|"));
		assertEquals(View.VISIBLE, ice.findViewById(R.id.ice_first_scoop).getVisibility());
		View area = ice.findViewById(R.id.ice_send);
		// Before the screen's three messages, a throw must not send 3804. The test checks every
		// line up to the next 1|3808| line for it.
		drag(area, -150, -150);
		drag(area, 0, 150);
		assertFalse(host.until("1|3808|").contains("1|3804|1.0"));
		// The three messages are expected to set canFlyingToCenter, and the test waits for that
		// flag before throwing again.
		host.screen.send("1|3812|3809|1");
		host.screen.send("1|3812|3811|1");
		host.screen.send("1|3812|3810|1");
		host.waitFor(() -> ice.canFlyingToCenter);
		drag(area, -150, -150);
		// Drags up-left, up-right and straight up are expected to send 3804, 3805 and 3806, each
		// with 1.0. The prefix 1|38 reads the game's next line whatever its code.
		assertEquals("1|3804|1.0", host.next("1|38"));
		drag(area, 150, -150);
		assertEquals("1|3805|1.0", host.next("1|38"));
		drag(area, 0, -150);
		assertEquals("1|3806|1.0", host.next("1|38"));
	}
}
