/*
 * Activity for a text-entry screen built on Guppi. A ViewFlipper swaps between a menu panel and
 * the content panel. Text is sent through keyboard() when the Done button is released or the
 * editor reports Done or Enter. onCreate calls ready() and then sets the layout. Each onResume
 * looks up the views again, including those inside the inherited dialogSetting, wires one shared
 * touch listener to all of them and restores their look from the pref values; onPause calls
 * destroy() and clears most of those references. Sound and vibration toggles update runtime state
 * and persist through the shared editor, and changeUI replaces this activity with another screen.
 */
package com.jalroro.b2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalroro.guppi.Guppi;

public class KeyboardActivity extends Guppi {
	// ----------------------------------------------------------------------------
	// Objects
	// ----------------------------------------------------------------------------
	private KeyboardActivity self = this;

	// ----------------------------------------------------------------------------
	// View
	// ----------------------------------------------------------------------------
	private ViewFlipper flipper = null;
	/**
	 * These views are looked up again on every onResume, so their values are only meaningful while
	 * the activity is resumed.
	 */
	private LinearLayout layoutContent, btnMenuTab, btnBack, btnExit, btnInfo, btnMenu, btnDone, btnSetting;
	private LinearLayout btnSound, btnSettingSoundOn, btnSettingSoundOff;
	private LinearLayout btnVibration, btnVibrationOn, btnVibrationOff;
	private LinearLayout btnSettingCalibration, btnSettingFacebook, btnSettingClose;
	private TextView textTitle = null;
	private EditText editText = null;
	private SeekBar seekBar = null;
	/**
	 * Hold the most recently loaded flip animations; each flip loads and assigns a new pair before
	 * calling showNext.
	 */
	private Animation in, out;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ready() runs before setContentView, so at that point findViewById cannot yet find views
		// from R.layout.keyboard.
		ready();

		self.setContentView(R.layout.keyboard);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// set flipper
		try {
			// These two calls come before every lookup below; the dialogSetting lookups further
			// down need dialogSetting to be non-null, or the catch at the end ends setup early.
			setCommonResources();
			loadGuppi();

			flipper = (ViewFlipper) self.findViewById(R.id.keyboard_flipper);

			editText = (EditText) self.findViewById(R.id.keyboard_text);
			// Lets the soft keyboard's Done or Enter send the text, in the same way as releasing
			// the Done button.
			editText.setOnEditorActionListener(listenerEditor);

			layoutContent = (LinearLayout) self.findViewById(R.id.keyboard_content);
			// The content area and the menu tab share the touch listener, which uses them to flip
			// between the two flipper children.
			layoutContent.setOnTouchListener(listenerTouch);

			btnMenuTab = (LinearLayout) self.findViewById(R.id.keyboard_menu_tab);
			btnMenuTab.setOnTouchListener(listenerTouch);

			btnBack = (LinearLayout) self.findViewById(R.id.keyboard_back);
			btnBack.setOnTouchListener(listenerTouch);

			btnExit = (LinearLayout) self.findViewById(R.id.keyboard_exit);
			btnExit.setOnTouchListener(listenerTouch);

			btnInfo = (LinearLayout) self.findViewById(R.id.keyboard_info);
			btnInfo.setOnTouchListener(listenerTouch);

			btnMenu = (LinearLayout) self.findViewById(R.id.keyboard_menu);
			btnMenu.setOnTouchListener(listenerTouch);

			btnDone = (LinearLayout) self.findViewById(R.id.keyboard_done);
			btnDone.setOnTouchListener(listenerTouch);

			btnSetting = (LinearLayout) self.findViewById(R.id.keyboard_setting);
			btnSetting.setOnTouchListener(listenerTouch);

			imm = (InputMethodManager) self.getSystemService(Context.INPUT_METHOD_SERVICE);

			textTitle = (TextView) self.findViewById(R.id.keyboard_menu_title);

			// These buttons live in the settings dialog, not in the activity layout, so they are
			// found through dialogSetting rather than through self.
			btnSound = (LinearLayout) this.dialogSetting.findViewById(R.id.setting_sound);
			btnSound.setOnTouchListener(listenerTouch);

			btnSettingSoundOff = (LinearLayout) this.dialogSetting.findViewById(R.id.setting_sound_check_off);
			btnSettingSoundOff.setOnTouchListener(listenerTouch);

			btnSettingSoundOn = (LinearLayout) this.dialogSetting.findViewById(R.id.setting_sound_check_on);
			btnSettingSoundOn.setOnTouchListener(listenerTouch);

			btnVibration = (LinearLayout) dialogSetting.findViewById(R.id.setting_vibration);
			btnVibration.setOnTouchListener(listenerTouch);

			btnVibrationOff = (LinearLayout) dialogSetting.findViewById(R.id.setting_vibration_check_off);
			btnVibrationOff.setOnTouchListener(listenerTouch);

			btnVibrationOn = (LinearLayout) dialogSetting.findViewById(R.id.setting_vibration_check_on);
			btnVibrationOn.setOnTouchListener(listenerTouch);

			btnSettingCalibration = (LinearLayout) dialogSetting.findViewById(R.id.setting_calibration);
			btnSettingCalibration.setOnTouchListener(listenerTouch);

			btnSettingFacebook = (LinearLayout) dialogSetting.findViewById(R.id.setting_facebook);
			btnSettingFacebook.setOnTouchListener(listenerTouch);

			btnSettingClose = (LinearLayout) dialogSetting.findViewById(R.id.setting_close);
			btnSettingClose.setOnTouchListener(listenerTouch);

			seekBar = (SeekBar) dialogSetting.findViewById(R.id.setting_sensor);
			// Restores the stored sensitivity, 5 when no value is stored. This runs before the
			// listener is attached, so restoring the value does not call setSensorSensivity.
			seekBar.setProgress(pref.getInt("SENSOR_SENSITIVITY", 5));
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Every change, whether made by dragging or in code after this point, is
					// passed on at once; nothing waits for onStopTrackingTouch.
					setSensorSensivity(progress);
				}
			});

			// apply preferences
			if (!pref.getBoolean("USE_NAVI_BACK", false)) {
				// Each navigation button is shown only when its preference is true; the default is
				// false, so a missing key hides it. INVISIBLE keeps the space the button takes in
				// the layout.
				btnBack.setVisibility(View.INVISIBLE);
			}

			if (!pref.getBoolean("USE_NAVI_EXIT", false)) {
				btnExit.setVisibility(View.INVISIBLE);
			}

			if (!pref.getBoolean("USE_NAVI_INFO", false)) {
				btnInfo.setVisibility(View.INVISIBLE);
			}

			if (!pref.getBoolean("USE_NAVI_MENU", false)) {
				btnMenu.setVisibility(View.INVISIBLE);
			}

			// facebook
			if (getFacebookStatus()) {
				// The image shows the action a tap would take: the logout image while
				// getFacebookStatus() is true, otherwise the login image.
				btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(
						R.drawable.setting_facebook_logout_off));
			} else {
				btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(
						R.drawable.setting_facebook_login_off));
			}

			// sound
			if (pref.getBoolean("CAN_PLAY_SOUND", true)) {
				// Sound defaults to on; the section icon and both check marks are set together, so
				// exactly one of On and Off appears checked.
				btnSound.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_sound_on));
				btnSettingSoundOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));
				btnSettingSoundOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));
			} else {
				btnSound.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_sound_off));
				btnSettingSoundOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));
				btnSettingSoundOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));
			}

			// vibration
			if (pref.getBoolean("CAN_VIBRATE", true)) {
				// Vibration uses the same three-image scheme as sound, also defaulting to on when
				// no value is stored.
				btnVibration.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_vibration_on));
				btnVibrationOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));
				btnVibrationOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));
			} else {
				btnVibration.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_vibration_off));
				btnVibrationOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));
				btnVibrationOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));
			}

			// The title comes from preferences with an empty default; setTitles can replace it
			// later.
			textTitle.setText(pref.getString("GUPPI_UI_KEYBOARD_TITLE", ""));
		} catch (Exception e) {
			// If any step above throws, the remaining setup is skipped and only the stack trace is
			// printed, so the views after that step stay unwired.
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// destroy() runs before the references are cleared; the next onResume looks every view up
		// again.
		destroy();
		flipper = null;

		btnMenuTab = null;
		btnBack = null;
		btnExit = null;
		btnInfo = null;
		btnMenu = null;
		btnSetting = null;
		btnSound = null;
		btnSettingSoundOff = null;
		btnSettingSoundOn = null;
		btnVibration = null;
		btnVibrationOff = null;
		btnVibrationOn = null;
		btnSettingCalibration = null;
		btnSettingClose = null;
		layoutContent = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// ----------------------------------------------------------------------------
	// Implementation
	// ----------------------------------------------------------------------------

	/**
	 * touch action
	 */
	View.OnTouchListener listenerTouch = new View.OnTouchListener() {

		// Dispatches on the id of the touched view. Most buttons show their pressed image on
		// ACTION_DOWN and act on ACTION_UP; other actions such as ACTION_MOVE fall through without
		// any effect.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.keyboard_content:
				// Touching the content while the menu panel is showing flips back with the
				// push-left animations; when the content is already showing, nothing happens.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int curView = flipper.getCurrentView().getId();
					if (R.id.keyboard_menu_layout == curView) {
						in = AnimationUtils.loadAnimation(self, R.anim.push_left_in);
						out = AnimationUtils.loadAnimation(self, R.anim.push_left_out);
						in.setAnimationListener(listenerAnimation);
						out.setAnimationListener(listenerAnimation);
						flipper.setInAnimation(in);
						flipper.setOutAnimation(out);
						flipper.showNext();
					}
				}
				break;
			case R.id.keyboard_menu_tab:
				// Releasing the menu tab flips with the push-right animations only when the menu
				// panel is not already the current child, so repeated taps do not cycle past it.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int curView = flipper.getCurrentView().getId();
					if (R.id.keyboard_menu_layout != curView) {
						in = AnimationUtils.loadAnimation(self, R.anim.push_right_in);
						out = AnimationUtils.loadAnimation(self, R.anim.push_right_out);
						in.setAnimationListener(listenerAnimation);
						out.setAnimationListener(listenerAnimation);
						flipper.setInAnimation(in);
						flipper.setOutAnimation(out);
						flipper.showNext();
					}
				}
				break;
			case R.id.keyboard_done:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Pressed image on down; on up the image is reset before the action, so the
					// button never stays in its pressed state.
					btnDone.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.keyboard_done_on));
				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnDone.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.keyboard_done_off));

					// send the typed text
					String tempText = editText.getText().toString();
					// Empty text is not sent, but the field is cleared in both cases; for example
					// "hi" is sent once and the box then becomes empty.
					if (!tempText.equals("") && tempText != null) {
						keyboard(GUPPI_UI_KEYBOARD_MESSAGE, tempText);
					}

					editText.setText("");
				}
				break;
			case R.id.keyboard_back:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnBack.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.back_on));
				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnBack.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.back_off));
					navigation(GUPPI_NAVI_BACK);
				}
				break;

			case R.id.keyboard_exit:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnExit.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.exit_on));
				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnExit.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.exit_off));
					navigation(GUPPI_NAVI_EXIT);
				}
				break;

			case R.id.keyboard_info:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnInfo.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.info_on));
				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnInfo.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.info_off));
					navigation(GUPPI_NAVI_INFO);
				}
				break;

			case R.id.keyboard_menu:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnMenu.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.menu_on));
				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnMenu.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.menu_off));
					navigation(GUPPI_NAVI_MENU); // menu
				}
				break;
			case R.id.keyboard_setting:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnSetting.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_on));
				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnSetting.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_off));
					showSettingPopup();
				}
				break;
			case R.id.setting_sound_check_on:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnSound.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_sound_on));
					btnSettingSoundOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));
					btnSettingSoundOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));

					// The runtime setting is applied first and then committed under
					// CAN_PLAY_SOUND, the same key onResume reads, so the check marks come back
					// the same way next time.
					setPlaySound(true);
					editor.putBoolean("CAN_PLAY_SOUND", true);
					editor.commit();
				}
				break;

			case R.id.setting_sound_check_off:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnSound.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_sound_off));
					btnSettingSoundOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));
					btnSettingSoundOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));

					setPlaySound(false);
					editor.putBoolean("CAN_PLAY_SOUND", false);
					editor.commit();
				}
				break;

			case R.id.setting_vibration_check_on:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnVibration.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_vibration_on));
					btnVibrationOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));
					btnVibrationOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));

					// Same pattern as sound: apply at runtime, then persist under CAN_VIBRATE for
					// onResume to restore.
					setVibrate(true);
					editor.putBoolean("CAN_VIBRATE", true);
					editor.commit();
				}
				break;

			case R.id.setting_vibration_check_off:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnVibration.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_vibration_off));
					btnVibrationOn.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_off));
					btnVibrationOff.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_check_on));

					setVibrate(false);
					editor.putBoolean("CAN_VIBRATE", false);
					editor.commit();
				}
				break;

			case R.id.setting_calibration:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnSettingCalibration.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_calibration_on));
				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnSettingCalibration.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_calibration_off));
					// Calibration is started and the settings dialog is dismissed if it is still
					// showing.
					setting(GUPPI_SETTING_CALIBRATION);
					if (dialogSetting != null && dialogSetting.isShowing()) {
						dialogSetting.dismiss();
					}
				}
				break;

			case R.id.setting_facebook:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// On down, the pressed variant of whichever image matches the current login
					// state is shown; on up, the released variant is restored before loginFacebook
					// runs.
					if (getFacebookStatus()) {
						btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_logout_on));
					} else {
						btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_login_on));
					}
				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (getFacebookStatus()) {
						btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_logout_off));
					} else {
						btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_login_off));
					}
					// The button's image is refreshed after this call only through
					// isLoginFacebook.
					loginFacebook();
				}
				break;

			case R.id.setting_close:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnSettingClose.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_close_on));
				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnSettingClose.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_close_off));
					if (dialogSetting != null && dialogSetting.isShowing()) {
						dialogSetting.dismiss();
					}
				}
				break;

			}

			// Returning true consumes every event delivered to these views, including ones no case
			// handles.
			return true;
		}
	};

	TextView.OnEditorActionListener listenerEditor = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Fires for the Done IME action or for an Enter key event; event is null for pure IME
			// actions, which is why it is checked before getKeyCode.
			if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
				// send the typed text
				String tempText = editText.getText().toString();
				if (!tempText.equals("") && tempText != null) {
					keyboard(GUPPI_UI_KEYBOARD_MESSAGE, tempText);
				}

				editText.setText("");
			}

			// Every editor action is reported as handled, even when it sends nothing.
			return true;
		}
	};

	/**
	 * No-op listener attached to every flip animation.
	 */
	Animation.AnimationListener listenerAnimation = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}
	};

	// ----------------------------------------------------------------------------
	// Direction Change UI
	// ----------------------------------------------------------------------------
	@Override
	public void changeUI(int ui) {
		// Each known UI code starts the matching activity and finishes this one, so this screen
		// leaves the back stack; an unknown code is ignored.
		switch (ui) {
		case GUPPI_UI_MAIN:
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
			break;
		case GUPPI_UI_TOUCH:
			i = new Intent(this, TouchActivity.class);
			startActivity(i);
			finish();
			break;
		case GUPPI_UI_JOYPAD:
			i = new Intent(this, JoypadActivity.class);
			startActivity(i);
			finish();
			break;
		case GUPPI_UI_CANVAS:
			// The canvas mode is committed before CanvasActivity starts; the write is skipped when
			// editor is null, but the activity still starts.
			if (editor != null) {
				editor.putInt("CANVAS_MODE", CANVAS_MODE_WITH_IMAGE);
				editor.commit();
			}
			i = new Intent(this, CanvasActivity.class);
			startActivity(i);
			finish();
			break;
		case GUPPI_UI_REMOTE:
			i = new Intent(this, RemoteActivity.class);
			startActivity(i);
			finish();
			break;
		case GUPPI_UI_ICE:
			i = new Intent(this, IceCreamActivity.class);
			startActivity(i);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void setTitles(String[] titles) {
		// Only a one-element array is applied; arrays of any other length leave the title
		// unchanged.
		if (titles.length == 1) {
			textTitle.setText(titles[0]);
		}
	}

	/**
	 * This screen shows no server images, so the callback does nothing.
	 */
	@Override
	public void setImageFromServer(String code, String url) {

	}

	@Override
	public void isLoginFacebook(boolean isLogin) {
		// The button is set in onResume, so a callback that arrives before the first onResume
		// leaves it untouched instead of failing.
		if (btnSettingFacebook != null) {
			if (isLogin) {
				btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_logout_off));
			} else {
				btnSettingFacebook.setBackgroundDrawable((BitmapDrawable) self.getResources().getDrawable(R.drawable.setting_facebook_login_off));
			}
		}
	}

	@Override
	public void finishSavingImage(String type) {

	}

	// ----------------------------------------------------------------------------
	// Touch Event
	// ----------------------------------------------------------------------------
	@Override
	public void onTouchDownEvent(float x, float y) {

	}

	/**
	 * Raw touch coordinates are not used here; input comes through the view listeners above.
	 */
	@Override
	public void onTouchMoveEvent(float x, float y) {

	}

	@Override
	public void onTouchUpEvent(float x, float y) {

	}

	/**
	 * Direction state has no effect on this screen.
	 */
	@Override
	protected void setStateOfDirection(int dir, boolean val) {

	}

}
