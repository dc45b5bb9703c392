/*
 * Shows the main layout and wires its two buttons each time the activity resumes. One starts a QR
 * scanner, and if the result is an http or https URL it is passed to join; the other stores the
 * single canvas mode and moves to the canvas. When the joined screen calls changeUI, the matching
 * controller activity is started and this one finishes. The Guppi callbacks that only the
 * controllers use are left empty here.
 */
package com.jalroro.b2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.jalroro.guppi.Guppi;

/**
 * The main screen: it joins a screen from the QR code that the screen shows, opens the canvas on
 * its own, and follows the screen's switches to the other controllers.
 */
public class MainActivity extends Guppi {
	private static final int REQUEST_SCAN = 0;

	private MainActivity self = this;

	private LinearLayout btnQRCode = null;
	private LinearLayout btnCanvas = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ready();
		self.setContentView(R.layout.main);
	}

	/**
	 * Listeners are set again on every resume because onPause drops the button references after
	 * destroy().
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setCommonResources();
		loadGuppi();

		btnQRCode = (LinearLayout) self.findViewById(R.id.viewfinder_view);
		btnQRCode.setOnClickListener(listenerClick);
		btnCanvas = (LinearLayout) self.findViewById(R.id.main_canvas);
		btnCanvas.setOnClickListener(listenerClick);
	}

	@Override
	protected void onPause() {
		super.onPause();
		destroy();

		btnQRCode = null;
		btnCanvas = null;
	}

	View.OnClickListener listenerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.viewfinder_view:
				// The scanner app reads the QR code and hands its text back in SCAN_RESULT.
				Intent scan = new Intent("com.google.zxing.client.android.SCAN");
				startActivityForResult(scan, REQUEST_SCAN);
				break;
			case R.id.main_canvas:
				// commit() writes the mode before CanvasActivity starts, so the mode is stored by
				// then; finish() takes the main screen off the back stack.
				editor.putInt("CANVAS_MODE", CANVAS_MODE_SINGLE);
				editor.commit();
				startActivity(new Intent(self, CanvasActivity.class));
				finish();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan or another request code does nothing. A scan that returns no text, or
		// text that is not an http or https URL, only shows the invalid-code toast.
		if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
			String url = data.getStringExtra("SCAN_RESULT");
			if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
				join(url);
			} else {
				showToast(self.getString(R.string.main_invalid_code));
			}
		}
	}

	@Override
	public void changeUI(int ui) {
		Intent i = null;
		switch (ui) {
		case GUPPI_UI_TOUCH:
			i = new Intent(self, TouchActivity.class);
			break;
		case GUPPI_UI_JOYPAD:
			i = new Intent(self, JoypadActivity.class);
			break;
		case GUPPI_UI_KEYBOARD:
			i = new Intent(self, KeyboardActivity.class);
			break;
		// A canvas opened by the screen uses the with-image mode, while the button on this screen
		// uses the single mode.
		case GUPPI_UI_CANVAS:
			editor.putInt("CANVAS_MODE", CANVAS_MODE_WITH_IMAGE);
			editor.commit();
			i = new Intent(self, CanvasActivity.class);
			break;
		case GUPPI_UI_REMOTE:
			i = new Intent(self, RemoteActivity.class);
			break;
		case GUPPI_UI_ICE:
			i = new Intent(self, IceCreamActivity.class);
			break;
		}
		// A code with no matching case leaves i null, so the main screen stays open.
		if (i != null) {
			startActivity(i);
			finish();
		}
	}

	@Override
	public void setTitles(String[] titles) {
	}

	@Override
	public void isLoginFacebook(boolean isLogin) {
	}

	@Override
	protected void setStateOfDirection(int direction, boolean isExist) {
	}

	@Override
	public void onTouchDownEvent(float x, float y) {
	}

	@Override
	public void onTouchMoveEvent(float x, float y) {
	}

	@Override
	public void onTouchUpEvent(float x, float y) {
	}

	@Override
	public void setImageFromServer(String code, String url) {
	}

	@Override
	public void finishSavingImage(String type) {
	}
}
