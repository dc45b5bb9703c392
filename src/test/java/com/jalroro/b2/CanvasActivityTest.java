/*
 * Drives CanvasActivity through its own views and dialogs, with Host supplying the service, a
 * screen to join and the main looper. It checks what is drawn, saved, uploaded and sent. Drawing
 * is checked by rendering the drawing view into a bitmap and reading single pixels, and messages
 * by the lines the screen receives.
 */
package com.jalroro.b2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.facebook.android.Facebook;
import com.jalroro.encrypt.MCrypt;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import screen.Screen;

@RunWith(B2TestRunner.class)
public class CanvasActivityTest {
	@Rule
	public final Host host = new Host();

	/**
	 * CANVAS_MODE must be stored before the activity is built. Mode 0 opens the canvas alone; any
	 * other mode also joins a screen, so lines can reach it.
	 */
	private CanvasActivity open(int mode) throws Exception {
		host.app.getSharedPreferences("GUPPI", 0).edit().putInt("CANVAS_MODE", mode).commit();
		return mode == 0 ? host.open(CanvasActivity.class).get() : host.joined(CanvasActivity.class);
	}

	/**
	 * The drawing view is the first child of the canvas_gamvas layout.
	 */
	private static View gamvas(CanvasActivity canvas) {
		return ((ViewGroup) canvas.findViewById(R.id.canvas_gamvas)).getChildAt(0);
	}

	/**
	 * Draws one horizontal line along y = 50 from x 50 to 150, whose up repeats the last move's
	 * point; pixel (100, 50) lies on it and (100, 150) does not.
	 */
	private void stroke(CanvasActivity canvas) {
		View layout = canvas.findViewById(R.id.canvas_gamvas);
		Host.touch(layout, MotionEvent.ACTION_DOWN, 50, 50);
		Host.touch(layout, MotionEvent.ACTION_MOVE, 100, 50);
		Host.touch(layout, MotionEvent.ACTION_MOVE, 150, 50);
		Host.touch(layout, MotionEvent.ACTION_UP, 150, 50);
		host.idle();
	}

	/**
	 * view.draw paints the background and then onDraw, so a pixel with neither is transparent.
	 */
	private static int pixel(View view, int x, int y) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	/** Presses a button of the dialog shown last. */
	private void press(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View button = dialog.findViewById(id);
		if (id == R.id.canvas_popup_ok) {
			Host.tap(button);
		} else {
			button.performClick();
		}
		host.idle();
	}

	/**
	 * Opens the done menu, picks one of its choices, then confirms it with OK.
	 */
	private void choose(CanvasActivity canvas, int doneButton) {
		canvas.findViewById(R.id.canvas_done).performClick();
		host.idle();
		press(doneButton);
		press(R.id.canvas_popup_ok);
	}

	@Test
	public void aSavedDrawingIsThePenStrokeOnWhite() throws Exception {
		CanvasActivity canvas = open(0);
		stroke(canvas);
		choose(canvas, R.id.canvas_donepop_save);
		// Saved pictures go to DCIM/B2 under external storage, and exactly one file is expected.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/B2").listFiles();
		assertEquals(1, saved.length);
		byte[] bytes = java.nio.file.Files.readAllBytes(saved[0].toPath());
		Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(Color.BLACK, png.getPixel(100, 50));
		// Unlike the view, where undrawn pixels are transparent, the saved PNG is white where
		// nothing was drawn.
		assertEquals(Color.WHITE, png.getPixel(100, 150));
		assertEquals(canvas.getString(R.string.image_saved), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void undoAndRedoTakeAStrokeAwayAndBack() throws Exception {
		CanvasActivity canvas = open(0);
		stroke(canvas);
		canvas.findViewById(R.id.canvas_undo).performClick();
		// After undo the stroke is gone and no background is set, so the pixel is transparent;
		// redo brings back the same black.
		assertEquals(Color.TRANSPARENT, pixel(gamvas(canvas), 100, 50));
		canvas.findViewById(R.id.canvas_redo).performClick();
		assertEquals(Color.BLACK, pixel(gamvas(canvas), 100, 50));
	}

	@Test
	public void theEraserShowsThePictureAgain() throws Exception {
		CanvasActivity canvas = open(0);
		gamvas(canvas).setBackgroundColor(Color.GREEN);
		stroke(canvas);
		assertEquals(Color.BLACK, pixel(gamvas(canvas), 100, 50));
		canvas.findViewById(R.id.canvas_eraser).performClick();
		stroke(canvas);
		// The eraser's stroke covers the pen's, and the green background shows through where it
		// cleared.
		assertEquals(Color.GREEN, pixel(gamvas(canvas), 100, 50));
	}

	@Test
	public void aStrokeAndTheBrushGoToTheScreen() throws Exception {
		CanvasActivity canvas = open(2);
		stroke(canvas);
		// The third field is 0 for down, 2 for a move and 1 for up. The up repeats 150,50, so it
		// is sent 1 px up and left, as 149,49, just as Gamvas draws it.
		assertEquals("1|3451|0|50.0|50.0", host.next("1|3451|"));
		assertEquals("1|3451|2|100.0|50.0", host.next("1|3451|"));
		assertEquals("1|3451|2|150.0|50.0", host.next("1|3451|"));
		assertEquals("1|3451|1|149.0|49.0", host.next("1|3451|"));

		host.screen.received.clear();
		canvas.findViewById(R.id.canvas_thickness).performClick();
		host.idle();
		SeekBar slider = canvas.findViewById(R.id.canvas_thickness_ball);
		Host.touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, slider.getHeight() / 2f);
		// The expected value is whatever progress the touch left, not a fixed number.
		assertEquals("1|3456|" + slider.getProgress(), host.next("1|3456|"));

		((ViewGroup) canvas.findViewById(R.id.canvas_color_list_layer)).getChildAt(0).performClick();
		assertEquals("1|3455|rgb(255, 0, 0)", host.next("1|3455|"));

		canvas.findViewById(R.id.canvas_color).performClick();
		host.idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		View colors = picker.findViewById(R.id.color_picker_view);
		Host.touch(colors, MotionEvent.ACTION_DOWN, colors.getWidth() / 3f, 0);
		// The queue is emptied after the picker touch so that next finds the line sent by OK and
		// not one sent earlier.
		host.screen.received.clear();
		press(R.id.canvas_picker_ok);
		assertEquals("1|3455|rgb(0, 255, 0)", host.next("1|3455|"));
	}

	@Test
	public void theScreensPictureGoesBehindTheDrawing() throws Exception {
		CanvasActivity canvas = open(2);
		host.screen.send("1|3460|PIC1");
		// The wait ends once the fetched picture is set as the background; its pixels carry
		// Screen.IMAGE_COLOR.
		host.waitFor(() -> gamvas(canvas).getBackground() instanceof BitmapDrawable);
		assertEquals(Screen.IMAGE_COLOR, pixel(gamvas(canvas), 10, 10));
	}

	@Test
	public void aPictureThatFailsLeavesTheBackground() throws Exception {
		CanvasActivity canvas = open(0);
		Drawable before = gamvas(canvas).getBackground();
		// The URL points at a port with no picture, so the load fails. The progress dialog closing
		// marks the end, and the background must still be the very same Drawable object.
		canvas.setImageFromServer("PIC1", "http://127.0.0.1:1/none.png");
		Dialog progress = ShadowDialog.getLatestDialog();
		host.waitFor(() -> !progress.isShowing());
		assertSame(before, gamvas(canvas).getBackground());
	}

	@Test
	public void completingUploadsTheDrawingAndTellsTheScreen() throws Exception {
		CanvasActivity canvas = open(2);
		stroke(canvas);
		choose(canvas, R.id.canvas_donepop_complete);
		String done = host.next("1|3459|");
		// The last path segment of the 3459 line names the upload that the screen must have
		// received.
		String name = done.substring(done.lastIndexOf('/') + 1);
		assertTrue(host.screen.uploads.containsKey(name));
	}

	@Test
	public void sharingPostsALinkToTheEncryptedNameOfTheDrawingAsItIsNow() throws Exception {
		Facebook.POSTS.clear();
		CanvasActivity canvas = open(2);
		stroke(canvas);
		canvas.findViewById(R.id.canvas_done).performClick();
		host.idle();
		Dialog done = ShadowDialog.getLatestDialog();
		press(R.id.canvas_donepop_facebook);
		host.waitFor(() -> Facebook.POSTS.size() == 1);
		String name = host.screen.uploads.keySet().iterator().next();
		// The shared link must end in the hex of the encrypted upload name.
		assertTrue(Facebook.POSTS.get(0).getString("link").endsWith(MCrypt.bytesToHex(new MCrypt().encrypt(name))));

		// A second stroke along y = 150 follows, and the second share must upload a picture that
		// contains it.
		done.dismiss();
		View layout = canvas.findViewById(R.id.canvas_gamvas);
		Host.touch(layout, MotionEvent.ACTION_DOWN, 50, 150);
		Host.touch(layout, MotionEvent.ACTION_MOVE, 150, 150);
		Host.touch(layout, MotionEvent.ACTION_UP, 150, 150);
		canvas.findViewById(R.id.canvas_done).performClick();
		host.idle();
		press(R.id.canvas_donepop_facebook);
		host.waitFor(() -> Facebook.POSTS.size() == 2);
		// The greatest upload name is taken as the latest upload.
		byte[] bytes = host.screen.uploads.get(Collections.max(host.screen.uploads.keySet()));
		assertEquals(Color.BLACK, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(100, 150));
	}
}
